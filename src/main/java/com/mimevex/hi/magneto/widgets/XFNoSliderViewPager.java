package com.mimevex.hi.magneto.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that a finger does not page: only the code changes its page.
 */
public class XFNoSliderViewPager extends ViewPager {

    public XFNoSliderViewPager(Context context) {
        super(context);
    }

    public XFNoSliderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both handlers return false, so a swipe never turns the page. setCurrentItem still does.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
