/*
 * Shows one photo at a time from a list of image URLs passed in the launching Intent, with
 * previous and next buttons, a top bar with share and a "more" popup (delete and download), and a
 * strip of GPU filters applied to the local copy of the photo. The URL, file-name and XFFile lists
 * are parallel and all indexed by currentIndex, which each navigation, delete and restore step
 * updates. Images load through Universal Image Loader. In device mode (PARAM_DEV_VIEW) the
 * activity also receives RPDLTool download callbacks and sends deletes to XFToolUtil, whose
 * results come back through fileListListener. In local mode it deletes the MEDIA_DIR file itself.
 * Delete results and the title refresh are posted to mHandler, so they touch views on the thread
 * that built the activity.
 */
package com.mimevex.hi.magneto.view;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rp.rpdltool.RPDLFile;
import com.rp.rpdltool.RPDLTool;
import com.rp.rpdltool.RPDLToolCallbackListener;
import com.rp.rptool.util.RPToolUtil;
import com.x1.util.Events;
import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.model.XFFile;
import com.mimevex.hi.magneto.utils.XFGlobal;
import com.mimevex.hi.magneto.utils.XFImageFilterTool;
import com.mimevex.hi.magneto.widgets.DownloadingDialog;
import com.mimevex.hi.magneto.widgets.LoadingDialog;
import com.mimevex.hi.magneto.widgets.ShowMorePopupListViewAdapter;
import com.mimevex.hi.magneto.widgets.XFConfirmDialog;
import com.mimevex.hi.magneto.widgets.XFHorizontalScrollViewForFilter;
import com.mimevex.hi.magneto.widgets.XFHorizontalScrollViewForText;
import com.mimevex.hi.magneto.widgets.XFShareDialog;
import com.mimevex.hi.magneto.widgets.gpuiimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;
import uk.co.senab.photoview.PhotoView;
import com.mimevex.xftool_hi.util.XFToolUtil;
import com.mimevex.xftool_hi.util.biz.XFFileManager;
import com.mimevex.xftool_hi.util.filebrowser.FileInfo;
import com.mimevex.xftool_hi.util.zhyutils.XFLog;
import com.mimevex.xftool_hi.util.zhyutils.XFToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the bottom-bar buttons and as the RPDLTool download callback
 * listener. The top-bar buttons use topOnClickListener instead.
 */
public class XFNormalPhotoBrowserActivity extends Activity implements OnClickListener, RPDLToolCallbackListener {
	private static final String TAG = "XFNormalPhotoBrowserActivity";
	/**
	 * Extra keys that initView reads from the launching Intent. The URL, name and file lists must
	 * share order and length, because one currentIndex selects from all of them.
	 */
	public final static String PARAM_URLS = "param_urls";
	public final static String PARAM_DEV_VIEW = "param_dev_view";
	public final static String PARAM_FILES = "param_files";
	public final static String STATE_POSITION = "state_position";
	public final static String PARAM_INDEX = "param_index";
	public final static String PARAM_NAMES = "param_names";
	public final static String PARAM_PHOTO_SIZE = "param_photo_size";
	/**
	 * Free-space floor in MiB for newThreadDownloadFile: a download starts only when free MiB
	 * minus file MiB is above 100, so exactly 100 MiB free is refused and 101 is accepted.
	 */
	public static final int SIZE_LIMIT_LEFT = 100;
	private PhotoView imageView;
	private PopupWindow popupWindow;
	private ShowMorePopupListViewAdapter showMorePopupListViewAdapter;
	private Button videoIcon_btn;
	private RelativeLayout photos_top_view, photos_bottom_view;
	private TextView photos_bottom_tips;
	private Context context;
	private String file_name = null, file_path = null;
	private ArrayList<String> imageUrls;

