/*
 * A two-step password reset screen: on open it asks the presenter to send a verification code to
 * the address from the intent, step one sends a six-digit code to the presenter for an operate
 * key, and step two sends a new password of 8 to 16 characters. The presenter answers through the
 * EmailResetView callbacks, which switch steps, run the resend countdown and dismiss the loading
 * dialog shown before each request. currentStep is the shared state that decides what the title
 * back button, the system back key and the submit button do. Finishing detaches the presenter and
 * cancels the countdown.
 */
package com.evvenia.gup.oversea.mvpactivity;

import android.app.Activity;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenia.gup.oversea.baseac.EVVENIAOverseaBaseActivity;
import com.evvenia.gup.oversea.mvppresenter.EmailResetPresenter;
import com.evvenia.gup.oversea.mvpview.EmailResetView;
import com.evvenia.gup.oversea.widget.OverseaCountTimerWidget;
import com.evvenia.gup.oversea.widget.ScreenAdapterLayout;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.utils.ToastUtils;

import org.json.JSONObject;

public class EmailResetActivity extends EVVENIAOverseaBaseActivity implements EmailResetView {

    //  layout
    private final String RESET_EMAIL_LAYOUT = "evvenia_gup_layout_oversea_emai_reset_password";

    //  ids

    //  back button
    private final String BACK_LAYOUT_ID = "evvenia_abroadgup_id_email_reset_title_back_button";

    //  two step layout and arrow layout
    private final String STEP_ONE_LAYOUT = "evvenia_abroadgup_id_email_reset_step_one";
    private final String ARROW_ONE_ID = "evvenia_abroadgup_id_reset_email_arrow_one";
    private final String STEP_TWO_LAYOUT = "evvenia_abroadgup_id_email_reset_step_two";
    //  tip text
    private final String TIP_TEXT_ID = "evvenia_abroadgup_id_reset_email_tip_text";

    //  string
    private final String TIP_TEXT_STEP_ONE = "evvenia_abroadgup_string_mailbind1_title";
    private final String TIP_TEXT_STEP_ONE_SECOND_LINE = "evvenia_abroadgup_string_mailbind2_title";
    private final String TIP_TEXT_STEP_TWO = "evvenia_abroadgup_string_setpassword_tip";
    private final String TIP_TEXT_STEP_TWO_HIGH_LIGHT = "evvenia_abroadgup_string_setpassword_highlight";
    private final String ACCENT_COLOR = "evvenia_abroadgup_color_titleblue";

    //  edit text
    private final String EMAIL_EDIT_TEXT_ID = "evvenia_abroadgup_id_email_reset_password_edit_text";

    //  string
    private final String EDIT_TEXT_STEP_ONE = "evvenia_abroadgup_string_email_edit_hint_code";
    private final String EDIT_TEXT_STEP_TWO = "evvenia_abroadgup_string_email_edit_hint_new_password";

    //  string form exception
    private final String IDENTIFY_CODE_ERROR_FORM = "evvenia_abroadgup_string_bind_email_indentify_code_error";
    private final String PASSWORD_ERROR_FORM = "evvenia_abroadgup_string_email_login_password_form_error";

    //  operate btn
    private final String TIMER_TEXT_ID = "evvenia_abroadgup_id_email_reset_password_countdown";
    private final String SUBMIT_BUTTON_ID = "evvenia_abroadgup_id_reset_email_button";

    //  string
    private final String BUTTON_TEXT_STEP_ONE = "evvenia_abroadgup_string_button_next";
    private final String BUTTON_TEXT_STEP_TWO = "evvenia_abroadgup_string_button_finish";

    //  intent
    private final String EMAIL_ADDRESS = "email_address";

    //  view
    private ScreenAdapterLayout backLayout;
    private ScreenAdapterLayout stepOneAdapterLayout;
    /**
     * arrowOne and stepTwoAdapterLayout are set to selected only in step two; getOperateKeySuccess
     * and switchToStepOne always toggle them together.
     */
    private ImageView arrowOne;
    private ScreenAdapterLayout stepTwoAdapterLayout;
    private TextView tipTextView;
    private EditText emailEditText;
    private TextView timerText;
    private OverseaCountTimerWidget countTimer;
    private Button submitButton;

    //  local data
    private Activity activity;
    private EmailResetPresenter presenter;
    private String emailAddress;
    private String mailCaptcha;
    /**
     * Built once in initView and reused by switchToStepOne, so returning from step two restores
     * the highlighted tip without rebuilding it.
     */
    private SpannableStringBuilder stepOneTip;
    /**
     * Only 1 (code entry) or 2 (new password); every switch on it handles just these two values.
     */
    private int currentStep = 1;


