package com.mimevex.xftool_hi.util.biz;

import android.content.Context;

import java.io.File;

/**
 * The app's one camera client and DLNA controller, and the local data folder.
 */
public class G {
	/**
	 * Static, so every screen and service shares this client and its state.
	 */
	public static DV dv = new DV();
	public static DMC dmc = new DMC();
	/**
	 * Stays null until initFileDataPath runs.
	 */
	public static File localDataPath = null;

	public static void initFileDataPath(Context context) {
		localDataPath = Utility.getLocalDataPath(context);
	}
}
