/*
 * Serves as the public entry point of the data-reporting SDK: one shared instance holds the
 * application context, the app id, the upload config and user fields taken from event payloads.
 * registerSDK stores the ids and can schedule a repeating job that zips and uploads stored files.
 * Every event call is checked on the caller's thread and then queued on a serial executor. There
 * doEvent builds a signed record from base device data, the event type and the raw payload, then
 * writes it to a file or sends it at once, depending on the write policy. Most records are then
 * passed on to IGADCBase.getInstance(); 1010 and pt_2007 records go to
 * CompatibleApplicationHandles.
 */
package com.quadania.mobileappsdk.datasdk.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.datasdk.data.GADCMCPTool;
import com.quadania.mobileappsdk.datasdk.data.GADCWrappedData;
import com.quadania.mobileappsdk.datasdk.internal.GADCFile;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;
import com.quadania.mobileappsdk.datasdk.internal.GADCMap2Json;
import com.quadania.mobileappsdk.datasdk.internal.GADCMd5;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.quadania.mobileappsdk.datasdk.internal.GADCThreadPool;
import com.quadania.mobileappsdk.datasdk.internal.GADCUploader;
import com.quadania.mobileappsdk.datasdk.internal.scheduler.Job;
import com.quadania.mobileappsdk.datasdk.internal.scheduler.JobScheduledCallback;
import com.quadania.mobileappsdk.datasdk.internal.scheduler.WrapScheduler;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * GADCSDKApi数据上报单独功能类sdk
 */
public final class GADCSDKApi implements GADCSDKApiInterface {

    /**
     * log 标记
     */
    public static final String TAG = "DemoSdkDC";

    /**
     * Created by the first call to instance(Context); later calls return the same object and
     * ignore their context.
     */
    private static GADCSDKApi api;

    /**
     * Always the application context, so the singleton never holds on to an Activity.
     */
    public Context context;
    public volatile String appId = null;
    /**
     * Each user field is filled in doEvent from the payload key of the same name and keeps its
     * last value across events; volatile makes writes on the executor thread visible to other
     * threads.
     */
    public volatile String openid = null;
    public volatile String account = null;
    public volatile String charid = null;
    public volatile String zoneid = null;
    public volatile String openidtype = null;
    public volatile String SysLanguage = null;
    public volatile String page = null;
    public volatile String level = null;

    public volatile String buriedPointSwitch = "";

    /**
     * Stays null until registerSDK runs; doEvent reads its write policy for events that pass no
     * policy of their own.
     */
    public GADCSDKConfig config;

    /**
     * The wrapped-data singleton and the log tag are set up once, when this single instance is
     * built.
     */
    private GADCSDKApi(Context context) {
        this.context = context.getApplicationContext();
        GADCWrappedData.instance(context);
        GADCLog.tag(TAG);
    }

    public static GADCSDKApi instance(Context context) {
        if(api == null)
            api = new GADCSDKApi(context);
        return api;
    }

    /**
     * Throws instead of creating the instance, because there is no context to build one with; code
     * such as GADCAF depends on instance(Context) having run first.
     */
    @Deprecated
    public static GADCSDKApi instance() {
        if(api == null)
            throw new RuntimeException("GADCSDKApi is not init");
        return api;
    }

    public void logDeactivateApp(Activity activity){
        Log.i(TAG, "GADCSDKApi:doEvent-logDeactivateApp");
        CompatibleApplicationHandles.onActivityStop(activity,true);
    }

    /**
     * 注册生命周期监听
     *
     * @param context {@link Context}
     */
    public void hookApplicationCallbacks(Context context) {
        GADCLog.i("hookApplicationLifecycleCallbacks in init process...");
        CompatibleApplicationHandles.hookApplicationLifecycleCallbacks(context.getApplicationContext());
    }

