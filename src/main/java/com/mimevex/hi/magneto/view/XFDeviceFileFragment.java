/*
 * Shows the files on a camera device in a pull-to-refresh list, loaded a page at a time, and lets
 * the user open, select, delete or download them. A refetch goes through XFToolUtil;
 * fileListListener stores the full list in fileInfos and posts to mHandler, which copies the first
 * page into fileDatas and, after a 3 s delay, ends the refresh and hands fileDatas to the adapter.
 * Pulling from the end appends the next page from the stored fileInfos without asking the device.
 * Downloads run one selected file at a time: each DOWNLOAD_NEXT message handles the file at
 * dl_index, and the download callbacks post DOWNLOAD_NEXT again. Callbacks from the file manager
 * and download tool become handler messages, so list and dialog changes run on the handler's
 * thread.
 */
package com.mimevex.hi.magneto.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rp.rpdltool.RPDLFile;
import com.rp.rpdltool.RPDLTool;
import com.rp.rpdltool.RPDLToolCallbackListener;
import com.rp.rptool.util.RPToolUtil;
import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.model.XFFile;
import com.mimevex.hi.magneto.utils.XFGlobal;
import com.mimevex.hi.magneto.widgets.DownloadingDialog;
import com.mimevex.hi.magneto.widgets.LoadingDialog;
import com.mimevex.hi.magneto.widgets.XFMediaListViewBaseAdapter;
import com.mimevex.xftool_hi.util.XFToolUtil;
import com.mimevex.xftool_hi.util.biz.FileListManager;
import com.mimevex.xftool_hi.util.biz.G;
import com.mimevex.xftool_hi.util.biz.XFFileManager;
import com.mimevex.xftool_hi.util.filebrowser.FileInfo;
import com.mimevex.xftool_hi.util.zhyutils.XFLog;
import com.mimevex.xftool_hi.util.zhyutils.XFToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the RPDLTool callback in onResume and clears it in onDestroy; the callbacks
 * drive the download queue.
 */
public class XFDeviceFileFragment extends Fragment implements RPDLToolCallbackListener {

	private static final String TAG = "XFDeviceFileFragment";

	public static final String REFRESH_LIST_FILTER = "refresh_list_filter";
	/**
	 * Broadcast extra: true only redraws the current rows; false or absent marks the data dirty so
	 * the next onResume refetches the list.
	 */
	public static final String REFRESH_LIST_NOTIFY_ONLY = "notify_only";
	/**
	 * Free space, in megabytes, that must remain after a download; downloadNxt skips files that
	 * would leave this much or less.
	 */
	public static final int SIZE_LIMIT_LEFT = 100;

	private View view;
	OptionsActivity activity;
	XFFileFragment parentFragment;

	// 刷新列表相关变量
	public XFMediaListViewBaseAdapter mAdapter;
	private ListView devFile_listView;
	private PullToRefreshListView mPullRefreshListView;
	private BroadcastReceiver refreshListReceiver;
	private boolean isDataDirty = false;
	/**
	 * Full file list from the last device refresh; null until the first onRefreshFinish arrives.
	 */
	private ArrayList<FileInfo> fileInfos;
	/**
	 * The shown part of fileInfos, always its first entries in order, wrapped as XFFile; the
	 * adapter holds this same list.
	 */
	private List<XFFile> fileDatas;
	/**
	 * Rows per page, taken as the screen height over a 72 dp row, e.g. height 1920 at density 3
	 * gives 1920 / 216 = 8.88, cut to 8. It is computed when the fragment is constructed, so
	 * XFGlobal must already be set.
	 */
	private int pageSizePre = (int) (XFGlobal.Height / (72.0F * XFGlobal.Density)) ;// 一页显示多少张照片

	private LoadingDialog loadingDialog;
	private DownloadingDialog downloadingDialog;

