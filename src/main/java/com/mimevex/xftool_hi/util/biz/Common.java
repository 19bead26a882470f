package com.mimevex.xftool_hi.util.biz;

import com.mimevex.xftool_hi.R;

/**
 * The event table has 19 entries, covering event numbers 0 to 18.
 */
public class Common {
	/**
	 * Folder under external storage for the app's data; initXFTool replaces it with the app name.
	 */
	public static String DATA_DIRECTORY_NAME = "Magneto";

	/**
	 * Text of each camera event, indexed by event number: 5/6 SD card in/out, 17/18 external
	 * power in/out; the other numbers are state changes without a text of their own.
	 */
	public static final int[] aEventStringRes = {
			R.string.event_camera, R.string.event_camera, R.string.event_camera, R.string.event_camera,
			R.string.event_camera, R.string.event_sd_inserted, R.string.event_sd_removed,
			R.string.event_camera, R.string.event_camera, R.string.event_camera, R.string.event_camera,
			R.string.event_camera, R.string.event_camera, R.string.event_camera, R.string.event_camera,
			R.string.event_camera, R.string.event_camera, R.string.event_power_connected,
			R.string.event_power_removed};

	/**
	 * Outcome of a camera command: returnCode 0 done, -1 refused or no answer; errorCode is the
	 * camera's reason for a refusal.
	 */
	public static class Result {
		/**
		 * Both fields start at 0. errorCode stays 0 when the reply names no error.
		 */
		public int returnCode;
		public int errorCode;
	}
}
