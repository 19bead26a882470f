/*
 * Builds the file list for a browser from names that G.dv reports. refreshAllFileInfo takes the
 * file total from XFToolUtil's cache, or asks G.dv on a worker thread when the cache holds 0 or
 * -1. It then fetches the names on a second thread, turns each into a FileInfo and blocks until
 * that thread ends. Each call rebuilds the same mDVFileList instance in place, so a list returned
 * earlier changes with later refreshes. exit waits for any listing thread and then drops it.
 */
package com.mimevex.xftool_hi.util.biz;

import android.util.Log;

import com.mimevex.xftool_hi.util.XFToolUtil;
import com.mimevex.xftool_hi.util.filebrowser.FileInfo;
import com.mimevex.xftool_hi.util.zhyutils.XFLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XFFileManager {

	private static final String TAG = "XFFileManager";

	/**
	 * Only feeds the nStart calculation that decides when the listing loop stops.
	 */
	private static final int PAGE_FILE_COUNT = 50; // 保存一页的文件总数

	/**
	 * 回调函数: 增量更新文件路径列表(按时间添加排序) 删除文件成功，失败
	 *
	 */

	public interface XFFileManagerListener {
		void onRefreshFinish(ArrayList<FileInfo> listFileUrl);

		void onDeleteSuccess();

		void onDeleteFail();
	}

	/**
	 * Download-relative name set by getFileInfo and read by getFileInfoThread on its worker
	 * thread.
	 */
	private String strFilePath = null;
	private Thread getFileList;

	private int allCount; // 文件总数
	private Map<String, String> mapFileInfo = null; // 获取文件信息入口参数
	/**
	 * Restarts at 0 on each pass, so the entries of a pass get IDs 1 to n in the order they are
	 * added.
	 */
	private int mDVPathID;
	private ArrayList<FileInfo> mDVFileList = new ArrayList<FileInfo>();

	public ArrayList<FileInfo> refreshAllFileInfo() throws InterruptedException {
		// 0 and -1 both count as no cached total, so G.dv is asked again.
		if(XFToolUtil.getInstance().getFileAllCount()==0 || XFToolUtil.getInstance().getFileAllCount()==-1)
		{
			Thread getAllFileInfo = new Thread() {
				@Override
				public void run() {// 获取文件数目
					allCount = G.dv.getFileCount();
				}
			};
			getAllFileInfo.start();
			// The join makes sure allCount is set before it is read below; an interruption
			// propagates to the caller.
			getAllFileInfo.join();
		} else {
			allCount = XFToolUtil.getInstance().getFileAllCount();
		}
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "allCount= " + allCount);

		if (allCount > 0) {

			getFileList = new Thread() {

				@Override
				public void run() {
					// Starts from the entries that remain from the previous refresh, because the
					// list is only cleared inside the loop.
					int nCountIndex = allCount - mDVFileList.size();
					ArrayList<String> strListFile = new ArrayList<String>();
					Map<String, String> mapInfo = new HashMap<String, String>();
					int nStart = 2;
					String strPath=G.dv.getDownloadPath();
					boolean bIsDownloadBigVideo=G.dv.isDownloadBigVideo();
					while (nStart > 1) {
						// Example: 120 files and an empty list give nStart 71 on the first pass;
						// the loop repeats until nStart reaches 1.
						nStart = nCountIndex - PAGE_FILE_COUNT + 1;
						if (nStart < 1)
							nStart = 1;

						XFLog.debug_print(XFLog.LV_DEBUG, TAG, "nStart = " + nStart + "  nCountIndex=" + nCountIndex);
						// Each pass requests the full range 1 to allCount. A return of -1 ends the
						// loop and leaves the list as the last pass built it.
						int nFileCount = G.dv.getFileList(1, allCount, strListFile);
						if (nFileCount != -1) {
							XFLog.debug_print(XFLog.LV_DEBUG, TAG, "getAllFileList count =" + nFileCount);
							// The list is cleared and the IDs restart on every pass, so each pass
							// replaces the list rather than adding to it.
							mDVFileList.clear();
							mDVPathID = 0;
							// Walks the names backwards, so the list is in the reverse of the
							// order G.dv returned.
							for (int i = nFileCount-1; i >=0; i--) {
								String imageUrl = strListFile.get(i);
								imageUrl = strPath + imageUrl;
								if(!bIsDownloadBigVideo && strListFile.get(i).endsWith(HiDefine.FILE_SUFIX_MP4))
									imageUrl = imageUrl.substring(0,
											imageUrl.length() - HiDefine.FILE_SUFIX_LRV.length()) + HiDefine.FILE_SUFIX_LRV;

								mDVPathID++;

								FileInfo fileInfo = new FileInfo();
								fileInfo.setPath(imageUrl);
								fileInfo.setThumbUrl(XFToolUtil.getInstance().getThumbUrl(imageUrl));
								// MP4 gets type 0 and JPG type 1; any other suffix leaves the type
								// FileInfo already holds.
								if (imageUrl.endsWith(HiDefine.FILE_SUFIX_MP4)) {
									fileInfo.setType(0);
								} else if (imageUrl.endsWith(HiDefine.FILE_SUFIX_JPG)) {
									fileInfo.setType(1);
								}
								fileInfo.setPathID(mDVPathID);
								fileInfo.setName(imageUrl.substring(imageUrl.lastIndexOf(File.separator) + 1));
								mDVFileList.add(fileInfo);

							}
							// Emptied so that the next pass starts without this pass's names.
							strListFile.clear();
							mapInfo.clear();
						} else {
							Log.d(TAG, "getAllFileList:getFileList is failed");
							break;
						}
						nCountIndex -= nFileCount; // nCountIndex-imageurl列表的个数
						if (nFileCount == 0) {
							// The camera lists nothing although it counts files: the list ends here.
							break;
						}
					}

				}
			};
			getFileList.start();

		} else if (allCount == 0) {
			// A camera with no files gives an empty list, not the one from the last refresh.
			mDVFileList.clear();
		}
		// This may be a thread left from an earlier call; joining a finished thread returns at
		// once.
		if (getFileList != null) {
			getFileList.join();
		}

		return mDVFileList;

	}

	/**
	 * Acts only when strPath contains the download path, and cuts that many leading characters. A
	 * thumbnail or LRV name is mapped back to its MP4 name by replacing the last
	 * FILE_SUFIX_MP4.length() characters. The query runs on a thread that the caller waits for,
	 * and an interruption is only printed.
	 */
	private void getFileInfo(String strPath, Map<String, String> mapInf) {
		Log.i(TAG,strPath);
		if ((strPath != null)
                &&(G.dv.getDownloadPath()!=null) &&(strPath.contains(G.dv.getDownloadPath())) ){
            strFilePath=strPath.substring(G.dv.getDownloadPath().length());
			if(strFilePath.endsWith(HiDefine.FILE_SUFFIX_THM) || strFilePath.endsWith(HiDefine.FILE_SUFIX_LRV))
			{
				strFilePath=strFilePath.substring(0,strFilePath.length() - HiDefine.FILE_SUFIX_MP4.length())+HiDefine.FILE_SUFIX_MP4;
			}

			Log.i(TAG, "getFileInfo =" + strPath);
			mapFileInfo = mapInf;
			Thread fileInfohandle = new Thread() {
				@Override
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

	}

	private void getFileInfoThread(Map<String, String> mapInfo) {
		Log.d(TAG,strFilePath);

		G.dv.getFileInfo(strFilePath, mapInfo);
	}

	/**
	 * Waits for a listing still running, then clears the field so a later call with no files has
	 * no thread to join.
	 */
	public void exit() {
		if (getFileList != null) {
			try {
				getFileList.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		getFileList = null;
	}
}
