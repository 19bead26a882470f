/*
 * Shows a short message with a success or failure icon in a window added at the top of the screen,
 * and removes it TOAST_LENGTH ms later. showTopToast reuses the shared instance while the Context
 * stays the same, only updating its text and icon. Each call restarts the 1500 ms timer, so
 * repeated messages extend the display. When XFGlobal.isXIAOMI is set, a standard short Toast is
 * used instead. isShowingToast makes sure the view is added to the WindowManager only once.
 */
package com.x1.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.utils.XFGlobal;

/**
 * 頂部顯示Toast
 */
public class X1TopToast {

	/**
	 * One shared toast. Each new call updates it, or replaces it when the Context changes; once
	 * hidden it is let go.
	 */
	public static X1TopToast topToast;
	public static boolean isShowingToast = false;

	/**
	 * Handler() binds to the Looper of the thread that first loads this class.
	 */
	private static Handler toastHandler = new Handler();

	private View toastView;
	private TextView tvTips;
	private ImageView imgIcon;

	public static final int TOAST_HEIGHT = 90;
	public static final int TOAST_LENGTH = 1500;

	private Context context;
	private WindowManager windowManager;
	private WindowManager.LayoutParams mParams;

	public static void showTopToast(Context context, String text, boolean isSuccess) {
		if(XFGlobal.isXIAOMI){
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			return;
		}
	
		// 移除延時
		toastHandler.removeCallbacks(cancelRunnable);
		// 判斷之前是否已經顯示toast
			if (topToast != null) {
				// 不同context創建新對象
				if (context != topToast.context) {
					// remove the view still attached for the old context
					if (isShowingToast) {
						topToast.cancel();
					}
					// A different Context gets a new instance, because the old WindowManager and
					// inflated view belong to the previous one.
					topToast = new X1TopToast(context, text, isSuccess);
				} else {
					topToast.tvTips.setText(text);
					if (isSuccess) {
						topToast.imgIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tips_success));
					} else {
						topToast.imgIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tips_fail));
					}
				}
			} else {
				topToast = new X1TopToast(context, text, isSuccess);
			}
		// 延時1500ms then dismiss
		toastHandler.postDelayed(cancelRunnable, TOAST_LENGTH);
		// For an updated instance the view is already attached, so show adds nothing and the new
		// text appears in place.
		topToast.show();

	}

	private static Runnable cancelRunnable = new Runnable() {
		@Override
		public void run() {
			// cancel clears topToast, so the next showTopToast builds a fresh instance.
			topToast.cancel();
		}
	};

	private X1TopToast(Context context, String text, boolean isSuccess) {
		this.context = context;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		toastView = View.inflate(context, R.layout.top_toast, null);

		tvTips = (TextView) toastView.findViewById(R.id.toast_tips);
		imgIcon = (ImageView) toastView.findViewById(R.id.toast_icon);
		setTipsAndIcon(context, text, isSuccess);

		setParams();
	}

	private void setTipsAndIcon(Context context, String text, boolean isSuccess) {
		tvTips.setText(text);
		if (isSuccess) {
			imgIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tips_success));
		} else {
			imgIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tips_fail));
		}
	}

	private void setParams() {
		mParams = new WindowManager.LayoutParams();
		mParams.height = TOAST_HEIGHT;
		// Integer division first: 90 / 2 = 45, so density 3.0 gives 135 px; below 3.0 the height
		// stays 90.
		if(XFGlobal.Density >= 3.0){
		mParams.height = (int)(TOAST_HEIGHT / 2 * XFGlobal.Density);
		}else{
			mParams.height = TOAST_HEIGHT;
		}
		
		mParams.width = XFGlobal.Width;
		mParams.format = PixelFormat.TRANSLUCENT;

		mParams.windowAnimations = R.style.toast_view_anim;

		// The not-touchable and not-focusable flags let taps pass through and leave focus with the
		// app underneath.
		mParams.type = WindowManager.LayoutParams.TYPE_TOAST;

		mParams.flags =  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mParams.gravity = Gravity.FILL_HORIZONTAL | Gravity.TOP;
		mParams.y = 48;
		// The offset scales 48 by density, e.g. density 2.0 puts the toast 96 px below the top.
		mParams.y = (int) (48 * XFGlobal.Density);
		
	}

	private void show() {
		// The guard stops the same view from being added twice, which WindowManager rejects with
		// an exception.
		if (!isShowingToast) {
			windowManager.addView(toastView, mParams);
			isShowingToast = true;
		}
	}

	/**
	 * Clears the shared reference along with the flag, so a later call cannot touch a removed view
	 * through topToast.
	 */
	private void cancel() {
		windowManager.removeView(toastView);
		isShowingToast = false;
		topToast = null;
	}

	public static void dismissToast() {
		// Also drops the pending timed cancel so it cannot run after this removal.
		if (X1TopToast.isShowingToast && X1TopToast.topToast != null) {
			toastHandler.removeCallbacks(cancelRunnable);
			X1TopToast.topToast.cancel();
		}
	}

}
