/*
 * Adapts the base IZTLibBase SDK onto GiantSdkApi and PayPlatformSdk. Most lifecycle, login,
 * account and payment hooks run the super implementation and then the matching GiantSdkApi call.
 * Settings are read from the string map returned by getUserInfo(), under keys such as
 * "config.channel_id" and "config.payment.method", and they choose the channel number and the
 * payment path. Results go back to the game as ZTMessage objects passed to sendMessage with a type
 * such as LOGIN, PAY, REAL_NAME or 33. Login entry points store a login way under
 * "giant_user_login_ways" before calling GiantSdkApi, and several static helpers forward parameter
 * maps, some through reflection.
 */
package com.evvenia.gup;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.api.GiantConvert;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.payment.api.IPayCallback;
import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BasePayResq;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.utils.GLog;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * ZTMobileAppSDK 适配类
 */
public class ZTLibGiant extends IZTLibBase {

	/**
	 * Returns the number parsed from "config.channel_id", or 1 when the value is empty or parsing
	 * throws. For example "12" yields 12, while "abc" or a missing key yields 1, because every
	 * Throwable is swallowed.
	 */
	@Override
	public int getPlatform() {
		int platform = 1;
		try {
			String channelId = getUserInfo().get("config.channel_id");
			if(!TextUtils.isEmpty(channelId)) {
				platform = Integer.parseInt(channelId);
			}
		} catch (Throwable e) {
		}
		return platform;
	}

	@Override
	public void initQuadaNia(String gameId, String appName, boolean isLandscape, IZTListener listener) {
		super.initQuadaNia(gameId, appName, isLandscape, listener);
	}
	
	@Override
	public void initEVVENIAChannelBack(String gameId, String appName, boolean isLandscape) {
		// GASDK日志
		if (IZTLibBase.getInstance().getDebugMode()) {
			// In debug mode, turns on full EVVENIA logging through the shared preference flag before
			// the SDK is created.
			ZTSharedPrefs.putPair(mActivity, GLog.getLogAll(), true);
		}
		// The one-key login manager is initialized by reflection with the application context, and
		// the thread then sleeps 2000 ms before GiantSdkApi.onCreate runs. Any Throwable from the
		// reflective call or the sleep is only logged, so initialization continues either way.
		try {
			ReflectUtils.reflect("com.evvenia.gup.ui.GAOneKeyLoginManager").method("init", mActivity.getApplicationContext());
			Thread.sleep(2000);
		} catch (Throwable e) {
			GiantSDKLog.getInstance().v(TAG, "ZTBaseUtils|initApplication:Onekeylogininit|Exception：" + e.getMessage());
		}

		// GiantSdkApi receives mActivity here, so this method runs before the GiantSdkApi calls
		// made by the other hooks.
		GiantSdkApi.getInstance().onCreate(mActivity);

		// MShareSDK is initialized only while it has no context, so a repeated call to this method
		// does not initialize it a second time.
		if(MShareSDK.getInstance().getContext() == null){
			MShareSDK.initSdk(mActivity);
		}

		// 设置本地语言
		String localeLanguage = ZTSharedPrefs.getString(mActivity, "evvenia_base_Language");
		// The language stored under "evvenia_base_Language" is handed to the base instance; when
		// there is no instance, this step is skipped.
		if(IZTLibBase.getInstance() != null){
			IZTLibBase.getInstance().setLocalLanguage(localeLanguage);
		}
	}
	
	@Override
	public void loginQuadaNia(String gameId, String other, boolean isAutoLogin) {
		super.loginQuadaNia(gameId, other, isAutoLogin);
		GLog.w("loginQuadaNia", "开始登录 - isAutoLogin : " + isAutoLogin);
		// Login way 1 is stored before the SDK login starts. scanCodeLogin stores 25 instead and
		// always passes isAutoLogin as false.
		ZTSharedPrefs.putPair(mActivity, "giant_user_login_ways", 1);
		login(isAutoLogin);
	}

	@Override
	public void scanCodeLogin() {
		GLog.w("scanCodeLogin", "开始扫码登录");
		ZTSharedPrefs.putPair(mActivity, "giant_user_login_ways", 25);
		login(false);
	}

	@Override
	public void switchAccountQuadaNia() {
		super.switchAccountQuadaNia();
		// The switch runs only when the base reports a logged-in user and the
		// "giant_user_is_logout" flag is not set. In any other state, only the super call takes
		// effect.
		if (IZTLibBase.getInstance().isLogined() && !ZTSharedPrefs.getBoolean(mActivity, "giant_user_is_logout")) {
			ZTSharedPrefs.putPair(mActivity, "giant_user_login_ways", 1);
			switchAccount();
		}
	}

