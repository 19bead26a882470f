/*
 * Integer message codes, grouped under heading comments by the screen or helper that handles them.
 * Codes only differ within a group, and groups reuse the same small numbers: GET_WIFI, WIFI_SCAN,
 * WIFI_SCAN_WIFI, PHOTOS_REFRESH_UI and FILE_DEV_REFRESH_LIST are all 0. What a code means
 * therefore depends on which group's constants it is compared with.
 */
package com.x1.util;

public class Events {

	/**
	 * Hex 0xA001 is 40961 in decimal, well above the small ranges the groups below use.
	 */
	public static final int TOTAL_EXIT = 0x00000A001;

	/**
	 * 消息
	 */
	public static final int RECORD_DUR_SEND_IOCT_MSG = 0;
	/**
	 * These IOCT_MSG codes all share the value 0, along with the one above, so comparing by value
	 * alone cannot tell them apart.
	 */
	public static final int RECORD_QT_SEND_IOCT_MSG = 0;
	public static final int RECORD_DEALYTIME_SEND_IOCT_MSG = 0;
	public static final int VIDEO_SIZE_SEND_IOCT_MSG = 0;
	public static final int PHOTO_QT_SEND_IOCT_MSG = 0;
	public static final int LANGUAGE_SEND_IOCT_MSG = 0;
	public static final int VIDEOQUALITY_SEND_IOCT_MSG = 0;
	public static final int WHITEBALANCE_SEND_IOCT_MSG = 0;
	public static final int EXPOSURE_SEND_IOCT_MSG = 0;
	/**
	 * 1214 stands apart from the zero-valued codes of this group.
	 */
	public static final int DOWNLOAD_SEND_MSG = 1214;// 消息

	/**
	 * XFLoginActivity
	 */
	public static final int GO_LOGIN = 0;

	/**
	 * XF WIFIManager
	 */
	public static final int GET_WIFI = 0;
	/**
	 * The two codes here are 0 and 1.
	 */
	public static final int GET_WIFI_DIRECT = 1;

	/**
	 * XFSettingView
	 */
	public static final int SETTING_VIEW_DIALOG_CALLBACK = 4;
	/**
	 * The codes in this group cover 0 through 9 once each, although they are declared out of
	 * order; the next free value is 10.
	 */
	public static final int SETTING_VIEW_REFRESH_UI = 0;
	public static final int SETTING_VIEW_SEND_IOCT_MSG = 1;
	public static final int SETTING_VIEW_SEND_EXIT_APP = 2;
	public static final int SETTING_VIEW_DISMISS_FORMAT_DIALOG = 3;
	public static final int SETTING_VIEW_DISMISS_FACTORY_DIALOG = 6;
	public static final int SETTING_VIEW_REFRESH_VALUES = 5;
	public static final int SETTING_VIEW_RESET_DEV_SUCCESS_DIALOG = 7;
	public static final int SETTING_VIEW_REFRESH_TFCARD_AGAIN = 8;
	public static final int SETTING_VIEW_INIT_REFRESH_VALUE = 9;// 初始化view

	/**
	 * Event
	 */

	public static final int MAIN_WIFI_CHANGE = 0;
	/**
	 * Codes 0 to 2, none repeated.
	 */
	public static final int MAIN_RESET_BACK_CNT = 1;
	public static final int MAIN_SHOW_NOT_PERMITTED_VIEW = 2;

	/**
	 * WIFI change
	 */

	public static final int WIFI_CHECK_CONNECT = 1;
	/**
	 * This group starts at 1; no code here takes 0.
	 */
	public static final int WIFI_CONNECT_CHANGE_TIPS = 2;
	public static final int WIFI_CONNECTING_OVERTM = 3;

	/**
	 * WifiSettingActivity
	 */

	public static final int WIFI_SET_SEND_IOCT_MSG = 0;
	public static final int WIFI_SET_DISMISS_DIALOG = 1;

	/**
	 * XFWifiSetUtil
	 */
	public static final int WIFI_SCAN = 0;
	/**
	 * Same value as WIFI_SCAN, so the two are interchangeable wherever they are compared.
	 */
	public static final int WIFI_SCAN_WIFI = 0;

	/**
	 * WifiTipsActivity
	 */
	public static final int WIFI_SEARCH_DEVICE = 2;
	/**
	 * Follows WIFI_SEARCH_DEVICE at 2; VIDEO_SEARCH_DEVICE in the video group uses 7 instead.
	 */
	public static final int WIFI_DISMISS_AND_ENTER_MAIN = 3;