    @Override
    public String operationViewID() {
        return RESET_EMAIL_LAYOUT;
    }

    @Override
    public String getCloseOnClickId() {
        return "21032";
    }

    @Override
    public String getADOnClickId() {
        return "21034";
    }

    @Override
    protected void initView() {
        activity = this;
        ZTBuriedPoint.sdkBuriedPoint("20007","");
        // The address comes from the email_address extra and is used for the tip highlight, every
        // code request and the tracking payload.
        emailAddress = getIntent().getStringExtra(EMAIL_ADDRESS);
        presenter = new EmailResetPresenter(this);

        backLayout = findCastViewById(BACK_LAYOUT_ID);

        stepOneAdapterLayout = findCastViewById(STEP_ONE_LAYOUT);
        arrowOne = findCastViewById(ARROW_ONE_ID);
        stepTwoAdapterLayout = findCastViewById(STEP_TWO_LAYOUT);

        //  init tip text
        tipTextView = findCastViewById(TIP_TEXT_ID);
        String textStepOne = ResourceUtil.getStringForResName(this,
                TIP_TEXT_STEP_ONE);
        String textStepOneSecondLine = ResourceUtil.getStringForResName(this,
                TIP_TEXT_STEP_ONE_SECOND_LINE);
        String textTotle = textStepOne + emailAddress + "\n" + textStepOneSecondLine;
        int[] initialIndex;
        int initialColor;
        //  highlight the email address inside the tip
        initialIndex = new int[]{textTotle.indexOf(emailAddress)};
        initialColor = getResources().getColor(ResourceUtil.getColorId(this, ACCENT_COLOR));
        stepOneTip = new SpannableStringBuilder(textTotle);
        stepOneTip.setSpan(new ForegroundColorSpan(initialColor), initialIndex[0], initialIndex[0] + emailAddress.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tipTextView.setText(stepOneTip);

        emailEditText = findCastViewById(EMAIL_EDIT_TEXT_ID);

        timerText = findCastViewById(TIMER_TEXT_ID);
        // The widget gets the resend text view, and the callbacks below start it, cancel it or
        // call its onFinish.
        countTimer = new OverseaCountTimerWidget(this, timerText);

        submitButton = findCastViewById(SUBMIT_BUTTON_ID);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeated tap on the same view is dropped before any tracking or navigation
                // runs.
                if(checkDoubleClick(v.getId())){
                    return;
                }
                ZTBuriedPoint.sdkBuriedPoint("21033","");
                // In step one back closes the screen; in step two it only returns to code entry
                // and sends no new code request.
                switch (currentStep){
                    case 1:
                        finish();
                        break;
                    case 2:
                        switchToStepOne();
                        break;
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkDoubleClick(v.getId())){
                    return;
                }
                switch (currentStep){
                    case 1:
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ga_email", emailAddress);
                            // A tracking failure is caught here, so it cannot stop the code check
                            // below.
                            ZTBuriedPoint.sdkBuriedPoint("21035", jsonObject.toString());
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        String currentCode = emailEditText.getText().toString();
                        // The code must be exactly six characters; anything else shows a format
                        // toast and sends no request.
                        if(!TextUtils.isEmpty(currentCode) && currentCode.length() == 6){
                            showDialog();
                            presenter.getOperateKey(currentCode);
                        }else{
                            ToastUtils.showToast(activity, ResourceUtil.getStringId(activity,
                                    IDENTIFY_CODE_ERROR_FORM), Toast.LENGTH_SHORT);
                        }
                        break;
                    case 2:
                        String password = emailEditText.getText().toString();
                        // Accepted lengths are 8 to 16 inclusive: 7 characters shows the error
                        // toast, 16 goes to the presenter.
                        if(TextUtils.isEmpty(password) || password.length() < 8 || password.length() > 16){
                            ToastUtils.showToast(activity,
                                    ResourceUtil.getStringId(activity, PASSWORD_ERROR_FORM), Toast.LENGTH_SHORT);
                        }else{
                            showDialog();
                            presenter.resetPassword(password);
                        }
                        break;
                }
            }
        });

        timerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZTBuriedPoint.sdkBuriedPoint("21036","");
                // Each resend tap shows the dialog and asks for a new code for the same address;
                // getIdentifyCodeSuccess or getIdentifyCodeFailed later dismisses it.
                showDialog();
                presenter.getIdentifyCode(emailAddress);
            }
        });
        // Starts disabled because a code request is sent right below, before the user can ask for
        // another.
        timerText.setEnabled(false);



        // The first code is requested as soon as the view is set up, with the dialog covering the
        // wait.
        showDialog();
        presenter.getIdentifyCode(emailAddress);
    }

    @Override
    protected void initData() {

    }

    /**
     * Resets the screen to code entry: clears the field, restores the step one tip, hint, button
     * text and visible timer, without requesting a new code.
     */
    public void switchToStepOne(){

        currentStep = 1;

        arrowOne.setSelected(false);
        stepTwoAdapterLayout.setSelected(false);

        tipTextView.setText(stepOneTip);
        emailEditText.setHint(getString(ResourceUtil.getStringId(EmailResetActivity.this, EDIT_TEXT_STEP_ONE)));
        emailEditText.setText("");
        // Numeric input matches the six-digit code check in the submit handler.
        emailEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        timerText.setVisibility(View.VISIBLE);

        submitButton.setText(getString(ResourceUtil.getStringId(EmailResetActivity.this,
                BUTTON_TEXT_STEP_ONE)));

    }

    @Override
    public void getIdentifyCodeSuccess(String seconds) {
        timerText.setVisibility(View.VISIBLE);

        // The presenter passes the countdown length as a string, and it is handed to the widget
        // unchanged.
        countTimer.start(seconds);

        dismissDialog();
    }

    @Override
    public void getIdentifyCodeFailed(String message) {
        timerText.setVisibility(View.VISIBLE);
        // onFinish is called directly, so the timer goes to its finished state at once instead of
        // counting down after a failed request.
        countTimer.onFinish();

        ToastUtils.showToast(activity, message, Toast.LENGTH_SHORT);
        dismissDialog();
    }

    @Override
    public void getOperateKeySuccess() {

        // Set first, so the back handlers treat the screen as step two from here on.
        currentStep = 2;

        arrowOne.setSelected(true);
        stepTwoAdapterLayout.setSelected(true);

        String textStepTwo = ResourceUtil.getStringForResName(this, TIP_TEXT_STEP_TWO);
        String textHightLight = ResourceUtil.getStringForResName(this,
                TIP_TEXT_STEP_TWO_HIGH_LIGHT);
        int[] initialIndex;
        int initialColor;
        //  highlight part of the step two tip
        initialIndex = new int[]{textStepTwo.indexOf(textHightLight)};
        initialColor = getResources().getColor(ResourceUtil.getColorId(this, ACCENT_COLOR));

        SpannableStringBuilder textStepTwoSpan = new SpannableStringBuilder(textStepTwo);
        textStepTwoSpan.setSpan(new ForegroundColorSpan(initialColor), initialIndex[0], initialIndex[0] + textHightLight.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tipTextView.setText(textStepTwoSpan);

        emailEditText.setHint(getString(ResourceUtil.getStringId(EmailResetActivity.this, EDIT_TEXT_STEP_TWO)));
        emailEditText.setText("");
        // The class and the password variation are combined so the typed password is masked.
        emailEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                InputType.TYPE_CLASS_TEXT);

        // The timer is hidden and cancelled in step two; onFinish then puts it in its finished
        // state while it is hidden.
        timerText.setVisibility(View.GONE);
        countTimer.cancel();
        countTimer.onFinish();

        submitButton.setText(getString(ResourceUtil.getStringId(EmailResetActivity.this,
                BUTTON_TEXT_STEP_TWO)));

        dismissDialog();
    }

    @Override
    public void getOperateKeyFailed(String message) {
        // An empty message shows no toast; the dialog is still dismissed, so the user stays on
        // step one.
        if(!TextUtils.isEmpty(message)){
            ToastUtils.showToast(activity, message, Toast.LENGTH_SHORT);
        }
        dismissDialog();
    }

    @Override
    public void updatePasswordAndLoginSuccess() {
        // Success only dismisses the dialog; this activity does not navigate or finish here.
        dismissDialog();
    }

    @Override
    public void updatePasswordAndLoginFailed(String message) {
        dismissDialog();
        ToastUtils.showToast(this, message, Toast.LENGTH_SHORT);
    }

    @Override
    public Activity getActivity() {
        // Returns the field set at the start of initView, so it is null before initView runs.
        return activity;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading dialog is showing, so a pending request cannot be left
        // halfway.
        if(isDialogShow()){
            return;
        }
        switch (currentStep){
            case 1:
                // Only step one leaves the screen; step two goes back to code entry, as the title
                // back button does.
                super.onBackPressed();
                break;
            case 2:
                switchToStepOne();
                break;
        }

    }

    @Override
    public void finish() {
        // Back in step one, the title back button and super.onBackPressed all end here, so the
        // presenter is detached and the countdown cancelled on every close.
        super.finish();
        presenter.detachView(true);
        countTimer.cancel();
    }
}
