/*
 * Returns the application's label as a String; the class has only static members, and its
 * constructor throws.
 */
package com.mimevex.xftool_hi.util.zhyutils;

import android.content.Context;

public class AppUtils {
    private AppUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * The application's label.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
