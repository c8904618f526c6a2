/*
 * Walks the user through a four-step email binding screen: enter an email, enter the emailed
 * verification code, set a password, then see a success panel. currentStep (1 to 4) is the shared
 * state that every click handler and the back handler branch on. Each submit checks the edit text
 * locally, shows the loading dialog and calls one EmailBindPresenter method. The presenter answers
 * through the EmailBindView callbacks here, which move the step forward or show an error, then
 * dismiss the dialog. One EditText serves every step, and each step-switching method resets its
 * hint, input type and content.
 */
package com.evvenia.gup.oversea.mvpactivity;

import android.app.Activity;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenia.gup.oversea.baseac.EVVENIAOverseaBaseActivity;
import com.evvenia.gup.oversea.mvppresenter.EmailBindPresenter;
import com.evvenia.gup.oversea.mvpview.EmailBindView;
import com.evvenia.gup.oversea.widget.OverseaCountTimerWidget;
import com.evvenia.gup.oversea.widget.ScreenAdapterLayout;
import com.evvenia.gup.oversea.widget.ScreenAdapterLinear;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.utils.RegexUtils;
import com.quadania.mobileappsdk.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 海外版GUP 邮箱绑定Activity
 */
public class EmailBindActivity extends EVVENIAOverseaBaseActivity implements EmailBindView {

    /**
     * Assigned in initView before the presenter is created, and returned by getActivity; it is
     * null until initView runs.
     */
    private Activity activity;
    private EmailBindPresenter presenter;

    private ScreenAdapterLayout backLayout;
    private Button backToGameButton;

    private ScreenAdapterLayout stepOneAdapterLayout;
    private ImageView arrowOne;
    private ScreenAdapterLayout stepTwoAdapterLayout;
    private ImageView arrowTwo;
    private ScreenAdapterLayout stepThreeAdapterLayout;
    private ImageView arrowThree;
    private ScreenAdapterLayout stepFourAdapterLayout;
    private TextView tipTextView;

    private ScreenAdapterLinear editLinear;
    private EditText emailEditText;
    private TextView timerText;
    private OverseaCountTimerWidget countTimer;

    private Button submitButton;

    private ScreenAdapterLayout bindSuccessLayout;

    /**
     * These are resource names, not ids: each one is resolved at runtime through findCastViewById
     * or ResourceUtil, so renaming a layout, view, string or color resource means updating the
     * matching constant here.
     */
    private final String BIND_EMAIL_LAYOUT = "evvenia_gup_layout_oversea_emai_bind";
    private final String BACK_LAYOUT_ID = "evvenia_abroadgup_id_email_bind_title_back_button";

    private final String STEP_ONE_LAYOUT = "evvenia_abroadgup_id_bind_email_step_one";
    private final String ARROW_ONE_ID = "evvenia_abroadgup_id_bind_email_arrow_one";
    private final String STEP_TWO_LAYOUT = "evvenia_abroadgup_id_bind_email_step_two";
    private final String ARROW_TWO_ID = "evvenia_abroadgup_id_bind_email_arrow_two";
    private final String STEP_THREE_LAYOUT = "evvenia_abroadgup_id_bind_email_step_three";
    private final String ARROW_THREE_ID = "evvenia_abroadgup_id_bind_email_arrow_three";
    private final String STEP_FOUR_LAYOUT = "evvenia_abroadgup_id_bind_email_step_four";
    private final String TIP_TEXT_ID = "evvenia_abroadgup_id_bind_email_tip_text";
    private final String TIP_TEXT_STEP_ONE = "evvenia_abroadgup_string_mailbind_title";
    private final String TIP_TEXT_STEP_TWO = "evvenia_abroadgup_string_mailbind1_title";
    private final String TIP_TEXT_STEP_TWO_SECOND_LINE = "evvenia_abroadgup_string_mailbind2_title";
    private final String TIP_TEXT_STEP_THREE = "evvenia_abroadgup_string_setpassword_tip";
    private final String TIP_TEXT_STEP_THREE_HIGH_LIGHT = "evvenia_abroadgup_string_setpassword_highlight";
    private final String ACCENT_COLOR = "evvenia_abroadgup_color_titleblue";

