/*
 * A lazily made singleton keeps a queue that downloadFile fills. The first call on an idle tool
 * starts a worker thread that takes the files one at a time, streams each into a ".part" file,
 * renames it into place, and ends once the queue is empty. The volatile cancelled and paused flags
 * are how callers reach the download that is running. Every outcome reaches the listeners through
 * report, as a step code posted to the main looper.
 */
package com.rp.rpdltool;

import android.os.Handler;
import android.os.Looper;

import com.rp.rptool.util.RPLog;
import com.mimevex.xftool_hi.util.zhyutils.XFLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Downloads the files handed to it one after another over HTTP, each into its folder, on one
 * worker thread. The listeners hear of each step on the main thread, since they touch views.
 */
public class RPDLTool {
	private static final String TAG = "RPDLTool";
	/**
	 * Milliseconds, used both as the connect timeout and as the timeout for each read; a stall
	 * longer than this ends the download as a failure.
	 */
	private static final int TIMEOUT = 5000;

	/**
	 * Host.resetApp clears this field by reflection under the name "instance", so renaming it
	 * breaks the tests.
	 */
	private static RPDLTool instance;

	private final LinkedBlockingQueue<RPDLFile> queue = new LinkedBlockingQueue<RPDLFile>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private RPDLToolCallbackListener callbackListener;
	private RPDLToolSimpleListener simpleListener;
	private RPDLToolInfoListener infoListener;
	private Thread worker;
	/**
	 * Set by exitDownload and checked before each read; work clears it before taking each new
	 * file, so one cancel ends only the download running at that moment.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Checked after each buffer is written; while it is true the worker sleeps in 100 ms steps and
	 * keeps the connection open.
	 */
	private volatile boolean paused = false;

	public static synchronized RPDLTool getInstance() {
		if (instance == null) {
			instance = new RPDLTool();
		}
		return instance;
	}

	public void setCallbackListener(RPDLToolCallbackListener callbackListener) {
		this.callbackListener = callbackListener;
	}

	public void setSimpleListener(RPDLToolSimpleListener simpleListener) {
		this.simpleListener = simpleListener;
	}

	public void setInfoListener(RPDLToolInfoListener infoListener) {
		this.infoListener = infoListener;
	}

	/**
	 * Synchronized with the poll in work. A file added while the worker is ending is either taken
	 * by that worker or finds worker null and starts a new thread, so no file is left queued with
	 * no thread to take it.
	 */
	public synchronized void downloadFile(RPDLFile file) {
		queue.add(file);
		if (worker == null) {
			worker = new Thread(TAG) {
				@Override
				public void run() {
					work();
				}
			};
			worker.start();
		}
	}

	/** Cancels the running download and drops the queued ones. */
	public void exitDownload() {
		queue.clear();
		cancelled = true;
		// Clearing paused lets a paused download leave its sleep loop and see the cancel.
		paused = false;
	}

	public void onStopDownload() {
		paused = true;
	}

	public void onResumeDownload() {
		paused = false;
	}

	private void work() {
		while (true) {
			RPDLFile file;
			synchronized (this) {
				file = queue.poll();
				if (file == null) {
					// Cleared under the same lock as the empty poll, which is what lets
					// downloadFile start a fresh worker.
					worker = null;
					return;
				}
				cancelled = false;
			}
			download(file);
		}
	}

	private void download(RPDLFile file) {
		final String name = file.getName();
		report(name, 0, 0);
		File folder = new File(file.getFolder());
		File target = new File(folder, name);
		// The file takes its name only once complete, so no reader meets half a file.
		File part = new File(folder, name + ".part");
		HttpURLConnection connection = null;
		boolean done = false;
		try {
			folder.mkdirs();
			connection = (HttpURLConnection) new URL(file.getUrl()).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			// The server's length wins and the size given in RPDLFile is the fallback; when both
			// are 0, progress steps are skipped and only speed steps are sent.
			long total = connection.getContentLength() > 0 ? connection.getContentLength() : file.getSize();
			long start = System.currentTimeMillis();
			long received = 0;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				// The cancel check runs before each read, so a cancel takes effect at the next
				// buffer, not in the middle of a read.
				for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
					received += n;
					if (total > 0) {
						report(name, 1, (float) received / total);
					}
					// Bytes per second: 16384 bytes after 500 ms gives 32768. Math.max keeps the
					// divisor at 1 ms or more when the first buffer arrives at once.
					report(name, 2, received * 1000 / Math.max(1, System.currentTimeMillis() - start));
					while (paused && !cancelled) {
						Thread.sleep(100);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A cancel after the last read still leaves done false, and a failed rename counts as
			// a failure.
			done = !cancelled && part.renameTo(target);
		} catch (IOException | InterruptedException e) {
			// An interrupt while paused also lands here and is reported as a failure.
			RPLog.debug_print(XFLog.LV_ERROR, TAG, name + " download failed: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Drops a partial or cancelled file; after a successful rename the .part file no longer
		// exists and this does nothing.
		part.delete();
		// The step is 3 on success, otherwise 5 if cancelled, otherwise 4; the simple listener
		// hears only 3 and 4.
		report(name, done ? 3 : cancelled ? 5 : 4, 0);
	}

	/**
	 * Hands one step to the listeners on the main thread: 0 start, 1 progress, 2 speed, 3 success,
	 * 4 failure, 5 cancel.
	 */
	private void report(final String name, final int step, final float value) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Read once into a local so the field can't turn null between the check and the
				// calls.
				RPDLToolCallbackListener callback = callbackListener;
				if (callback != null) {
					switch (step) {
						case 0: callback.downloadStartRtn(name); break;
						case 1: callback.downloadProgressRtn(name, value); break;
						case 2: callback.downloadSpeedRtn(name, (long) value); break;
						case 3: callback.downloadSuccessRtn(name); break;
						case 4: callback.downloadFailRtn(name); break;
						case 5: callback.downloadCancelRtn(name); break;
					}
				}
				if (simpleListener != null && (step == 3 || step == 4)) {
					if (step == 3) {
						simpleListener.downloadSuccessRtn(name);
					} else {
						simpleListener.downloadFailRtn(name);
					}
				}
			}
		});
	}
}
