package com.rp.rpdltool;

/**
 * The end of each download, on the main thread.
 */
public interface RPDLToolSimpleListener {
	/**
	 * A cancelled download reports nothing here, only success and failure.
	 */
	void downloadSuccessRtn(String fileName);

	void downloadFailRtn(String fileName);
}