	@Override
	protected void postPayQuadaNia() {
		ZTPayInfo ztPayInfo = getPayInfo();
		try {

			GiantPayReq mOrderInfo;
			// Payment methods "1" and "4" build the request from the stored ZTPayInfo fields.
			// Every other method reads its fields from the JSON extra, where a missing key or a
			// non-integer "viewtype" throws and is caught below.
			if("1".equals(getUserInfo().get("config.payment.method")) || "4".equals(getUserInfo().get("config.payment.method"))){//海外Google paly
				Log.e("giant","----google paly支付");
				mOrderInfo = new GiantPayReq();
				mOrderInfo.setProductId(ztPayInfo.getProductId());
				mOrderInfo.setProductName(ztPayInfo.getProductName());
				mOrderInfo.setAppid(ztPayInfo.getGameId());
				mOrderInfo.setOrder3rd(ztPayInfo.getOrderId());
			}else {//默认官方
				Log.e("giant","----默认官方支付");
				JSONObject jsonExtra = ztPayInfo.getJsonExtra();

				//获取额外信息
				String appid = jsonExtra.getString("appid");
				Log.i("giant","The apppid is"+appid);
				String pid = jsonExtra.getString("pid");
				String timestamp = jsonExtra.getString("timestamp");
				String notify = jsonExtra.getString("notify");
				String uid = jsonExtra.getString("uid");
				String fee = jsonExtra.getString("fee");
				String order3rd = jsonExtra.getString("order3rd");
				// The integer viewtype is turned into text by concatenation, so 2 becomes "2".
				String viewtype = "" + jsonExtra.getInt("viewtype");
				String v = jsonExtra.getString("v");
				String sign = jsonExtra.getString("sign");
				mOrderInfo = new GiantPayReq(appid, pid, timestamp, null, notify, uid, fee, order3rd, viewtype, v, sign);
				// "subject" and "paypeople" are optional and are set only when the JSON contains
				// them.
				if(jsonExtra.has("subject")){
					mOrderInfo.setSubject(jsonExtra.getString("subject"));
				}
				if(jsonExtra.has("paypeople")){
					mOrderInfo.setPaypeople(jsonExtra.getString("paypeople"));
				}
			}
			// 支付
			GiantSdkApi.getInstance().doPay(mOrderInfo);
		} catch (Exception e) {
			// Any failure while building or submitting the order reaches the game as a PAY message
			// with errcode -1.
			GLog.e("ZTLibGiant-postPayQuadaNia", "exception : " + e.toString());
			ZTMessage message = new ZTMessage();
			message.errcode = -1;
			sendMessage(ZTConsts.Message.PAY, message);
		}

	}

	/**
	 * Each lifecycle hook from here to logoutQuadania runs the base behaviour first and then
	 * forwards to the matching GiantSdkApi method.
	 */
	@Override
	public void onResumeQuadaNia() {
		super.onResumeQuadaNia();
		GiantSdkApi.getInstance().onResume();
	}
	@Override
	public void onPauseQuadaNia() {
		super.onPauseQuadaNia();
		GiantSdkApi.getInstance().onPause();
	}
	@Override
	public void destroyQuadaNia() {
		super.destroyQuadaNia();
		 GiantSdkApi.getInstance().onDestroy();
	}
	
	@Override
	public void quitQuadaNia() {
		super.quitQuadaNia();
		GiantSdkApi.getInstance().doQuit();
	}
	
	@Override
	public void logoutQuadania() {
		super.logoutQuadania();
		GiantSdkApi.getInstance().doLogout();
	}

	@Override
	public void payOrderQuadaNia(ZTPayInfo payInfo) {
		super.payOrderQuadaNia(payInfo);
	}

