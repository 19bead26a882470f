package com.mimevex.xftool_hi.util.biz;

import android.content.Context;
import android.os.Handler;

import com.mimevex.xftool_hi.util.zhyutils.XFLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The camera, reached over HTTP: each request is a CGI call whose reply holds one key=value per
 * line, "result=0" first when the camera did it. A call that gets no answer, or any other result,
 * fails: int methods then return -1.
 */
public class DV {
	private static final String TAG = "DV";
	private static final String HOST = "http://192.168.100.1/";
	private static final String CGI = HOST + "cgi-bin/";
	/**
	 * In milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 3000;

	/** Work mode: 0 photo, 1 timer photo, 10 burst, 11 series, 20 video, 21 loop, 22 timelapse, 23 video and photo, 24 slow motion; 3 until the camera tells. */
	public volatile int mode = 3;
	/** Local work state: 0 recording, 1 series, 2 timer counting, 3 idle, 4 loop recording, 5 timelapse recording. */
	public volatile int workState = 3;
	/**
	 * Set by sleep(): true only after the camera confirmed.
	 */
	public boolean isSleeping = false;
	public DeviceAttr deviceAttr = new DeviceAttr();
	public SdCardInfo sdCardInfo = null;
	public BatteryInfo batteryInfo = null;
	public Prefer prefer = new Prefer();
	public ModeConfig modeConfig = new ModeConfig();
	/** Last minor mode of each major mode (work mode / 10). */
	public int[] slaveWorkMode = new int[3];
	/**
	 * Stays true until loadLocalPreferences reads the stored choice.
	 */
	private boolean downloadBigVideo = true;

	public static class DeviceAttr {
		public String type = "";
		public boolean workMode = true;
	}

	public static class SdCardInfo {
		public int total;
		public int used;
	}

	public static class BatteryInfo {
		public boolean bAC;
		public boolean bCharging;
		public int level;
	}

	public static class Prefer {
		public int timerCountDown;
	}

	/** Current value of each mode's settings, by the names getconfig.cgi uses. */
	public static class ModeConfig {
		public String photoSingleResolution = "";
		public String photoTimerTime = "";
		public String multiBurstRate = "";
		public String videoNormalResolution = "";
		public String videoLoopType = "";
		public String videoTimelapseInterval = "";
	}

