/*
 * Keeps a newest-first list of the file paths named by G.dv and fills it in pages of up to 100
 * names on background threads. getImageUrl returns the shared list at once, loads the newest page
 * on a new thread and sends it to the Handler as PREVIEW_GET_FILE_LIST; with more than one page it
 * then starts the paging thread for the older ones. refresh re-reads the file count and newest
 * name, and clears and reloads the list when they no longer match it. Adds and the clear take
 * HiDefine.mFileListLock, and bStopRunning plus join let clearFileList and exit stop the paging
 * thread before the list is reset.
 */
package com.mimevex.xftool_hi.util.biz;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Map;

public class FileListManager {

	private static final String TAG = "FileListManager";
	
	/**
	 * The same object is returned by getImageUrl and sent as msg.obj, while worker threads keep
	 * adding to it.
	 */
	private ArrayList<HiDefine.PathConnection> mstrDVListFile = new ArrayList<HiDefine.PathConnection>();
	private ArrayList<HiDefine.PathConnection> mstrPhotoListFile = new ArrayList<HiDefine.PathConnection>();
	/**
	 * Id for the next added entry; it counts up with each add and goes back to 0 with the clear,
	 * so ids follow list order.
	 */
	private int mDVPathID;
	
	private Handler mHandler;
	private FileListManagerListener mFilelistManagerListen;

	private int mFileCount = -1;
	private String strFilePath = null;
	private Map<String, String> mapFileInfo = null;
	private boolean bGetAllFileList = false;
	/**
	 * True whenever no paging thread runs; the paging thread sets it false as it starts fetching
	 * and true when done, and setting it true asks that thread to stop after its current page.
	 */
	private boolean bStopRunning = true;
	private Thread mGetFilelist = null;
	private int mFreshState = -1;
	private static final int PAGE_FILE_COUNT = 100;
	public final static int FILE_IMAGE = 1;
	public final static int FILE_VIDEO = 2;
	public final static int FILE_ALL   = 3;
	
