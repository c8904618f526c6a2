/*
 * Provides TapTap login for the share SDK as one MPlatform. The constructor initialises
 * TapLoginHelper with a client id read from the bundled mars_share_sdk.xml asset, using the IO
 * region when ZTGiantTools reports overseas. doLogin stores the caller's callback and action type,
 * then loginInner registers a login callback and starts the TapTap login. The login outcome is
 * passed on through sendSuccessMsg, sendCancelMsg or sendErrorMsg. Sharing and user queries do
 * nothing, while openTapMoment separately opens the TapTap moment view.
 */
package com.evvenia.gup.sharesdk.taptap;

import android.app.Activity;
import android.content.Intent;

import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.tapsdk.moment.TapMoment;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.LoginSdkConfig;
import com.taptap.sdk.RegionType;
import com.taptap.sdk.TapLoginHelper;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MPlatformTapTap  extends MPlatform{

  private static final String TAG = "MPlatformTapTap";

  public static String NAME = MPlatformTapTap.class.getSimpleName();
  private static final String CLASSTAG = "MPlatformTapTap";
  private TapLoginHelper.TapLoginResultCallback callBackManager;

  public MPlatformTapTap(){
    // Any failure during initialisation is swallowed, so the object is still created whether or
    // not TapLoginHelper was set up.
    try {
        if(ZTGiantTools.isOverseas()){
          LoginSdkConfig config = new LoginSdkConfig();
          config.regionType = RegionType.IO;
          TapLoginHelper.init(MShareSDK.getInstance().getContext().getApplicationContext(), getClientId(), config);
        } else {
          TapLoginHelper.init(MShareSDK.getInstance().getContext().getApplicationContext(), getClientId());
        }
    } catch (Throwable th) {

    }
  }

  @Override
  public String getPlatformName() {
    return NAME;
  }

  @Override
  public void handleResult(int requestCode, int resultCode, Intent data) {
    GiantSDKLog.getInstance().i(TAG,"MPlatformTapTap:handleResult()");
  }

  @Override
  public void loginInner(Activity activity) {
    GiantSDKLog.getInstance().i(TAG,"MPlatformTapTap:loginInner()");
    // A new callback is registered on each login attempt before the login starts, so it is in
    // place when the result arrives.
    TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {

      @Override
      public void onLoginSuccess(AccessToken token) {
        try {
          GiantSDKLog.getInstance().i(CLASSTAG,"MPlatformTapTap:loginInner success");
          // The success payload is a JSON string holding the token's kid and mac_key fields.
          JSONObject json = new JSONObject();
          json.put("kid", token.kid);
          json.put("mac_key", token.mac_key);
          sendSuccessMsg(json.toString());
        } catch (Exception e) {
          GiantSDKLog.getInstance().i(CLASSTAG,"MPlatformTapTap:loginInner success exception " + e.getMessage());
        }
      }
      @Override
      public void onLoginCancel() {
        sendCancelMsg();
      }
      @Override
      public void onLoginError(AccountGlobalError accountGlobalError) {
        // Every login error is reported with the fixed code -2, whatever the TapTap error was.
        sendErrorMsg(-2);
        accountGlobalError.printStackTrace();
      }
    });
    // Requests only the public_profile scope.
    TapLoginHelper.startTapLogin(activity, "public_profile");
  }

  @Override
  public void logout() {
    TapLoginHelper.logout();
  }

  /**
   * Returns the MAppID attribute of the first MPlatformTapTap element in the asset, or null if
   * that element lacks the attribute. It returns the empty string when no such element exists or
   * when the asset cannot be opened or parsed. The asset is read through IZTLibBase's current
   * activity, and try-with-resources closes the stream.
   */
  public static String getClientId(){
    String clientId = "";
    try (InputStream in = IZTLibBase.getInstance().getActivity().getResources().getAssets().open("mars_share_sdk.xml")) {
        GiantSDKLog.getInstance().i(CLASSTAG,"MPlatformTapTap:parseXml()");
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        int eventType = parser.getEventType();
        while(eventType != XmlPullParser.END_DOCUMENT){
            if(eventType == XmlPullParser.START_TAG && parser.getName().equals("MPlatformTapTap")){
               return parser.getAttributeValue(null,"MAppID");
            }
            eventType = parser.next();
        }
    }catch(Exception e){
        GiantSDKLog.getInstance().i(CLASSTAG,"MPlatformTapTap:parseXml failed "+e.getMessage());
    }
  return clientId;
}

@Override
public void userInner(Object obj){
}

@Override
public void shareInner( Activity activity, GAShareParams params,int type) {

}

  @Override
  public void doShare(Activity activity, GAShareParams params, int actionType, MShareSDKCallback callback) {
  }

  /**
   * Fixed id 20, which MPlatformReflect.sortList uses to order platforms that share a sort id.
   */
  @Override
  public int getPlatformId() {
    return 20;
  }

  /**
   * The callback, the TapTap login action type and callback type 1 are set before the login
   * starts, because the callbacks registered in loginInner report the outcome later.
   */
  @Override
  public void doLogin(Activity activity, MShareSDKCallback callback) {
    GiantSDKLog.getInstance().i(CLASSTAG,"MPlatformTapTap:doLogin()");
    setMarsCallback(callback);
    actionType = GAShareType.ACTION_TAPTAP_LOGIN;
    mCallbackType = 1;
    loginInner(activity);
  }

  @Override
  public String getVersion() {
      return "1.0.1";
  }

  @Override
  public MPlatform getPlatformType() {
      return this;
  }

  /**
   * Initialises TapMoment with the same client id and a callback that ignores results. It then
   * opens the moment view in landscape or portrait to match IZTLibBase. If any of these steps
   * throws, it opens again with the default orientation.
   */
  public static void openTapMoment(Map<String,String> paramMap,Activity activity){
    try {
      TapMoment.init(activity, getClientId(), true);
      TapMoment.setCallback(new TapMoment.TapMomentCallback() {
        @Override
        public void onCallback(int ret, String msg) {
        }
      });

      if(IZTLibBase.getInstance().isLandscape()){
            TapMoment.open(TapMoment.ORIENTATION_LANDSCAPE);
      } else{
          TapMoment.open(TapMoment.ORIENTATION_PORTRAIT);
      }
    } catch (Throwable th){
      TapMoment.open(TapMoment.ORIENTATION_DEFAULT);
    }
  }

}