	/**
	 * Holds the singleton from the start, but displayImage is only called after initImageLoader
	 * has run init on it at the top of initView.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private Button btn_show_filter;
	private ImageView img_show_pause;
	private ImageView img_show_previous;
	private ImageView img_show_next;
	private Button bt_show_return;
	private ImageView iv_show_share;
	private ImageView iv_show_more;
	private XFShareDialog mShareDialog;
	/**
	 * Free external-storage bytes. It stays -1 until getSDAvailableSize runs in onCreate, and it
	 * is not refreshed afterwards.
	 */
	private long size_left = -1;
	private DownloadingDialog downloadingDialog;
	/**
	 * Shared cursor into imageUrls, fileNames and photoFiles. It changes in the previous/next
	 * handlers, refreshUI, state restore and after a delete.
	 */
	int currentIndex = 0;
	private ArrayList<String> fileNames;
	private List<XFFile> photoFiles;
	private boolean isFromDev;
	/**
	 * Static, so the last filter chosen in any instance of this activity stays here. getFilter
	 * returns null for unmapped flags, and that is stored too.
	 */
	private static GPUImageFilter imageFilter;
	private LinearLayout li_main_beautify_filter;
	private TextView tv_main_filter;
	private TextView tv_main_beautify;
	private XFHorizontalScrollViewForFilter hs_main_filter;
	private XFHorizontalScrollViewForText hs_main_beautify;
	private RelativeLayout hs_show_bottomBar;
	/**
	 * Set by showTipsView and cleared by dismissTipsView, so it mirrors whether the top and bottom
	 * tip views were last shown.
	 */
	boolean isShow_flag = true;
	private RelativeLayout re_show_topBar;
	KeyguardManager.KeyguardLock keyguardLock;
	private boolean isShowAll = false;
	/**
	 * True while the "more" popup is open. The top bar passes it to showPopupWindow, so one button
	 * both opens and closes the popup.
	 */
	private boolean isShowPupop = false;
	/**
	 * Mirrors the filter panel's visibility and the selected state of btn_show_filter. Both are
	 * flipped together in showOrHideFilterParamView.
	 */
	private boolean isShowBeautify = false;
	private ListView listView;
	private ProgressBar loading_progressBar;
	private LoadingDialog loadingDialog;
	private XFHorizontalScrollViewForFilter.HorViewHolder horViewHolder_forFilter;
	private XFHorizontalScrollViewForText.HorViewHolder horViewHolder_forText;

	/**
	 * Assigned in setOnClickListener, which onCreate must call before initView attaches it to the
	 * three top-bar views. Otherwise they would get a null listener.
	 */
	private OnClickListener topOnClickListener;

	private ShowMorePopupListViewAdapter.onToggleButton onToggleButton = new ShowMorePopupListViewAdapter.onToggleButton() {

		@Override
		public void onToggleButton(int Count, boolean isCheck) {

		}
	};