    private final String EMAIL_EDIT_LINEAR = "evvenia_abroadgup_id_email_bind_linear";
    private final String EMAIL_EDIT_TEXT_ID = "evvenia_abroadgup_id_email_bind_edit_text";
    private final String EDIT_TEXT_STEP_ONE = "evvenia_abroadgup_string_mailbind1_title";
    private final String ERROR_EMAIL_FORM = "evvenia_abroadgup_string_email_login_email_form_error";
    private final String EDIT_TEXT_STEP_TWO = "evvenia_abroadgup_string_email_edit_hint_code";
    private final String IDENTIFY_CODE_ERROR_FORM = "evvenia_abroadgup_string_bind_email_indentify_code_error";
    private final String EDIT_TEXT_STEP_THREE = "evvenia_abroadgup_string_email_edit_hint_password";
    private final String PASSWORD_ERROR_FORM = "evvenia_abroadgup_string_email_login_password_form_error";

    private final String TIMER_TEXT_ID = "evvenia_abroadgup_id_email_bind_countdown";

    private final String SUBMIT_BUTTON_ID = "evvenia_abroadgup_id_bind_email_button";

    private final String BIND_SUCCESS_LAYOUT_ID = "evvenia_abroadgup_id_bind_email_bind_success_layout";
    private final String BACK_TO_GAME_BUTTON_ID = "evvenia_abroadgup_id_bind_email_back_to_game";

    /**
     * Email accepted in step one. Later steps reuse it for the code request, the highlighted tip
     * text and tracking, and stepping back to step one puts it back into the edit text.
     */
    private String emailAddress;

    /**
     * Current wizard step, 1 to 4. Only switchToStepOne, switchToInputCode, bindEmailSuccess and
     * setPasswordSuccess change it.
     */
    private int currentStep = 1;


