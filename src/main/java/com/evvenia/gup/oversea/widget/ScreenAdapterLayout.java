/*
 * RelativeLayout subclass that adds no behaviour, so layouts can use it under its own name.
 */
package com.evvenia.gup.oversea.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Plain RelativeLayout used as a container in the overseas layouts.
 */
public class ScreenAdapterLayout extends RelativeLayout {

    /**
     * The (Context, AttributeSet) constructor is the one layout inflation calls.
     */
    public ScreenAdapterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
