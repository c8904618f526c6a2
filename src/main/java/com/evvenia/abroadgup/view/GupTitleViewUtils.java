/*
 * Fills the shared title bar of any activity by looking up its title and back views by resource
 * name. A view the layout lacks is skipped silently. The three-argument form keeps the back view
 * visible.
 */
package com.evvenia.abroadgup.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;

/**
 * Title bar of the overseas screens: title text and the back view.
 */
public class GupTitleViewUtils {

    public static void setViewTitle(Activity activity, String title, String clickId) {
        setViewTitle(activity, title, clickId, false);
    }

    /**
     * Sets the title; the back view reports clickId (when not empty) and closes the screen, or is
     * hidden when hideBack is true.
     */
    public static void setViewTitle(final Activity activity, String title, final String clickId, boolean hideBack) {
        TextView titleView = activity.findViewById(ResourceUtil.getId(activity, "evvenia_abroadgup_id_title"));
        if (titleView != null) {
            titleView.setText(title);
        }
        View back = activity.findViewById(ResourceUtil.getId(activity, "evvenia_abroadgup_id_back"));
        if (back == null) {
            return;
        }
        if (hideBack) {
            back.setVisibility(View.GONE);
            return;
        }
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click id is reported through ZTBuriedPoint before the screen finishes. An
                // empty id, as the language and agreement screens pass, only closes the screen.
                if (!TextUtils.isEmpty(clickId)) {
                    ZTBuriedPoint.sdkBuriedPoint(clickId, "");
                }
                activity.finish();
            }
        });
    }
}