	@Override
	public boolean payQuadaNia(ZTPayInfo payInfo) {
		// Payment methods "2" and "3" are handled here and never reach super.payQuadaNia. The call
		// returns true before any result arrives; the result comes later through message 3.
		if ("2".equals(getUserInfo().get("config.payment.method")) || "3".equals(getUserInfo().get("config.payment.method"))) {
			// The pay info is stored on the instance and its parameters are converted before
			// PayPlatformSdk.pay is called.
			setPayInfo(payInfo);
			convertPayParams(payInfo);
			PayPlatformSdk.getInstance().pay(new GiantPayReq(), new IPayCallback() {
				@Override
				public void onPayResp(int result, BasePayResq basePayReq) {
					// Result codes map to PAY errcodes as follows: 10 gives 0, 60 gives 1, 70
					// gives 2, 80 gives 3, 50 gives 4, and any other code gives -1. For example, a
					// result of 70 sends errcode 2.
					switch (result) {
						case 60: {
							ZTMessage message_cancel = new ZTMessage();
							message_cancel.errcode = 1;
							sendMessage(ZTConsts.Message.PAY, message_cancel);
							break;
						}
						case 70:
							ZTMessage message_error = new ZTMessage();
							message_error.errcode = 2;
							sendMessage(ZTConsts.Message.PAY, message_error);
							break;
						case 80: {
							ZTMessage message_noPermission = new ZTMessage();
							message_noPermission.errcode = 3;
							sendMessage(ZTConsts.Message.PAY, message_noPermission);
							break;
						}
						case 50: {
							ZTMessage message_Processing = new ZTMessage();
							message_Processing.errcode = 4;
							sendMessage(ZTConsts.Message.PAY, message_Processing);
							break;
						}
						case 10: {
							ZTMessage ztMessage = new ZTMessage();
							ztMessage.errcode = 0;
							sendMessage(ZTConsts.Message.PAY, ztMessage);
							break;
						}
						default: {
							ZTMessage message = new ZTMessage();
							message.errcode = -1;
							sendMessage(ZTConsts.Message.PAY, message);
							break;
						}
					}

				}
			});
			return true;
		}
		return super.payQuadaNia(payInfo);
	}
	
	@Override
	public void enterCenterQuadaNia() {
		super.enterCenterQuadaNia();

		//用户中心的弹窗
		GiantSdkApi.getInstance().doUserCenter();
	}

	@Override
	public void toolBarQuadaNia() {
		// The floating view is shown with true here and hidden with false in hideToolBar.
		super.toolBarQuadaNia();
		// 调用SDK的浮点显示
		GiantSdkApi.getInstance().showOrHideFloating(true);
	}
	
	@Override
	public void hideToolBar() {
		super.hideToolBar();
		// 调用SDK的浮点关闭
		GiantSdkApi.getInstance().showOrHideFloating(false);
	}
	
