/*
 * Runs an email sign-in screen that also registers new accounts, reusing one text field and one
 * button across four steps tracked in currentStep. Button clicks validate the field locally for
 * the current step, show a progress dialog and hand the value to EmailLoginPresenter. The
 * EmailLoginView callbacks then move currentStep forward and restyle the shared widgets, or show
 * the error message and dismiss the dialog. The back key, back button and close button also read
 * currentStep, and the validated email address is kept in a field so later steps, the return to
 * step 1 and the reset-password screen can reuse it.
 */
package com.evvenia.gup.oversea.mvpactivity;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenia.abroadgup.ui.GupUserAgreementActivity;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.oversea.baseac.EVVENIAOverseaBaseActivity;
import com.evvenia.gup.oversea.mvppresenter.EmailLoginPresenter;
import com.evvenia.gup.oversea.mvpview.EmailLoginView;
import com.evvenia.gup.oversea.widget.OverseaCountTimerWidget;
import com.evvenia.gup.oversea.widget.ScreenAdapterLayout;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.utils.RegexUtils;
import com.quadania.mobileappsdk.utils.ToastUtils;

import org.json.JSONObject;

/**
 * The view half of an MVP pair: the presenter is given this activity and calls the overridden
 * EmailLoginView methods, each of which must end by dismissing the dialog that the click handler
 * showed.
 */
public class EmailLoginActivity extends EVVENIAOverseaBaseActivity implements EmailLoginView {

    /**
     * Layouts, views, strings and colours are found by these resource names at runtime through
     * ResourceUtil and findCastViewById, so each constant must match a resource name in the
     * package exactly.
     */
    private final String EMAIL_LOGIN_LAYOUT = "evvenia_gup_layout_oversea_email_login";
    private final String BACK_BUTTON_ID = "evvenia_abroadgup_id_email_login_title_back_button";
    private final String EMAIL_ICON_ID = "evvenia_abroadgup_id_email_login_icon";
    private final String REGISTER_TIP_ID = "evvenia_abroadgup_id_email_login_register_tip";
    private final String REGISTER_INPUT_CAPTCHA_ID = "evvenia_abroadgup_string_email_login_register_tip";
    //注册成功，设置密码
    private final String REGISTER_SET_PASSWORD_TIP_ID = "evvenia_abroadgup_string_setpassword_tip";
    private final String SET_PASSWORD_HIGH_LIGHT_ID = "evvenia_abroadgup_string_setpassword_highlight";
    private final String HIGH_LIGHT_COLOR = "evvenia_abroadgup_color_titleblue";
    //EditText
    private final String EDIT_TEXT_ID = "evvenia_abroadgup_id_email_login_edit_text";
    private final String EDIT_TEXT_EMAIL_HINT = "evvenia_abroadgup_string_email_edit_hint_mail";
    private final String ERROR_EMAIL_FORM = "evvenia_abroadgup_string_email_login_email_form_error";
    private final String EDIT_TEXT_PASSWORD_HINT = "evvenia_abroadgup_string_email_edit_hint_password";
    private final String ERROR_PASSWORD_FORM = "evvenia_abroadgup_string_email_login_password_form_error";
    private final String EDIT_TEXT_CAPTCHA_HINT = "evvenia_abroadgup_string_email_edit_hint_code";
    private final String ERROR_CAPTCHA_FORM = "evvenia_abroadgup_string_bind_email_indentify_code_error";
    private final String EDIT_TEXT_SET_PASSWORD_HINT = "evvenia_abroadgup_string_email_edit_hint_new_password";

    //倒计时按钮
    private final String COUNT_DOWN_TEXT_ID = "evvenia_abroadgup_id_email_login_countdown";
    //widget
    private final String BUTTON_ID = "evvenia_abroadgup_id_email_login_button";
    private final String BUTTON_STRING_EMAIL = "evvenia_abroadgup_string_button_next";
    private final String BUTTON_STRING_EMAIL_INPUT_PASSWORD = "evvenia_abroadgup_string_btn_login";
    private final String BUTTON_STRING_SET_PASSWORD = "evvenia_abroadgup_string_button_finish";
    private final String FORGET_TEXT_VIEW_ID = "evvenia_abroadgup_id_email_login_forget_password";
    private final String REGISTER_TEXT_ID = "evvenia_abroadgup_id_email_login_register_licence";
    private final String REGISTER_LICENCE_STRING = "evvenia_abroadgup_string_please_register_read";
    private final String HIGH_LIGHT_USER_LICENCE = "evvenia_abroadgup_string_protocol_rule";
    private final String HIGH_LIGHT_PRIVATE_LICENCE = "evvenia_abroadgup_string_privacy_rule";

