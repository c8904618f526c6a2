package com.quadania.mobileappsdk.aidl;

import com.quadania.mobileappsdk.aidl.IWebAidlCallback;

interface IWebAidlInterface {
    void handleWebAction(int webMode, String actionName, String param, IWebAidlCallback callback);
}