    /**
     * 用于数据上报初始化
     * @param appId 游戏appid
     */
    public void startTracking(String appId) {
        // An app id already set by registerSDK or onGAEvent wins; the argument is used only when
        // none is held.
        if (TextUtils.isEmpty(this.appId)) {
            this.appId = appId;
        }
        // The ad id is first read from the APK signing block of the installed package, then, if it
        // is empty, by a second read of the APK file.
        String  adid = GADCMCPTool.getApkSigningBlock(new File(GADCMCPTool.getPackageCodePath(context)));
        if (TextUtils.isEmpty(adid)) {
            adid = GADCMCPTool.readApk(new File(GADCMCPTool.getPackageCodePath(context)));
        }
        if (!TextUtils.isEmpty(adid)) {
            try {
                // A tagged value keeps the part after "__", for example "giantadid__A12" gives
                // "A12"; a tagged value without "__" makes index 1 throw, and the catch below
                // handles it.
                if (adid.contains("giantadid")) {
                    adid = adid.split("__")[1];
                }
                // An id longer than 30 characters is only logged, never stored.
                if (adid.length() > 30) {
                    Log.e("demo", "adid太长超过30");
                } else {
                    // The id is stored by reflection: getUserInfo is called as a static method and
                    // set(String, String) writes it under config.ad_id. If the class or a method
                    // is missing, the catch prints the error and event setup still runs.
                    Class<?> libBase = Class.forName("com.quadania.mobileappsdk.common.IZTLibBase");
                    Method getUserInfo = libBase.getMethod("getUserInfo");
                    Object userInfo = getUserInfo.invoke(libBase);
                    Method set = userInfo.getClass().getMethod("set", new Class[]{String.class, String.class});
                    set.invoke(userInfo,new Object[]{"config.ad_id", adid});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CompatibleApplicationHandles.initEvent(context);
    }

    @Override
    public void registerSDK(String appId) {
        // Each shorter overload fills in defaults and ends in the four-argument form; an ad id or
        // channel id that is not given is saved as null.
        registerSDK(appId, new GADCSDKConfig());
    }

    @Override
    public void registerSDK(String appId, GADCSDKConfig config) {
        registerSDK(appId, null, null, config);
    }

    @Override
    public void registerSDK(String appId, String adId, String channelId) {
        registerSDK(appId, adId, channelId, new GADCSDKConfig());
    }

    @Override
    public void registerSDK(String appId, String adId, String channelId, GADCSDKConfig config) {
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("appId cannot be null");
        }
        // Unlike startTracking, registration always overwrites the held app id and also persists
        // it along with the ad and channel ids.
        this.appId = appId;
        GADCPreferences.saveAppId(context, appId);
        GADCPreferences.saveAdId(context, adId);
        GADCPreferences.saveChannelId(context, channelId);
        this.config = config;
        // A null config is replaced with defaults, but the timer block below tests the original
        // argument, so passing null never schedules the upload job.
        if (this.config == null) this.config = new GADCSDKConfig();
        // 按时间触发上传策略时开启定时任务
        if (config != null && instance(context).config != null) {
            if (instance(context).config.isContainPolicy(GADCUploadPolicy.GADC_UploadDataPolicyTimeTrigger)
                    && config.getTriggerTime() > 0) {
                int intervalTime = config.getTriggerTime();
                // The trigger time is in seconds with a floor of 10: 5 gives an interval of 10 000
                // ms, and 30 gives 30 000 ms.
                if (config.getTriggerTime() < 10) intervalTime = 10;  // 最小发送间隔为10s

                Job policyJob = new Job();
                policyJob.setJobType(0);
                policyJob.setIntervalMillis(intervalTime * 1000);
                policyJob.setScheduledCallback(new JobScheduledCallback() {
                    @Override
                    public void onJobScheduled(Context context, Job job) {
                        // Each run zips the stored event files and uploads them, using the context
                        // the scheduler passes in.
                        GADCFile.traverseToZipAndUpload(context);
                    }
                });
                // Every registerSDK call that meets these conditions adds one more job.
                WrapScheduler.getInstance(context).addJob(policyJob);
            }
        }
    }

    @Override
    public void isEnableDebug(boolean enable) {
        if (enable) {
            GADCLog.open(true);
        } else {
            GADCLog.open(false);
        }
    }

    @Override
    public void event(String eventType) {
        event(eventType, "");
    }

    @Override
    public void event(String eventType, String jsonData) {
        event(eventType, jsonData, null);
    }

    @Override
    public void event(String eventType, String jsonData, GADCWritePolicy policy) {
        event(eventType, jsonData, policy, true);
    }

    @Override
    public void event(final String eventType, final String jsonData, int writePolicy, boolean isCollectBaseData) {
        GADCWritePolicy policy = GADCWritePolicy.GADC_WriteDataPolicyNetwork;
        // A write policy of 0 means send over the network; any other value means write to a file.
        if (writePolicy != 0) {
            policy = GADCWritePolicy.GADC_WriteDataPolicyFile;
        }
        event(eventType, jsonData, policy, isCollectBaseData);
    }

    @Override
    public void event(final String eventType, final String jsonData, final GADCWritePolicy writePolicy, final boolean isCollectBaseData) {
        // This check throws on the caller's thread, before anything is queued.
        if (TextUtils.isEmpty(eventType)) {
            throw new RuntimeException("eventId cannot be null");
        }
        // For 1010 the installed-app-list event starts at once on the calling thread, before the
        // event itself is queued.
        if ("1010".equals(eventType)) {
            CompatibleApplicationHandles.installedAppListEvent(context, jsonData);
        }
        // The serial executor runs doEvent off the caller's thread in submission order; catching
        // Throwable keeps a failing event from reaching the executor.
        GADCThreadPool.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doEvent(eventType, jsonData, writePolicy, isCollectBaseData, false);
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e(TAG, "GADCSDKApi:doEvent- error" );
                }
            }
        });
    }

    //app list event
    @Override
    public void installedAppListEvent(final String eventType, final String jsonData, final GADCWritePolicy writePolicy, final boolean isCollectBaseData) {
        if (TextUtils.isEmpty(eventType)) {
            throw new RuntimeException("eventId cannot be null");
        }

        // Works like event, except that doEvent also merges the installed-app data into base_data;
        // errors are dropped without logging.
        GADCThreadPool.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doEvent(eventType, jsonData, writePolicy, isCollectBaseData, true);
                } catch (Throwable e) {
                }
            }
        });
    }

    @Override
    @Deprecated
    public void onGAEvent(String appId, final String eventType, final String jsonData, int writePolicy,
                          final boolean isCollectBaseData) {
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("appId cannot be null");
        }
        if (TextUtils.isEmpty(eventType)) {
            throw new RuntimeException("eventId cannot be null");
        }
        // This path overwrites the held app id on every call, and its int policy maps 0 to network
        // and any other value to file.
        this.appId = appId;
        if ("1010".equals(eventType)) {
            CompatibleApplicationHandles.installedAppListEvent(context, jsonData);
        }
        GADCWritePolicy finalWritePolicy = GADCWritePolicy.GADC_WriteDataPolicyFile;
        if (writePolicy == 0) {
            finalWritePolicy = GADCWritePolicy.GADC_WriteDataPolicyNetwork;
        }
        final GADCWritePolicy finalWritePolicy1 = finalWritePolicy;
        GADCThreadPool.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doEvent(eventType, jsonData, finalWritePolicy1, isCollectBaseData, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the executor thread and turns one event into a signed record, then stores or sends
     * it and passes it on; writePolicy may be null.
     */
    @SuppressWarnings("unchecked")
    private void doEvent(final String eventType, final String jsonData, final GADCWritePolicy writePolicy,
                         final boolean isCollectBaseData, boolean isInstalledAppListEvent) {
        // writePolicy 为 null 时按配置决定写入方式
        String policyName = writePolicy == null ? null : writePolicy.name();
        // Without an app id from registerSDK, startTracking or onGAEvent, the event is dropped.
        if (TextUtils.isEmpty(appId)) {
            Log.i(TAG, "GADCSDKApi:doEvent-" + eventType + "---" + policyName + "appId is null");
            return;
        }
        Log.i(TAG, "GADCSDKApi:doEvent-" + eventType + "---" + policyName);
        try {
            String dataUploadSwitch = GADCPreferences.getDataUploadSwitch();
            // In overseas mode, events are dropped unless the upload switch is exactly "1"; if
            // reading either preference throws, the error is logged and the event goes on.
            if (GADCPreferences.isOverseas() && !(!TextUtils.isEmpty(dataUploadSwitch) &&("1".equals(dataUploadSwitch)))) {
                Log.i(TAG, "GADCSDKApi:doEvent- isOverseas");
                return;
            }
        } catch (Throwable e) {
            Log.e(TAG, "GADCSDKApi:doEvent- " +  e.getMessage());
        }
        try {
            // Identity keys in the payload update the shared fields, and later events keep those
            // values; page goes to preferences, not to the page field. A payload that is not valid
            // JSON is only logged here and still becomes extra_data below.
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject data = new JSONObject(jsonData);
                if (data.has("openid")) this.openid = data.getString("openid");
                if (data.has("account")) this.account = data.getString("account");
                if (data.has("charid")) this.charid = data.getString("charid");
                if (data.has("zoneid")) this.zoneid = data.getString("zoneid");
                if (data.has("openidtype")) this.openidtype = data.getString("openidtype");
                if (data.has("SysLanguage")) this.SysLanguage = data.getString("SysLanguage");
                if (data.has("page")) {
                    GADCPreferences.savePage(context, data.getString("page"));
                }
                if (data.has("level")) this.level = data.getString("level");
            }
        } catch (Throwable e) {
            Log.e(TAG, "GADCSDKApi:doEvent- " +  e.getMessage());
        }
        Map<String, Object> finalData = new HashMap<String, Object>();
        GADCWrappedData wrappedData = GADCWrappedData.instance(context);
        Map<String, Object> baseData = new HashMap<String, Object>();
        // isCollectBaseData chooses buildAllData or buildSimpleData; if either throws, the empty
        // map created above is kept and the event is still recorded.
        try {
            if (isCollectBaseData) {
                baseData =  wrappedData.buildAllData();
            } else {
                baseData = wrappedData.buildSimpleData();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Installed-app data and, for 1010, SDK module data are merged before serialising, so they
        // end up inside base_data.
        if (isInstalledAppListEvent) {
            baseData.putAll(wrappedData.appInstalledData());
        }
        if ("1010".equals(eventType)) {
            baseData.putAll(wrappedData.buildSdkModuleData());
        }
        // base_data holds the map serialised to JSON, not the map itself.
        finalData.put("base_data", GADCMap2Json.mapO2Json(baseData));
        finalData.put("event_type", eventType);
        if (!TextUtils.isEmpty(jsonData)) {
            finalData.put("extra_data", jsonData);
        }
        // The signature covers base_data, event_type and extra_data when present, and is added
        // last so it does not cover itself.
        finalData.put("sign", GADCMd5.md5(finalData));

        GADCLog.d("GADCSDKApi:doEvent-" +  finalData.toString());

        try{
            // A pt_2007 record goes only to beforePayEvent and is not written, uploaded or passed
            // to IGADCBase; if beforePayEvent throws, the error is ignored and the record follows
            // the normal path.
            if ("pt_2007".equals(eventType)) {
                CompatibleApplicationHandles.beforePayEvent(context,jsonData,baseData);
                return;
            }
        }catch (Throwable e){

        }

        // File (1) is the default. Network (0) is chosen when the event asks for it, or when it
        // gives no policy and the config's policy is network; a null policy with no registered
        // config writes to a file.
        int writePolicyCode = 1;
        if (writePolicy != null && writePolicy == GADCWritePolicy.GADC_WriteDataPolicyNetwork) {
            writePolicyCode = 0;
        } else if (writePolicy == null && config != null && config.getWriteDataPolicy() == GADCWritePolicy.GADC_WriteDataPolicyNetwork) {
            writePolicyCode = 0;
        }

        if (writePolicyCode != 0) {
            try {
                // The record is appended as JSON for a later batch upload; an IOException is only
                // logged.
                GADCFile.write(context, GADCMap2Json.mapS2Json(finalData));
            } catch (IOException e) {
                GADCLog.e(e, "write new line into file error");
            }
        } else {
            // Network mode sends this single record at once, with no file copy.
            GADCUploader.uploadSingleContent(context, finalData);
        }

        try {
            // A 1010 record goes to beforeLoginEvent, and every other type goes with its raw
            // payload to the IGADCBase instance; errors here are ignored because the record has
            // already been stored or sent.
            if ("1010".equals(eventType)) {
                CompatibleApplicationHandles.beforeLoginEvent(context,jsonData,baseData);
            } else {
                IGADCBase.getInstance().onGAEvent(eventType,jsonData);
            }
        }catch (Throwable e){

        }
    }

    @Override
    public String sdkVersion() {
        return "2.6.3";
    }

}