    /**
     * Intent extra key under which the remembered address is handed to EmailResetActivity.
     */
    private final String EMAIL_ADDRESS = "email_address";

    private EmailLoginPresenter presenter;
    /**
     * Same object as this, kept so the anonymous listeners and spans below can pass the activity
     * as a Context, since this inside them is the listener.
     */
    private EmailLoginActivity loginActivity;
    private ScreenAdapterLayout backLayout;
    private TextView registerTip;
    private ImageView emailIcon;
    private EditText edittext;
    private TextView countDownText;
    private OverseaCountTimerWidget countTimer;
    private Button button;
    private TextView forgetPassWordText;
    private TextView registerText;

    /**
     * Last address that passed the step 1 checks; it stays null until one does, and is reused for
     * analytics, for refilling the field on returning to step 1, and for the reset-password extra.
     */
    private String emailAddress;
    private int currentStep = 1;// 1--- 输入邮箱美化界面，2--- 输入密码界面，3 --- 输入验证码美化界面，4 --- 注册成功，设置密码界面.

    @Override
    public String operationViewID() {
        return EMAIL_LOGIN_LAYOUT;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Analytics event for the screen opening; the numeric codes here and below are event ids
        // passed straight to ZTBuriedPoint.
        ZTBuriedPoint.sdkBuriedPoint("20005", "");
        loginActivity = this;

        presenter = new EmailLoginPresenter(this);
        backLayout = findCastViewById(BACK_BUTTON_ID);
        emailIcon = findCastViewById(EMAIL_ICON_ID);
        registerTip = findCastViewById(REGISTER_TIP_ID);
        edittext = findCastViewById(EDIT_TEXT_ID);
        countDownText = findCastViewById(COUNT_DOWN_TEXT_ID);
        // The timer widget drives countDownText, so it can only be built after that view has been
        // found.
        countTimer = new OverseaCountTimerWidget(this, countDownText);
        button = findCastViewById(BUTTON_ID);
        forgetPassWordText = findCastViewById(FORGET_TEXT_VIEW_ID);
        registerText = findCastViewById(REGISTER_TEXT_ID);

        // At step 4 the account already exists, so closing reports login success through the
        // presenter instead of cancelling; at any other step every activity is closed and a CLOSE
        // message with errcode 0 is sent.
        getCloseActivityImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkDoubleClick drops a repeated tap on the same view id, so one click cannot
                // start two requests.
                if (checkDoubleClick(view.getId())) return;

                if (currentStep == 4) {
                    presenter.notifyLoginSuccess();
                } else {
                    if (!TextUtils.isEmpty(getCloseOnClickId())) {
                        ZTBuriedPoint.sdkBuriedPoint(getCloseOnClickId(), "");
                    }
                    closeAllActivity();
                    ZTMessage message = new ZTMessage();
                    message.errcode = 0;
                    IZTLibBase.getInstance().sendMessage(ZTConsts.Message.CLOSE, message);
                }
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkDoubleClick(view.getId())) return;