	/**
	 * Sends a CGI request with the arguments as name/value pairs and returns the reply's lines, or
	 * null when the camera does not answer.
	 */
	public String[] call(String cgi, Object... args) {
		HttpURLConnection connection = null;
		try {
			StringBuilder url = new StringBuilder(CGI).append(cgi);
			// Arguments are read in pairs, and an odd last one is dropped. Names go in as they
			// are, while values are URL-encoded: ("setwifi.cgi", "ssid", "a b", "password", "x")
			// gives "setwifi.cgi?ssid=a+b&password=x".
			for (int i = 0; i + 1 < args.length; i += 2) {
				url.append(i == 0 ? '?' : '&').append(args[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(args[i + 1]), "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(url.toString()).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Any status but 200 counts as no answer, the same as an IOException.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			List<String> lines = new ArrayList<String>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			for (String line; (line = reader.readLine()) != null; ) {
				// Blank lines are dropped and lines are trimmed, so the result line comes first
				// and isDone's exact match holds.
				if (line.trim().length() > 0) {
					lines.add(line.trim());
				}
			}
			reader.close();
			return lines.toArray(new String[0]);
		} catch (IOException e) {
			XFLog.debug_print(XFLog.LV_ERROR, TAG, cgi + " failed: " + e);
			return null;
		} finally {
			// Runs on every path, including the early return for a non-200 status.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static boolean isDone(String[] reply) {
		// The first line must be exactly "result=0". A null or empty reply is a failure.
		return reply != null && reply.length > 0 && "result=0".equals(reply[0]);
	}

	private static String value(String[] reply, String key) {
		for (String line : reply) {
			// The key is matched with its "=", so "size" does not match "sizex=1". The first match
			// wins, and the value keeps any further "=": key "a" on "a=b=c" gives "b=c".
			if (line.startsWith(key + "=")) {
				return line.substring(key.length() + 1);
			}
		}
		return null;
	}

	private static int intValue(String[] reply, String key) {
		String value = value(reply, key);
		// A missing key reads as 0. A non-numeric value throws NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value);
	}

	private int send(String cgi, Object... args) {
		// 0 when done, -1 otherwise, including when the camera does not answer.
		return isDone(call(cgi, args)) ? 0 : -1;
	}

	private static String onOff(boolean on) {
		return on ? "on" : "off";
	}

	public String getLedState() {
		String[] reply = call("getledstate.cgi");
		// null both when the call fails and when the reply has no "value" line.
		return isDone(reply) ? value(reply, "value") : null;
	}

	public int setLedState(boolean on) {
		return send("setledstate.cgi", "value", onOff(on));
	}

	public int setFlip(boolean on) {
		return send("setflip.cgi", "value", onOff(on));
	}

	public int setTimeOsd(boolean on) {
		return send("settimeosd.cgi", "value", onOff(on));
	}

	public int setAudioEncode(boolean on) {
		return send("setaudioencode.cgi", "value", onOff(on));
	}

	public int setVideoMode(String value) {
		return send("setvideomode.cgi", "value", value);
	}

	public int setBootAction(String value) {
		return send("setbootaction.cgi", "value", value);
	}

	public int setexposure(String value) {
		return send("setexposure.cgi", "value", value);
	}

	public int setwb(String value) {
		return send("setwb.cgi", "value", value);
	}

	public int setAutoShutdown(int value) {
		return send("setautoshutdown.cgi", "value", value);
	}

	public int setScreenAutoSleep(int value) {
		return send("setscreensleep.cgi", "value", value);
	}

	public int setPowerOnUiMode(int value) {
		return send("setpoweronuimode.cgi", "value", value);
	}

	public int setPhoneTime2Camera() {
		// The phone's local time as 14 digits from year to second, in the default time zone.
		return send("settime.cgi", "value", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
	}

	public int restoreFactorySettings() {
		return send("restore.cgi");
	}

	/**
	 * Empties the camera's SD card. The callers pass no handler and read the result.
	 */
	public int formatSdCard(Handler handler) {
		return send("formatsd.cgi");
	}

	public int setWifiSsidPassword(String ssid, String password) {
		return send("setwifi.cgi", "ssid", ssid, "password", password);
	}

	public int setParameter(int workMode, int configId, String value) {
		return send("setparameter.cgi", "workmode", workMode, "configid", configId, "value", value);
	}

	public int setWorkMode(int workMode) {
		// The local mode changes only after the camera confirms.
		int result = send("setworkmode.cgi", "value", workMode);
		if (result == 0) {
			mode = workMode;
		}
		return result;
	}

	/** Whether the camera takes setWorkMode; assumed until its attributes are read. */
	public boolean supportWorkMode() {
		return deviceAttr.workMode;
	}

	public int getDeviceAttr(DeviceAttr attr) {
		String[] reply = call("getdeviceattr.cgi");
		if (!isDone(reply)) {
			return -1;
		}
		// type becomes null when the reply lacks it. A missing workmode reads as 0, so it becomes
		// false.
		attr.type = value(reply, "type");
		attr.workMode = intValue(reply, "workmode") == 1;
		return 0;
	}

	/** Sizes in MB; sdCardInfo is null while the camera has no card. */
	public int getSdCardInfo() {
		String[] reply = call("getsdinfo.cgi");
		if (!isDone(reply)) {
			// A failed call also clears the info, so null covers no answer as well as no card.
			sdCardInfo = null;
			return -1;
		}
		SdCardInfo info = new SdCardInfo();
		info.total = intValue(reply, "total");
		info.used = intValue(reply, "used");
		sdCardInfo = info;
		return 0;
	}

	public int getBatteryInfo() {
		String[] reply = call("getbattery.cgi");
		// On failure the last batteryInfo is kept, unlike sdCardInfo.
		if (!isDone(reply)) {
			return -1;
		}
		BatteryInfo info = new BatteryInfo();
		info.level = intValue(reply, "level");
		info.bAC = intValue(reply, "ac") == 1;
		info.bCharging = intValue(reply, "charging") == 1;
		batteryInfo = info;
		return 0;
	}

	/**
	 * Reads the camera's work mode, timer count-down and the value of every modeConfig field that
	 * the reply names.
	 */
	public void loadRemotePreferences() {
		String[] reply = call("getconfig.cgi");
		if (!isDone(reply)) {
			return;
		}
		for (String line : reply) {
			// Limit 2 keeps any further "=" in the value.
			String[] pair = line.split("=", 2);
			// Lines without "=" are skipped. The "result=0" line reaches the field lookup and is
			// only logged.
			if (pair.length < 2) {
				continue;
			}
			if (pair[0].equals("mode")) {
				// A non-numeric mode or timercountdown throws NumberFormatException out of this
				// method. Only the field lookup below is caught.
				mode = Integer.parseInt(pair[1]);
			} else if (pair[0].equals("timercountdown")) {
				prefer.timerCountDown = Integer.parseInt(pair[1]);
			} else {
				try {
					// The key must match a public field name exactly: "videoLoopType=x" sets
					// modeConfig.videoLoopType to "x".
					Field field = ModeConfig.class.getField(pair[0]);
					field.set(modeConfig, pair[1]);
				} catch (NoSuchFieldException | IllegalAccessException e) {
					XFLog.debug_print(XFLog.LV_DEBUG, TAG, "config key not used: " + pair[0]);
				}
			}
		}
	}

	public void loadLocalPreferences(Context context) {
		// Read from the shared preferences file named after TAG, with a default of true.
		downloadBigVideo = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.getBoolean("download_big_video", true);
	}

	/** Whether videos are listed and fetched as the full .MP4 rather than the small .LRV copy. */
	public boolean isDownloadBigVideo() {
		return downloadBigVideo;
	}

	public Common.Result executeCommand(int cmd) {
		String[] reply = call("command.cgi", "value", cmd);
		Common.Result result = new Common.Result();
		result.returnCode = isDone(reply) ? 0 : -1;
		// The camera's error is read even when the result failed, because it names the reason for
		// a refusal.
		if (reply != null && value(reply, "error") != null) {
			result.errorCode = intValue(reply, "error");
		}
		return result;
	}

	public void sleep() {
		// A failed call sets isSleeping to false.
		isSleeping = send("sleep.cgi") == 0;
	}

	public String getDownloadPath() {
		return HOST;
	}

	public String getVideoHttpURL() {
		return HOST + "livestream";
	}

	public int getFileCount() {
		String[] reply = call("getfilecount.cgi");
		// -1 on failure. 0 means either no files or a reply without "count".
		return isDone(reply) ? intValue(reply, "count") : -1;
	}

	/**
	 * Appends the names of files start..end (1 is the oldest) to out and returns how many.
	 */
	public int getFileList(int start, int end, ArrayList<String> out) {
		String[] reply = call("getfilelist.cgi", "start", start, "end", end);
		// On failure out is left as it was. On success names are appended after what out already
		// holds.
		if (!isDone(reply)) {
			return -1;
		}
		int count = 0;
		for (String line : reply) {
			if (line.startsWith("file=")) {
				out.add(line.substring("file=".length()));
				count++;
			}
		}
		return count;
	}

	/** Puts the file's "size" (bytes) and "time" (seconds of video) into out. */
	public int getFileInfo(String name, Map<String, String> out) {
		String[] reply = call("getfileinfo.cgi", "name", name);
		if (!isDone(reply)) {
			return -1;
		}
		// A missing key is stored as null.
		out.put("size", value(reply, "size"));
		out.put("time", value(reply, "time"));
		return 0;
	}

	public int deleteFile(String name) {
		return send("deletefile.cgi", "name", name);
	}
}
