/*
 * Reads sizes from the window manager's default display. The width, height and density getters use
 * getRealMetrics, which covers the whole display, system bars included. The status bar height
 * comes from a platform dimen resource.
 */
package com.mimevex.xftool_hi.util.zhyutils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Sizes of the phone's real display, in pixels.
 */
public class ScreenUtils {
    private ScreenUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay(context).getRealMetrics(metrics);
        return metrics;
    }

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return getRealMetrics(context).density;
    }

    public static int getScreenDensityDpi(Context context) {
        return getRealMetrics(context).densityDpi;
    }

    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's status_bar_height dimen by name and returns 0 when the id is not
        // found.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The part of the real display that the app's display area leaves out, such as a navigation
     * bar.
     */
    public static int getVirtualBarHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay(context).getMetrics(metrics);
        // getMetrics leaves out system decor, so a 2340-pixel-tall real display with a 2210-pixel
        // app area gives 130.
        return getRealMetrics(context).heightPixels - metrics.heightPixels;
    }
}
