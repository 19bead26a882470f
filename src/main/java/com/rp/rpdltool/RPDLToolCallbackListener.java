package com.rp.rpdltool;

/**
 * Every step of each download, on the main thread; progress runs from 0 to 1, speed is in bytes
 * per second.
 */
public interface RPDLToolCallbackListener {
	void downloadStartRtn(String fileName);

	/**
	 * Progress comes only when the total size is known. Otherwise only speed steps arrive between
	 * start and end.
	 */
	void downloadProgressRtn(String fileName, float progress);

	void downloadSpeedRtn(String fileName, long speed);

	void downloadSuccessRtn(String fileName);

	void downloadFailRtn(String fileName);

	void downloadCancelRtn(String fileName);
}