	/**
	 * XF INFO
	 */
	public static final int INFO_REFRESH_LOADING_DIALOG = 0;
	/**
	 * The INFO codes cover 0 through 6 once each, declared out of order.
	 */
	public static final int INFO_REFRESH_ERROR = 2;
	public static final int INFO_REFRESH_LATEST_APK_MSG = 1;
	public static final int INFO_INSTALL_NEW_APK = 4;
	public static final int INFO_SHOW_TIPS_UPLOAD_FW = 3;
	public static final int INFO_HANDLE_UPLOADFILE = 5;
	public static final int INFO_HANDLE_UPLOADFILE_SUCCESS = 6;// 升级固件成功
	/**
	 * LocalFileActivity
	 */

	public static final int FILE_INIT_DIRS = 0;

	/**
	 * Shares 0 with FILE_INIT_DIRS just above, in the same group.
	 */
	public static final int FILE_LOCAL_REFRESH_LIST = 0;
	public static final int FILE_LOCAL_REFRESH_LIST_END = 1;
	public static final int FILE_LOCAL_SIZE_BAR = 2;
	public static final int FILE_LOCAL_DELETE_FILE_END = 3;
	public static final int FILE_LOCAL_CHANCEL_LS_EDIT = 4;

	/**
	 * Jumps to 11 and leaves 5 through 10 unused in this group.
	 */
	public static final int FILE_LOCAL_NOTIFY_ADAPTER_CHANGED = 11;
	/**
	 * RemoteFileActivity
	 */

	public static final int FILE_DEV_SEND_IOCT_MSG = 1;
	/**
	 * The remote-file codes cover 0 through 12 once each, spread out of order over the lines
	 * below.
	 */
	public static final int FILE_DEV_SHOW_TOAST = 4;

	public static final int FILE_DEV_DELETE_FILE_END = 3;
	public static final int FILE_DEV_REFRESH_LIST = 0;
	public static final int FILE_DEV_END_REFRESH_LIST = 5;

	public static final int FILE_DEV_AFTER_REFRESH_ALBUM_FINISH = 11;
	public static final int FILE_DEV_END_UPDATE_DB_LIST = 6;

	public static final int FILE_DEV_REFRESH_MSG_CALLBACK = 2;
	public static final int FILE_DEV_CHECK_TFCARD = 7;
	public static final int FILE_DEV_CANCEL_LS_EDIT = 9;
	public static final int FILE_DEV_REFRESH_SIZE_BAR = 8;

	public static final int FILE_DEV_NOTIFY_ADAPTER_CHANGED = 10;
	public static final int FILE_DEV_HANDLE_DL_NEXT = 12;

	/**
	 * Photos
	 */
	public static final int PHOTOS_REFRESH_UI = 0;// 刷新UI
	/**
	 * The three photo codes are 0 to 2.
	 */
	public static final int PHOTOS_DISMISS_VIEW = 1;
	public static final int PHOTOS_SHOW_VIEW = 2;

	/**
	 * MP4
	 */
	public static final int MP4_REFRESH_PRE_SEC = 0;
	/**
	 * The MP4 codes run 0 to 4 in order.
	 */
	public static final int MP4_TOTAL_EXIT_VIEW = 1;
	public static final int MP4_PLAYEND_RESET_VIEW = 2;
	public static final int MP4_VIDEO_READY_PLAY = 3;
	public static final int MP4_VIDEO_RESET_PLAY = 4;

	/**
	 * VIDEO
	 */
	public static final int VIDEO_START_VIDEOSTREAM = 0;
	/**
	 * The video codes run from 0 to 17 in order with no gaps.
	 */
	public static final int VIDEO_STOP_VIDEOSTREAM = 1;
	public static final int VIDEO_VIEW_CHANGE_POR = 2;
	public static final int VIDEO_VIEW_CHANGE_LAN = 3;
	public static final int VIDEO_VIEW_SEND_IOCT_MSG = 4;
	public static final int VIDEO_VIEW_REFRESH_UI = 5;
	public static final int VIDEO_CONNECT_OVER_TM = 6;
	public static final int VIDEO_SEARCH_DEVICE = 7;

	public static final int VIDEO_SHOW_POR_OPT_VIEW = 8;
	public static final int VIDEO_SHOW_SHOT_CUT = 9;
	public static final int VIDEO_CLEAR_SHOT_CUT = 10;

	public static final int VIDEO_REFRESH_COUNTER_TXT = 11;
	public static final int VIDEO_REFRESH_VIDEO_COUNTER_TXT = 12;
	public static final int VIDEO_START_VIDEO_ANIM = 13;
	public static final int VIDEO_STOP_VIDEO_ANIM = 14;

	public static final int VIDEO_REFRESH_AUTO = 15;

	public static final int VIDEO_DELAY_INIT_FILELIST = 16;

	/**
	 * This is the highest video code, so the next free value in the group is 18.
	 */
	public static final int VIDEO_UNLOCK_CAPTURE = 17;
}
