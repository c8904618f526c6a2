/*
 * Turns a text view into a resend button that counts down after a captcha request. start disables
 * the view and shows the remaining seconds once per second. When the count ends, onFinish enables
 * the view and shows the resend text. cancel stops a running count without touching the view, and
 * start calls it first, so two counts never drive the view at once.
 */
package com.evvenia.gup.oversea.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * Captcha resend countdown on a text view: disabled while counting, re-enabled with the resend
 * text when the countdown ends.
 */
public class OverseaCountTimerWidget {

    private final TextView textView;
    private CountDownTimer timer;

    public OverseaCountTimerWidget(Context context, TextView textView) {
        this.textView = textView;
    }

    public void start(String seconds) {
        // Stops any earlier count so its ticks cannot overwrite the new one.
        cancel();
        textView.setEnabled(false);
        // seconds must be a whole number in text form, such as "60"; any other text makes
        // parseLong throw before the view is changed back, so the view stays disabled.
        timer = new CountDownTimer(Long.parseLong(seconds) * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                Context context = textView.getContext();
                // Rounds the remaining time up to whole seconds, so 4001 ms shows 5 and 1000 ms
                // shows 1, and the label never shows 0 before onFinish runs.
                textView.setText(context.getString(ResourceUtil.getStringId(context,
                        "evvenia_abroadgup_string_email_countdown"), (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                OverseaCountTimerWidget.this.onFinish();
            }
        };
        timer.start();
    }

    public void onFinish() {
        textView.setEnabled(true);
        // Passes the resource id, so the text view loads the resend string itself.
        textView.setText(ResourceUtil.getStringId(textView.getContext(), "evvenia_abroadgup_string_email_resend"));
    }

    public void cancel() {
        if (timer != null) {
            // Dropping the reference makes a second cancel do nothing.
            timer.cancel();
            timer = null;
        }
    }
}
