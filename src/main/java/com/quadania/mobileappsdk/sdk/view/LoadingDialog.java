/*
 * Builds a progress dialog in code: a horizontal row with a spinner and a text view, padded by 16
 * dp, whose text setTitle replaces.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small progress dialog with a line of text.
 */
public class LoadingDialog extends Dialog {
    private final TextView titleView;

    public LoadingDialog(Context context) {
        super(context);
        // Requested before setContentView, as Android requires; it drops the window's title bar,
        // so the row's text view is the only title shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in whole pixels: density 2.0 gives 32 and 1.5 gives 24.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        titleView = new TextView(context);
        titleView.setPadding(pad, 0, 0, 0);
        layout.addView(titleView);
        setContentView(layout);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
