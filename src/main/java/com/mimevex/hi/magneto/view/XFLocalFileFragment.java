/*
 * Shows the files found in the media directory in a pull-to-refresh list that loads one screenful
 * at a time, and lets the user open, select, share or delete them. Pulling down reloads the first
 * page. Pulling up extends the list by one more page, measured against what the adapter already
 * holds. A tap either opens a photo or video browser or, in edit mode, toggles that row's
 * selection and reports it to the parent fragment. Deleting, and any broadcast carrying
 * LOCAL_REFRESH_LIST_FILTER, post delayed messages to mHandler, which later closes the dialog and
 * the refresh indicator and reloads the list on the handler's thread.
 */
package com.mimevex.hi.magneto.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rp.rptool.util.RPLog;
import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.model.XFFile;
import com.mimevex.hi.magneto.utils.XFGlobal;
import com.mimevex.hi.magneto.widgets.LoadingDialog;
import com.mimevex.hi.magneto.widgets.XFMediaListViewBaseAdapter;
import com.mimevex.xftool_hi.util.zhyutils.XFLog;
import com.mimevex.xftool_hi.util.zhyutils.XFToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class XFLocalFileFragment extends Fragment {
    private static final String TAG = "MediaFragment";

    private static final int LOG_INFO = 0;

    // Handler 消息类型
    private static final int REFRESH_LOCAL_LIST = 0;
    private static final int DISMISS_REFRESHVIEW = 1;
    private static final int SHOW_LOADINGDIALOG = 2;
    private static final int DELETE_FILE_END = 3;

    private ListView options_listView;
    private View view;
    public XFMediaListViewBaseAdapter mAdapter;
    private List<XFFile> fileDatas;
    private OptionsActivity activity;

    /**
     * Rows that fit on one screen, used as the page size. For example, Height 1920 and Density 3
     * give 1920 / 216 = 8.88, which the int cast truncates to 8.
     */
    private int pageSizePre = (int) (XFGlobal.Height / (72 * XFGlobal.Density));// 当前分辨率默认一个屏幕可以展示的列表数---ListView
    // item高度都是72dp

    private PullToRefreshListView mPullRefreshListView;
    private boolean isRefreshing = false;
    /**
     * When true, a tap toggles the row's selection instead of opening the file. Only setEditMode
     * changes it.
     */
    boolean isEditMode = false;

    /**
     * Must be set through setParentFragment before the first tap, because the click listener
     * dereferences it without a null check.
     */
    XFFileFragment parentFragment;
    private LoadingDialog loadingDialog;
    /**
     * Reset at the start of each deleteFile pass. It is read later by deleteOptEnd to choose the
     * toast.
     */
    private boolean isDeleteFailed = false;

    /**
     * Intent action that the receiver listens for. Any broadcast with this action reloads the
     * first page one second later.
     */
    public static final String LOCAL_REFRESH_LIST_FILTER = "local_refresh_list_filter";
    private BroadcastReceiver refreshListReceiver;

    public void setParentFragment(XFFileFragment fileFragment) {
        this.parentFragment = fileFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (OptionsActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only once per fragment instance. Later calls reuse it, so
        // the adapter, listeners and receiver are not created twice.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_localfile, container, false);
            initViews();
            initDatas();
            mAdapter = new XFMediaListViewBaseAdapter(activity, fileDatas);
            options_listView.setAdapter(mAdapter);

            options_listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
            refreshFileListDrapDown();

            registerRefreshReceiver();
        }
        // A reused view may still be attached to the container from an earlier call. Android
        // throws if a view that already has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // The receiver was registered on the activity in onCreateView, so it is unregistered here,
        // while getActivity() still returns that activity.
        unregRefreshReceiver();
        super.onDestroy();
    }

    private void initViews() {
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_local_file);
        // BOTH enables pulling from the top, which reloads, and pulling from the bottom, which
        // loads more. setEditMode restores this mode when edit mode ends.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);

        options_listView = mPullRefreshListView.getRefreshableView();
        options_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A pending delete shows the dialog, but the tap is still handled as usual below.
                if (parentFragment.isDelete) {
                    activity.showDeleteDialog(true);
                }
                // Taps during a refresh are ignored, because the adapter's list is about to be
                // replaced.
                if (mPullRefreshListView.isRefreshing()) {
                    XFLog.debug_print(LOG_INFO, TAG, "正在刷新文件！！！");
                } else {
                    if (isEditMode) {  //编辑模式  直接选中 刷新底部状态
                        // The ListView position is shifted down by one to index the adapter's file
                        // list, so position 1 refers to file 0. The returned value is passed
                        // together with the row count to the parent fragment, which updates the
                        // selection tips.
                        int val = mAdapter.addSelectedItem(0, position - 1, false);
                        int size = mAdapter.getCount();
                        parentFragment.refreshSelectedTips(val, size);
                    } else {
                        onClickFileList(position - 1);
                    }
                }

            }
        });

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                RPLog.debug_log(LOG_INFO, TAG, "onRefresh ---------- !");
                // PULL_FROM_START means the user pulled down from the top, which reloads the first
                // page. Any other mode, such as pulling up from the bottom, appends the next page.
                refreshFileList(mPullRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START);
            }
        });

    }

    // 注册 刷新列表的广播
    private void registerRefreshReceiver() {
        RPLog.debug_print(LOG_INFO, TAG, "registerRefreshReceiver()");
        refreshListReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The reload is delayed by one second instead of running inside onReceive.
                mHandler.sendEmptyMessageDelayed(REFRESH_LOCAL_LIST, 1000);
            }
        };
        IntentFilter filter = new IntentFilter(LOCAL_REFRESH_LIST_FILTER);
        getActivity().registerReceiver(refreshListReceiver, filter);
    }

    // 取消 刷新列表的广播
    private void unregRefreshReceiver() {
        RPLog.debug_print(LOG_INFO, TAG, "unregRefreshReceiver()");
        if (refreshListReceiver != null) {
            getActivity().unregisterReceiver(refreshListReceiver);
        }
    }

    private void onClickFileList(int index) {
        RPLog.debug_log(LOG_INFO, TAG, "onClickFileList() --- index = " + index);
        List<XFFile> fileList = mAdapter.getFileDatas();
        // index comes from a tap and is already shifted to match the adapter's list.
        XFFile currentFile = fileList.get(index);
        int size = fileList.size();
        int photo_currentIndex = 0;
        int video_currentIndex = 0;

        ArrayList<String> photo_names = new ArrayList<String>();
        ArrayList<String> video_names = new ArrayList<String>();
        ArrayList<String> photos_urls = new ArrayList<String>();
        ArrayList<String> videos_urls = new ArrayList<String>();
        ArrayList<XFFile> photoFileList = new ArrayList<XFFile>();
        ArrayList<XFFile> videoFileList = new ArrayList<XFFile>();

        // Every file in the adapter is split into two parallel groups of name, URL and file.
        // Within a group the entries share one index, so the browser can page through them in
        // step.
        for (int i = 0; i < size; i++) {
            XFFile tmpFile = fileList.get(i);
            String imageURL = "";
            String localPath = XFGlobal.MEDIA_DIR + File.separator + tmpFile.getName();
            File localFile = new File(localPath);
            if (localFile.exists()) {
                // A photo goes to the photo lists and every other type goes to the video lists. The
                // browser, however, opens only for a photo or a video, so any other type opens
                // nothing.
                if (tmpFile.getType() == XFFile.PHOTO) {
                    imageURL = "file:///" + localPath;
                } else {
                    imageURL = "file:///" + localPath;
                }
            }

            if (tmpFile.getType() == XFFile.PHOTO) {
                photo_names.add(tmpFile.getName());
                photos_urls.add(imageURL);
                photoFileList.add(tmpFile);
            } else {
                video_names.add(tmpFile.getName());
                videos_urls.add(imageURL);
                videoFileList.add(tmpFile);
            }

        }

        // Looks up the tapped file's position within its own group by name. The first match wins,
        // and if nothing matches the index stays 0.
        if (currentFile.getType() == XFFile.PHOTO) {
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
            intent.putExtra(XFNormalPhotoBrowserActivity.PARAM_DEV_VIEW, false);
            intent.putExtra(XFNormalPhotoBrowserActivity.PARAM_FILES, photoFileList);
            startActivity(intent);
        } else if (currentFile.getType() == XFFile.VIDEO) {
            for (int i = 0; i < videos_urls.size(); i++) {
                if (currentFile.getName().equals(video_names.get(i))) {
                    video_currentIndex = i;
                    break;
                }
            }
            Intent intent = new Intent(getActivity(), XFNormalVideoBrowserActivity.class);
            intent.putExtra(XFNormalVideoBrowserActivity.VIDEO_NAMES, video_names);
            intent.putExtra(XFNormalVideoBrowserActivity.VIDEO_URLS, videos_urls);
            intent.putExtra(XFNormalVideoBrowserActivity.CURRENT_VIDEO_INDEX, video_currentIndex);
            intent.putExtra("video_dev_view", false);
            intent.putExtra("param_files", videoFileList);
            startActivity(intent);

        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. All
     * delayed refresh, dismiss and delete-end work therefore runs on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case REFRESH_LOCAL_LIST:// 刷新列表 下拉刷新
                    refreshFileListDrapDown();
                    break;
                case DISMISS_REFRESHVIEW:// 关闭下拉刷新
                    if (mPullRefreshListView != null) {
                        mPullRefreshListView.onRefreshComplete();
                    }
                    break;
                case DELETE_FILE_END:// 关闭loading_dialog，删除文件结束
                    deleteOptEnd();
                    break;
                default:
                    break;
            }
        }
    };

    private void refreshFileList(boolean isDrapDown) {
        RPLog.debug_log(LOG_INFO, TAG, "refreshFileList() isDrapDown:" + isDrapDown);
        if (isDrapDown) {
            refreshFileListDrapDown();
        } else {
            refreshFileListDrapUp();
        }
    }

    // 下拉刷新
    private void refreshFileListDrapDown() {
        // 刷新开始
        mHandler.sendEmptyMessage(SHOW_LOADINGDIALOG);

        // Only the first page is shown, even if many more files exist. For example, with 20 files
        // and pageSizePre 8, rows 0 to 7 are shown.
        List<XFFile> fileAll = getFileFromSDCard(XFGlobal.MEDIA_DIR);
        if (fileAll == null) { // 目录中没有文件
            // The rows shown before, of files deleted since, go too.
            mAdapter.setFileDatas(new ArrayList<XFFile>());
            mAdapter.notifyDataSetChanged();
            // The refresh indicator is closed after one second, even when the directory is empty.
            mHandler.sendEmptyMessageDelayed(DISMISS_REFRESHVIEW, 1000);
        } else {
            List<XFFile> fileList = null;
            int total = fileAll.size();
            int index = 0;

            if (pageSizePre > total) {
                index = total;
            } else {
                index = pageSizePre;
            }
            // subList returns a view backed by fileAll. That is the list the adapter now holds.
            fileList = fileAll.subList(0, index);

            // 刷新列表
            mAdapter.setFileDatas(fileList);
            mAdapter.notifyDataSetChanged();
            XFLog.debug_print(LOG_INFO, TAG, "fileList == " + fileList);
            mHandler.sendEmptyMessageDelayed(DISMISS_REFRESHVIEW, 1000);

        }
    }

    // 上拉加载
    private void refreshFileListDrapUp() {
        RPLog.debug_log(LOG_INFO, TAG, "refreshFileListDrapUp() pageSizePre:" + pageSizePre);
        isRefreshing = true;
        // The adapter's current row count is where the next page starts.
        List<XFFile> fileList = mAdapter.getFileDatas();
        int size = 0;
        if(fileList != null){
            size = fileList.size();
        }

        List<XFFile> fileAll = getFileFromSDCard(XFGlobal.MEDIA_DIR);
        // An empty or missing directory leaves the current rows unchanged and only closes the
        // indicator.
        if (fileAll == null) { // 目录中没有文件
            mHandler.sendEmptyMessageDelayed(DISMISS_REFRESHVIEW, 1000);
        } else {
            int total = fileAll.size();
            int index = 0;
            // Grows the list by one page and caps it at the total. For example, with pageSizePre 8
            // and 20 files, 8 rows become 16, then 24 is capped to 20. When there are fewer files
            // than a page, all of them are shown. When every file is already shown, the list is
            // rebuilt at full length.
            if (size < total) {
                if (total < pageSizePre){
                    index = total;
                }else{
                    index = size + pageSizePre;
                    if (index >= total){
                        index = total;
                    }
                }

            } else {
                index = total;
                RPLog.debug_log(LOG_INFO, TAG, "已经是最大值");
            }

            fileList = fileAll.subList(0, index);
            // 刷新列表
            mAdapter.setFileDatas(fileList);
            mAdapter.notifyDataSetChanged();
            RPLog.debug_log(LOG_INFO, TAG, "fileList == " + fileList);
            mHandler.sendEmptyMessageDelayed(DISMISS_REFRESHVIEW, 1000);

        }
    }

    /**
     * 获取SD卡中所有文件
     */
    private List<XFFile> getFileFromSDCard(String path) {
        List<XFFile> curList = null;
        // Lists XFGlobal.MEDIA_DIR. The path argument is not read.
        File dir = new File(XFGlobal.MEDIA_DIR);
        File[] mediaFiles = dir.listFiles();
        // listFiles() returns null when the directory is missing or unreadable, which counts as
        // empty. An empty directory returns null from this method instead of an empty list, and
        // callers test for that null.
        int size = mediaFiles == null ? 0 : mediaFiles.length;
        if (size <= 0) {
            return null;
        }
        List<File> fileList = new ArrayList<File>();
        for (File f : mediaFiles) {
            fileList.add(f);
        }

        // 目录在前，文件名降序
        Collections.sort(fileList, new Comparator<File>() {
            public int compare(File file, File newFile) {
                if (file.isDirectory() && newFile.isFile()) {
                    return -1;
                } else if (file.isFile() && newFile.isDirectory()) {
                    return 1;
                } else {
                    return (newFile.getName()).compareTo(file.getName());

                }

            }
        });

        curList = new ArrayList<XFFile>();
        for (int i = 0; i < size; i++) {
            // Wraps each sorted File in an XFFile, keeping the sorted order.
            XFFile curFile = new XFFile(fileList.get(i));
            curList.add(curFile);
        }
        return curList;
    }

    private void shareOpt(ArrayList<Integer> listSelected) {
        RPLog.debug_print(LOG_INFO, TAG, "shareOpt()");
        int size = listSelected.size();
        if (listSelected != null && size > 0) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            String mimeType = "*/*";
            for (int i = 0; i < size; i++) {
                Integer tmpFile = listSelected.get(i);
                // Each selected Integer is resolved as a string resource, and the resulting text
                // is used as a file path.
                String filePath = getResources().getString(tmpFile);
                File file = new File(filePath);
                // mimeType is overwritten on every pass, so the intent's type comes from the last
                // file in the selection.
                mimeType = getMIMEType(file);
                Uri uri = Uri.fromFile(file);
                uris.add(uri);
                XFLog.debug_print(LOG_INFO, TAG, tmpFile + "");
            }
            // Several files are sent with ACTION_SEND_MULTIPLE and a Uri list. A single file is
            // sent with ACTION_SEND and one Uri.
            boolean multiple = (uris.size() > 1);
            Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE
                    : Intent.ACTION_SEND);
            if (multiple) {
                intent.setType(mimeType);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
            startActivity(Intent.createChooser(intent,
                    getResources().getString(R.string.file_opt_share)));
        } else {
            RPLog.debug_print(LOG_INFO, TAG, "shareOpt() size = 0");
        }
    }

    private String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        String end = fName
                .substring(fName.lastIndexOf(".") + 1, fName.length())
                .toLowerCase();
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
                || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*";
        }
        if (end.equals("apk")) {
        } else {
            type += "/*";
        }
        return type;
    }

    public void shareOption() {
        // The share dialog appears only when at least one file is selected.
        if (mAdapter.getListSelectedFile().size() > 0) {
            activity.showShareDialog();
        }
    }

    public void deleteFile() {
        ArrayList<XFFile> list = mAdapter.getListSelectedFile();

        // The loading dialog appears only if something is selected. DELETE_FILE_END is still
        // posted either way, and its toast tells whether every file could be deleted.
        if (list.size() > 0) {
            showLoadingDialog();
        }
        isDeleteFailed = false;
        for (XFFile xfFile : list) {
            File file = new File(xfFile.getPath());
            RPLog.debug_print(LOG_INFO, TAG, "xfFile.getPath()===" + xfFile.getPath());
            DataOutputStream dos;
            try {
                if (file.exists()) {
                    // Opening a FileOutputStream on the file truncates it to zero bytes before
                    // delete() is called.
                    dos = new DataOutputStream(new FileOutputStream(file));
                    dos.close();
                    if (file.delete()) {
                        RPLog.debug_print(LOG_INFO, TAG, xfFile.getPath() + "      delete success");
                    } else {
                        RPLog.debug_print(LOG_INFO, TAG, xfFile.getPath() + "     delete fail");
                        isDeleteFailed = true;
                    }
                } else {
                    RPLog.debug_print(LOG_INFO, TAG, xfFile.getPath() + "    file不存在");
                }
            } catch (IOException e) {
                e.printStackTrace();
                isDeleteFailed = true;
            }
        }

        // About one second later, deleteOptEnd closes the dialog and shows the toast. It then
        // posts a reload for about another second after that.
        mHandler.sendEmptyMessageDelayed(DELETE_FILE_END, 1000);
    }

    private void deleteOptEnd() {
        RPLog.debug_print(LOG_INFO, TAG, "deleteOptEnd()");
        dismissLoadingDialog();
        // Shows a failure message if any file failed to delete or threw an IOException, and a
        // success message otherwise.
        XFToast.showShort(activity,
                isDeleteFailed ? R.string.delete_finish_failed : R.string.deletefile_success);
        mHandler.sendEmptyMessageDelayed(REFRESH_LOCAL_LIST, 1000);
    }

    public int selectAll() {
        return mAdapter.selectAll();
    }

    public void selectNone() {
        mAdapter.selectNone();
    }

    private void initDatas() {
        // Sets up the media directories before the first listing reads XFGlobal.MEDIA_DIR.
        // fileDatas starts empty and is replaced by the first reload.
        XFGlobal.initDirs(XFGlobal.getApplicationName(getActivity()));
        fileDatas = new ArrayList<XFFile>();
    }

    /**
     * Returns the text before the first underscore when the name contains at least one underscore,
     * and null otherwise. For example, "abc_01.jpg" gives "abc".
     */
    private String getTimeDate(String fileName) {
        String[] params = fileName.split("_");
        if (params.length >= 2) {
            return params[0];
        }
        return null;
    }

    public void setEditMode(boolean isEdit) {
        XFLog.debug_print(LOG_INFO, TAG, "setEditMode:" + isEdit);
        isEditMode = isEdit;
        mAdapter.setEditState(isEdit);
        // Pulling is turned off while editing. onRefreshComplete ends any refresh already in
        // progress, so the list is not left stuck in the refreshing state.
        mPullRefreshListView.setPullToRefreshEnabled(!isEdit);
        mPullRefreshListView.onRefreshComplete();
        if (!isEdit) {
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private void showLoadingDialog() {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // The null check covers a delete started with nothing selected, because then no dialog was
        // shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
