package com.rp.rptool.util;

import com.mimevex.xftool_hi.util.zhyutils.XFLog;

/**
 * The settings and download tools' log: the same log as XFLog, under their own name.
 */
public class RPLog {

	/**
	 * debug_log and debug_print do the same thing: both pass straight to XFLog.debug_print.
	 */
	public static void debug_log(int levelDebug, String tag, String content) {
		XFLog.debug_print(levelDebug, tag, content);
	}

	public static void debug_print(int levelDebug, String tag, String content) {
		XFLog.debug_print(levelDebug, tag, content);
	}
}
