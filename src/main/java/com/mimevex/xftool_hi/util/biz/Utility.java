/*
 * Static helpers: a readiness check that needs Wi-Fi on and a non-null G.dv.getLedState(),
 * hh:mm:ss formatting, background sound playback, quote wrapping and stripping, a data directory
 * chosen by storage state, and SSID prefix matching, which strips quotes through removeDoubleQuote
 * first so quoted and bare SSIDs compare alike.
 */
package com.mimevex.xftool_hi.util.biz;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class Utility
{
	public static final String TAG = "Utility";

	/**
	 * Returns false without touching G.dv when Wi-Fi is off; otherwise it returns true only if
	 * getLedState() gives a non-null value. Log tags use the caller's class name.
	 */
	public static boolean isDeviceAvailable(Context context)
	{
		boolean result;
		WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if (!wifiMgr.isWifiEnabled())
		{
			Log.e(context.getClass().getSimpleName(), "isDeviceAvailable() WIFI Disabled");
			result = false;
		}
		else
		{
			// 检测和DV的连接状态
			if (G.dv.getLedState() == null)
			{
				Log.e(context.getClass().getSimpleName(), "isDeviceAvailable() CGI test failed");
				result = false;
			}
			else
			{
				result = true;
			}
		}

		return result;
	}

	/**
	 * Example: 3725 gives hour 1, remainder 125, min 2 and second 5, so "01:02:05"; hours never
	 * wrap, so 90000 gives "25:00:00".
	 */
	public static String time2String(int second)
	{
		int hour = second / 3600;
		int min = (second %= 3600) / 60;
		second %= 60;
		return String.format("%02d:%02d:%02d", hour, min, second);
	}

	/**
	 * Returns at once, and the worker thread releases the player either when playback completes or
	 * when loading throws IOException.
	 */
	public static void playSound(final Context context, final int soundId)
	{
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				MediaPlayer mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mediaPlayer)
					{
						mediaPlayer.release();
					}
				});

				String uri = String.format("android.resource://%s/%d", context.getPackageName(), soundId);
				try
				{
					mediaPlayer.setDataSource(context, Uri.parse(uri));
					mediaPlayer.prepare();
					mediaPlayer.start();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					mediaPlayer.release();
				}
			}
		};

		thread.start();
	}

	/**
	 * Removes one pair of quotes only when both ends are quotes; null comes back as null.
	 */
	public static String removeDoubleQuote(String string)
	{
		if (string == null)
		{
			string = null;
		}
		else
		{
			if (string.startsWith("\"") && string.endsWith("\""))
			{
				string = string.substring(1, string.length() - 1);
			}
		}

		return string;
	}

	/**
	 * Adds quotes unless both ends are already quotes, so repeated calls add only one pair; null
	 * comes back as null.
	 */
	public static String doubleQuote(String string)
	{
		if (string == null)
		{
			string = null;
		}
		else
		{
			if (!(string.startsWith("\"") && string.endsWith("\"")))
			{
				string = String.format("\"%s\"", string);
			}
		}

		return string;
	}

	/**
	 * Uses a Common.DATA_DIRECTORY_NAME folder on external storage when it is mounted, or else the
	 * app's internal files directory. A failed mkdir is only logged, so the returned folder may
	 * not exist.
	 */
	public static File getLocalDataPath(Context context)
	{
		File file = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File sdcardPath = Environment.getExternalStorageDirectory();
			file = new File(sdcardPath, Common.DATA_DIRECTORY_NAME);
			if (!file.exists())
			{
				if (!file.mkdir())
				{
					Log.d(TAG, file.getAbsolutePath() + " mkdir() failed");
				}
			}
		}
		else
		{
			file = context.getFilesDir();
		}
		Log.i(TAG, file.getAbsolutePath());
		return file;
	}

	public static boolean isCameraWifi(String ssid)
	{
		boolean result = false;
		if (ssid != null)
		{
            String temp=removeDoubleQuote(ssid);
			if ((temp.startsWith(HiDefine.DV_NETWORK_PREFIX))
					||temp.startsWith(HiDefine.DV_NETWORK_PREFIX2)||temp.startsWith(HiDefine.DV_NETWORK_PREFIX3))
			{
				result = true;
			}
		}
		return result;
	}
}
