/*
 * A ViewPager whose touch handling setSwipeEnabled can switch off. While off, it neither
 * intercepts nor consumes touches, so its pages change only through code.
 */
package com.mivorio.dev805384.app930949;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The details screens' pager, whose swiping between pages can be turned off.
 */
public class WebViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is off, the super call is skipped entirely, so the pager's drag tracking
        // sees no events.
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }
}