	@Override
	public void loginOkQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, Map<String, Object> map) {
		super.loginOkQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, map);
		// The extra map is only logged here and a null map is skipped; the role data itself is
		// handled by the super call. The two role methods below follow the same pattern.
		if (map != null) {
			GLog.d("loginOkQuadaNia  map = "+map.toString());
		}
	}
	
	@Override
	public void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, Map<String, Object> map) {
		super.createRoleQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, map);
		if (map != null) {
			GLog.d("createRoleQuadaNia  map = "+map.toString());
		}
	}
	
	@Override
	public void roleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName, String level, Map<String, Object> map) {
		super.roleLevelUpQuadaNia(roleId, roleName, zoneId, zoneName, level, map);
		if (map != null) {
			GLog.d("roleLevelUpQuadaNia  map = "+map.toString());
		}
	}

	@Override
	public GiantUserInfo getLoginUserInfo() {
		GiantUserInfo userInfo = new GiantUserInfo();
		// When no user is logged in, an empty GiantUserInfo is returned.
		if (!isLogined()) {
			return userInfo;
		}
		// Fields are copied from the user-info map in order, and the channel comes from
		// getPlatform. If an exception occurs partway, the fields set so far are kept and the
		// object is still returned.
		try {
			userInfo.setAccid(IZTLibBase.getUserInfo().get("accid"));
			userInfo.setChannel(getPlatform());
			userInfo.setSign(IZTLibBase.getUserInfo().get("sign"));
			userInfo.setToken(IZTLibBase.getUserInfo().get("token"));
			userInfo.setEntity(IZTLibBase.getUserInfo().get("entity"));
			userInfo.setExtraData(IZTLibBase.getUserInfo().get("extra_data"));
			userInfo.setGaplaySign(IZTLibBase.getUserInfo().get("gaplaySign"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	@Override
	public String getAdapter() {
		return "quadania3";
	}
	
	@Override
	public String getChannelSDKVersion(){
		return "2.7.3_2021122111";
	}
	
	/**
	 * The center, offline login and switch-account capabilities are each reported as supported
	 * without any condition.
	 */
	@Override
	public boolean isHasCenterQuadaNia() {
		return true;
	}

	@Override
	public boolean isHasOfflineLogin() {
		return true;
	}

	@Override
	public boolean isHasSwitchAccountQuadaNia() {
		return true;
	}

	private void login(boolean isAutoLogin) {
		GiantSdkApi.getInstance().doLogin(isAutoLogin);
	}
	
	private void switchAccount() {
		GiantSdkApi.getInstance().doSwitch();
	}

	/**
	 * @func 发送SDK的消息
	 * @param errcode 错误码
	 * @param error 额外错误信息
	 */
	public static void sendGiantMessage(int errcode, String error) {
		//如果errcode为0，代表登录成功
		if (errcode 	!= 0) { // 不等于0 时需要过滤UI取消情况
			// A nonzero errcode is dropped while the current invocation is GiantInvocation.UI.
			// Only a success (errcode 0) or a failure outside that invocation reaches the game as
			// a LOGIN message.
			if (GiantSdkApi.getInstance().getmInvocation() == GiantInvocation.UI) {
				return;
			}
		}

		ZTMessage message = new ZTMessage();
		message.errcode = errcode;
		// "error" is added only when the text is non-empty.
		if (!TextUtils.isEmpty(error)) {
			message.put("error", error);
		}
		getInstance().sendMessage(ZTConsts.Message.LOGIN, message);
	}

	/**
	 * @func 第三方登录绑定成功
	 * @param errcode 错误码
	 * @param message 登录消息
	 */
	public static void sendThirdBindSuccessMessage(int errcode, ZTMessage message) {
		// 海外时上报埋点事件
		try {
			// In overseas builds, a bind success records buried point "22001" and a failure
			// records "22002". Any Throwable from that report is ignored, so the message is still
			// sent.
			if(ZTGiantTools.isOverseas()){
				ZTBuriedPoint.sdkBuriedPoint("22001", "");
			}
		} catch (Throwable e) {
		}

		// 发消息给cp
		getInstance().sendMessage(33, message);

	}

	/**
	 * @func 第三方登录绑定失败
	 * @param errcode 错误码
	 * @param error 登录消息
	 */
	public static void sendThirdBindFailureMessage(int errcode, String error) {
		// 海外时上报埋点事件
		try {
			if (ZTGiantTools.isOverseas()) {
				ZTBuriedPoint.sdkBuriedPoint("22002", "");
			}
		} catch (Throwable e) {
		}

		// 发消息给cp
		ZTMessage msg = new ZTMessage();
		msg.errcode = errcode;
		if (!TextUtils.isEmpty(error)) {
			msg.put("error", error);
		}
		getInstance().sendMessage(33, msg);
	}
	
	@Override
	public void offlineLogin(){
		super.offlineLogin();
		GiantSdkApi.getInstance().offlineLogin(mActivity);
	}

	/**
	 * 是否需要实名认证
	 */
	@Override
	public boolean isHasRealNameAuth() {
		GiantSDKLog.getInstance().d("GiantBase","ZTLibGiant:isHasRealNameAuth()");
		// Real-name authentication counts as needed unless "realNameAuth_Close" equals "1". A
		// missing value therefore returns true.
		if("1".equals(IZTLibBase.getUserInfo().get("realNameAuth_Close"))){//开关关闭
			GiantSDKLog.getInstance().d("GiantBase","ZTLibGiant:isHasRealNameAuth -- The on-off is off");
			return false;
		}
		return true;
	}

	/**
	 * 实名认证
	 */
	@Override
	public void realNameAuth() {
		super.realNameAuth();
		GiantSdkApi.getInstance().realNameAuth(mActivity);
	}

	public static void fastLogin(Map<String, String> map) {
		// Quick login always passes type 0 to the SDK.
		GiantSdkApi.getInstance().fastLogin(0, map);
	}

	@Override
	public void login(int type, Map<String, String> map) {
		super.login(type, map);
		// Login way 1 is stored before the SDK login, the same as in loginQuadaNia.
		ZTSharedPrefs.putPair(mActivity, "giant_user_login_ways", 1);
		GiantSdkApi.getInstance().login(type, map);
	}

	@Override
	public String getGaAccountList() {
		return GiantSdkApi.getInstance().getGaAccountList();
	}

	@Override
	public void sendMobileCode(String mobile, Map<String, String> parameters){
		super.sendMobileCode(mobile, parameters);
		GiantSdkApi.getInstance().sendMobileCode(mobile, parameters);
	}

	/**
	 * 删除用户账号
	 * @param param
	 */
	public static void deleteAccountByUid(Map<String, String> param) {
		// Only the "uid" entry of the map is passed on; a null map throws NullPointerException
		// here.
		GiantSdkApi.getInstance().deleteAccountByUid(param.get("uid"));
	}
	
	/*
	* @func 绑定手机号
	*/
	public static void bindPhone(Map<String, String> param) {
		GiantSdkApi.getInstance().bindPhone();
	}

	/*
	* @func 绑定三方账号 / 登出账号 / 用户注销
	*/
	public static void bindGupType(Map<String, String> param) {
		GiantSdkApi.getInstance().bindGupType(param);
	}

	/*
	* @func 设置密码
	*/
	public static void setPassword(Map<String, String> param) {
		// "action_type" is set to "4" in the caller's own map before it is passed on. The map must
		// therefore accept puts, and the caller will see the added entry.
		param.put("action_type", "4");
		GiantSdkApi.getInstance().userCenterFunction(param);
	}

	public static boolean isHasSetPassword(Map<String, String> param) {
		// 普通用户：1 邮箱用户：2
		int giantUserLevel = 0;
		try {
			// Reading the stored user level needs the base instance's context; any exception while
			// reading it returns false.
			giantUserLevel = ZTSharedPrefs.getInt(IZTLibBase.getInstance().getContext(), GiantConsts.UserInfo.GIANT_USER_LEVEL);
		} catch (Exception e) {
			return false;
		}
		// Only user levels 1 and 2 count as having a password; any other stored level, such as 0,
		// returns false.
		if (giantUserLevel == 2 ||
				giantUserLevel == 1) {
			return true;
		}else {
			return false;
		}
	}

	@Override
	public void setActivity(Activity activity){
		super.setActivity(activity);
		// GiantSdkApi receives the same activity as the base, so both work on the current screen.
		GiantSdkApi.getInstance().setActivity(activity);
	}
	
	/*
	* @func 实名认证callback
	*/
	private void channelRealNameCallBack(JSONObject jsonObj) {
		GiantSDKLog.getInstance().d(TAG,"ZTLibGiant:channelRealNameCallBack- "+jsonObj.toString());
		try {
			// The JSON is converted to a ZTMessage using the base context cast to Activity, and a
			// non-null result gets errcode 0.
			ZTMessage message = GiantConvert.getZTMessage((Activity)IZTLibBase.getInstance().getContext(),jsonObj);
			if(message != null){
				message.errcode = 0;
				if (jsonObj.has("realname")) {
					JSONObject realName = jsonObj.getJSONObject("realname");
					if(realName.has("event_type")){
						// When "realname.event_type" is 0, the message goes out as LOGIN and the
						// method returns. Every other case goes out as REAL_NAME, including a null
						// conversion result. For example, {"realname":{"event_type":1}} sends
						// REAL_NAME.
						if (realName.optInt("event_type") ==  0){
							// event_type 为 0 时按登录消息回调
							getInstance().sendMessage(ZTConsts.Message.LOGIN, message);
							return;
						}
					}
				}
			}
			//实名信息回调
			getInstance().sendMessage(ZTConsts.Message.REAL_NAME, message);
		} catch (Exception ex) {
			// Conversion or JSON errors are only printed, and no message is sent.
			ex.printStackTrace();
		}
	}

	/**
	 * 帐号删除
	 * @param param
	 */
	public static void deleteAccount(Map<String, String> param) {
		GiantSdkApi.getInstance().deleteAccount(param);
	}

	/**
	 * Binding a phone after a third-party login is always reported as available.
	 */
	public static boolean isHasBindPhone() {
		// 是否第三方登录绑定手机号
		return true;
	}

	/**
	 * 隐私协议
	 * @param params
	 */
	public static void openPrivacyPolicy(Map<String, String> params){
		GiantSdkApi.getInstance().openPrivacyPolicy(params);
	}

	/**
	 * 用户协议
	 * @param params
	 */
	public static void openUserPolicy(Map<String, String> params){
		GiantSdkApi.getInstance().openUserPolicy(params);
	}

	/**
	 * 开启Tap动态
	 * @param param
	 */
	public static void openTapMoment(Map<String, String> param) {
		GiantSdkApi.getInstance().openTapMoment(param);
	}

	/*
	* @func 获取已经购买的商城
	*/
	public static void getPaidList(Map<String, String> params) {
		// PayPlatformSdk is reached by reflection: getInstance is called, and then the named
		// method is called on the returned object with the params map. Nothing is caught here, and
		// the same pattern is used by the two methods below.
		ReflectUtils.reflect("com.evvenia.gup.payment.api.PayPlatformSdk").method("getInstance")
				.method("getPaidList", params);
	}

	public static void getAlreadyPayList(Map<String, String> params) {
		ReflectUtils.reflect("com.evvenia.gup.payment.api.PayPlatformSdk").method("getInstance")
				.method("getAlreadyPayList", params);
	}

	public static void querySkuDetailsAsync(Map<String, String> params) {
		ReflectUtils.reflect("com.evvenia.gup.payment.api.PayPlatformSdk").method("getInstance")
				.method("querySkuDetailsAsync", params);
	}
}
