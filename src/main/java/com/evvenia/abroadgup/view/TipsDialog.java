/*
 * A non-cancelable dialog in the evvenia_gup_main_dialog style, whose texts and callback are fixed
 * at construction. Its views are looked up and filled in onCreate, which runs when the dialog is
 * first shown. The dialog itself listens to both buttons and routes each click to the matching
 * callback method. Neither back, an outside tap nor a button click closes it here, so closing it
 * is left to the callback.
 */
package com.evvenia.abroadgup.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * A message with a left and a right button (e.g. "Cancel" / "Delete").
 */
public class TipsDialog extends Dialog implements View.OnClickListener {

    public interface TipsDialogCallBack {
        void onClickLeft();

        void onClickRight();
    }

    private final String content;
    private final String leftText;
    private final String rightText;
    private final TipsDialogCallBack callBack;
    private Button leftButton;
    private Button rightButton;

    public TipsDialog(Context context, String content, String leftText, String rightText, TipsDialogCallBack callBack) {
        super(context, ResourceUtil.getStyleId(context, "evvenia_gup_main_dialog"));
        this.content = content;
        this.leftText = leftText;
        this.rightText = rightText;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getContext(), "evvenia_gup_layout_tips_dialog"));
        setCancelable(false);
        TextView contentView = findViewById(ResourceUtil.getId(getContext(), "evvenia_abroadgup_id_tips_content"));
        leftButton = findViewById(ResourceUtil.getId(getContext(), "evvenia_abroadgup_id_tips_left"));
        rightButton = findViewById(ResourceUtil.getId(getContext(), "evvenia_abroadgup_id_tips_right"));
        contentView.setText(content);
        leftButton.setText(leftText);
        rightButton.setText(rightText);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The buttons are told apart by reference to the fields set in onCreate. A click on any
        // other view is ignored.
        if (v == leftButton) {
            callBack.onClickLeft();
        } else if (v == rightButton) {
            callBack.onClickRight();
        }
    }
}
