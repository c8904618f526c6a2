/*
 * LinearLayout subclass that adds no behaviour, so overseas layouts can use it under its own name.
 */
package com.evvenia.gup.oversea.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Plain LinearLayout used as a container in the overseas layouts.
 */
public class ScreenAdapterLinear extends LinearLayout {

    /**
     * Constructor used when the view is built in code.
     */
    public ScreenAdapterLinear(Context context) {
        super(context);
    }

    /**
     * Constructor used when the view is inflated from a layout file.
     */
    public ScreenAdapterLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