	// 获取文件列表回调
	private XFFileManager.XFFileManagerListener fileListListener = new XFFileManager.XFFileManagerListener() {

		@Override
		public void onRefreshFinish(ArrayList<FileInfo> arrayList) {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "FileInfo arrayList--" + arrayList);
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "刷新列表完成,文件总数为：" + arrayList.size());
			// Replaces the reference wholesale; fileDatas is rebuilt from it in
			// afterRefreshAlbumFinish, not here.
			XFDeviceFileFragment.this.fileInfos = arrayList;
			for (int index = 0; index < arrayList.size(); index++) {
				FileInfo tf = fileInfos.get(index);
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "PathConnection<" + index + "> Path=" + tf.getPath()
						+ "  FileName:" + tf.getName());
			}
			mHandler.sendEmptyMessage(AFTER_REFRESHALBUM_FINISH);
		}

		@Override
		public void onDeleteSuccess() {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "删除成功");
			mHandler.sendEmptyMessage(RESP_DELETE_FILE_SUCCESS);
		}

		@Override
		public void onDeleteFail() {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "删除失败");
			mHandler.sendEmptyMessage(RESP_DELETE_FILE_FAIL);
		}
	};

	// 是否处于编辑模式
	boolean isEditMode = false;

	/**
	 * Message codes for mHandler; the values only need to be distinct.
	 */
	private static final int REFRESH = 0;
	private static final int RESP_DELETE_FILE_SUCCESS = 3;
	private static final int RESP_DELETE_FILE_FAIL = 4;
	private static final int CANCEL_REFRESH = 5;
	private static final int UPDATE_ADAPTER = 10;
	private static final int AFTER_REFRESHALBUM_FINISH = 11;// 获取相册图片文件列表后、刷新相册
	private static final int DOWNLOAD_NEXT = 12;// 下载下一个

	/**
	 * Free external storage in bytes, updated by getSDAvailableSize; -1 until that first runs.
	 */
	private long size_left = -1;
	/**
	 * Index into the adapter's selected files of the file being downloaded; -1 before a batch, so
	 * the first DOWNLOAD_NEXT moves it to 0.
	 */
	private int dl_index = -1;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH: {
				refreshFileList(true);
				break;
			}
			case RESP_DELETE_FILE_SUCCESS: {
				respDeleteSuccess();
				break;
			}
			case RESP_DELETE_FILE_FAIL: {
				// Some files may be gone all the same: the list is refetched, which also ends the
				// loading dialog.
				XFToast.showShort(activity, R.string.delete_finish_failed);
				XFToolUtil.getInstance().refreshFileListManager();
				break;
			}
			case CANCEL_REFRESH: {
				if (mPullRefreshListView != null) {
					mPullRefreshListView.onRefreshComplete();
				}
				dismissLoadingDialog();
				// The adapter only sees new fileDatas here, after the delayed CANCEL_REFRESH, so
				// rows appear once the refresh indicator closes.
				mHandler.sendEmptyMessage(UPDATE_ADAPTER);
				break;
			}
			case UPDATE_ADAPTER: {
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "更新列表");
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "fileDatas count : " + fileDatas.size());
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "fileInfos cont  :" + fileInfos.size());
				mAdapter.setFileDatas(fileDatas);
				mAdapter.notifyDataSetChanged();
				break;
			}
			case AFTER_REFRESHALBUM_FINISH: {
				afterRefreshAlbumFinish();
				break;
			}
			case DOWNLOAD_NEXT: {
				downloadNxt();
				break;
			}
			}
		}
	};

	public void setParentFragment(XFFileFragment parentFragment) {
		this.parentFragment = parentFragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onCreate()");
		// The host activity must be an OptionsActivity or this cast throws.
		activity = (OptionsActivity) getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onResume()");
		// The photo browser takes the download callback while it is open, so it is set back here.
		RPDLTool.getInstance().setCallbackListener(this);// set callback
		// While the device is sleeping neither free space nor the listener is set and no refetch
		// starts.
		if (!G.dv.isSleeping) {
			getSDAvailableSize();

			// 设置获取数据的监听器，数据过期时重新请求数据
			XFToolUtil.getInstance().setXFFileManagerListener(fileListListener);
			if (isDataDirty) {
				// 获取列表数据
				XFToolUtil.getInstance().refreshFileListManager();
			}
		}
	}

	@Override
    public void onStart() {
		super.onStart();
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onStart()");
	}

	@Override
	public void onStop() {
		super.onStop();
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onStop()");
		if (!G.dv.isSleeping) {
			// Pairs with onResume, which sets the listener again and refetches if a broadcast
			// marked the data dirty.
			XFToolUtil.getInstance().destroyFileListManager();
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and reused across onCreateView calls, so views, data, adapter and
		// receiver are set up only the first time.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_devfile, container, false);

			initViews();
			// initData must run before the adapter is made, since it creates the fileDatas list
			// the adapter is given.
			initData();
			mAdapter = new XFMediaListViewBaseAdapter(activity, fileDatas);
			devFile_listView.setAdapter(mAdapter);

			registerRefreshReceiver();

		}
		// 视图已有父容器时，必须先移除后再返回
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		unregRefreshReceiver();
		RPDLTool.getInstance().setCallbackListener(null);
		super.onDestroy();
	}

	// 初始化界面
	private void initViews() {
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_dev_file);

		// BOTH allows pulling from either end; onRefresh below tells the two apart.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 刷新时禁止滚动列表
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);

		devFile_listView = mPullRefreshListView.getRefreshableView();

		devFile_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mPullRefreshListView.isRefreshing()){
					XFLog.debug_print(XFLog.LV_DEBUG, TAG, "正在刷新文件！！！");
				}else{
					if (isEditMode) {
						// Row 0 of the list is not a file, so position 1 maps to file index 0.
						int selectNum = mAdapter.addSelectedItem(0, position - 1, false);
						int totalNum = mAdapter.getCount();
						parentFragment.refreshSelectedTips(selectNum, totalNum);
					} else {
						onClickFileList(position - 1);
					}
				}
			}
		});
		// 下拉刷新、加载更多
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling from the start refetches the whole list; pulling from the end loads the
				// next page.
				refreshFileList(mPullRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START);
			}
		});
	}

	// 初始化数据
	private void initData() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "initData()");
		fileDatas = new ArrayList<XFFile>();

		// 刷新文件列表
		XFToolUtil.getInstance().refreshFileListManager();
	}

	/**
	 * 注册刷新列表的广播
	 */
	private void registerRefreshReceiver() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "registerRefreshReceiver()");
		refreshListReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean flag = intent.getBooleanExtra(REFRESH_LIST_NOTIFY_ONLY, false);
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "registerRefreshReceiver flag-------" + flag);
				if (flag) {
					mAdapter.notifyDataSetChanged();
				} else {
					isDataDirty = true;
				}
			}
		};
		IntentFilter filter = new IntentFilter(REFRESH_LIST_FILTER);
		// Registered on the activity and removed in onDestroy through unregRefreshReceiver.
		getActivity().registerReceiver(refreshListReceiver, filter);
	}

	/**
	 * 清除刷新列表的广播
	 */
	private void unregRefreshReceiver() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "unregRefreshReceiver()");
		if (refreshListReceiver != null) {
			getActivity().unregisterReceiver(refreshListReceiver);
		}
	}

	/**
	 * 显示刷新数据
	 */
	private void refreshFileList(boolean isDragDown) {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "refreshFileList:" + isDragDown);

		// 如果是下拉刷新，重新获取fileInfos,在afterRefresh()中重新把数据加入到fileDatas列表中去，更新数据
		if (isDragDown) {
			// The result arrives later through fileListListener.onRefreshFinish.
			XFToolUtil.getInstance().refreshFileListManager();

		} else {
			// 上拉刷新，加载更多数据
			int nowNum = fileDatas.size();
			// Before the first list has arrived there is nothing more to show.
			int totalNum = fileInfos == null ? 0 : fileInfos.size();

			// With 8 shown, a page of 8 and 20 in total, this load shows up to 16; the next gives
			// 16 + 8 = 24, not below 20, so it stops at 20.
			if (nowNum < totalNum) {
				int allNumber = 0;// 本次加载到的位置
				if (nowNum + pageSizePre < totalNum) {
					allNumber = nowNum + pageSizePre;
				} else {
					allNumber = totalNum;
					XFLog.debug_print(XFLog.LV_DEBUG, TAG, "最后一次加载文件啦！！！！");
				}
				for (int i = nowNum; i < allNumber; i++) {
					FileInfo fileInfo = fileInfos.get(i);
					XFFile file = new XFFile(fileInfo);
					fileDatas.add(file);
				}

			} else {
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "没有更多文件啦！！！！");
			}
			// Keeps the pull indicator for 3 s; the adapter gets the added rows only when
			// CANCEL_REFRESH runs.
			mHandler.sendEmptyMessageDelayed(CANCEL_REFRESH, 3000);
		}
	}

	/**
	 * 刷新文件列表结束后、显示固定数量的文件
	 */
	private void afterRefreshAlbumFinish() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "afterRefreshAlbumFinish()");
		// A refetch always restarts from the first page, dropping rows loaded by earlier pulls.
		if (fileDatas.size() > 0) {
			fileDatas.clear();
		}

		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "下拉刷新");
		// 显示固定数量的文件
		int totalNum = fileInfos.size();
		if (totalNum == 0) {
			mHandler.sendEmptyMessageDelayed(CANCEL_REFRESH, 3000);
		} else {
			// A list shorter than a page is shown whole; the page size itself stays.
			int pageSize = pageSizePre;
			if (totalNum <= pageSizePre) {
				pageSize = totalNum;
			}

			for (int i = 0; i < pageSize; i++) {
				FileInfo fileInfo = fileInfos.get(i);
				XFFile file = new XFFile(fileInfo);
				fileDatas.add(file);
			}
			mHandler.sendEmptyMessageDelayed(CANCEL_REFRESH, 3000);
		}
	}

	/**
	 * 点击列表跳转到相册显示
	 */
	private void onClickFileList(int index) {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onClickFileList() --- index = " + index);
		// Only the rows loaded so far are used, so the browser can page through just those, not
		// the whole device list.
		List<XFFile> fileList = mAdapter.getFileDatas();
		XFFile currentFile = fileList.get(index);

		int size = fileList.size();

		int photo_currentIndex = 0;
		int video_currentIndex = 0;
		ArrayList<String> photo_names = new ArrayList<String>(); // 图片名称集合
		ArrayList<String> video_names = new ArrayList<String>(); // 视频名称集合
		ArrayList<String> photos_urls = new ArrayList<String>(); // 图片URL集合
		ArrayList<String> videos_urls = new ArrayList<String>(); // 视频URL集合
		ArrayList<String> photo_size_strings = new ArrayList<String>(); // 图片文件大小string
		ArrayList<String> video_size_strings = new ArrayList<String>(); // 视频文件大小string
		ArrayList<XFFile> photoFileList = new ArrayList<XFFile>();
		ArrayList<XFFile> videoFileList = new ArrayList<XFFile>();

		// 遍历列表文件，组织数据到各自的集合中
		for (int i = 0; i < size; i++) {
			XFFile tmpFile = fileList.get(i);
			String imageURL = tmpFile.getPath();

			if (tmpFile.getType() == XFFile.PHOTO) {// 照片
				photo_names.add(tmpFile.getName());
				photos_urls.add(imageURL);
				photoFileList.add(tmpFile);
			} else {// 视频
				video_names.add(tmpFile.getName());
				videos_urls.add(imageURL);
				videoFileList.add(tmpFile);
			}
		}

		// A photo opens the photo browser and a video the video browser; any other type opens
		// nothing, though the earlier loop files it with the videos.
		if (currentFile.getType() == XFFile.PHOTO) {// 照片
			// The first entry with the same name gives the start index; with duplicate names the
			// first one wins.
			for (int i = 0; i < photos_urls.size(); i++) {
				if (currentFile.getName().equals(photo_names.get(i))) {
					photo_currentIndex = i;
					break;
				}
			}

			Intent intent = new Intent(getActivity(), XFNormalPhotoBrowserActivity.class);
			intent.putExtra(XFNormalPhotoBrowserActivity.PARAM_NAMES, photo_names);
			intent.putExtra(XFNormalPhotoBrowserActivity.PARAM_URLS, photos_urls);
			intent.putExtra(XFNormalPhotoBrowserActivity.PARAM_INDEX, photo_currentIndex);
			intent.putExtra(XFNormalPhotoBrowserActivity.PARAM_DEV_VIEW, true);// 从设备查看照片
			intent.putExtra(XFNormalPhotoBrowserActivity.PARAM_FILES, photoFileList);
			intent.putExtra(XFNormalPhotoBrowserActivity.PARAM_PHOTO_SIZE, photo_size_strings);
			startActivity(intent);
		} else if (currentFile.getType() == XFFile.VIDEO) {// 视频
			for (int i = 0; i < video_names.size(); i++) {
				if (currentFile.getName().equals(video_names.get(i))) {
					video_currentIndex = i;
					break;
				}
			}

			Intent intent = new Intent(getActivity(), XFNormalVideoBrowserActivity.class);
			intent.putExtra(XFNormalVideoBrowserActivity.VIDEO_NAMES, video_names);
			intent.putExtra(XFNormalVideoBrowserActivity.VIDEO_URLS, videos_urls);
			intent.putExtra(XFNormalVideoBrowserActivity.CURRENT_VIDEO_INDEX, video_currentIndex);
			intent.putExtra("video_dev_view", true);// 从设备查看视频
			intent.putExtra("param_files", videoFileList);
			intent.putExtra("param_video_size", video_size_strings);
			startActivity(intent);
		}
	}

	/**
	 * 显示删除Dialog
	 */
	private void showLoadingDialog() {
		// A new dialog is made each call; dismissLoadingDialog closes only the latest one.
		loadingDialog = new LoadingDialog(activity);
		loadingDialog.show();
	}

	/**
	 * 隐藏删除Dialog
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 设置编辑状态
	 */
	public void setEditMode(boolean isEdit) {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "setEditMode:" + isEdit);
		isEditMode = isEdit;
		// 设置适配器状态
		mAdapter.setEditState(isEdit);
		// 编辑时禁用下拉刷新
		mPullRefreshListView.setPullToRefreshEnabled(!isEdit);
		// 结束刷新状态
		mPullRefreshListView.onRefreshComplete();
		// Leaving edit mode restores pulling from both ends.
		if (!isEdit) {
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}

	}

	/**
	 * 删除所选的文件
	 */
	public void deleteFile() {

		// The selection is copied here, before the worker thread starts.
		final ArrayList<FileInfo> selectFileInfos = new ArrayList<FileInfo>();
		List<XFFile> selectFileDatas = mAdapter.getListSelectedFile();
		for (XFFile mFile : selectFileDatas) {
			selectFileInfos.add(mFile.getFileInfo());
		}

		// The dialog shows only for a non-empty selection, but the delete call runs either way.
		if (selectFileInfos.size() > 0) {
			showLoadingDialog();
		}

		// The delete runs off the handler's thread; its outcome comes back through onDeleteSuccess
		// or onDeleteFail.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					XFToolUtil.getInstance().deleteFile(selectFileInfos);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 删除文件成功，刷新数据版
	 */
	private void respDeleteSuccess() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "respDeleteSuccess()");
		XFToast.showShort(activity, R.string.deletefile_success);
		// The refetch ends in CANCEL_REFRESH, which also closes the loading dialog opened by
		// deleteFile.
		XFToolUtil.getInstance().refreshFileListManager();
	}

	/**
	 * 下载所选的文件
	 */
	public void downloadOption() {
		// Nothing starts when no file is selected.
		if (mAdapter.getListSelectedFile().size() > 0) {
			dl_index = -1;
			showDownloadingDilog();
		}
	}

	private void showDownloadingDilog() {
		// The dialog and its cancel handler are made once and reused for later batches.
		if (downloadingDialog == null) {
			downloadingDialog = new DownloadingDialog(activity, R.style.downloading_dialog);
			downloadingDialog.setCancelClickListener(new DownloadingDialog.CancelClickListener() {

				@Override
				public void onClick(View v) {
					cancelDownload();
				}
			});
		}
		downloadingDialog.show();
		mHandler.sendEmptyMessage(DOWNLOAD_NEXT);
	}

	public void cancelDownload() {
		// Stops the download tool; no further DOWNLOAD_NEXT is posted by this method.
		RPDLTool.getInstance().exitDownload();
		parentFragment.changeSelector(false, R.id.iv_top_media_selector_exit);
		if (downloadingDialog != null) {
			downloadingDialog.dismiss();
		}
	}

	private void downloadNxt() {
		dl_index++;

		// The selection is read again from the adapter at each step, so changing it mid-batch
		// shifts which file an index means.
		int totalDlSize = mAdapter.getListSelectedFile().size();
		// Progress counts files done: with 3 selected, after one file dl_index is 1 and the dialog
		// shows 1 / 3 = 0.33; at 3 it shows 1.0 and the batch ends.
		downloadingDialog.setDownloadedPercent((float) dl_index / totalDlSize);
		if (dl_index >= totalDlSize) {
			// 通知相册刷新下列表接口，已下载完成
			XFLog.debug_print(XFLog.LV_INFO, TAG, "下载结束");
			sendBroadcastToRefreshLocalFileList();
			downloadingDialog.setDownloadedSuccess(true);
			parentFragment.changeSelector(false, R.id.iv_top_media_selector_exit);
		} else {
			// Free space is read again for each file, as earlier downloads have used some.
			getSDAvailableSize();
			long download_size_left = size_left;

			XFFile selectedFile = mAdapter.getListSelectedFile().get(dl_index);

			String downloadPath = XFGlobal.DOWNLOAD_DIR + "/" + selectedFile.getName();
			String mediaPath = XFGlobal.MEDIA_DIR + "/" + selectedFile.getName();
			// 若文件已存在，且复制成功，则跳过该文件
			if (new File(mediaPath).exists()) {
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, selectedFile.getName() + " has downloaded in media path!");
				// Files already present are skipped after 500 ms and no download starts.
				mHandler.sendEmptyMessageDelayed(DOWNLOAD_NEXT, 500);// sleep
			} else if (new File(downloadPath).exists()) {
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, selectedFile.getName() + " has downloaded in download path!");
				if (XFGlobal.copyFile(downloadPath, mediaPath, true)) {
					XFLog.debug_print(XFLog.LV_DEBUG, TAG, selectedFile.getName() + " copy to media path successfully!");
				} else {
					XFLog.debug_print(XFLog.LV_DEBUG, TAG, selectedFile.getName() + " copy to media path fail!");
				}
				mHandler.sendEmptyMessageDelayed(DOWNLOAD_NEXT, 500);// sleep
			} else {
				// 文件大小, as the camera gives it; 0 when it does not answer
				Map<String, String> fileInfo = new HashMap<String, String>();
				new FileListManager().getFileInfo(selectedFile.getPath(), fileInfo);
				// A size value that is not a number makes parseLong throw NumberFormatException.
				long tmpFileSize = fileInfo.containsKey("size") ? Long.parseLong(fileInfo.get("size")) : 0L;
				// The file is skipped when the free space left after it would be at or below
				// SIZE_LIMIT_LEFT (100 MB): with 600 MB free and a 50 MB file, 600 - 50 = 550.
				int size_left_m = (int) (download_size_left / 1024 / 1024);
				// Integer division truncates, so a 1.9 MB file counts as 1 MB and a file under 1
				// MB as 0.
				int file_size_m = (int) (tmpFileSize / 1024 / 1024);
				if ((size_left_m - file_size_m) <= SIZE_LIMIT_LEFT) {
					XFLog.debug_print(XFLog.LV_ERROR, TAG, "downloadfile:" + selectedFile.getName() + " TOO BIG!["
							+ size_left_m + "-" + file_size_m + "]");
					mHandler.sendEmptyMessageDelayed(DOWNLOAD_NEXT, 500);// sleep
				} else {
					String url = selectedFile.getPath();
					// 封装文件
					RPDLFile dlFile = new RPDLFile(selectedFile.getName(), url, XFGlobal.MEDIA_DIR, tmpFileSize);
					XFLog.debug_print(XFLog.LV_DEBUG, TAG, "DOWNLOAD FILE ------- " + dlFile);
					// The next step starts only when downloadSuccessRtn or downloadFailRtn posts
					// DOWNLOAD_NEXT.
					RPToolUtil.getInstance().downloadFile(dlFile);
				}

			}
		}
	}

	private String getSDAvailableSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are long, so the product is in bytes without int overflow.
		size_left = blockSize * availableBlocks;

		return Formatter.formatFileSize(activity, blockSize * availableBlocks);
	}

	/**
	 * 发送广播通知本地文件列表刷新
	 */
	private void sendBroadcastToRefreshLocalFileList() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "sendBroadcastToRefreshLocalFileList()");
		Intent intent = new Intent();
		// Notify-only, so the local list redraws rather than marking itself dirty.
		intent.putExtra(REFRESH_LIST_NOTIFY_ONLY, true);
		intent.setAction(XFLocalFileFragment.LOCAL_REFRESH_LIST_FILTER);
		activity.sendBroadcast(intent);
	}

	/**
	 * 全选
	 */
	public int selectAll() {
		return mAdapter.selectAll();
	}

	/**
	 * 全不选
	 */
	public void selectNone() {
		mAdapter.selectNone();
	}

	@Override
	public void downloadSuccessRtn(String fileName) {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "downloadSuccessRtn() and fileName is : " + fileName);
		// Downloads of settings.xml and menu.cfg do not touch the queue; any other file moves to
		// the next.
		if (fileName.equals("settings.xml") || fileName.equals("menu.cfg")) {

		} else {
			mHandler.sendEmptyMessage(DOWNLOAD_NEXT);
		}
	}

	@Override
	public void downloadFailRtn(String fileName) {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "downloadFailRtn() and fileName is : " + fileName);
		// A failed file also advances, so one failure does not stop the batch.
		if (fileName.equals("settings.xml") || fileName.equals("menu.cfg")) {

		} else {
			mHandler.sendEmptyMessage(DOWNLOAD_NEXT);
		}
	}

	@Override
	public void downloadCancelRtn(String fileName) {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "downloadCancelRtn() and fileName is : " + fileName);
		// A cancelled download posts nothing, so the queue stops here.
		if (fileName.equals("settings.xml") || fileName.equals("menu.cfg")) {

		} else {
		}
	}

	@Override
	public void downloadProgressRtn(String fileName, float progress) {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "downloadProgressRtn() and fileName is : " + fileName + "progress : "
				+ progress);

		if (fileName.equals("settings.xml") || fileName.equals("menu.cfg")) {

		} else {

		}
	}

	@Override
	public void downloadStartRtn(String fileName) {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "downloadStartRtn() and fileName is : " + fileName);
		if (fileName.equals("settings.xml") || fileName.equals("menu.cfg")) {

		} else {
		}
	}

	@Override
	public void downloadSpeedRtn(String fileName, long speed) {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "downloadSuccessRtn() and fileName is : " + fileName + "speed : " + speed);
		if (fileName.equals("settings.xml") || fileName.equals("menu.cfg")) {

		} else {

		}
	}

}
