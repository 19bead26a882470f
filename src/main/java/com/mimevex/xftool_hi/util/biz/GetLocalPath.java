/*
 * Maps download-path file names to a local cache location and reports media durations.
 * getImagePath sends a path that is missing on disk to the cache folder under G.localDataPath, in
 * a subfolder named after the SSID, which WifiManager supplies and which is cached until
 * setClearSSID. getFileAttr gives seconds from MediaMetadataRetriever for local files, or the
 * "time" value that FileListManager.getFileInfo puts in a map for download-path files.
 */
package com.mimevex.xftool_hi.util.biz;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GetLocalPath {

	private static final String TAG = "GetLocalPath";
	/**
	 * Cached SSID; empty means the next getWifiName call looks it up again.
	 */
	private String mStrSSID = "";
	private Context mContext;

	public GetLocalPath(Context context) {
		mContext = context;
	}
	
	/**
	 * Returns the input unchanged if it exists locally or lacks the download path, and null
	 * without G.localDataPath; folder creation failures are only logged.
	 */
	public String getImagePath(String imageUrl) {
		File filelocal = new File(imageUrl);
		if (!filelocal.exists() && imageUrl.contains(G.dv.getDownloadPath())) {
			int lastSlashIndex = imageUrl.lastIndexOf("/");
			String imageName = imageUrl.substring(lastSlashIndex + 1);
			if (G.localDataPath == null) {
				Log.d(TAG, "G.localDataPath is null");
				return null;
			}
			String imageDir = G.localDataPath.getAbsolutePath() +"/"+HiDefine.CHACH_PATH+"/";
			File file = new File(imageDir);
			if (!file.exists()) {
				if (!file.mkdirs()) {
					Log.d(TAG, file.getAbsolutePath() + " mkdirs() failed");
				}
			}
			getWifiName();
			imageDir += mStrSSID  + "/";
			file = new File(imageDir);
			if (!file.exists()) {
				if (!file.mkdirs()) {
					Log.d(TAG, file.getAbsolutePath() + " mkdirs() failed");
				}
			}
			return imageDir+imageName;
		}
		return imageUrl;
	}
	
	public String getStrSSID() {
		return getWifiName();
	}
	
	public void setClearSSID() {
		mStrSSID = "";
	}

	/**
	 * If either end has a quote, the first and last characters are both cut, e.g. "Cam" in quotes
	 * becomes Cam.
	 */
	private String getWifiName() {
		if (mStrSSID == null || mStrSSID.equals("")) {
			WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			mStrSSID = wifiInfo.getSSID();
			if (mStrSSID == null) {
				return mStrSSID = "";
			}else if (mStrSSID.endsWith("\"") || mStrSSID.startsWith("\"")) {
				return mStrSSID = mStrSSID.substring(1, mStrSSID.length() - 1);
			}
		}
		return mStrSSID;
	}
	
	/**
	 * Returns 0 for null, for names ending in the upper-case .JPG and on any failure; local files
	 * give milliseconds over 1000, so 65400 ms yields 65.
	 */
	public static int getFileAttr(String strUrlImage) {
		if (strUrlImage == null) {
			return 0;
		}
		if (strUrlImage.endsWith(HiDefine.FILE_SUFIX_JPG)) {
			return 0;
		}else {
			if (strUrlImage.contains(G.dv.getDownloadPath())) {
				if (strUrlImage.endsWith(HiDefine.FILE_SUFIX_JPG)) {
					return 0;
				}else {
					return getDVFileAttr(strUrlImage);
				}
			}else {
				if (strUrlImage.endsWith(HiDefine.FILE_SUFIX_JPG)) {
					return 0;
				}
				try {
					MediaMetadataRetriever mediaMeta = new MediaMetadataRetriever();
					mediaMeta.setDataSource(strUrlImage);
					String strDuration = mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					int duration = 0;
					if (strDuration != null) {
						duration = Integer.parseInt(strDuration);
					}
					mediaMeta.release();
					return duration/1000;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return 0;
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			}
		}
	}
	
	/**
	 * A path that getFileInfo ignores leaves the map without "time", which gives 0.
	 */
	private static int getDVFileAttr(String strUrlImage ) {
		if (strUrlImage == null) {
			return 0;
		}
		try {
			Map<String,String> mapInfo = new HashMap<String, String>(); 
			new FileListManager().getFileInfo(strUrlImage, mapInfo);
			if (mapInfo != null) {
				String strDurtion  = mapInfo.get("time"); 
				int nTime = 0;
				if (strDurtion != null) {
					nTime = Integer.parseInt(strDurtion);
				}
				mapInfo.clear();
				return nTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
