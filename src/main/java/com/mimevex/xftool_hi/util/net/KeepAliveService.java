/*
 * Runs a daemon Timer that calls keepalive.cgi on the shared DV at once and then every 5000 ms
 * until the service is destroyed.
 */
package com.mimevex.xftool_hi.util.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mimevex.xftool_hi.util.biz.G;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tells the camera about every 5 s that the app is still connected.
 */
public class KeepAliveService extends Service {
	private Timer timer;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start commands reuse the running timer instead of starting a second one.
		if (timer == null) {
			timer = new Timer("KeepAliveService", true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					G.dv.call("keepalive.cgi");
				}
			}, 0, 5000);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
