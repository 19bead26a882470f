/*
 * Stand-in for the DLNA SDK's manager interface (outside code that cannot be had here): only the
 * member DMC calls.
 */
package com.huawei.android.multiscreen.dlna.sdk.dlnamanager;

import android.content.Context;

public interface IDlnaManager {
    void initContext(Context context);
}
