/*
 * Shared constants for the file browser: file name suffixes, cache and download folder names,
 * codes for dialogs, views, menus, Wi-Fi states and Handler messages, and timing values, plus two
 * static lock objects and the PathConnection list entry. Codes are plain ints, so groups reuse the
 * same numbers and a value means something only within its own group.
 */
package com.mimevex.xftool_hi.util.biz;

public class HiDefine {
	public static int FILEBROESER_TYPE_PHONE = 1;
	public static int FILEBROESER_TYPE_DV = 2;
	public final static int NOT_DV = 1;
	public final static int NOT_CONNECT = 2;
	public static final String DV_NETWORK_PREFIX = "3516A";
	public static final String DV_NETWORK_PREFIX2 = "zeus_X10";
	public static final String DV_NETWORK_PREFIX3 = "oscam_d1";
	public final static int POPUP_MENU = 1;
	public final static int BROWSER_MENU = 0;
	/**
	 * Upper-case and matched with case-sensitive endsWith; since .LRV and .MP4 have the same
	 * length, FileListManager swaps one for the other by cutting four characters.
	 */
	public static final String FILE_SUFIX_JPG = ".JPG";
	public static final String FILE_SUFIX_LRV = ".LRV";
	public static final String FILE_SUFIX_MP4 = ".MP4";
	public static final String FILE_SUFFIX_THM = ".THM";
	public static final String DOWNLOAD_APK_PATH = "apk";
	/**
	 * Folder under G.localDataPath in which GetLocalPath keeps one subfolder per SSID.
	 */
	public static final String CHACH_PATH = "cache";
	public static final String DOWNLOAD_PATH = "download";
	public final static int SHORT_CLICK = 1;
	public final static int LONG_CLICK = 2;
	
	public static final int DLG_POPUP_FOR_WINDOW = 1;
	public static final int DLG_SWITCH_IMAGE = 2;
	public static final int DLG_FOR_DELETE_CONFIRM = 3;
	public static final int DLG_FOR_PROGRESS_PATH_LIST = 4;
	public static final int DLG_FOR_DOWNLOAD_EXCEPTION = 5;
	
	public static final int VIDEO_TIME_TEXT_ID = 1; 
	public final static int SELECT_STATUS_IMG_ID = 2;	
	public final static int SHOW_PICTURE_IMG_ID = 3;
	public final static int SELECT_MASK_LAYER_ID = 4;
	public final static int PLAY_ICON_ID = 5;

	public final static int RELOAD_OP = 1;
	public final static int RENAME_OP = 2;
	public final static int SKIP_OP = 3;
	public final static int DOWNLOAD = 3;
	
	public final static int INTERNET_LINK = 1;
	public final static int DV_DEVICE_LINK = 2;
	
	public final static int MENU_SHOW_TIME = 10;//10s后隐藏菜单
	
	public final static int REFRESH_HEAD = 2;
	
	public final static int NEXT_PAGE = 2;
	public final static int BACK_PAGE = 1;
	public final static int HIDE_TOOLBAR = 3;

	public static final int WIFI_NO_SCAN = -2;
	public static final int WIFI_NO_SSID = -3;
	public static final int WIFI_NO_ERROR = 0;
	public static final int WIFI_UNDO = 1;
	public static final int WIFI_CONNECT = 2;
	public static final int WIFI_FORGET = 3;
	public static final int WIFI_REVERIFY = 4;

	public final static int TYPE_NO_NULL = 0;
	public final static int TYPE_DELETE = 1;
	public final static int TYPE_SHARE = 2;
	public final static int TYPE_DOWNLOAD = 3;
	public final static int TYPE_FILEINFO = 4;
	public final static int TYPE_DLNA_PUSH = 5;
	public final static int TYPE_EDIT = 6;
	
	public final static int PREVIEW_GET_REMAINDER_FILE = 5;
	public final static int PREVIEW_PULL_TO_REFRESH = 6;
	/**
	 * msg.what for file list results; msg.obj carries the shared list object itself.
	 */
	public final static int PREVIEW_GET_FILE_LIST = 7;
	public final static int PREVIEW_GET_SD_STATE = 8;
	public final static int PREVIEW_SWITCH_TO_WIFI = 10;
	
	public final static int OPERATE_WIFI_DISCONNECT = 1;
	public final static int OPERATE_WIFI_CONNECT = 2;

	public final static int PROGRESS_DELETE = 1;
	public final static int PROGRESS_DOWNLOAD = 2;
	
	public final static int DOUBLE_CLICK_TIME = 350;
	public final static int ERROR_TOUCH_MOVE = 10;
	
	public final static int WIFI_NO_CONFIG = -1;
	
	public final static int DOWNLOAD_READ_TIMEOUT = 6000;
	public final static int DOWNLOAD_CONNECT_TIMEOUT = 5000;
	public static final Object mBmpAbsLock = new Object();
	/**
	 * Guards the camera file list: its clear and the pages added by background threads.
	 */
	public static final Object mFileListLock = new Object();
	public static final int PUSH_FILE_START = 990;
	
	/**
	 * One list entry: strPath is the download path plus the file name, nPathID the order number
	 * FileListManager assigns, and bSelect starts false.
	 */
	public static class PathConnection{
		public String strPath;
		public int nPathID;
		public boolean bSelect;
		public PathConnection() {
			bSelect = false;
		}
	}
}
