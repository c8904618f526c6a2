/*
 * Forwards the SDK's analytics events to the AppsFlyer library and sets that library up when the
 * application is created. onApplicationCreate continues only in the process whose name equals the
 * package name. There it starts AppsFlyer with the app id from the shared config map and saves the
 * AppsFlyer UID and a customer user id through GADCPreferences. onGAEvent drops some event types
 * and reports a successful 2007 payment as af_purchase, 1010 as af_login and pt_1010 as
 * af_complete_registration. Any other type is passed on under its own name, with the top-level
 * JSON fields copied as event values. Each AppsFlyer call in onGAEvent reads its context from
 * GADCSDKApi.instance(), so GADCSDKApi.instance(Context) must already have run.
 */
package com.quadania.mobileappsdk.datasdk.af;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.datasdk.data.GADCAppUnid;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GADCAF extends IGADCBase {

    private final static String TAG = "GADCAF";

    @Override
    public void onGAEvent(String eventType, String jsonData) {
        // The base class gets the event before any filtering below, so it also sees the types this
        // class drops.
        super.onGAEvent(eventType, jsonData);
        Log.i(TAG, "onGAEvent,eventId:"+eventType +",eventData:"+jsonData);
        if(TextUtils.isEmpty(eventType)){
            Log.i(TAG, "onGAEvent,eventId null");
            return ;
        }
        // An empty payload becomes "{}" so that every branch can parse it; a non-empty string that
        // is not valid JSON throws at parse time and ends in the catch, so nothing is reported.
        if(TextUtils.isEmpty(jsonData)){
            jsonData = new JSONObject().toString();
            Log.i(TAG, "onGAEvent,eventData null,init:"+jsonData);
        }
        //事件为pt.开头，直接屏蔽
        if(!TextUtils.isEmpty(eventType) && eventType.startsWith("pt.")){
            Log.i(TAG, "onGAEvent,pt.event return");
            return ;
        }
        //2008、8001事件，直接屏蔽
        if ("2008".equals(eventType) || "8001".equals(eventType)) {
            Log.i(TAG, "onGAEvent,2008 8001 event return");
            return ;
        }
        try{
            // A 2007 event is reported only when pay_type and is_success are both "1"; optString
            // turns a numeric 1 into "1", so a string or a number in the JSON both match.
            if("2007".equals(eventType)){
                Log.i(TAG, "2007 type");
                JSONObject  json = new JSONObject(jsonData);
                String payType = "0";
                String isSuccess = "0";
                if(json.has("pay_type")){
                    payType = json.optString("pay_type","0");
                }
                if(json.has("is_success")){
                    isSuccess = json.optString("is_success","0");
                }
                if("1".equals(payType) && "1".equals(isSuccess)){
                    int amount = 0;
                    String currency = "";
                    // A missing field keeps its default (0 or ""), so a purchase with no amount is
                    // still reported, with zero revenue.
                    if(json.has("currency_amount")){
                        amount =  json.optInt("currency_amount");
                    }
                    if(json.has("currency")){
                        currency =  json.getString("currency");
                    }
                    int productNum = 0;
                    String productName = "";
                    String productId = "";

                    if(json.has("content_num")){
                        productNum = json.optInt("content_num");
                    }
                    if(json.has("content_name")){
                        productName = json.getString("content_name");
                    }
                    if(json.has("content_id")){
                        productId = json.getString("content_id");
                    }

                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    // currency_amount is an integer in hundredths, and dividing by 100.0f gives a
                    // float in whole units: 1999 becomes 19.99, and an absent amount gives 0.0.
                    eventValue.put("af_revenue",amount/100.0f);
                    eventValue.put("af_price",amount/100.0f);
                    eventValue.put("af_currency",currency);
                    eventValue.put("af_quantity",productNum);
                    eventValue.put("af_content_id",productId);
                    eventValue.put("af_content",productName);
                    // The fixed af_purchase name is sent in place of the 2007 code, and the
                    // payload's other keys are not forwarded.
                    AppsFlyerLib.getInstance().logEvent(GADCSDKApi.instance().context, "af_purchase", eventValue);
                    Log.i(TAG, "onGAEvent 2007 upload end");
                }else{
                    Log.i(TAG, "payType,isSuccess is not 1,:payType:"+payType + ",isSuccess:"+isSuccess);
                }
            }else if("1010".equals(eventType)){
                Log.i(TAG, "1010 type");
                // Every top-level key is copied as it is, so nested objects and arrays arrive as
                // JSONObject or JSONArray values.
                Map<String,Object> map = new HashMap<>();
                JSONObject json = new JSONObject(jsonData);
                Iterator<String>  it =  json.keys();
                while (it.hasNext()){
                    String key = it.next();
                    map.put(key, json.get(key));
                }
                AppsFlyerLib.getInstance().logEvent(GADCSDKApi.instance().context, "af_login", map);
                Log.i(TAG, "onGAEvent 1010 upload end");
            }else if ("pt_1010".equals(eventType)) {
                Log.i(TAG, "pt_1010 type");
                Map<String, Object> map = new HashMap<>();
                JSONObject json = new JSONObject(jsonData);
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    map.put(key, json.get(key));
                }
                // pt_1010 is reported as a registration, not as a login.
                AppsFlyerLib.getInstance().logEvent(GADCSDKApi.instance().context, "af_complete_registration", map);
                Log.i(TAG, "onGAEvent PT_1010 upload end");
            }else{
                Log.i(TAG, "not 2007  1010 PT_1010 type");
                Map<String,Object> map = new HashMap<>();
                JSONObject json = new JSONObject(jsonData);
                Iterator<String>  it =  json.keys();
                while (it.hasNext()){
                    String key = it.next();
                    map.put(key, json.get(key));
                }
                // Any other type, including a numeric code, becomes the AppsFlyer event name
                // unchanged, with the whole payload as its values.
                AppsFlyerLib.getInstance().logEvent(GADCSDKApi.instance().context, eventType, map);
                Log.i(TAG, "onGAEvent upload end");
            }

        }catch (Exception e){
            // Parse errors end here, and so does the RuntimeException from GADCSDKApi.instance()
            // when no instance exists yet; the event is dropped after logging.
            Log.i(TAG, "upload event error:"+e.getMessage());
        }


    }


    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
        // A secondary process of the same app returns here without starting AppsFlyer; when the
        // process check itself fails it returns true, so setup goes ahead.
        if(isMainProcesses(application) == false){
            Log.i(TAG, "GADCAF:" + "onApplicationCreate- " + "!isMainProcesses");
            return ;
        }
        Log.i(TAG, "GADCAF:" + "onApplicationCreate- ");
        // The listener only logs each conversion and attribution key with its value; nothing from
        // it is stored or passed on.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener()
        {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData)
            {
                Log.i(TAG, "onGAEvent onConversionDataSuccess"   );
                for (String attrName : conversionData.keySet())
                {
                    Log.i(TAG, "onGAEvent onConversionDataSuccess： "   +"attribute: " +attrName  + "--" +  conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage)
            {
                Log.i(TAG, "onGAEvent onConversionDataFail:"+errorMessage   );
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData)
            {
                Log.i(TAG, "onGAEvent onAppOpenAttribution"   );
                for (String attrName : attributionData.keySet())
                {
                    Log.i(TAG, "onGAEvent onAppOpenAttribution： "   +"attribute: " +attrName  + "--" +  attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String error) {
                Log.i(TAG, "onGAEvent onAttributionFailure:"+error   );
            }
        };
        // The app id comes from the static config map of IGADCBase under config.sdk.appid; when
        // the key is absent, init receives null.
        String appId = IGADCBase.mInstanceConfigInfo.get("config.sdk.appid");
        String packageName = application.getPackageName();
        Log.i(TAG, "onGAEvent appId:"+appId   );
        Log.i(TAG, "onGAEvent packageName:"+packageName   );
        // waitForCustomerUserId(true) is set before init and start, so that AppsFlyer holds back
        // its launch until setCustomerUserId below supplies the id.
        AppsFlyerLib.getInstance().waitForCustomerUserId(true);
        AppsFlyerLib.getInstance().init(appId, conversionListener,application.getApplicationContext());
        AppsFlyerLib.getInstance().start(application.getApplicationContext());
        try{
            // IMEI and Android ID collection is switched off before the customer user id from
            // GADCAppUnid is set.
            AppsFlyerLib.getInstance().setCollectIMEI(false);
            AppsFlyerLib.getInstance().setCollectAndroidID(false);
            String customerUid = GADCAppUnid.handleStorageAppUnid(application.getApplicationContext());
            AppsFlyerLib.getInstance().setCustomerUserId(customerUid);
            String appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(application.getApplicationContext());
            // The AppsFlyer UID and the customer id are kept together as one JSON string, for
            // example {"appsflyerid":"…","customeruid":"…"}.
            JSONObject json = new JSONObject();
            json.put("appsflyerid",appsflyerId);
            json.put("customeruid",customerUid);
            GADCPreferences.saveChannelJson(application.getApplicationContext(),json.toString());
            Log.i(TAG, "onGAEvent application init end"   );
        }catch (Exception e){
            // By this point AppsFlyer has already started, so an exception here can only skip
            // setting the customer id or saving the channel JSON.
            Log.i(TAG, "onGAEvent application init exception:"+e.getMessage()   );
        }

    }


    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);

    }

    /**
     * Finds the name of the current process by matching its pid in the running-process list and
     * compares it with the package name, which Android uses as the main process name by default.
     * If no entry matches, the name stays empty and the result is false; any exception, such as a
     * null process list, returns true.
     */
    public boolean isMainProcesses(Context context) {
        try {
            Log.i(TAG, "GADCAF:isMainProcesses");
            int pid = android.os.Process.myPid();
            String processName = "";
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    processName = process.processName;
                }
            }
            Log.i(TAG, "GADCAF:isMainProcesses processName:" + processName);
            return context.getPackageName().equals(processName);
        }catch (Exception e){
            Log.i(TAG, "GADCAF:isMainProcesses exception:" + e.getMessage());
            return true;
        }

    }
}
