/*
 * A dialog built in code with no title and no cancel: a padded vertical layout holding the message
 * text and one confirm button whose label comes from a string resource. Tapping the button
 * dismisses the dialog first, then runs the callback set by setDialogCallback, if there is one.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * A message with one confirm button; the callback runs when it is tapped, then the dialog closes.
 */
public class ConfirmDialog extends Dialog {
    private ConfirmDialogCallback callback;

    public interface ConfirmDialogCallback {
        void onClick(View v);
    }

    public ConfirmDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        // Converts 16 dp to pixels; e.g. density 2.0 gives 32 px of padding on each side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        layout.addView(messageView);
        Button confirmButton = new Button(context);
        confirmButton.setText(ResourceUtil.getStringForResName(context, "evvenia_core_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs after dismiss has been requested; with no callback set, the
                // tap only closes the dialog.
                dismiss();
                if (callback != null) {
                    callback.onClick(v);
                }
            }
        });
        layout.addView(confirmButton);
        setContentView(layout);
    }

    /**
     * May be set after construction or after showing, since the field is read only when the button
     * is tapped.
     */
    public void setDialogCallback(ConfirmDialogCallback callback) {
        this.callback = callback;
    }
}
