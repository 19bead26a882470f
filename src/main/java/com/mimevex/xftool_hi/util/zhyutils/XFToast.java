package com.mimevex.xftool_hi.util.zhyutils;

import android.content.Context;
import android.widget.Toast;

public class XFToast {
    /**
     * Only static helpers are meant here, and the private constructor throws so that reflection
     * cannot make an instance either.
     */
    private XFToast() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * duration is a Toast length constant or a time in milliseconds.
     */
    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