                ZTBuriedPoint.sdkBuriedPoint(getBackOnClickId(), "");
                // No case for step 4: registerSuccess hides backLayout, so this button cannot be
                // tapped there.
                switch (currentStep) {
                    case 1:
                        finish();
                        break;

                    case 2:
                    case 3:
                        switchToInputEmail();
                        break;
                }
            }
        });

        countDownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkDoubleClick(view.getId())) return;

                ZTBuriedPoint.sdkBuriedPoint("21041", "");
                showDialog();
                // A resend shows the dialog first; getCaptchaSuccess or getCaptchaFailed dismisses
                // it.
                presenter.getCaptcha();
            }
        });
        // The resend link starts disabled, so a code cannot be requested before the flow has asked
        // for one.
        countDownText.setEnabled(false);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkDoubleClick(view.getId())) return;

                // These locals shadow the fields; the emailAddress field is written only after
                // step 1 checks pass, hence the explicit EmailLoginActivity.this qualifier.
                String emailAddress;
                String password;
                String captcha;
                switch (currentStep) {
                    case 1:
                        emailAddress = edittext.getText().toString();
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ga_email", emailAddress);
                            // The raw typed text is logged before validation, so a malformed
                            // address is recorded too; a JSON failure only prints a trace and
                            // never blocks the login.
                            ZTBuriedPoint.sdkBuriedPoint("21026", jsonObject.toString());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Empty text or text that RegexUtils.isEmail rejects, such as "user@",
                        // only shows the format toast and stays on step 1.
                        if (!TextUtils.isEmpty(emailAddress) && RegexUtils.isEmail(emailAddress)) {
                            EmailLoginActivity.this.emailAddress = emailAddress;
                            showDialog();
                            presenter.verifyEmail(EmailLoginActivity.this.emailAddress);
                        } else {
                            ToastUtils.showToast(loginActivity, ResourceUtil.getStringId(loginActivity, ERROR_EMAIL_FORM), Toast.LENGTH_SHORT);
                        }
                        break;

                    case 2:
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ga_email", EmailLoginActivity.this.emailAddress);
                            ZTBuriedPoint.sdkBuriedPoint("21030", jsonObject.toString());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        password = edittext.getText().toString();

                        // Passwords must be 8 to 16 characters inclusive: a 7-character entry gets
                        // the toast, while 8 or 16 characters reach the presenter.
                        if (TextUtils.isEmpty(password) || password.length() < 8 || password.length() > 16) {
                            ToastUtils.showToast(loginActivity, ResourceUtil.getStringId(loginActivity, ERROR_PASSWORD_FORM), Toast.LENGTH_SHORT);
                        } else {
                            showDialog();
                            presenter.emailLogin(password);
                        }
                        break;

                    case 3:
                        captcha = edittext.getText().toString();
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ga_email", EmailLoginActivity.this.emailAddress);
                            jsonObject.put("ga_captcha", captcha);
                            ZTBuriedPoint.sdkBuriedPoint("21040", jsonObject.toString());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Only the length is checked here, exactly 6 characters; the numeric input
                        // type set in emailNeedBindAccount is what keeps letters out from the
                        // keyboard.
                        if (TextUtils.isEmpty(captcha) || captcha.length() != 6) {
                            ToastUtils.showToast(loginActivity, ResourceUtil.getStringId(loginActivity, ERROR_CAPTCHA_FORM), Toast.LENGTH_SHORT);
                        } else {
                            showDialog();
                            presenter.registerEmailAccount(captcha);
                        }
                        break;

                    // The new password for a just-registered account follows the same 8 to 16
                    // character rule as login.
                    case 4:
                        password = edittext.getText().toString();
                        if (TextUtils.isEmpty(password) || password.length() < 8 || password.length() > 16) {
                            ToastUtils.showToast(loginActivity, ResourceUtil.getStringId(loginActivity, ERROR_PASSWORD_FORM), Toast.LENGTH_SHORT);
                        } else {
                            showDialog();
                            presenter.setNewAccountPassword(password);
                        }
                        break;
                }
            }
        });

        // Unlike the other handlers this one has no double-click guard, and it passes the field
        // value, which is null if step 1 never succeeded; an analytics failure is ignored.
        forgetPassWordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ga_email", emailAddress);
                    ZTBuriedPoint.sdkBuriedPoint("21031", jsonObject.toString());
                } catch (Throwable e) {

                }
                Intent intent = new Intent(loginActivity, EmailResetActivity.class);
                intent.putExtra(EMAIL_ADDRESS, emailAddress);
                startActivity(intent);
            }
        });

        String whole = ResourceUtil.getStringForResName(this,REGISTER_LICENCE_STRING);
        String userLicence = ResourceUtil.getStringForResName(this,HIGH_LIGHT_USER_LICENCE);
        String privateLicence = ResourceUtil.getStringForResName(this,HIGH_LIGHT_PRIVATE_LICENCE);
        // Both highlighted phrases must occur inside the full sentence, because indexOf returns -1
        // otherwise and setSpan rejects a negative start.
        int[] start = new int[] {whole.indexOf(userLicence),whole.indexOf(privateLicence)};

        // Each ClickableSpan covers its phrase from its found index to that index plus the phrase
        // length; a phrase found at index 10 with length 14 covers characters 10 to 24.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(whole);
        // 设置用户协议的点击事件
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ZTBuriedPoint.sdkBuriedPoint("21042", "");
                Intent intent = new Intent(loginActivity, GupUserAgreementActivity.class);
                intent.putExtra("type", "user");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                // Drops the default link underline and paints the phrase in the shared highlight
                // colour each time the span is drawn.
                ds.setColor(getResources().getColor(ResourceUtil.getColorId(loginActivity, HIGH_LIGHT_COLOR)));
            }
        }, start[0], start[0] + userLicence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置隐私政策的点击事件
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ZTBuriedPoint.sdkBuriedPoint("21042", "");
                Intent intent = new Intent(loginActivity, GupUserAgreementActivity.class);
                // The same agreement screen serves both links; only the "type" extra, "user" or
                // "privacy", differs.
                intent.putExtra("type", "privacy");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(ResourceUtil.getColorId(loginActivity, HIGH_LIGHT_COLOR)));
            }
        }, start[1], start[1] + privateLicence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for taps on ClickableSpan to fire, and the transparent
        // highlight keeps a tapped link from flashing a background.
        registerText.setMovementMethod(LinkMovementMethod.getInstance());
        registerText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        registerText.setText(spannableString);
    }

    /**
     * Returns to step 1 and undoes the step 2 and 3 styling, refilling the field with the
     * remembered address so it can be corrected; the countdown is cancelled so a running timer
     * does not keep updating a hidden view.
     */
    public void switchToInputEmail() {
        currentStep = 1;
        emailIcon.setVisibility(View.VISIBLE);
        registerTip.setVisibility(View.INVISIBLE);
        String emailText = ResourceUtil.getStringForResName(this, EDIT_TEXT_EMAIL_HINT);
        edittext.setText(emailAddress);
        edittext.setHint(emailText);
        edittext.setInputType(InputType.TYPE_CLASS_TEXT);
        countTimer.cancel();
        countDownText.setVisibility(View.GONE);
        String emailButton = ResourceUtil.getStringForResName(this,BUTTON_STRING_EMAIL);
        button.setText(emailButton);
        forgetPassWordText.setVisibility(View.INVISIBLE);
        registerText.setVisibility(View.INVISIBLE);
    }

    /**
     * Step 2 keeps the address and clears the field for the password; the forgot-password link is
     * only made visible here.
     */
    @Override
    public void switchToLogin() {
        currentStep = 2;
        ZTBuriedPoint.sdkBuriedPoint("20006", "");
        String pwdText = ResourceUtil.getStringForResName(this,EDIT_TEXT_PASSWORD_HINT);
        edittext.setText("");
        edittext.setHint(pwdText);
        // The password variation only masks input when combined with TYPE_CLASS_TEXT.
        edittext.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        String emailLoginButton = ResourceUtil.getStringForResName(this,BUTTON_STRING_EMAIL_INPUT_PASSWORD);
        button.setText(emailLoginButton);
        forgetPassWordText.setVisibility(View.VISIBLE);
        dismissDialog();
    }

    /**
     * Step 3 swaps the email icon for the registration tip and shows the agreement links. It does
     * not dismiss the dialog shown by the step 1 click; the code request sent at the end keeps it
     * up until getCaptchaSuccess or getCaptchaFailed runs.
     */
    @Override
    public void emailNeedBindAccount() {
        currentStep = 3;
        ZTBuriedPoint.sdkBuriedPoint("20008", "");

        emailIcon.setVisibility(View.INVISIBLE);
        registerTip.setVisibility(View.VISIBLE);
        String captchaText = ResourceUtil.getStringForResName(this,EDIT_TEXT_CAPTCHA_HINT);
        edittext.setText("");
        edittext.setHint(captchaText);
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        registerText.setVisibility(View.VISIBLE);

        presenter.getCaptcha();
    }

    @Override
    public void getCaptchaSuccess(String countdown) {
        countDownText.setVisibility(View.VISIBLE);
        // The countdown value comes from the presenter as a string and is passed to the timer
        // widget unchanged.
        countTimer.start(countdown);
        dismissDialog();
    }

    @Override
    public void getCaptchaFailed(String message) {
        countDownText.setVisibility(View.VISIBLE);
        // onFinish is called directly rather than starting a countdown, so the widget goes
        // straight to its finished state and the link is left showing.
        countTimer.onFinish();
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(loginActivity, message, Toast.LENGTH_SHORT);
        }
        dismissDialog();
    }

    @Override
    public void registerSuccess() {
        // Step 4 hides the back button, so leaving this step goes only through onBackPressed or
        // the close button, which both report login success.
        currentStep = 4;
        backLayout.setVisibility(View.INVISIBLE);


        String tipString = ResourceUtil.getStringForResName(this,REGISTER_SET_PASSWORD_TIP_ID);
        String highLightString = ResourceUtil.getStringForResName(this,SET_PASSWORD_HIGH_LIGHT_ID);
        // The highlight phrase must occur in the tip text or the negative index makes setSpan
        // fail; the colour span covers its index up to its index plus its length.
        int[] start = new int[]{
                tipString.indexOf(highLightString)
        };
        int highLightColor = getResources().getColor(ResourceUtil.getColorId(this, HIGH_LIGHT_COLOR));
        SpannableStringBuilder spannableString = new SpannableStringBuilder(tipString);
        spannableString.setSpan(new ForegroundColorSpan(highLightColor), start[0], start[0] + highLightString.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        registerTip.setText(spannableString);
        String pwdText = ResourceUtil.getStringForResName(this,EDIT_TEXT_SET_PASSWORD_HINT);
        edittext.setText("");
        edittext.setHint(pwdText);
        edittext.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // The code countdown and the step 3 links are no longer needed once the account exists, so
        // they are stopped and hidden.
        countTimer.cancel();
        countDownText.setVisibility(View.GONE);
        String emailButton = ResourceUtil.getStringForResName(this,BUTTON_STRING_SET_PASSWORD);
        button.setText(emailButton);
        forgetPassWordText.setVisibility(View.INVISIBLE);
        registerText.setVisibility(View.INVISIBLE);
        dismissDialog();
    }

    @Override
    public void registerFailed(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(loginActivity, message, Toast.LENGTH_SHORT);
        }
        dismissDialog();
    }

    @Override
    public void setNewPassWordAndLoginSuccess() {
        dismissDialog();
    }

    @Override
    public void setNewPassWordAndLoginFailed(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(loginActivity, message, Toast.LENGTH_SHORT);
        }
        dismissDialog();
    }

    @Override
    public void loginSuccess() {
        dismissDialog();
    }

    @Override
    public void loginFailed(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(loginActivity, message, Toast.LENGTH_SHORT);
        }
        GiantSdkApi.getInstance().onLoginComplete(GiantInvocation.UI, this, 1, new AccountBean());
        dismissDialog();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the progress dialog is showing, so a pending request cannot be
        // left behind by a step change.
        if (isDialogShow()) return;

        switch (currentStep) {
            case 1:
                super.onBackPressed();
                break;

            case 2:
            case 3:
                switchToInputEmail();
                break;

            // At step 4 the account is already registered, so back ends the flow as a successful
            // login instead of returning to an earlier step.
            case 4:
                presenter.notifyLoginSuccess();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        presenter.detachView(true);
        countTimer.cancel();
    }

    @Override
    public String getADOnClickId() {
        if (currentStep == 1) {
            return "21025";
        } else if (currentStep == 2) {
            return "21029";
        } else if (currentStep == 3) {
            return "21039";
        }
        return "";
    }

    @Override
    public String getCloseOnClickId() {
        if (currentStep == 1) {
            return "21023";
        } else if (currentStep == 2) {
            return "21027";
        } else if (currentStep == 3) {
            return "21037";
        }
        return "";
    }

    /**
     * Analytics id logged by the back button for steps 1 to 3; the empty result for step 4 is not
     * reached because the button is hidden then.
     */
    public String getBackOnClickId() {
        if (currentStep == 1) {
            return "21024";
        } else if (currentStep == 2) {
            return "21028";
        } else if (currentStep == 3) {
            return "21038";
        }
        return "";
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
