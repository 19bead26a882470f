package com.mimevex.xftool_hi.util.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mimevex.xftool_hi.util.biz.DV;
import com.mimevex.xftool_hi.util.biz.G;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Asks the camera for its pending messages about once a second and broadcasts each one, oldest
 * first, as MESSAGE_ACTION with the message text in the extra "data".
 */
public class MessageService extends Service {
	public static final String MESSAGE_ACTION = "com.hisilicon.dv.MESSAGE_ACTION";

	private Timer timer;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start keeps the single polling timer.
		if (timer == null) {
			// Polls on a daemon thread. Timer.schedule is fixed-delay, so a slow call pushes back
			// the next poll rather than piling up calls.
			timer = new Timer("MessageService", true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					String[] reply = G.dv.call("getmessage.cgi");
					if (DV.isDone(reply)) {
						// Index 0 is the "result=0" line. Each later line is one message, sent in
						// reply order.
						for (int i = 1; i < reply.length; i++) {
							Intent message = new Intent(MESSAGE_ACTION);
							message.putExtra("data", reply[i]);
							sendBroadcast(message);
						}
					}
				}
			}, 0, 1000);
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
