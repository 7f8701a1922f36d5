/*
 * LinearLayout whose onInterceptTouchEvent returns true for every event, so each gesture from its
 * ACTION_DOWN onward is sent to this layout's own onTouchEvent. Both constructors simply pass
 * through to LinearLayout.
 */
package com.elmera.payment.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SLinearLayout extends LinearLayout {

    public SLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SLinearLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercept all touch events so child views never receive them
        return true;
    }

}
