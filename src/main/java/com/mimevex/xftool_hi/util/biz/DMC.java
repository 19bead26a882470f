/*
 * Wraps the DLNA manager: the constructor fetches its instance from DlnaManager.getInstance, and
 * setContext logs the call, stores the context and passes it to the manager's initContext.
 */
package com.mimevex.xftool_hi.util.biz;

import android.content.Context;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.IDlnaManager;
import com.mimevex.xftool_hi.util.zhyutils.XFLog;

public class DMC
{
    private static final String TAG = "DMC";
    private Context mContext = null;
    private IDlnaManager mDlnaManager = null;

    public DMC()
    {
        mDlnaManager = DlnaManager.getInstance();
    }

    public void setContext(Context context)
    {
        XFLog.debug_print(XFLog.LV_DEBUG, TAG, "setContext");
        mContext = context;
        mDlnaManager.initContext(mContext);
    }
}
