package com.quadania.mobileappsdk.aidl;

interface IWebAidlCallback {
    void onResult(int responseCode, String actionName, String response);
}
