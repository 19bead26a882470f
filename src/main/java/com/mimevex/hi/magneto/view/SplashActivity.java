/*
 * Shows a splash screen and copies the screen metrics into static XFGlobal fields. It also sets up
 * the image loader and tool utilities, starts repeating Wi-Fi scans, and after 1500 ms opens a
 * screen chosen by the current Wi-Fi network. One main-thread handler runs both the scan loop and
 * the delayed navigation, and onDestroy clears its pending messages so neither runs after the
 * activity ends.
 */
package com.mimevex.hi.magneto.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rp.rptool.util.RPToolUtil;
import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.utils.XFGlobal;
import com.mimevex.xftool_hi.util.XFToolUtil;
import com.mimevex.xftool_hi.util.biz.Utility;
import com.mimevex.xftool_hi.util.zhyutils.ScreenUtils;
import com.mimevex.xftool_hi.util.zhyutils.XFLog;

public class SplashActivity extends Activity {


	private static final String TAG = "SplashActivity";

	private WifiManager wifiManager;

	public static final int MSG_SCAN_WIFI = 5000;
	/**
	 * 0xA000+1 is 40961, which differs from MSG_SCAN_WIFI's 5000, so the handler's switch can tell
	 * the two messages apart.
	 */
	private final int MSG_GO_MAIN = 0xA000+1;

	public SplashActivity() {
	}

	/**
	 * It is built with no looper argument, so it binds to the creating thread's looper; here that
	 * is the main thread, because the field is set when the activity is constructed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SCAN_WIFI:
					wifiManager.startScan();
					// Re-arms itself every 2000 ms until onDestroy clears the handler.
					sendEmptyMessageDelayed(MSG_SCAN_WIFI, 2000);
					break;
				case MSG_GO_MAIN:
					handleGoMain();
					break;
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		XFGlobal.initDirs(XFGlobal.getApplicationName(this));


		int width = ScreenUtils.getScreenWidth(this);
		int height = ScreenUtils.getScreenHeight(this);
		float density = ScreenUtils.getScreenDensity(this);
		int densityDPI = ScreenUtils.getScreenDensityDpi(this);
		int statusHeight = ScreenUtils.getStatusHeight(this);
		int virtualBarHeight = ScreenUtils.getVirtualBarHeight(this);
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "width=" + width + "---height=" + height + "---density="
				+ density + "---densityDPI=" + densityDPI + "---statusHeight="
				+ statusHeight + "---virtualBarHeight=" + virtualBarHeight);
		XFGlobal.Height = height;
		XFGlobal.Width = width;
		XFGlobal.Density = density;
		XFGlobal.DensityDpi = densityDPI;
		XFGlobal.StatusHeight = statusHeight;
		XFGlobal.VirtualBarHeight = virtualBarHeight;


		ImageLoader imageLoader = ImageLoader.getInstance();
		// A thread pool size of 1 makes the image loader run its load tasks one at a time.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPoolSize(1).build();
		imageLoader.init(config);

		XFToolUtil.getInstance().initXFTool(this);

		// This first scan message is sent before wifiManager is assigned. It is only handled after
		// onCreate returns, and by then the next line has set the field.
		handler.sendEmptyMessage(MSG_SCAN_WIFI);

		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		String xmlUrl = "http://192.168.100.1/system/etc/settings.xml";
		String cfgUrl = "http://192.168.100.1/data/menu.cfg";
		String path_cfg = XFGlobal.MAIN_DIR;
		String path_settings = XFGlobal.MAIN_DIR;
		// Both URLs are passed with XFGlobal.MAIN_DIR as the path for each.
		RPToolUtil.getInstance().initSettingUtil(this,xmlUrl,cfgUrl,path_cfg,path_settings);

		goMain();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending message and callback, which stops the 2000 ms scan
		// loop and cancels a navigation that has not yet run.
		handler.removeCallbacksAndMessages(null);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void goMain() {
		// Navigation is queued once, so handleGoMain runs 1500 ms after onCreate on the main
		// thread.
		handler.sendEmptyMessageDelayed(MSG_GO_MAIN, 1500);
	}

	private void handleGoMain() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "handleGoMain()");
		// If getConnectionInfo returns null, no activity is started and the splash only finishes.
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			String SSID = wifiInfo.getSSID();
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "wifi" + SSID);

//			以下代码用于判断是否是自己的Wifi
			if (Utility.isCameraWifi(SSID)) {
				// For a matching SSID, the name is saved and online mode with device
				// initialization is set before MainActivity opens.
				XFGlobal.wifiSSID = SSID;
				XFGlobal.isOffLineMode = false;
				XFGlobal.isInitDevice = true;

				Intent i = new Intent(this, MainActivity.class);
				startActivity(i);
			} else {
				// Any other SSID sets offline mode and opens the connection-failed screen instead.
				XFGlobal.isOffLineMode = true;
				XFGlobal.isInitDevice = false;
				Intent i = new Intent(this, XFWifiConnectFailedActivity.class);
				startActivity(i);
			}
		}
		// finish() runs on every path, so the splash closes whichever branch was taken.
		finish();
	}

}
