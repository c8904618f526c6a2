package com.evvenia.abroadgup.view;

import android.content.Context;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * Asks before switching account: left cancels, right confirms.
 */
public class SwtichConfirmDialog extends TipsDialog {

    public SwtichConfirmDialog(Context context, TipsDialogCallBack callBack) {
        super(context,
                ResourceUtil.getStringForResName(context, "evvenia_abroadgup_string_switch_confirm_tips"),
                ResourceUtil.getStringForResName(context, "evvenia_abroadgup_string_dialog_cancel"),
                ResourceUtil.getStringForResName(context, "evvenia_abroadgup_string_dialog_confirm"),
                callBack);
    }
}
