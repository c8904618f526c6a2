/*
 * Runs the account-switch login screen. It loads the saved accounts from the local database, flags
 * the first one holding the highest login count as common, and shows the current account from
 * shared preferences, or the head of the list when no uid is stored. A popup lets the user pick
 * another saved account or delete one after a confirmation dialog. Deleting keeps beanList,
 * accountBeanMap, maxLoginCount and the common flags in step, removes the database row, and opens
 * the main login activity when no account is left. The login button passes through
 * checkLoginPermission; permissionGranted then runs either an auto-login with the selected
 * account's auth code or a guest login with the stored visitor info.
 */
package com.evvenia.abroadgup.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.evvenia.abroadgup.view.PopwinSwitchAccount;
import com.evvenia.abroadgup.view.TipsDialog;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.ThirdLoginApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpmodel.ApiModel;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.oversea.mvpactivity.EmailLoginActivity;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.AESUtils;
import com.evvenia.gup.utils.GLog;
import com.evvenia.gup.utils.PhoneAccountUtils;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.utils.ToastUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields, drawableIdList, stringIdList, loginTypeList, tipsDialog, isClickTVLogin and
 * helpers such as router, showDialog and initConfig are not declared here, so they come from
 * IndexCommonActivity.
 */
public class AccountSwitchActivity extends IndexCommonActivity {

	private PopwinSwitchAccount popwinSwitchAccount;

	/**
	 * Saved accounts in display order. The popup is built from this same list, so the row
	 * positions it reports index straight into it.
	 */
	private List<AccountBean> beanList;
	/**
	 * Maps uid to bean for the lookups in initAccountInfo and removeCurrentAccount. Each put for a
	 * repeated uid replaces the earlier bean.
	 */
	private Map<String, AccountBean> accountBeanMap;
	/**
	 * The account shown in the header. The login button uses its auth code, and a 401 failure uses
	 * its type.
	 */
	private AccountBean oldAccount = new AccountBean();
	/**
	 * Message code that deleteAccount sends to the handler so that it reloads the config and
	 * redraws the bottom slots.
	 */
	protected static final Integer GIANT_SWITCH_UPDATE_UI = 128;
	/**
	 * Highest login count among the saved accounts. It starts at 0, so counts of 0 or below never
	 * raise it.
	 */
	private int maxLoginCount = 0;

	/**
	 * Loads the accounts and fills the header and the bottom slots. Any throwable is only logged,
	 * so a database failure leaves those views unfilled.
	 */
	@Override
	protected void initData() {
		ZTBuriedPoint.sdkBuriedPoint("20002","");
		try {
			//主要获取beanlist
			beanList = DBManager.getInstance(this).queryAll();
			// Reverses in place the order that queryAll returns. Index 0 is used as the fallback
			// here and after a deletion, so it ends up being the last row the query returned.
			Collections.reverse(beanList);
			initAccountInfo();
			this.initBottomImg();
		} catch (Throwable t) {
			Log.d("EVVENIAOverseaActivity", "accountswitchactivity initData exception: " +
					t.getMessage());
		}
	}