	public void exit() {
		bStopRunning = true;
		try {
			if (mGetFilelist != null) {
				mGetFilelist.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mGetFilelist = null;
	}
	
	/**
	 * Called on the refresh worker thread, not the Handler's: onRemoveAllBitmap before each clear,
	 * onRefreshAlbumFinish after each refresh result is sent.
	 */
	public interface FileListManagerListener{
		public void onRemoveBitmap(int position);
		public void onRemoveAllBitmap();
		public void onRefreshAlbumFinish();
	}
    
	public void setFileListManagerListen(FileListManagerListener fileListManagerlisten){
		mFilelistManagerListen = fileListManagerlisten;
	}

	/**
	 * Lowercases the name before matching, so only lowercase suffixes can match, e.g. ".jpg"
	 * accepts "A.JPG"; the no-argument form accepts every name.
	 */
	static class fileFilter implements FilenameFilter {
		private String[] mtype;
		private boolean bGetDir = false;

		public fileFilter(String[] type) {
			mtype = type;
		}

		public fileFilter() {
			bGetDir = true;
		}

		@Override
		public boolean accept(File dir, String name) {
			if (!bGetDir) {
				for(int i=0; i< mtype.length; i++){
					if (name.toLowerCase().endsWith(mtype[i])) return true;
				}
				return false;
			}
			else
				return true;
		}
	}

	private void getRemainderFileList() {
		if (mFileCount > mstrDVListFile.size() && bStopRunning) {
			getAllFileList();
		}
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * getLastFile uses mHandler and the listener without null checks, so both must be set before
	 * this is called.
	 */
	public void refresh(int nRefreshState) {
		mFreshState = nRefreshState;
		getLastFile();
	}
	
	/**
	 * Joins the paging thread before emptying the list, so no page lands after the clear; the
	 * count is re-read and bGetAllFileList reset so the next getImageUrl loads the newest page
	 * again.
	 */
	private void clearFileList() {
		bStopRunning = true;
		try {
			if (mGetFilelist != null) {
				mGetFilelist.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mGetFilelist = null;
		// The flag stays true: no paging thread runs now, and the next one sets it false itself.
		mFilelistManagerListen.onRemoveAllBitmap();
		synchronized (HiDefine.mFileListLock) {
			mstrDVListFile.clear();
			mDVPathID = 0;
		}
		mFileCount = G.dv.getFileCount();
		bGetAllFileList = false;
	}
	
	/**
	 * Works down from the top of what is still missing; e.g. count 250 with 100 held fetches 51 to
	 * 150, then 1 to 50, after which nStart is 1 and the loop ends.
	 */
	private void getAllFileList() {
		if (mFileCount > 0) {
			Log.d(TAG, "getAllFileList:" + mFileCount);
		}else{
			return;
		}

		Log.d(TAG, "getAllFileList: mstrDVListFile.size()" + mstrDVListFile.size());
		mGetFilelist = new Thread(){
			@Override
			public void run() {
				int nStart = 2;
				int nCountIndex = mFileCount - mstrDVListFile.size();
				if (nCountIndex <= 0) {
					return;
				}

				ArrayList<String> strListFile = new ArrayList<String>();
				String strPath = G.dv.getDownloadPath();
				boolean bIsDownloadBigVideo = G.dv.isDownloadBigVideo();	
				bStopRunning = false;				
				while (nStart > 1) {
					nStart = nCountIndex - PAGE_FILE_COUNT + 1;
					if (nStart < 1) {
						nStart = 1;
					}
					
					int nFileCount = G.dv.getFileList(nStart, nCountIndex, strListFile);
					if (nFileCount <= 0) {
						Log.d(TAG, "getAllFileList:getFileList is failed");
						break;
					}
					Log.d(TAG, "getAllFileList:getFileList " + nFileCount);
					// Each page is added after the ones before it, so the list grows to the file
					// count, newest first.
					for (int n = nFileCount - 1; n >= 0 ; n--) {
						String strImageUrl = strListFile.get(n);
						// Without the big-video setting, an MP4 name is swapped for its LRV twin
						// by cutting four characters and appending .LRV, e.g. A.MP4 becomes A.LRV.
						if (!bIsDownloadBigVideo && strListFile.get(n).endsWith(HiDefine.FILE_SUFIX_MP4)) {
							strImageUrl = strListFile.get(n).substring(0, strListFile.get(n).length() - HiDefine.FILE_SUFIX_LRV.length()) + HiDefine.FILE_SUFIX_LRV;
						}
						HiDefine.PathConnection pathCon = new HiDefine.PathConnection();
						pathCon.strPath = strPath + strImageUrl;
						pathCon.nPathID = mDVPathID++;
						synchronized (HiDefine.mFileListLock) {
							mstrDVListFile.add(pathCon);
						}
					}
					strListFile.clear();
					// Moves the upper bound below what was fetched; a page of 0 files ends the loop
					// above.
					nCountIndex -= nFileCount;
					// Checked only between pages, so exit and clearFileList wait for at most one
					// page.
					if (bStopRunning) {
						break;
					}
				}
				bStopRunning = true;
			}
		};
		mGetFilelist.start();
	}
	
	/**
	 * No new load starts once a full page or every file is held, or once the first page has
	 * already been requested.
	 */
	public ArrayList<HiDefine.PathConnection> getImageUrl() {	
		if (mFileCount > 0) {
			if (PAGE_FILE_COUNT <= mstrDVListFile.size() 
					|| mstrDVListFile.size() == mFileCount) {
				return mstrDVListFile;
			}
			
			if (bGetAllFileList) {
				return mstrDVListFile;
			}else {
				bGetAllFileList = true;
			}
			
			Log.d(TAG, "mstrDVListFile.size = " + mstrDVListFile.size());
		}
		new Thread() {
			
			@Override
			public void run() {
				// Only when the count was never read; with no files the empty list is still sent
				// as PREVIEW_GET_FILE_LIST.
				if (mFileCount < 0) {
					if ((mFileCount = G.dv.getFileCount()) <= 0) {
						if (mHandler != null) {
							Message msg = mHandler.obtainMessage();
							msg.what = HiDefine.PREVIEW_GET_FILE_LIST;
							msg.obj = mstrDVListFile;
							mHandler.sendMessage(msg);
						}
						return;
					}
				}	
				
				ArrayList<String> strListFile = new ArrayList<String>();
				// Newest page: 250 files and an empty list ask for 151 to 250; with 60 files
				// nStart is -39 and 1 is used.
				int nStart = mFileCount - PAGE_FILE_COUNT + 1;
				Log.d(TAG, "nStart:" + nStart);
				int nFileCount = G.dv.getFileList(nStart>0?nStart:1, 
						mFileCount - mstrDVListFile.size(), strListFile);
				if (nFileCount == -1) {
					strListFile.clear();
					return;
				} 
				Log.d(TAG, "nFileCount:" + nFileCount);
				String strPath = G.dv.getDownloadPath();
				for (int n = nFileCount - 1; n >= 0 ; n--) {
					String strImageUrl = strListFile.get(n);
					if (!G.dv.isDownloadBigVideo() && strListFile.get(n).endsWith(HiDefine.FILE_SUFIX_MP4)) {
						strImageUrl = strListFile.get(n).substring(0, strListFile.get(n).length() - HiDefine.FILE_SUFIX_LRV.length()) + HiDefine.FILE_SUFIX_LRV;
					}
					HiDefine.PathConnection pathCon = new HiDefine.PathConnection();
					pathCon.strPath = strPath + strImageUrl;
					pathCon.nPathID = mDVPathID++;
					synchronized (HiDefine.mFileListLock) {
						mstrDVListFile.add(pathCon);
					}
					Log.d(TAG, "pathCon.strPath: " + pathCon.strPath);
				}
				
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = HiDefine.PREVIEW_GET_FILE_LIST;
					msg.obj = mstrDVListFile;
					mHandler.sendMessage(msg);
					if (mFileCount > PAGE_FILE_COUNT) {
						getAllFileList();
					}
				}					
				strListFile.clear();
			}
		}.start();
		return mstrDVListFile;
	}
	
	/**
	 * msg.obj tells the receiver whether the list was cleared (true) or kept (false).
	 */
	private void getLastFile() {
		new Thread() {
			public void run() {
				int nFileCount = G.dv.getFileCount();
				Message msg = mHandler.obtainMessage();
				msg.what = mFreshState;
				if (nFileCount <= 0) {
					clearFileList();
					msg.obj = true;
					mHandler.sendMessage(msg);
					mFilelistManagerListen.onRefreshAlbumFinish();
				}else if (mFileCount != nFileCount) {
					msg.obj = true;
					clearFileList();
					mHandler.sendMessage(msg);
					mFilelistManagerListen.onRefreshAlbumFinish();
					getAllFileList();
					getLastFile();
					Log.d(TAG, " mFileCount = " + mFileCount + "  nFileCount" + nFileCount);
				}else {
					ArrayList<String> strListFile = new ArrayList<String>();
					if(mFileCount > 0)
					{
						G.dv.getFileList(mFileCount, mFileCount, strListFile);
					}
					// Without a newest name or a held entry there is nothing to compare: the list
					// is kept and paged on.
					if (strListFile.size() > 0 && mstrDVListFile.size() > 0) {
						boolean bIsDownloadBigVideo = G.dv.isDownloadBigVideo();
						//如果不是下载大文件，且最后的文件是MP4，且原最前面文件URL包含此文件名（不含扩展名）
						if (!bIsDownloadBigVideo && strListFile.get(0).endsWith(HiDefine.FILE_SUFIX_MP4) 
								&& mstrDVListFile.get(0).strPath.contains(strListFile.get(0).substring(0, strListFile.get(0).length()-3))) {
							msg.obj = false;
							getRemainderFileList();
							mHandler.sendMessage(msg);
							mFilelistManagerListen.onRefreshAlbumFinish();
						}else if(mstrDVListFile.get(0).strPath.contains(strListFile.get(0))){
							msg.obj = false;
							getRemainderFileList();
							mHandler.sendMessage(msg);
							mFilelistManagerListen.onRefreshAlbumFinish();
						}else {
							msg.obj = true;
							clearFileList();
							mHandler.sendMessage(msg);
							mFilelistManagerListen.onRefreshAlbumFinish();
						}
					}
					else
					{
						msg.obj = false;
						getRemainderFileList();
						mHandler.sendMessage(msg);
						mFilelistManagerListen.onRefreshAlbumFinish();
					}
				}
			}
		}.start();
	}
	
	/**
	 * Blocks until G.dv.getFileInfo has filled mapInf on a worker thread, which reads its path and
	 * map from fields. Paths without the download path are ignored; THM and LRV names become the
	 * MP4 name, e.g. X.LRV becomes X.MP4.
	 */
	public void getFileInfo(String strPath, Map<String, String> mapInf) {
		if (strPath == null || G.dv.getDownloadPath() == null
				|| !strPath.contains(G.dv.getDownloadPath())) {
			return;
		}
		
		strFilePath = strPath.substring(G.dv.getDownloadPath().length());
		if (strFilePath.endsWith(HiDefine.FILE_SUFFIX_THM) 
				|| strFilePath.endsWith(HiDefine.FILE_SUFIX_LRV)) {
			strFilePath = strFilePath.substring(0, strFilePath.length() - HiDefine.FILE_SUFIX_MP4.length());
			strFilePath += HiDefine.FILE_SUFIX_MP4;
		}
		Log.i(TAG, strPath);
		mapFileInfo = mapInf;
		Thread fileInfohandle = new Thread() {
			public void run() {
				getFileInfoThread(mapFileInfo);
			}
		};
		fileInfohandle.start();
		try {
			fileInfohandle.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void getFileInfoThread(Map<String, String> mapInfo) {
		Log.d(TAG, strFilePath);
		G.dv.getFileInfo(strFilePath, mapInfo);
	}
}