    @Override
    protected void initView() {
        activity = this;
        // Records an event code with ZTBuriedPoint as the screen is built, with no extra data.
        ZTBuriedPoint.sdkBuriedPoint("20011","");
        presenter = new EmailBindPresenter(this);

        backLayout = findCastViewById(BACK_LAYOUT_ID);
        stepOneAdapterLayout = findCastViewById(STEP_ONE_LAYOUT);
        arrowOne = findCastViewById(ARROW_ONE_ID);
        stepTwoAdapterLayout = findCastViewById(STEP_TWO_LAYOUT);
        arrowTwo = findCastViewById(ARROW_TWO_ID);
        stepThreeAdapterLayout = findCastViewById(STEP_THREE_LAYOUT);
        arrowThree = findCastViewById(ARROW_THREE_ID);
        stepFourAdapterLayout = findCastViewById(STEP_FOUR_LAYOUT);
        tipTextView = findCastViewById(TIP_TEXT_ID);

        editLinear = findCastViewById(EMAIL_EDIT_LINEAR);
        emailEditText = findCastViewById(EMAIL_EDIT_TEXT_ID);

        timerText = findCastViewById(TIMER_TEXT_ID);
        // The countdown widget drives timerText, the same view that the resend-code click listener
        // below is attached to.
        countTimer = new OverseaCountTimerWidget(this, timerText);

        submitButton = findCastViewById(SUBMIT_BUTTON_ID);

        bindSuccessLayout = findCastViewById(BIND_SUCCESS_LAYOUT_ID);
        backToGameButton = findCastViewById(BACK_TO_GAME_BUTTON_ID);

        //添加事件监听

        //X监听
        getCloseActivityImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every handler in this class starts with this same checkDoubleClick guard on the
                // clicked view id.
                if (checkDoubleClick(v.getId())) {
                    return;
                }
                // In steps 3 and 4 the email is already bound, so closing reports success to the
                // presenter and finishes only this screen. In steps 1 and 2 closing records the
                // step's close event if there is one, closes all activities and sends a CLOSE
                // message with errcode 0.
                if (currentStep == 3 || currentStep == 4) {
                    presenter.notifyBindSuccess();
                    finish();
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
        //返回按钮监听
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDoubleClick(v.getId())) {
                    return;
                }
                // Steps 3 and 4 hide backLayout, so only steps 1 and 2 need handling here; step 2
                // returns to the email entry instead of closing.
                switch (currentStep) {
                    //第一步返回 -> 关闭
                    case 1:
                        finish();
                        break;
                    case 2:
                        //第二步返回 -> 切换到第一步
                        switchToStepOne();
                        break;
                    default:
                        break;
                }
            }
        });
        //提交按钮监听
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDoubleClick(v.getId())) {
                    return;
                }
                switch (currentStep) {
                    case 1:
                        //提交邮箱
                        String email = emailEditText.getText().toString();
                        //邮箱埋点
                        try {
                            // The typed email is tracked before validation, so the event carries
                            // the raw input even when the check below rejects it.
                            JSONObject object = new JSONObject();
                            object.put("ga_email", email);
                            ZTBuriedPoint.sdkBuriedPoint("21053", object.toString());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Empty or non-email input gets a toast and the screen stays on step one.
                        // A valid address is stored first because later steps read emailAddress
                        // rather than the edit text.
                        if (TextUtils.isEmpty(email) || !RegexUtils.isEmail(email)) {
                            ToastUtils.showToast(activity, ResourceUtil.getStringId(activity, ERROR_EMAIL_FORM), Toast.LENGTH_SHORT);
                        } else {
                            emailAddress = email;
                            // The dialog shown here stays up through emailAddressNoBind and the
                            // automatic code request in switchToInputCode. It is dismissed by
                            // emailAddressUnable or by the code-request callbacks.
                            showDialog();
                            presenter.verifyEmail(emailAddress);
                        }
                        break;
                    case 2:
                        //提交验证码
                        String captcha = emailEditText.getText().toString();
                        try {
                            JSONObject object = new JSONObject();
                            object.put("ga_email", emailAddress);
                            object.put("ga_captcha", captcha);
                            ZTBuriedPoint.sdkBuriedPoint("21061", object.toString());
                        }catch (Throwable e){
                            e.printStackTrace();
                        }
                        // The code must be exactly six characters: 123456 passes, while 12345 or
                        // 1234567 shows the error toast. Only the length is checked; digits come
                        // from the numeric input type set in switchToInputCode.
                        if (TextUtils.isEmpty(captcha) || captcha.length() != 6) {
                            ToastUtils.showToast(activity, ResourceUtil.getStringId(activity, IDENTIFY_CODE_ERROR_FORM), Toast.LENGTH_SHORT);
                        } else {
                            showDialog();
                            // Only the code is passed here, unlike verifyEmail and
                            // getIdentifyCode, which both take the address.
                            presenter.bindEmailWithCaptcha(captcha);
                        }
                        break;
                    case 3:
                        //提交密码
                        String protectPassword = emailEditText.getText().toString();
                        // Accepts 8 to 16 characters inclusive: an 8-character password passes,
                        // while 7 or 17 characters show the error toast.
                        if (TextUtils.isEmpty(protectPassword) || protectPassword.length() < 8 || protectPassword.length() > 16) {
                            ToastUtils.showToast(activity, ResourceUtil.getStringId(activity, PASSWORD_ERROR_FORM), Toast.LENGTH_SHORT);
                        } else {
                            showDialog();
                            presenter.setPassword(protectPassword);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        //计时器按钮点击监听
        timerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDoubleClick(v.getId())) {
                    return;
                }
                // Resend request: records its event, shows the dialog and asks for a new code for
                // the stored address. getIdentifyCodeSuccess or getIdentifyCodeFail then dismisses
                // the dialog.
                ZTBuriedPoint.sdkBuriedPoint("21057","");
                //获取验证码
                showDialog();
                presenter.getIdentifyCode(emailAddress);
            }
        });
        // The timer view starts disabled and this class never enables it, so whether it becomes
        // clickable is up to OverseaCountTimerWidget.
        timerText.setEnabled(false);
        //完成按钮监听
        backToGameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDoubleClick(v.getId())) {
                    return;
                }
                // Done button on the success panel. Like back and close in steps 3 and 4, it
                // reports success before finishing.
                presenter.notifyBindSuccess();
                finish();
            }
        });

    }

    @Override
    protected void initData() {

    }

    /**
     * 切换到第一步
     */
    public void switchToStepOne() {
        //设置步骤
        currentStep = 1;
        //设置箭头和框框
        arrowOne.setSelected(false);
        // Undoes the step-two selection set by switchToInputCode, so the step indicator again
        // marks only step one.
        stepTwoAdapterLayout.setSelected(false);
        arrowTwo.setSelected(false);
        //设置文字
        String msg = getString(ResourceUtil.getStringId(this, TIP_TEXT_STEP_ONE));
        tipTextView.setText(msg);
        emailEditText.setHint(getString(ResourceUtil.getStringId(this, EDIT_TEXT_STEP_ONE)));
        emailEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Refills the previously accepted email so the user can edit it; on return from step two
        // this replaces the typed code.
        emailEditText.setText(emailAddress);
        // The listener reads currentStep when focus arrives, so it reports a different event code
        // in steps 1 and 2 and none after that. It is installed only here, so it exists only once
        // the user has stepped back to step one.
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    if (currentStep == 1) {
                        ZTBuriedPoint.sdkBuriedPoint("21056", "");
                    }else if (currentStep == 2){
                        ZTBuriedPoint.sdkBuriedPoint("21058", "");
                    }
                }
            }
        });
        //隐藏计时器
        timerText.setVisibility(View.GONE);
        //清除计时器
        countTimer.cancel();
        // cancel stops any running countdown, and onFinish is then called directly to leave the
        // widget in its finished state before the next code request restarts it.
        countTimer.onFinish();
    }

    /**
     * 切换到第二步
     */
    @Override
    public void switchToInputCode() {
        //设置步骤
        currentStep = 2;
        //设置箭头和框框
        arrowOne.setSelected(true);
        stepTwoAdapterLayout.setSelected(true);
        arrowTwo.setSelected(false);
        //设置文字
        String msgFront = ResourceUtil.getStringForResName(this, TIP_TEXT_STEP_TWO);
        String msgBack = ResourceUtil.getStringForResName(this, TIP_TEXT_STEP_TWO_SECOND_LINE);
        String msg = msgFront + emailAddress + "\n" + msgBack;
        int[] indexArray = {msg.indexOf(emailAddress)};
        SpannableStringBuilder builder = new SpannableStringBuilder(msg);
        ForegroundColorSpan highlightSpan = new ForegroundColorSpan(getResources().getColor(ResourceUtil.getColorId(this, ACCENT_COLOR)));
        builder.setSpan(highlightSpan, indexArray[0], indexArray[0] + emailAddress.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tipTextView.setText(builder);
        emailEditText.setHint(getString(ResourceUtil.getStringId(this, EDIT_TEXT_STEP_TWO)));
        emailEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        emailEditText.setText("");
        // Requests the first code automatically on entering step two. No dialog is shown here; the
        // one still open from step one is dismissed by the code-request callbacks.
        presenter.getIdentifyCode(emailAddress);
    }

    /**
     * 邮箱未绑定，切换到第二步
     */
    @Override
    public void emailAddressNoBind(){
        // Called when verifyEmail finds the address unbound; it moves the screen to step two,
        // which also triggers the first code request.
        switchToInputCode();
    }
    /**
     * 邮箱不可用
     */
    @Override
    public void emailAddressUnable(String errMsg) {
        //弹出错误提示
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showToast(activity, errMsg, Toast.LENGTH_SHORT);
        }
        // currentStep stays at 1, so the user can correct the address and submit again.
        dismissDialog();
    }

    /**
     * 获取验证码成功，开启倒计时
     */
    @Override
    public void getIdentifyCodeSuccess(String seconds) {
        // seconds is handed to the widget as a string. The timer is shown even if step one hid it.
        timerText.setVisibility(View.VISIBLE);
        countTimer.start(seconds);
        dismissDialog();
    }

    /**
     * 获取验证码失败，提示错误信息
     * @param errMsg 错误信息
     */
    @Override
    public void getIdentifyCodeFail(String errMsg) {
        // On failure the timer view is still shown but no countdown starts; onFinish puts the
        // widget in its finished state instead.
        timerText.setVisibility(View.VISIBLE);
        countTimer.onFinish();
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showToast(activity, errMsg, Toast.LENGTH_SHORT);
        }
        dismissDialog();
    }

    /**
     * 绑定成功，切换到第三步
     */
    @Override
    public void bindEmailSuccess() {
        //设置步骤
        currentStep = 3;
        // From step three on, the back control is hidden. Leaving then goes through close, system
        // back or the done button, and each of these reports success.
        backLayout.setVisibility(View.INVISIBLE);
        //设置箭头和框框
        arrowTwo.setSelected(true);
        stepThreeAdapterLayout.setSelected(true);
        arrowThree.setSelected(false);
        //设置文字
        String msg = getString(ResourceUtil.getStringId(this, TIP_TEXT_STEP_THREE));
        String highLight = getString(ResourceUtil.getStringId(this, TIP_TEXT_STEP_THREE_HIGH_LIGHT));
        // The highlight is found by searching the full tip for the highlight string, so the two
        // resources must match in every language. For example, a highlight of 8 chars starting at
        // index 4 colors characters 4 to 12.
        int[] indexArray = {msg.indexOf(highLight)};
        SpannableStringBuilder builder = new SpannableStringBuilder(msg);
        ForegroundColorSpan highlightSpan = new ForegroundColorSpan(getResources().getColor(ResourceUtil.getColorId(this, ACCENT_COLOR)));
        builder.setSpan(highlightSpan, indexArray[0], indexArray[0] + highLight.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tipTextView.setText(builder);
        emailEditText.setHint(getString(ResourceUtil.getStringId(this, EDIT_TEXT_STEP_THREE)));
        // Combining the password variation with the text class masks what is typed.
        emailEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        emailEditText.setText("");
        //隐藏计时器
        timerText.setVisibility(View.GONE);
        //清除计时器
        countTimer.cancel();
        // The code countdown is no longer needed once the email is bound.
        countTimer.onFinish();
        dismissDialog();
    }

    /**
     * 绑定失败，提示错误信息
     * @param errMsg 错误信息
     */
    @Override
    public void bindEmailFailed(String errMsg) {
        //提示错误信息
        ToastUtils.showToast(activity, errMsg, Toast.LENGTH_SHORT);
        // currentStep stays at 2, so the user can re-enter the code and submit again.
        dismissDialog();
    }

    /**
     * 设置密码成功，切换第四步
     */
    @Override
    public void setPasswordSuccess() {
        //设置步骤
        currentStep = 4;
        backLayout.setVisibility(View.INVISIBLE);
        //设置箭头和框框
        arrowThree.setSelected(true);
        // Step four swaps the form for bindSuccessLayout. The form views are set INVISIBLE rather
        // than GONE, so they keep their space in the layout.
        stepFourAdapterLayout.setSelected(true);
        //显示最后一步的页面
        tipTextView.setVisibility(View.INVISIBLE);
        editLinear.setVisibility(View.INVISIBLE);
        submitButton.setVisibility(View.INVISIBLE);
        bindSuccessLayout.setVisibility(View.VISIBLE);

        dismissDialog();
    }

    /**
     * 设置密码失败，提示错误信息
     * @param errMsg 错误信息
     */
    @Override
    public void setPasswordFailed(String errMsg) {
        //提示错误信息
        ToastUtils.showToast(activity, errMsg, Toast.LENGTH_SHORT);
        // currentStep stays at 3, so the next submit retries the password.
        dismissDialog();
    }

    @Override
    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public void onBackPressed() {
        // System back is ignored while the loading dialog is up. Otherwise it matches the back
        // control in steps 1 and 2 and the close control in steps 3 and 4.
        if (isDialogShow()) {
            return;
        }
        switch (currentStep) {
            //第一步返回 -> 关闭
            case 1:
                finish();
                break;
            case 2:
                //第二步返回 -> 切换到第一步
                switchToStepOne();
                break;
            case 3:
            case 4:
                //看完所有页面
                presenter.notifyBindSuccess();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // After the base finish, the presenter is detached and the countdown cancelled; this runs
        // on every path that ends through finish.
        super.finish();
        presenter.detachView(true);
        countTimer.cancel();
    }

    @Override
    public String getCloseOnClickId() {
        // Close event code per step. Steps 3 and 4 return an empty string, which the close
        // handler's isEmpty check treats as no event to record.
        if (currentStep == 1) {
            return "21055";
        }else if (currentStep == 2){
            return "21060";
        }
        return "";
    }

    @Override
    public String getADOnClickId() {
        return "";
    }

    public String getBackOnClickId(){
        // Same per-step scheme for the back control's event code, with an empty string after step
        // two.
        if (currentStep == 1) {
            return "21054";
        }else if (currentStep == 2){
            return "21059";
        }
        return "";
    }

    @Override
    public String operationViewID() {
        // Supplies the layout resource name for this screen to the base activity.
        return BIND_EMAIL_LAYOUT;
    }
}
