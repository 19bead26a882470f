/*
 * Stand-in for the DLNA SDK's manager (outside code that cannot be had here): one shared instance
 * that keeps the context handed to it; it finds and pushes to no DLNA devices.
 */
package com.huawei.android.multiscreen.dlna.sdk.dlnamanager;

import android.content.Context;

public class DlnaManager implements IDlnaManager {
    private static DlnaManager instance;
    private Context context;

    public static synchronized IDlnaManager getInstance() {
        if (instance == null) {
            instance = new DlnaManager();
        }
        return instance;
    }

    @Override
    public void initContext(Context context) {
        this.context = context;
    }
}
