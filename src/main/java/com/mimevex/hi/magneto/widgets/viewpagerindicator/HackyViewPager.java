/*
 * A plain ViewPager subclass: both constructors pass straight through, and nothing is overridden.
 */
package com.mimevex.hi.magneto.widgets.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager a PageIndicator follows.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
