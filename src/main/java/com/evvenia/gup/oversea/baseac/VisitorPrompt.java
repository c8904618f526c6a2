/*
 * Opens the guest prompt over the screen that asked for it and routes its buttons. Every button
 * dismisses the prompt first. Continue then runs the caller's Runnable, and cancel also hides the
 * screen's loading dialog.
 */
package com.evvenia.gup.oversea.baseac;

import com.evvenia.abroadgup.view.TouristorDialog;

/**
 * The guest prompt (TouristorDialog) a guest login's answer asks for: continue finishes the guest
 * login, close leaves the screen as it was, a third-party login from it goes to the screen's
 * third login (which binds the visitor as config.login_interface_bindvisitor says).
 */
public class VisitorPrompt {

    public static void show(final EVVENIAOverseaBaseActivity activity, final Runnable onContinue) {
        // One-element holder: the callback is built before the dialog exists but must dismiss it,
        // and the anonymous class can read a final array whose slot is filled afterwards.
        final TouristorDialog[] dialog = new TouristorDialog[1];
        dialog[0] = new TouristorDialog(activity, new TouristorDialog.TouristorDialogCallBack() {
            @Override
            public void onThirdSuccess(int loginType, String json) {
                dialog[0].dismiss();
                activity.thirdLoginBase(loginType, json);
            }

            @Override
            public void onClickContinue() {
                dialog[0].dismiss();
                onContinue.run();
            }

            @Override
            public void onClickCancel() {
                dialog[0].dismiss();
                activity.dismissDialog();
            }
        });
        dialog[0].show();
    }
}
