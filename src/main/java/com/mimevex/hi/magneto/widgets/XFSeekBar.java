/*
 * A SeekBar subclass whose three constructors only pass their arguments to SeekBar and keep the
 * Context. It adds no drawing or touch handling of its own, so it behaves as a plain SeekBar.
 */
package com.mimevex.hi.magneto.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class XFSeekBar extends SeekBar {
	
	private static final String TAG = "XFSeekBar";
	private Paint paint;
	private Rect rect;
	private String string;
	private Drawable thumb;
	/**
	 * Set by every constructor to the Context it received.
	 */
	private Context mContext;

	public XFSeekBar(Context context) {
		
		super(context);
		mContext = context;
	}

	public XFSeekBar(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		mContext = context;
	}
	
	public XFSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

}