	/**
	 * Receives taps on rows of the "more" popup. Row 0 asks to delete the current photo and row 1
	 * asks to download it from the camera.
	 */
	private ShowMorePopupListViewAdapter.onRelativeLayout onRelativeLayout = new ShowMorePopupListViewAdapter.onRelativeLayout() {

		@Override
		public void onRelativeLayout(int count) {
			// Passing true closes the popup and restores the "more" icon before either action
			// opens its own dialog.
			showPopupWindow(true);
			switch (count) {
			case 0:
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "点击了删除");
				showComfirmDeleteDialog();
				break;
			case 1:
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "点击了从相机下载");
				// When a copy already exists in MEDIA_DIR or DOWNLOAD_DIR, no download dialog
				// opens and the popup just stays closed.
				if (isCurrentFileHasDownloaded()) {
					showPopupWindow(true);
				} else {
					showDownloadingDilog();
				}
				break;
			default:
				break;
			}
		}
	};

	public XFNormalPhotoBrowserActivity() {

	}

	/**
	 * Maps a filter-strip position to a new GPUImage filter. Flags 1 to 13 each build one filter,
	 * and anything else, including 0, returns null, which means no filter. For example, 5 gives
	 * white balance with temperature 3500 and 6 gives 4500. Sepia uses intensity 1.0 for flag 3
	 * and 2.0 for flag 4.
	 */
	public static GPUImageFilter getFilter(int GPUFlag) {
		GPUImageFilter gpuImageFilter = null;
		switch (GPUFlag) {
		case 1:
			gpuImageFilter = new GPUImageSketchFilter();
			break;
		case 2:
			gpuImageFilter = new GPUImageEmbossFilter();
			break;
		case 3:
			gpuImageFilter = new GPUImageSepiaFilter(1.0F);
			break;
		case 4:
			gpuImageFilter = new GPUImageSepiaFilter(2.0F);
			break;
		case 5:
			gpuImageFilter = new GPUImageWhiteBalanceFilter();
			((GPUImageWhiteBalanceFilter) gpuImageFilter).setTemperature(3500F);
			break;
		case 6:
			gpuImageFilter = new GPUImageWhiteBalanceFilter();
			((GPUImageWhiteBalanceFilter) gpuImageFilter).setTemperature(4500F);
			break;
		case 7:
			gpuImageFilter = new GPUImageWhiteBalanceFilter();
			((GPUImageWhiteBalanceFilter) gpuImageFilter).setTemperature(7000F);
			break;
		case 8:
			gpuImageFilter = new GPUImageWhiteBalanceFilter();
			((GPUImageWhiteBalanceFilter) gpuImageFilter).setTemperature(10000F);
			break;
		case 9:
			gpuImageFilter = new GPUImageRGBDilationFilter();
			break;
		case 10:
			gpuImageFilter = new GPUImageSharpenFilter(1.3F);
			break;
		case 11:
			gpuImageFilter = new GPUImageSmoothToonFilter();
			break;
		case 12:
			gpuImageFilter = new GPUImageGlassSphereFilter();
			break;
		case 13:
			gpuImageFilter = new GPUImageHazeFilter();
			break;
		default:
			break;
		}
		return gpuImageFilter;
	}

	/**
	 * The layout must be set before initView looks up views. getSDAvailableSize fills size_left
	 * before any download check can read it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_photo_browser);
		context = this;

		// 为控件添加监听
		setOnClickListener();
		initView(savedInstanceState);
		getSDAvailableSize();
		if (isFromDev) {
			// Only device mode registers for download callbacks and refreshes the file list
			// manager. Local mode never receives downloadSuccessRtn and the other callbacks from
			// here.
			RPDLTool.getInstance().setCallbackListener(this);
			XFToolUtil.getInstance().refreshFileListManager();
			XFToolUtil.getInstance().setXFFileManagerListener(fileListListener);
		}
	}

	/**
	 * Builds the top-bar listener: return finishes the activity, share opens XFShareDialog, and
	 * more toggles the popup using isShowPupop as the current open state.
	 */
	private void setOnClickListener() {
		topOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				switch (clickedView.getId()) {
				case R.id.bt_show_return:
					finish();
					break;
				case R.id.iv_show_share:
					showShareDialog();
					break;
				case R.id.iv_show_more:
					showPopupWindow(isShowPupop);
					break;
				default:
					break;
				}

			}
		};
	}

	/**
	 * isShow means "is open now, so close it". With false, the download row is refreshed for the
	 * current file before the popup drops down under the "more" icon. The flag then flips so the
	 * next tap does the opposite.
	 */
	private void showPopupWindow(boolean isShow) {
		if (isShow) {
			popupWindow.dismiss();
			iv_show_more.setImageResource(R.drawable.show_more);
		} else {
			iv_show_more.setImageResource(R.drawable.show_more_retrun);
			showMorePopupListViewAdapter.setDownloaded(isCurrentFileHasDownloaded());
			showMorePopupListViewAdapter.notifyDataSetChanged();
			popupWindow.showAsDropDown(iv_show_more, 0, 0);
		}
		isShowPupop = !isShow;
	}

	private void initView(Bundle savedInstanceState) {
		initImageLoader(this);
		Bundle savedData = getIntent().getExtras();
		imageUrls = savedData.getStringArrayList(PARAM_URLS);
		isFromDev = savedData.getBoolean(PARAM_DEV_VIEW);
		currentIndex = savedData.getInt(PARAM_INDEX, 0);
		fileNames = savedData.getStringArrayList(PARAM_NAMES);
		photoFiles = (List<XFFile>) savedData.getSerializable(PARAM_FILES);
		if (savedInstanceState != null) {
			// A saved position from a recreated activity overrides the PARAM_INDEX extra.
			currentIndex = savedInstanceState.getInt(STATE_POSITION);
		}
		// Placeholders for empty URIs and failures, disk caching, exact scaling to the view, full
		// ARGB_8888 colour and a 300 ms fade-in.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		imageView = (PhotoView) findViewById(R.id.normal_photos_browser_imageView);
		loading_progressBar = (ProgressBar) findViewById(R.id.loading);
		videoIcon_btn = (Button) findViewById(R.id.video_icon);
		// Runs before bt_show_return is looked up further down. It still works because the title
		// is set from a queued message that is handled only after onCreate has returned.
		displayImageWithIndex(currentIndex);
		View contentView = getLayoutInflater().inflate(R.layout.show_popupwindow, null);
		listView = (ListView) contentView.findViewById(R.id.lv_show_more);
		showMorePopupListViewAdapter = new ShowMorePopupListViewAdapter(context);
		showMorePopupListViewAdapter.setFromDev(isFromDev);
		showMorePopupListViewAdapter.setOnToggleButton(onToggleButton);
		showMorePopupListViewAdapter.setOnRelativeLayout(onRelativeLayout);
		// Seeds the popup's download row for the first photo. showPopupWindow refreshes it again
		// each time the popup opens.
		showMorePopupListViewAdapter.setDownloaded(XFNormalPhotoBrowserActivity.this.isCurrentFileHasDownloaded());
		listView.setAdapter(showMorePopupListViewAdapter);
		popupWindow = new PopupWindow(contentView, XFGlobal.Width, ViewGroup.LayoutParams.WRAP_CONTENT);

		bt_show_return = (Button) findViewById(R.id.bt_show_return);
		iv_show_share = (ImageView) findViewById(R.id.iv_show_share);
		// Share and filter buttons are hidden in device mode. Filtering reads only the local
		// MEDIA_DIR copy.
		if (isFromDev) {
			iv_show_share.setVisibility(View.GONE);
		} else {
			iv_show_share.setVisibility(View.VISIBLE);
		}
		iv_show_more = (ImageView) findViewById(R.id.iv_show_more);
		bt_show_return.setOnClickListener(topOnClickListener);
		iv_show_share.setOnClickListener(topOnClickListener);
		iv_show_more.setOnClickListener(topOnClickListener);
		hs_show_bottomBar = (RelativeLayout) findViewById(R.id.hs_show_bottomBar);
		hs_show_bottomBar.setOnClickListener(this);
		btn_show_filter = (Button) findViewById(R.id.photos_browser_bottom_filter);
		btn_show_filter.setOnClickListener(this);
		if (isFromDev) {
			btn_show_filter.setVisibility(View.GONE);
		} else {
			btn_show_filter.setVisibility(View.VISIBLE);
		}
		img_show_previous = (ImageView) findViewById(R.id.photos_browser_bottom_previous);
		img_show_previous.setOnClickListener(this);
		img_show_pause = (ImageView) findViewById(R.id.photos_browser_bottom_pause);
		img_show_pause.setOnClickListener(this);
		img_show_next = (ImageView) findViewById(R.id.photos_browser_bottom_next);
		img_show_next.setOnClickListener(this);
		re_show_topBar = (RelativeLayout) findViewById(R.id.re_show_topBar);
		li_main_beautify_filter = (LinearLayout) findViewById(R.id.li_main_beautify_filter);
		tv_main_filter = (TextView) findViewById(R.id.tv_main_filter);
		tv_main_beautify = (TextView) findViewById(R.id.tv_main_beautify);
		// 初始化美化HorizontalScrollView
		hs_main_beautify = (XFHorizontalScrollViewForText) findViewById(R.id.hs_main_beautify);
		int beautifyCount = XFGlobal.beautify.length;
		LinearLayout li_main_beautify = (LinearLayout) findViewById(R.id.li_main_beautify);
		// Beautify items only move the selection and copy the item's text into tv_main_beautify.
		// They do not change the image.
		hs_main_beautify.setLiText(li_main_beautify, beautifyCount, XFGlobal.beautify, 0);
		hs_main_beautify.setOnItemClickListener(new XFHorizontalScrollViewForText.OnItemClickListener() {
			@Override
			public void onClick(int ViewId, View v, int count) {
				horViewHolder_forText = (XFHorizontalScrollViewForText.HorViewHolder) v.getTag();
				hs_main_beautify.setSelectCount(count);
				tv_main_beautify.setText(horViewHolder_forText.textView.getText());
			}
		});

		// 初始化滤镜HorizontalScrollView
		hs_main_filter = (XFHorizontalScrollViewForFilter) findViewById(R.id.hs_main_filter);
		int filteCount = XFGlobal.filterImage.length;
		LinearLayout li_main_filter = (LinearLayout) findViewById(R.id.li_main_filter);
		hs_main_filter.setLinearLayout(li_main_filter, filteCount, XFGlobal.filterText, XFGlobal.filterImage);
		hs_main_filter.setOnItemClickListener(new XFHorizontalScrollViewForFilter.OnItemClickListener() {
			@Override
			public void onItemClick(int ViewId, View v, int count) {
				horViewHolder_forFilter = (XFHorizontalScrollViewForFilter.HorViewHolder) v.getTag();
				tv_main_filter.setText(horViewHolder_forFilter.textView.getText());
				hs_main_filter.setSelect(count);
				// The item's position in the strip is used directly as the getFilter flag, so
				// position 0 clears the filter.
				changeImageFilterWithCount(count);
			}
		});
	}

	// 根据序号取得滤镜（为NULL时不加滤镜），并用它重新显示本地图片
	public void changeImageFilterWithCount(int count) {
		// The filtered bitmap is decoded from the MEDIA_DIR file with the current name, not from
		// the loader's URL, and is scaled for the view's current width.
		imageFilter = getFilter(count);
		// 通过图片路径加载到imageView里：在本地路径后面加上图片名字
		String fileDirectory = XFGlobal.MEDIA_DIR + File.separator + fileNames.get(currentIndex);
		Bitmap bitmap = XFImageFilterTool.shareInstance().getBitmapFromLocalStorageWithFilter(this, fileDirectory, imageFilter, imageView.getWidth());
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Threads run at NORM_PRIORITY - 2, which is 3. Cached files are named by MD5 of the URI, and
	 * the LIFO queue serves the most recent request first, which suits fast paging.
	 */
	public void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Both the title message and the URL come from currentIndex, so callers set currentIndex
	 * before calling.
	 */
	public void displayImageWithIndex(int index) {
		// The title update goes through mHandler (PHOTOS_REFRESH_UI leads to refreshUI), so it
		// happens on the UI thread after this call returns.
		Message uiMsg = mHandler.obtainMessage();
		uiMsg.what = Events.PHOTOS_REFRESH_UI;
		uiMsg.arg1 = currentIndex;
		mHandler.sendMessage(uiMsg);
		String url = imageUrls.get(currentIndex);
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "图片地址：" + url);
		// The progress bar appears when loading starts and is hidden again on failure, completion
		// or cancellation.
		imageLoader.displayImage(url, imageView, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "加载开始");
				loading_progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "加载失败");
				String message = null;
				switch (failReason.getType()) {
				case IO_ERROR:
					message = "Input/Output error";
					break;
				case DECODING_ERROR:
					message = "Image can't be decoded";
					break;
				case NETWORK_DENIED:
					message = "Downloads are denied";
					break;
				case OUT_OF_MEMORY:
					message = "Out Of Memory error";
					break;
				case UNKNOWN:
					message = "Unknown error";
					break;
				}
				// Each failure shows a short toast with the reason text chosen above.
				Toast.makeText(XFNormalPhotoBrowserActivity.this, message, Toast.LENGTH_SHORT).show();
				loading_progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "加载完成");
				loading_progressBar.setVisibility(View.GONE);
				imageView.setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				loading_progressBar.setVisibility(View.GONE);
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "加载取消");
			}
		});
	}

	/**
	 * Saves only the position. initView reads it back under STATE_POSITION when the activity is
	 * recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, currentIndex);
	}

	@Override
	public void onClick(View view) {
		int view_id = view.getId();
		switch (view_id) {
		case R.id.photos_browser_bottom_filter:
			showOrHideFilterParamView();
			break;
		case R.id.photos_browser_bottom_previous:
			// Bounds checks stop at the ends with a toast. With 3 photos at index 2, next shows
			// "last one" and the index stays 2.
			if (currentIndex == 0) {
				Toast.makeText(this, "已经是最前一张了", Toast.LENGTH_SHORT).show();
			} else {
				--currentIndex;
				// The popup and filter panel are closed before moving, so neither shows state left
				// over from the previous photo.
				if (popupWindow.isShowing()) {
					showPopupWindow(true);
				}
				if (btn_show_filter.isSelected()) {
					showOrHideFilterParamView();// 隐藏滤镜
				}
				displayImageWithIndex(currentIndex);

			}
			break;
		case R.id.photos_browser_bottom_next:
			if (currentIndex == imageUrls.size() - 1) {
				Toast.makeText(this, "已经是最后一张了", Toast.LENGTH_SHORT).show();
			} else {
				++currentIndex;
				if (popupWindow.isShowing()) {
					showPopupWindow(true);
				}
				if (btn_show_filter.isSelected()) {
					showOrHideFilterParamView();
				}
				displayImageWithIndex(currentIndex);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the title from fileNames and writes the index back. The index arrives in msg.arg1,
	 * taken from currentIndex when the message was posted.
	 */
	private void refreshUI(int index) {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "refreshUI( " + index + ")");
		String name = this.fileNames.get(index);
		bt_show_return.setText(name);
		currentIndex = index;
	}

	/**
	 * Message codes for mHandler, beside PHOTOS_REFRESH_UI, the title refresh, and
	 * PHOTOS_DISMISS_VIEW, the tips timer.
	 */
	private final int MSG_DELETE_FILE = 2;
	private final int MSG_DELETE_FILE_END = 3;
	private final int MSG_DELETE_FILE_FAIL = 4;
	/**
	 * Built with no Looper argument during construction, so it handles messages on the thread that
	 * creates the activity. Work from the delete thread and from fileListListener reaches views
	 * through here. The MSG_ constants share this switch with Events values, and Java rejects
	 * duplicate case labels, so a clash would not compile.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Events.PHOTOS_REFRESH_UI:
				refreshUI(msg.arg1);
				break;
			case MSG_DELETE_FILE:
				// Posted by the delete confirmation. The loading dialog and worker thread start
				// from here.
				handleDeleteFile();
				break;
			// Sent by the local delete thread or by fileListListener.onDeleteSuccess in device
			// mode.
			case MSG_DELETE_FILE_END:
				deleteFileEnd();
				break;
			case MSG_DELETE_FILE_FAIL:
				dismissLoadingDialog();
				XFToast.show(XFNormalPhotoBrowserActivity.this, R.string.delete_finish_failed, 1500);
				break;
			}
		}
	};

	/**
	 * Pending PHOTOS_DISMISS_VIEW and delete messages are removed before a fresh
	 * PHOTOS_DISMISS_VIEW is posted 5 s later, so only one timer is ever pending.
	 */
	private void showTipsView() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "showTipsView()");
		mHandler.removeMessages(MSG_DELETE_FILE);
		mHandler.removeMessages(Events.PHOTOS_DISMISS_VIEW);
		if (photos_top_view != null && photos_top_view.getVisibility() != View.VISIBLE) {
			photos_top_view.setVisibility(View.VISIBLE);
		}
		if (photos_bottom_view != null && photos_bottom_view.getVisibility() != View.VISIBLE) {
			photos_bottom_view.setVisibility(View.VISIBLE);
		}
		isShow_flag = true;
		mHandler.sendEmptyMessageDelayed(Events.PHOTOS_DISMISS_VIEW, 5000);
	}

	/**
	 * This also drops any pending MSG_DELETE_FILE and PHOTOS_DISMISS_VIEW message, so a queued
	 * delete will not start after this call.
	 */
	private void dismissTipsView() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "dismissTipsView()");
		mHandler.removeMessages(MSG_DELETE_FILE);
		mHandler.removeMessages(Events.PHOTOS_DISMISS_VIEW);
		if (photos_top_view != null && photos_top_view.getVisibility() == View.VISIBLE) {
			photos_top_view.setVisibility(View.GONE);
		}
		if (photos_bottom_view != null && photos_bottom_view.getVisibility() == View.VISIBLE) {
			photos_bottom_view.setVisibility(View.GONE);
		}
		isShow_flag = false;
	}

	/**
	 * Prev and next read btn_show_filter.isSelected() to decide whether to call this, which only
	 * works while the button state matches isShowBeautify.
	 */
	private void showOrHideFilterParamView() {
		if (isShowBeautify) {
			li_main_beautify_filter.setVisibility(View.GONE);
			btn_show_filter.setSelected(false);
		} else {
			li_main_beautify_filter.setVisibility(View.VISIBLE);
			btn_show_filter.setSelected(true);

		}
		isShowBeautify = !isShowBeautify;
	}

	@Override
	public void onStart() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onStart");
		super.onStart();
	}

	/**
	 * Tears down XFToolUtil's file list manager whenever the activity stops. onCreate sets it up
	 * only in device mode.
	 */
	@Override
	public void onStop() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onStop()");
		super.onStop();
		XFToolUtil.getInstance().destroyFileListManager();
	}

	@Override
	protected void onResume() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onPause");
		super.onPause();
	}

	/**
	 * Dismisses the popup so its window does not stay attached after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onDestroy");
		popupWindow.dismiss();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reads the "name" and "path" extras, shows the name as the title and builds a file URI from
	 * the path. It needs bt_show_return to be found already, and it returns null when there is no
	 * Intent.
	 */
	protected Uri getUri() {
		Intent i = getIntent();
		if (i == null) {
			return null;
		}
		file_name = i.getStringExtra("name");
		file_path = i.getStringExtra("path");
		bt_show_return.setText(file_name);
		Uri uri = Uri.parse("file:///" + file_path);
		return uri;
	}

	/**
	 * Starts clz with the URI as the Intent data, using the caller's context.
	 */
	private static void start(Context context, Uri uri, Class<? extends Activity> clz) {
		Intent i = new Intent(context, clz);
		i.setData(uri);
		context.startActivity(i);
	}

	/**
	 * The dialog is created once and reused. The cancel listener is set again on each show, and
	 * showPopupWindow(true) closes the popup and resets its flag.
	 */
	private void showShareDialog() {
		if (mShareDialog == null)
			mShareDialog = new XFShareDialog(this, R.style.share_dialog);
		mShareDialog.show();
		showPopupWindow(true);
		mShareDialog.setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissShareDialog();
			}
		});
	}

	private void dismissShareDialog() {
		if (mShareDialog != null) {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "dismissDeleteDialog-----------");
			mShareDialog.dismiss();
		}
	}

	/**
	 * The dialog and its cancel listener are created once. Each call shows it and then runs the
	 * size check and download request.
	 */
	private void showDownloadingDilog() {
		if (downloadingDialog == null) {
			downloadingDialog = new DownloadingDialog(this, R.style.downloading_dialog);
			downloadingDialog.setCancelClickListener(new DownloadingDialog.CancelClickListener() {

				@Override
				public void onClick(View v) {
					cancelDownload();
				}

			});
		}
		downloadingDialog.show();
		newThreadDownloadFile();
	}

	/**
	 * Runs on the caller's thread and returns without action when either folder already holds the
	 * file. The transfer itself is handed to RPToolUtil.downloadFile.
	 */
	private void newThreadDownloadFile() {
		long download_size_left = size_left;

		String download_path = XFGlobal.DOWNLOAD_DIR + "/" + fileNames.get(currentIndex);
		String media_path = XFGlobal.MEDIA_DIR + "/" + fileNames.get(currentIndex);
		File mediaFile = new File(media_path);
		if (mediaFile.exists()) {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, fileNames.get(currentIndex) + " has downloaded in media path!");
			return;
		}
		File downloadFile = new File(download_path);
		if (downloadFile.exists()) {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, fileNames.get(currentIndex) + " has downloaded in option_download path!");
			return;
		}

		// With file_size at 0, the check compares free space alone. For example, 5368709120 free
		// bytes give 5120 MiB, and 5120 - 0 > 100, so the download starts. 80 MiB free marks the
		// dialog as failed. The division truncates, so 100.9 MiB counts as 100 and is refused.
		long file_size = 0;
		download_size_left = download_size_left + file_size;
		int size_left_m = (int) (download_size_left / 1024 / 1024);
		int file_size_m = (int) (file_size / 1024 / 1024);
		if ((size_left_m - file_size_m) <= SIZE_LIMIT_LEFT) {
			XFLog.debug_print(XFLog.LV_ERROR, TAG,
					"downloadfile:" + fileNames.get(currentIndex) + " TOO BIG![" + size_left_m + "-" + file_size_m + "]");
			downloadingDialog.setDownloadedSuccess(false);
			return;
		} else {
			String url = imageUrls.get(currentIndex);
			// The file keeps its own name and is written into MEDIA_DIR, where
			// isCurrentFileHasDownloaded and the filter loader look for it.
			RPDLFile dlFile = new RPDLFile(fileNames.get(currentIndex), url, XFGlobal.MEDIA_DIR, file_size);
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "DOWNLOAD FILE ------- " + dlFile);
			RPToolUtil.getInstance().downloadFile(dlFile);
		}
	}

	/**
	 * Free space is block size times available blocks, both as long, so the product does not
	 * overflow. For example, 4096 × 250000 = 1024000000 bytes, which is 976 MiB after truncation.
	 * onCreate keeps only the side effect on size_left.
	 */
	private String getSDAvailableSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		size_left = blockSize * availableBlocks;
		return Formatter.formatFileSize(this, blockSize * availableBlocks);
	}

	/**
	 * Checks MEDIA_DIR first, then DOWNLOAD_DIR, and returns true if the current name exists in
	 * either.
	 */
	public boolean isCurrentFileHasDownloaded() {
		String download_path = XFGlobal.DOWNLOAD_DIR + "/" + fileNames.get(currentIndex);
		String media_path = XFGlobal.MEDIA_DIR + "/" + fileNames.get(currentIndex);
		File mediaFile = new File(media_path);
		boolean result = false;
		if (mediaFile.exists()) {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, fileNames.get(currentIndex) + " has downloaded in media path!");
			result = true;
		} else {
			File downloadFile = new File(download_path);
			if (downloadFile.exists()) {
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, fileNames.get(currentIndex) + " has downloaded in option_download path!");
				result = true;
			}
		}
		return result;
	}

	/**
	 * Stops the RPDLTool download and hides the dialog, which is kept for the next download.
	 */
	public void cancelDownload() {

		RPDLTool.getInstance().exitDownload();
		if (downloadingDialog != null) {
			downloadingDialog.dismiss();
		}
	}

	// ===========================删除相关==============================//
	private void showComfirmDeleteDialog() {
		// A new confirm dialog is built per request. Confirming posts MSG_DELETE_FILE instead of
		// deleting directly, so the delete starts from mHandler.
		final XFConfirmDialog confirmDialog = new XFConfirmDialog(this, R.style.confirm_dialog);
		confirmDialog.show();
		confirmDialog.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				mHandler.sendEmptyMessage(MSG_DELETE_FILE);
			}
		});
	}

	/**
	 * Replaces the previous reference each time, so dismissLoadingDialog closes only the most
	 * recent dialog.
	 */
	private void showLoadingDialog() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * File I/O or the device delete runs on a new thread, and the loading dialog stays up until a
	 * result message arrives.
	 */
	private void handleDeleteFile() {
		showLoadingDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (isFromDev) {
					// Device mode sends a one-element FileInfo list. The outcome comes back later
					// through fileListListener rather than from this call.
					XFFile currentFile = photoFiles.get(currentIndex);
					ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
					fileInfos.add(currentFile.getFileInfo());
					try {
						XFToolUtil.getInstance().deleteFile(fileInfos);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					File nowFile = new File(XFGlobal.MEDIA_DIR + File.separator + fileNames.get(currentIndex));
					boolean isDeleted = false;
					if (nowFile.exists()) {
						isDeleted = nowFile.delete();
					}
					// A file that is missing or stays reports the failure. The 1.5 s delay keeps the
					// loading dialog visible briefly.
					mHandler.sendEmptyMessageDelayed(isDeleted ? MSG_DELETE_FILE_END : MSG_DELETE_FILE_FAIL, 1500);
				}
			}
		}).start();
	}

	/**
	 * On success the dialog closes, a toast shows, the lists shrink and the matching file list is
	 * told to refresh.
	 */
	private void deleteFileEnd() {
		dismissLoadingDialog();
		XFToast.show(this, R.string.deletefile_success, 1500);
		refreshDisplayImageAfterDeleteSuccess();
		if (isFromDev) {
			sendBroadcastToRefreshDevFileList();
		} else {
			sendBroadcastToRefreshLocalFileList();
		}
	}

	private void sendBroadcastToRefreshDevFileList() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "sendBroadcastToRefreshDevFileList()");
		Intent intent = new Intent();
		// Device deletes request a full refresh (notify-only false). Local changes send
		// notify-only true on the local fragment's action.
		intent.putExtra(XFDeviceFileFragment.REFRESH_LIST_NOTIFY_ONLY, false);
		intent.setAction(XFDeviceFileFragment.REFRESH_LIST_FILTER);
		sendBroadcast(intent);
	}

	private void sendBroadcastToRefreshLocalFileList() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "sendBroadcastToRefreshLocalFileList()");
		Intent intent = new Intent();
		intent.putExtra(XFDeviceFileFragment.REFRESH_LIST_NOTIFY_ONLY, true);
		intent.setAction(XFLocalFileFragment.LOCAL_REFRESH_LIST_FILTER);
		sendBroadcast(intent);
	}

	/**
	 * Removes the same index from all three lists, so photoFiles must be non-null even in local
	 * mode. With 3 photos, deleting index 2 leaves size 2, so the index moves back to 1. Deleting
	 * index 0 keeps index 0, which now shows the former second photo. An empty list closes the
	 * activity.
	 */
	private void refreshDisplayImageAfterDeleteSuccess() {
		imageUrls.remove(currentIndex);
		photoFiles.remove(currentIndex);
		fileNames.remove(currentIndex);
		if (imageUrls.size() == 0) {
			finish();
		} else {
			// 重新加载图片
			if (currentIndex == imageUrls.size()) {
				currentIndex--;
			}
			displayImageWithIndex(currentIndex);
		}
	}

	@Override
	public void downloadSuccessRtn(String file) {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "downloadSuccessRtn() and fileName is : " + file);
		// Events for "settings.xml" are skipped in every callback, so only photo downloads update
		// the dialog.
		if (!file.equals("settings.xml")) {
			downloadingDialog.setDownloadedSuccess(true);
			// Marks the current photo as downloaded in the popup and asks the local list to pick
			// up the new file.
			showMorePopupListViewAdapter.setDownloaded(true);
			showMorePopupListViewAdapter.notifyDataSetChanged();
			sendBroadcastToRefreshLocalFileList();
		}
	}

	@Override
	public void downloadFailRtn(String file) {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "downloadFailRtn() and fileName is : " + file);
		if (!file.equals("settings.xml")) {
			downloadingDialog.setDownloadedSuccess(false);
		}
	}

	@Override
	public void downloadCancelRtn(String file) {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "downloadCancelRtn() and fileName is : " + file);
		if (!file.equals("settings.xml")) {

		}
	}

	@Override
	public void downloadProgressRtn(String file, float progress) {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "downloadProgressRtn() and fileName is : " + file + "progress : " + progress);
		if (!file.equals("settings.xml")) {
			// Forwards the progress value unchanged to the downloading dialog.
			downloadingDialog.setDownloadedPercent(progress);
		}
	}

	@Override
	public void downloadStartRtn(String file) {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "downloadStartRtn() and fileName is : " + file);
	}

	@Override
	public void downloadSpeedRtn(String file, long speed) {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "downloadSuccessRtn() and fileName is : " + file + "speed : " + speed);
	}

	/**
	 * Turns device delete results into handler messages, so the loading dialog and lists are
	 * updated on the handler's thread. Refresh results are ignored.
	 */
	private XFFileManager.XFFileManagerListener fileListListener = new XFFileManager.XFFileManagerListener() {

		@Override
		public void onRefreshFinish(ArrayList<FileInfo> arrayList) {

		}

		@Override
		public void onDeleteSuccess() {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "删除成功");
			mHandler.sendEmptyMessage(MSG_DELETE_FILE_END);
		}

		@Override
		public void onDeleteFail() {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "删除失败");
			mHandler.sendEmptyMessage(MSG_DELETE_FILE_FAIL);
		}
	};
}