	/**
	 * Reads the stored uid, the decrypted view name and the type. It computes maxLoginCount, sets
	 * the common flags, fills the map, then sets the tip mask, the icon and the account text. Any
	 * throwable is swallowed silently.
	 */
	private void initAccountInfo() {
		accountBeanMap = new HashMap<String, AccountBean>(16);
		String uid;
		String gameUsername;
		int loginType;

		try {
			uid = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
			gameUsername = AESUtils.decrypt(ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME));
			loginType = ZTSharedPrefs.getInt(this, GiantConsts.UserInfo.GIANT_USER_LEVEL);
			// With no stored uid, the uid, name and type come from the head of the list. That name
			// is used as stored, without decryption.
			if (TextUtils.isEmpty(uid)) {
				if (beanList != null && beanList.size() > 0) {
					AccountBean bean = beanList.get(0);
					uid = bean.getUid();
					gameUsername = bean.getView_name();
					loginType = bean.getType();
				}
			}

			// Finds the maximum count. Example: counts 3, 7, 7 give maxLoginCount 7.
			if (beanList != null && beanList.size() > 0) {
				for (int i = 0; i < beanList.size(); i++) {
					AccountBean bean1 = beanList.get(i);
					int loginCount = bean1.getLoginCount();
					if (loginCount > maxLoginCount) {
						maxLoginCount = loginCount;
					}
				}
			}
			if (beanList == null) {
				Log.d("EVVENIAOverseaActivity", "initAccountInfo: beanlist is null");
				return;
			}
			// The first bean with the maximum count gets common set to true and every later tie
			// gets false. With counts [3, 7, 7], index 1 is common and index 2 is not.
			boolean commonUse = false;
			for (int i = 0; i < beanList.size(); i++) {

				AccountBean bean = beanList.get(i);
				bean.getType();
				if (bean == null) {
					Log.d("EVVENIAOverseaActivity", "initAccountInfo: bean is null");
					return;
				}

				if (bean.getLoginCount() == maxLoginCount) {
					if (commonUse) {
						bean.setCommonUse(false);
					} else {
						bean.setCommonUse(true);
						commonUse = true;
					}
				} else {
					bean.setCommonUse(false);
				}
				accountBeanMap.put(bean.getUid(), bean);
			}
			// Selects the header account by uid. The tip mask and the phone formatting below read
			// this bean.
			oldAccount = accountBeanMap.get(uid);
			//常用蒙层
			if (evvenia_gup_id_tv_account_tip != null) {
				if (oldAccount.isCommonUse()) {
					evvenia_gup_id_tv_account_tip.setVisibility(View.VISIBLE);
				} else {
					evvenia_gup_id_tv_account_tip.setVisibility(View.INVISIBLE);
				}
			}
			// The icon follows the loginType read above, from prefs or from the fallback bean,
			// while the text formatting follows oldAccount's type.
			setLoginTypeImg(loginType);
			if (evvenia_gup_id_tv_account != null) {
				// 2: phone account
				if (2 == oldAccount.getType()) {
					evvenia_gup_id_tv_account.setText(PhoneAccountUtils.getFormatPhoneNum(gameUsername));
				} else {
					evvenia_gup_id_tv_account.setText(gameUsername);
				}
			}
		} catch (Throwable t) {

		}
	}

	/**
	 * Fills up to three bottom slots. Entry i of drawableIdList, stringIdList and loginTypeList
	 * are taken together, and the slot's image tag stores the login type that onClick hands to
	 * router. With zero entries nothing is touched.
	 */
	private void initBottomImg() {
		int drawableIdListSize = drawableIdList.size();
		// A single entry goes into the middle slot, not the first.
		if (drawableIdListSize == 1) {
			if (evvenia_gup_login_type_iv_position2 != null) {
				evvenia_gup_login_type_iv_position2.setImageResource(drawableIdList.get(0));
				evvenia_gup_login_type_tv_position2.setText(stringIdList.get(0).toString());
				evvenia_gup_login_type_ll_position2.setVisibility(View.VISIBLE);
				evvenia_gup_login_type_iv_position2.setTag(loginTypeList.get(0).toString());
			}
		} else {
			// Entries go into the slots in order and indexes above 2 are ignored. Example: with 5
			// entries, slot 1 gets entry 0, slot 2 gets entry 1 and slot 3 becomes "more".
			for (int i = 0; i < drawableIdListSize; i++) {
				if (i == 0) {
					if (evvenia_gup_login_type_iv_position1 != null) {
						evvenia_gup_login_type_iv_position1.setImageResource(drawableIdList.get(i));
						evvenia_gup_login_type_tv_position1.setText(stringIdList.get(i).toString());
						evvenia_gup_login_type_ll_position1.setVisibility(View.VISIBLE);
						evvenia_gup_login_type_iv_position1.setTag(loginTypeList.get(i).toString());
					}
				} else if (i == 1) {
					if (evvenia_gup_login_type_iv_position2 != null) {
						evvenia_gup_login_type_iv_position2.setImageResource(drawableIdList.get(i));
						evvenia_gup_login_type_tv_position2.setText(stringIdList.get(i).toString());
						evvenia_gup_login_type_ll_position2.setVisibility(View.VISIBLE);
						evvenia_gup_login_type_iv_position2.setTag(loginTypeList.get(i).toString());
					}
				} else if (i == 2) {
					if (evvenia_gup_login_type_iv_position3 != null) {
						evvenia_gup_login_type_ll_position3.setVisibility(View.VISIBLE);
						//配置多余3个用 更多替换
						if (drawableIdListSize > 3) {
							String moreStr = getResources().getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_login_more"));
							evvenia_gup_login_type_iv_position3.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_more_small_selector"));
							evvenia_gup_login_type_tv_position3.setText(moreStr);
							evvenia_gup_login_type_iv_position3.setTag("-1");
						} else {
							evvenia_gup_login_type_iv_position3.setImageResource(drawableIdList.get(i));
							evvenia_gup_login_type_tv_position3.setText(stringIdList.get(i).toString());
							evvenia_gup_login_type_iv_position3.setTag(loginTypeList.get(i).toString());
						}
					}
				}
			}
		}
	}

	/**
	 * 设置登录方快icon
	 */

	private void setLoginTypeImg(int type) {
		// Picks a drawable by resource name for each listed type code. Codes not listed, such as
		// 2, leave the image the view already holds.
		if (evvenia_gup_id_acc_login_type == null) {
			return;
		}

		if (type == 0) {
			evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_guest_icon"));
		} else if (type == 1) {
			evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_mail_icon"));
		} else if (type == 5) {
			evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_google_icon"));
		} else if (type == 6) {
			evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_facebook_icon"));
		} else if (type == 9) {
			evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_twitter_icon"));
		} else if (type == 10) {
			evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_line_icon"));
		} else if (type == 20) {
			evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_taptap_icon"));
		} else if (type == 19) {
			evvenia_gup_id_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_feishu_icon"));
		}
	}

	/**
	 * checkDoubleClick filters repeated taps on the same id before any branch runs. Ids are
	 * resolved by resource name on each click.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (checkDoubleClick(id)) {
			return;
		}
		if (id == ResourceUtil.getId(this, "evvenia_gup_login_btn")) {
			// The flag tells permissionGranted to take the auto-login branch rather than the guest
			// branch.
			isClickTVLogin = true;
			try {
				//***登录点击
				JSONObject paramObject = new JSONObject();
				paramObject.put("ga_uid", oldAccount.getUid());
				ZTBuriedPoint.sdkBuriedPoint("21010", paramObject.toString());
			} catch (Throwable e) {
			}
			checkLoginPermission();
		} else if (id == ResourceUtil.getId(this,
				"evvenia_gup_login_type_iv_position1") || id == ResourceUtil.getId(this,
				"evvenia_gup_login_type_tv_position1")) {
			viewBuriedPoint(evvenia_gup_login_type_iv_position1,"21012");
			// Tapping a slot's image or its text both route by the image's tag, and an absent tag
			// routes with an empty string.
			router(evvenia_gup_login_type_iv_position1.getTag() != null ? evvenia_gup_login_type_iv_position1.getTag().toString() : "");
		} else if (id == ResourceUtil.getId(this,
				"evvenia_gup_login_type_iv_position2") || id == ResourceUtil.getId(this,
				"evvenia_gup_login_type_tv_position2")) {
			viewBuriedPoint(evvenia_gup_login_type_iv_position2,"21012");
			router(evvenia_gup_login_type_iv_position2.getTag() != null ? evvenia_gup_login_type_iv_position2.getTag().toString() : "");
		} else if (id == ResourceUtil.getId(this,
				"evvenia_gup_login_type_iv_position3") || id == ResourceUtil.getId(this,
				"evvenia_gup_login_type_tv_position3")) {
			viewBuriedPoint(evvenia_gup_login_type_iv_position3,"21012");
			//更多
			router(evvenia_gup_login_type_iv_position3.getTag() != null ? evvenia_gup_login_type_iv_position3.getTag().toString() : "");
		} else if (id == ResourceUtil.getId(this, "evvenia_gup_id_iv_account_arrow")) {
			ZTBuriedPoint.sdkBuriedPoint("21007","");
			accountPopShow();
		}
	}

	/**
	 * A null tag is sent as an empty login type under eventId.
	 */
	private void viewBuriedPoint(View view, String eventId) {
		String loginType = "";
		if (view.getTag() == null) {
			loginType = "";
		} else {
			loginType = view.getTag().toString();
		}
		// The "more" slot sends event 21011 without a login type; other slots send eventId with
		// their tag.
		if ("-1".equals(loginType)) {
			ZTBuriedPoint.sdkBuriedPoint("21011","");
		} else {
			try {
				JSONObject paramObject = new JSONObject();
				paramObject.put("ga_type", loginType);
				ZTBuriedPoint.sdkBuriedPoint(eventId, paramObject.toString());
			} catch (Throwable e) {
				//do nothing
			}
		}
	}

	/**
	 * 弹出小窗
	 **/
	private void accountPopShow() {
		// The popup is created once, sized to the account row, and reused on later calls. It is
		// never built while beanList is empty; the removal of deleted rows reaches it through
		// updateAdapter.
		try {
			if (popwinSwitchAccount == null && beanList != null && beanList.size() > 0) {
				popwinSwitchAccount = new PopwinSwitchAccount(this, beanList, evvenia_gup_id_account_ll.getWidth(), evvenia_gup_id_account_ll.getHeight());
				popwinSwitchAccount.setOnPopItemClickListener(new PopwinSwitchAccount.OnPopItemClicklListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The row position selects from beanList directly. This relies on the
						// popup listing that same list in the same order.
						oldAccount = beanList.get(position);
						if (oldAccount.isCommonUse()) {
							evvenia_gup_id_tv_account_tip.setVisibility(View.VISIBLE);
						} else {
							evvenia_gup_id_tv_account_tip.setVisibility(View.INVISIBLE);
						}
						int type = oldAccount.getType();
						if (2 == type) {
							evvenia_gup_id_tv_account.setText(PhoneAccountUtils.getFormatPhoneNum(oldAccount.getView_name()));
						} else {
							evvenia_gup_id_tv_account.setText(oldAccount.getView_name());
						}
						setLoginTypeImg(type);

						try {
							//登录方式切换
							JSONObject paramObject = new JSONObject();
							paramObject.put("ga_uid", oldAccount.getUid());
							ZTBuriedPoint.sdkBuriedPoint("21009", paramObject.toString());
						} catch (Throwable e) {
							//do nothing
						}

						popwinSwitchAccount.dismiss();
					}
				});
				popwinSwitchAccount.setOnPopClickListener(new PopwinSwitchAccount.OnPopClickListener() {

					@Override
					public void onClick(View view) {

						// The delete control's tag carries the row position as an Integer.
						int position = (Integer) view.getTag();

						deleteAccountAlert(position);
					}
				});
			}
			if (popwinSwitchAccount != null && beanList != null && beanList.size() > 0) {
				// A y offset of minus the row height places the popup up over the account row.
				popwinSwitchAccount.showPop(evvenia_gup_id_account_ll, 0, -evvenia_gup_id_account_ll.getHeight());
			}
		} catch (Throwable t) {
			//do nothing

		}
	}

	/**
	 * Asks for confirmation with cancel on the left and delete on the right. Only the right button
	 * deletes, after dismissing the dialog; position is captured for that callback.
	 */
	private void deleteAccountAlert(final int position) {
		try {
			tipsDialog = new TipsDialog(this,
					getResources().getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_deleteacc_tips")),
					getResources().getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_dialog_cancel")),
					getResources().getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_dialog_delete")),
					new TipsDialog.TipsDialogCallBack() {
						@Override
						public void onClickLeft() {
							if (tipsDialog != null) {
								tipsDialog.dismiss();
							}
						}

						@Override
						public void onClickRight() {
							if (tipsDialog != null) {
								tipsDialog.dismiss();
							}
							//删除
							deleteAccount(position);
						}
					});
			tipsDialog.show();
		} catch (Throwable t) {
			//do nothing

		}
	}

	/**
	 * 删除账号
	 */
	private void deleteAccount(int position) {
		// Order matters here. removeCurrentAccount must shrink beanList before updateAdapter and
		// before the head is re-read, so that neither sees the deleted bean.
		try {
			AccountBean accountBean = beanList.get(position);
			try {
				JSONObject paramObject = new JSONObject();
				paramObject.put("ga_uid", accountBean.getUid());
				ZTBuriedPoint.sdkBuriedPoint("21008", paramObject.toString());
			} catch (Throwable e) {
				//do nothing

			}
			// This block only logs, and only when the deleted bean has type 0 and more than one
			// account was saved.
			if (beanList != null && beanList.size() > 1) {
				if (accountBean.getType() == 0) {
					Log.i("EVVENIAOverseaActivity", " delete visitor.");
				}
			}
			removeCurrentAccount(accountBean.getUid());
			DBManager.getInstance(this).deleteByUID(accountBean.getUid());
			popwinSwitchAccount.updateAdapter(beanList);

			// When the deleted account was the selected one, the selection moves to the new head
			// and the header is redrawn. An empty list skips this because the activity is about to
			// leave.
			if (oldAccount.getUid().equals(accountBean.getUid())) {
				if (beanList != null && beanList.size() > 0) {
					oldAccount = beanList.get(0);
					evvenia_gup_id_tv_account_tip.setVisibility(oldAccount.isCommonUse() ? View.VISIBLE : View.INVISIBLE);
					evvenia_gup_id_tv_account.setText(2 == oldAccount.getType() ? PhoneAccountUtils.getFormatPhoneNum(oldAccount.getView_name()) : oldAccount.getView_name());
					setLoginTypeImg(oldAccount.getType());
				}
			}
			// If the deleted uid is the one saved as current in prefs, the saved account is
			// cleared so it is not restored later.
			if (accountBean.getUid().equals(ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID))) {
				GiantUtil.saveAccountIntoSPNull(this);
			}
			if (beanList != null && beanList.size() == 0) {
				// no account left: mark as logged out and go back to the main login page
				popwinSwitchAccount.dismiss();
				// Clears accid and sets the logout flag before opening the main login page.
				IZTLibBase.getUserInfo().set("accid", null);
				ZTSharedPrefs.putPair(this, "giant_user_is_logout", Boolean.valueOf(true));
				GiantUtil.saveAccountIntoSPNull(this);
				startActivity(new Intent(this, MainGiantActivity.class));
				finish();
			}

			// The redraw message is sent even after finish was called on the empty-list path.
			handler.sendEmptyMessage(GIANT_SWITCH_UPDATE_UI);
		} catch (Throwable e) {
			//do nothing

		}
	}

	/**
	 * Removes uid from beanList and accountBeanMap and keeps maxLoginCount and the common flags
	 * right. A uid absent from the map throws on the lookup, and the catch leaves everything
	 * unchanged.
	 */
	private void removeCurrentAccount(String uid) {

		if (TextUtils.isEmpty(uid)) {
			return;
		}
		try {
			int curCount = accountBeanMap.get(uid).getLoginCount();
			// When the removed bean held the maximum, the maximum is recomputed from the rest and
			// the flags and map are rebuilt. Example: counts [5, 9, 2] with the 9 removed give a
			// maximum of 5, and that bean becomes common.
			if (curCount == maxLoginCount) {
				int index = -1;
				// the removed account held the maximum, recompute it from the remaining ones
				maxLoginCount = 0;
				if (beanList != null && beanList.size() > 0) {
					for (int i = 0; i < beanList.size(); i++) {
						AccountBean bean = beanList.get(i);
						if (uid.equals(beanList.get(i).getUid())) {
							index = i;
						} else {
							if (bean.getLoginCount() > maxLoginCount) {
								maxLoginCount = bean.getLoginCount();
							}
						}
					}
				}
				beanList.remove(index);
				accountBeanMap = new HashMap<String, AccountBean>(16);
				boolean commonUse = false;
				for (int i = 0; i < beanList.size(); i++) {
					AccountBean accountBean = beanList.get(i);
					if (accountBean.getLoginCount() == maxLoginCount) {
						if (commonUse) {
							accountBean.setCommonUse(false);
						} else {
							accountBean.setCommonUse(true);
							commonUse = true;
						}
					} else {
						accountBean.setCommonUse(false);
					}
					accountBeanMap.put(accountBean.getUid(), accountBean);
				}
			} else {
				// Otherwise the bean holding the maximum is untouched, so the existing flags stay
				// valid and only the list and the map entry are removed.
				for (int i = 0; i < beanList.size(); i++) {
					if (uid.equals(beanList.get(i).getUid())) {
						beanList.remove(i);
					}
				}
				accountBeanMap.remove(uid);
			}
		} catch (Throwable e) {
			//do nothing
		}

	}

	/**
	 * Destroys the popup, then drops the shared state. Any error during cleanup is ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (popwinSwitchAccount != null) {
				popwinSwitchAccount.destory();
				popwinSwitchAccount = null;
			}

			oldAccount = null;
			if (accountBeanMap != null) {
				accountBeanMap.clear();
				accountBeanMap = null;
			}
			if (beanList != null) {
				beanList.clear();
				beanList = null;
			}
		} catch (Throwable t) {
			//do nothing

		}
	}

	@Override
	protected void permissionGranted() {

		// The loading dialog shown here is dismissed through onFailureMes on the failure paths.
		showDialog();
		if (isClickTVLogin) {
			try {
				// Auto-login sends the selected account's stored auth code. A success hands the
				// response to GiantUtil.loginAutoOrSwitchData.
				ApiModel.getInstance().autoLoginAuth(GiantInvocation.UI, oldAccount.getAuthCode(), null, null, new ResponseCallback() {
					@Override
					public void onSuccess(int code, JSONObject object, String authCode) {
						// With no auth code in the answer, the stored one is handed on; otherwise the
						// answer's is passed in its place.
						if (TextUtils.isEmpty(authCode)) {
							if (!TextUtils.isEmpty(object.toString())) {
								GiantUtil.loginAutoOrSwitchData(GiantInvocation.UI, AccountSwitchActivity.this, object, oldAccount.getAuthCode());
							}
						} else {
							if (!TextUtils.isEmpty(object.toString())) {
								GiantUtil.loginAutoOrSwitchData(GiantInvocation.UI, AccountSwitchActivity.this, object, authCode);
							}
						}
					}

					@Override
					public void onFailure(int code, String message) {
						onFailureMes(code, message, null);
					}

					@Override
					public void onFailure(int code, String message, JSONObject origin) {
						super.onFailure(code, message, origin);
						onFailureMes(code, message, null);
					}

					@Override
					public void onNetErrorResponse(Throwable e) {
						String netError = ZTException.RuntimeException;

						// ConnectException is checked before SocketException, its superclass, and
						// all of them before IOException, which they extend. Example: a
						// ConnectException is labelled ConnectException, not SocketException.
						// Other throwables keep the RuntimeException label.
						try {
							if (e != null) {
								if (e instanceof SocketTimeoutException) {
									netError = ZTException.SocketTimeoutException;
								} else if (e instanceof ConnectException) {
									netError = ZTException.ConnectException;
								} else if (e instanceof SocketException) {
									netError = ZTException.SocketException;
								} else if (e instanceof UnknownHostException) {
									netError = ZTException.UnknownHostException;
								} else if (e instanceof IOException) {
									netError = ZTException.IOException;
								}
							}

							String gameId = IZTLibBase.getUserInfo().get("game_id");
							JSONObject paramList = new JSONObject();
							paramList.put("account_switch_net_exception", e.toString());
							IZTLibBase.getInstance().onGAEvent(gameId, "pt.2001",
									paramList.toString(), 0, true);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// Code 600 is neither 412 nor 401, so onFailureMes only dismisses the
						// dialog and toasts the label.
						onFailureMes(600, netError, null);
						// 网络错误
						GLog.e("AccountSwitchPresenter", "网络问题 ：" + e.toString());
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The guest branch sends the visitor info string stored under
			// giant_visitor_login_info.
			String params = ZTSharedPrefs.getString(this, "giant_visitor_login_info");
			ApiModel.getInstance().guestLogin(GiantInvocation.UI, this, params, null, null, new ResponseCallback() {
				@Override
				public void onSuccess(int code, JSONObject object, String authCode) {
					if (!TextUtils.isEmpty(object.toString())) {
						try {
							// Parses the response's account field with Gson and stores its account
							// value back under the same key for the next guest login.
							AccountBean accountBean = new Gson().fromJson(object.get("account").toString(), AccountBean.class);
							ZTSharedPrefs.putPair(AccountSwitchActivity.this, "giant_visitor_login_info", accountBean.getAccount());
							GiantUtil.loginSuccessData(GiantInvocation.UI, AccountSwitchActivity.this, object, authCode);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int code, String message) {
					onCommonFailure(code, message);
				}

				@Override
				public void onVerification(int code, JSONObject origin) {

				}

				@Override
				public void onNetErrorResponse(Throwable e) {
					onCommonNetError(e);
				}


			});
		}
	}

	/**
	 * Always dismisses the loading dialog. Code 412 goes to onCheckSupport without a toast, and
	 * every other code shows the message as a toast.
	 */
	private void onFailureMes(int code, String message, String s) {
		dismissDialog();
		if (412 == code) {
			onCheckSupport(code, message);
			return;
		}
		ToastUtils.showToast(this, message, Toast.LENGTH_SHORT);

		// On 401, type 0 stops after the toast and type 1 opens the email login screen. Other
		// types show the dialog again and re-authorize through ThirdLoginApi with
		// mMShareSDKCallback.
		if (code == 401) {
			if (oldAccount != null) {
				if (oldAccount.getType() == 0) {
					return;
				} else if (oldAccount.getType() == 1) {
					startActivity(new Intent(this, EmailLoginActivity.class));
					return;
				}
				showDialog();
				ThirdLoginApi.authorizedLogin(this, oldAccount.getType(), mMShareSDKCallback);
			}
		}
	}

	@Override
	public String operationViewID() {
		return "evvenia_gup_layout_switch_account_login_oversea";
	}

	@Override
	public String getPrivateOnClickId() {
		return "21016";
	}

	@Override
	public String getADOnClickId() {
		return "21014";
	}

	@Override
	public String getCloseOnClickId() {
		return "21013";
	}

	@Override
	public String getHelpOnClickId() {
		return "21015";
	}


	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it, here
	 * the activity's creating thread. deleteAccount's messages are therefore handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == GIANT_SWITCH_UPDATE_UI) {
				// Nulling the array makes initConfig rebuild it before initBottomImg redraws the
				// slots from the refreshed lists.
				resourceConfigList = null;
				initConfig();
				Log.d("updateUi", "configLength init = " + resourceConfigList.length);
				initBottomImg();
			}
		}
	};
}
