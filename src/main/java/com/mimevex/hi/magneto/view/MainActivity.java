/*
 * Runs the main control screen for a connected camera device: a live preview, photo and video mode
 * buttons, a shutter, settings panels for timer, burst, exposure, white balance and loop,
 * time-lapse and slow recording, and an album button showing the latest thumbnail. Clicks either
 * change views directly or start a worker thread that sends a value to the device through
 * XFToolUtil or G.dv, then post the result to mHandler, which makes the view changes on the main
 * thread. Chosen settings are also stored by id name in RPSettingUtil and RPToolUtil, so mode
 * switches and panels read the same indices later. Unless offline, onCreate binds the preview and
 * starts the service, onStart syncs time, starts state polling, loads the device config and
 * refreshes the file list, onStop stops polling and onDestroy tears the player down. The boolean
 * flags are shared by click handlers and handler messages and decide which panel is open and which
 * clicks are ignored.
 */
package com.mimevex.hi.magneto.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rp.rpsettingutil.RPSetItem;
import com.rp.rpsettingutil.RPSettingUtil;
import com.rp.rptool.util.RPToolUtil;
import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.utils.XFGlobal;
import com.mimevex.hi.magneto.widgets.RoundImageView;
import com.mimevex.hi.magneto.widgets.XFCroutonToast;
import com.mimevex.hi.magneto.widgets.XFHorizontalScrollView;
import com.mimevex.hi.magneto.widgets.XFHorizontalScrollViewForFilter;
import com.mimevex.hi.magneto.widgets.XFHorizontalScrollViewForText;
import com.mimevex.xftool_hi.util.XFToolUtil;
import com.mimevex.xftool_hi.util.biz.G;
import com.mimevex.xftool_hi.util.biz.XFFileManager;
import com.mimevex.xftool_hi.util.filebrowser.FileInfo;
import com.mimevex.xftool_hi.util.zhyutils.XFLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens both for plain button clicks and for item taps in the two icon lists of camera and
 * record settings; viewId tells those two lists apart in onItemClick.
 */
public class MainActivity extends Activity implements View.OnClickListener, XFHorizontalScrollView.OnItemClickListener {
	private static final String TAG = "MainActivity";

	/** 刷新标记 --Start **/

	private int captureTmCnt = -1;
	/**
	 * Elapsed recording seconds; starts at -1 so the first tick of handleCountRecord makes it 0,
	 * shows "00:00" and refreshes capacity. handleStopRecord puts it back to -1.
	 */
	private int record_count = -1;
	/**
	 * Seek bar position posted after a reset; 40 is the middle of the 0..80 range and gives
	 * Exposure index 40 / 10 = 4.
	 */
	private int default_brightness = 40;
	private int default_autoWB = 0;

	/**
	 * True while the timer countdown runs; it blocks the setting, beautify, album and
	 * exposure-reset clicks and keeps the beautify panel from closing.
	 */
	private boolean isCaptureCnting = false;
	private boolean isCameraSetting = false;
	private boolean isRecordSetting = false;
	/**
	 * Written only by changeModel as the inverse of its toCamera argument.
	 */
	private boolean cameraOrVideo = false; // true: 录像; false: 拍照
	/**
	 * Whether the settings icon list is open; changeToSetting flips it and onClick closes the list
	 * on taps elsewhere.
	 */
	private boolean isSetting = false;
	/**
	 * Flipped by each video shutter tap and by the stop button; handleCountRecord keeps ticking
	 * only while it is true.
	 */
	private boolean isRecording = false;
	/**
	 * Flipped by each photo shutter tap; capturingOrRecordingToBase clears it when the capture
	 * ends.
	 */
	private boolean isCapturing = false;
	private boolean isBeautify = false;
	/**
	 * Set when recording starts and cleared when it stops; while true the same clicks are blocked
	 * as during a countdown.
	 */
	private boolean isRecordCnting = false;

	/** 刷新标记 --End **/

	/** init data --Start **/
	private Context mContext;

	/**
	 * Created together with imageLoader on the first thumbnail refresh and reused after that.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * Timer length in seconds; 0 makes the shutter capture at once instead of counting down. Set
	 * from the timer list and from the device config.
	 */
	private int time_capture_count;
	private int continuous_capture_count;
	private int explosure_count;
	/**
	 * Loop length in seconds, 300, 600 or 1500 for list indices 1 to 3, 0 when off.
	 */
	private int loop_record_count;
	private int auto_capture_count;
	private int time_record_count;
	private int slow_record_count;

	/**
	 * Remembered list positions, used to highlight the current value when a list is rebuilt in
	 * onItemClick.
	 */
	private int timeCaputre_selectedIndex;
	private int continuousCapture_selectedIndex;
	private int explosure_selectedIndex;
	private int loopRecord_selectedIndex;
	private int autoCapture_selectedIndex;
	private int awb_selectedIndex;
	private int timeRecord_selectedIndex;
	private int slowRecord_selectedIndex;
	/**
	 * Item tapped in the camera or record icon list; the text list's click handler branches on
	 * these to pick which device setting to send.
	 */
	private int captureSettingModeIndex;
	private int recordSettingModeIndex;

	/** init data --End **/

	/** init view --Start **/

	private RelativeLayout re_main_topBar,// 1.上层
			re_main_model_bar, // 1.1模式条
			re_main_seekBar, // 3.4seekBar
			re_main_bottomBar, // 3.底部
			re_main_disconnect_bg, // 断开连接时的loading背景
			re_main_seekBar_parents, // 下面的seekBar父类
			re_main_scrollview, // 3.1下面的swip list
			re_main_scrollview_1, // 3.2下面的swip list child
			main_camera_view; // SurfaceView parent

	private TextView tv_main_setting_title, // 设置标题
			tv_main_seekBar, // seekBar左上
			tv_main_filter, // 3.滤镜右上
			tv_main_beautify, // 3.3美化右上
			tv_main_timerTask, // 定时拍照倒计时
			tv_main_recordOver_capacity, // 底部--容量显示
			tv_main_recordOver; // 底部--录制时间

	private ImageView iv_main_battery, // 模式条--电池
			iv_main_info, // 模式条--信息
			iv_main_setting, // 底部--设置
			iv_main_shutter, // 底部--快门
			iv_main_beautify, // 底部--美颜
			iv_main_camera, // 底部--拍照
			camera_indicator, // 底部--拍照指示灯
			video_indicator, // 底部--录像指示灯
			iv_main_video, // 底部--录像
			iv_main_recording, // 底部--recording
			iv_main_seekBar_return, // seekBar复位
			iv_main_bg, iv_main_disconnect; // loading

	/**
	 * Album button; handleRefreshMediaIcon loads the newest file's thumbnail into it.
	 */
	private RoundImageView iv_main_media; // 底部--相册
	/**
	 * Spins on the disconnect image until dismissLoadingView cancels it.
	 */
	private Animation loadingAnimation;

	private LinearLayout li_main_beautify_filter, // 3.1下面的layout
			li_main_hs, // 2.1下面的设置content
			li_main_hsForText,
			li_main_record_setting, // 2.2下面的设置content
			li_main_recording; // 底部--recording

	private XFHorizontalScrollView hs_main, // 2.1下面的设置list
			hs_main_camera_setting, // 2.相机设置相关list
			hs_main_record_setting; // 2.2下面的设置list

	private XFHorizontalScrollViewForText hs_main_beautify, // 3.3美颜的list
			hsForText_main; // 设置时间长度list

	private XFHorizontalScrollViewForFilter hs_main_filter; // 3.滤镜的list

	/**
	 * Handed to XFToolUtil.createHolder as the preview target.
	 */
	private SurfaceView surface;
	/**
	 * Range 0..80; a released drag snaps to a multiple of 10, giving nine exposure stops.
	 */
	private SeekBar sb_main_seekBar;// seekBar

	/** init view --End **/

	/** 相机部分对象 --Start **/

	private MediaPlayer mediaPlayer_sound;
	/**
	 * Holders of the most recently tapped list items, read to copy the tapped label into a title
	 * view.
	 */
	private XFHorizontalScrollView.HorViewHolder horViewHolder; // HorizontalScrollView holder
	private XFHorizontalScrollViewForText.HorViewHolder horViewHolder_forText;
	private XFHorizontalScrollViewForFilter.HorViewHolder horViewHolder_forFilter;

	/** 相机部分对象 --End **/

	/** message handle and thing --Start **/
	public boolean wasBackground = false;

	/**
	 * Compares the package of the top activity of the first running task with this app's package;
	 * an empty task list counts as not in the background.
	 */
	private boolean isApplicationBroughtToBackground() {

		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(this.getPackageName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only calls super, so getIntent() keeps returning the intent the activity was first started
	 * with.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Values of Message.what for mHandler; worker threads and delayed timers post these so every
	 * view change runs on the main thread.
	 */
	private final int MSG_RECORD_START = 1; // 开始录像
	private final int MSG_RECORD_STOP = 2; // 停止录像
	private final int MSG_CAPTURE_START = 3; // 开始拍照
	private final int MSG_RECORD_COUNT = 4; // 录像计时
	private final int MSG_REFRESH_CAPACITY = 5; // 刷新容量
	private final int MSG_CAPTURE_STOP = 6; // 停止拍照
	private final int MSG_CAPTURE_TIME_CHANGE = 7; // 定时拍照倒计时
	private final int MSG_CAPTURE_TIME_START = 8; // 开始定时拍照
	private final int MSG_CAPTURE_TIME_OVER = 9; // 定时拍照结束
	private final int MSG_STOP_LOADING_CAM = 10; // 停止摄像头连接加载动画
	private final int MSG_REFRESH_BRIGHTNESS_SET = 11; // 刷新曝光补偿
	private final int MSG_INIT_CAMERA_DATA = 12; // 初始化相机数据
	private final int MSG_REFRESH_AUTOWB_SET = 13; // 刷新白平衡
	private final int MSG_REFRESH_MEDIA_ICON = 14; // 刷新媒体图标
	private final int MSG_SHOW_TOAST = 15; // 显示消息
	private final int MSG_GET_ALLCONFIG = 16; // 获取所有配置项
	private final int MSG_REFRESH_TIME_CAPTURE_SETTINGS = 17; // 刷新配置项--定时拍照
	private final int MSG_REFRESH_AUTO_CAPTURE_SETTINGS = 18; // 刷新配置项--白平衡
	private final int MSG_REFRESH_CONTINOUS_CAPTURE_SETTINGS = 19; // 刷新配置项--连拍
	private final int MSG_REFRESH_EXPLOSURE_SETTINGS = 20; // 刷新配置项--曝光补偿
	private final int MSG_REFRESH_AUTOWB_SETTINGS = 21; // 刷新配置项--白平衡
	private final int MSG_REFRESH_LOOP_RECORD_SETTINGS = 22; // 刷新配置项--循环录影
	private final int MSG_REFRESH_TIME_RECORD_SETTINGS = 23; // 刷新配置项--缩时录影
	private final int MSG_REFRESH_SLOW_RECORD_SETTINGS = 24; // 刷新配置项--慢速录影

	/**
	 * File-save notice, posted one second after the tool reports a saved file.
	 */
	private final int MSG_FILE_SAVE_SUCCESS = 32; // 文件保存成功

	/**
	 * Made with no Looper argument during activity construction, so it runs on the main thread's
	 * looper.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case MSG_RECORD_START: {
					handleStartRecord();
					break;
				}
				case MSG_RECORD_STOP: {
					handleStopRecord();
					break;
				}
				case MSG_CAPTURE_START: {
					handleStartCapture();
					break;
				}
				case MSG_RECORD_COUNT: {
					handleCountRecord();
					break;
				}
				case MSG_REFRESH_CAPACITY: {
					handleRefreshCapacity();
					break;
				}
				case MSG_CAPTURE_STOP: {
					handleStopCapture();
					break;
				}
				case MSG_CAPTURE_TIME_CHANGE: {
					handleCaptureTimeChange();
					break;
				}
				case MSG_CAPTURE_TIME_START: {
					// Shows the countdown starting at the full timer length, for example "10" for
					// a 10-second timer; handleCaptureTimeChange then counts it down.
					if (tv_main_timerTask.getVisibility() != View.VISIBLE) {
						tv_main_timerTask.setText("" + time_capture_count);
						tv_main_timerTask.setVisibility(View.VISIBLE);
					}
					break;
				}
				case MSG_CAPTURE_TIME_OVER: {
					// Ends a countdown: the counter goes to 0, the text hides, and the blocked
					// clicks work again.
					if (captureTmCnt != 0) {
						captureTmCnt = 0;
					}
					if (tv_main_timerTask.getVisibility() != View.GONE) {
						tv_main_timerTask.setVisibility(View.GONE);
					}
					isCaptureCnting = false;
					break;
				}
				case MSG_STOP_LOADING_CAM: {
					dismissLoadingView();
					break;
				}
				case MSG_REFRESH_BRIGHTNESS_SET: {
					handleRefreshBrightnessSet();
					break;
				}
				case MSG_INIT_CAMERA_DATA: {
					handleInitCameraData();
					break;
				}
				case MSG_REFRESH_AUTOWB_SET: {
					handleRefreshAutoWB();
					break;
				}
				case MSG_REFRESH_MEDIA_ICON: {
					// obj is null when posted with sendEmptyMessage, which makes
					// handleRefreshMediaIcon show the default icon.
					String thumbPath = (String) msg.obj;
					handleRefreshMediaIcon(thumbPath);
					break;
				}
				case MSG_SHOW_TOAST: {
					String txt;
					// arg1 of 0 means success; any other value, such as the -1 from onWorkMode,
					// shows the failure text.
					int success = msg.arg1;
					if (success == 0) {
						txt = getResources().getString(R.string.operation_success);
					} else {
						txt = getResources().getString(R.string.operation_failed);
					}
					boolean isSuccess = success == 0;
					// The toast is placed inside the camera preview container.
					XFCroutonToast.showCroutonToast(MainActivity.this, txt,
							(ViewGroup) MainActivity.this.findViewById(R.id.camera_view), isSuccess);
					break;
				}
				case MSG_GET_ALLCONFIG: {
					XFLog.debug_print(XFLog.LV_DEBUG, TAG, "获取所有配置项");
					handlerGetAllConfig();
					break;
				}
				case MSG_REFRESH_TIME_CAPTURE_SETTINGS: {
					/**
					 * Time_take_photos
					 * 在设置--拍照模式--定时拍照调用
					 */
					int count = msg.arg1;
					// obj is the tapped text item, whose holder gives the label shown in the
					// title.
					View view = (View) msg.obj;
					timeCaputre_selectedIndex = count;
					horViewHolder_forText = (XFHorizontalScrollViewForText.HorViewHolder) view.getTag();
					hsForText_main.setSelectCount(count);
					String string = String.format(getResources().getString(R.string.set_time_capture),
							horViewHolder_forText.textView.getText());
					tv_main_setting_title.setText(string);

					// Index 0 turns the timer off and sets device work mode 0; any other index
					// sets work mode 1.
					if (count == 0) {
						time_capture_count = 0;
						XFToolUtil.getInstance().setWorkMode(0);
					} else {
						// Indices 5 and 6 are fixed at 60 and 300 seconds; other indices get their
						// seconds from the label string in time_capture_parameter through
						// XFGlobal.getIntByWithoutAllStr.
						if (count == 5) {
							time_capture_count = 60;
						} else if (count == 6) {
							time_capture_count = 300;
						} else {
							time_capture_count = XFGlobal
									.getIntByWithoutAllStr(getResources().getString(
											XFGlobal.time_capture_parameter[count]));
						}
						XFToolUtil.getInstance().setWorkMode(1);
					}
					XFLog.debug_print(XFLog.LV_DEBUG, TAG, "capture-time selected:" + time_capture_count);

					// Stores the chosen timer value by id name, then sets Motion_pictures to its
					// first entry, so changeDVMode, which checks Time_take_photos before
					// Motion_pictures, finds only one of them non-zero.
					RPSettingUtil.getInstance().setIdNameValue("Time_take_photos",
							RPSettingUtil.getInstance().getArrayValue(MainActivity.this, "Time_take_photos")
									.get(count));
					//互斥性、关联性
					RPSettingUtil.getInstance().setIdNameValue("Motion_pictures",
							RPSettingUtil.getInstance().getArrayValue(MainActivity.this, "Motion_pictures")
									.get(0));
					break;
				}
				case MSG_REFRESH_AUTO_CAPTURE_SETTINGS: {
					/**
					 * 设置--白平衡
					 */
					int count = msg.arg1;
					// The same index reads awbListViewImage, awbListViewText and the WhiteBalance
					// array, so those three must be in the same order.
					awb_selectedIndex = count;
					Drawable topDrawable = getResources().getDrawable(XFGlobal.awbListViewImage[count]);

					tv_main_setting_title.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
					tv_main_setting_title.setText(XFGlobal.awbListViewText[count]);
					hs_main.setSelectCount(count);
					XFLog.debug_print(XFLog.LV_DEBUG, TAG, "设置了白平衡：" + XFGlobal.awbListViewText[count]);

					RPSettingUtil.getInstance().setIdNameValue("WhiteBalance",
							RPSettingUtil.getInstance().getArrayValue(MainActivity.this, "WhiteBalance")
									.get(count));
					break;
				}
				case MSG_REFRESH_CONTINOUS_CAPTURE_SETTINGS: {
					/**
					 * Motion_pictures
					 * 在设置--拍照模式--连拍 调用
					 */
					int count = msg.arg1;
					View view = (View) msg.obj;
					continuousCapture_selectedIndex = count;
					horViewHolder_forText = (XFHorizontalScrollViewForText.HorViewHolder) view.getTag();
					hsForText_main.setSelectCount(count);
					String string = String.format(getResources().getString(R.string.set_continuous_capture),
							horViewHolder_forText.textView.getText());
					tv_main_setting_title.setText(string);

					// Index 0 sets work mode 0; any burst setting sets work mode 10.
					if (count == 0) {
						continuous_capture_count = 0;
						XFToolUtil.getInstance().setWorkMode(0);
					} else {
						XFToolUtil.getInstance().setWorkMode(10);
					}
					XFLog.debug_print(XFLog.LV_DEBUG, TAG, "continuous-time selected:" + continuous_capture_count);
					// Clearing the timer length makes the next photo shutter tap capture at once
					// rather than count down, since burst and timer exclude each other.
					time_capture_count = 0;

					// Stores the burst value and resets Time_take_photos to its first entry, the
					// mirror of the timer case.
					RPSettingUtil.getInstance().setIdNameValue("Motion_pictures",
							RPSettingUtil.getInstance().getArrayValue(MainActivity.this, "Motion_pictures")
									.get(count));
					//互斥性、关联性
					RPSettingUtil.getInstance().setIdNameValue("Time_take_photos",
							RPSettingUtil.getInstance().getArrayValue(MainActivity.this, "Time_take_photos")
									.get(0));
					break;
				}
				case MSG_REFRESH_EXPLOSURE_SETTINGS: {
					int progress = msg.arg1;
					XFLog.debug_print(XFLog.LV_DEBUG, TAG, "设置了曝光补偿：" + progress);
					// Moves the bar to the position the device accepted, which is already a
					// multiple of 10.
					sb_main_seekBar.setProgress(progress);

					XFLog.debug_print(XFLog.LV_DEBUG, TAG, "曝光补偿所有值为：" + RPSettingUtil.getInstance()
							.getArrayValue(MainActivity.this, "Exposure"));
					XFLog.debug_print(XFLog.LV_DEBUG, TAG, "索引为：" + (progress / 10));
					// The position maps to an Exposure entry by dividing by 10: 70 gives index 7,
					// 0 gives index 0, 80 gives index 8, so that array needs at least nine
					// entries.
					RPSettingUtil.getInstance().setIdNameValue("Exposure",
							RPSettingUtil.getInstance().getArrayValue(MainActivity.this, "Exposure")
									.get(progress / 10));
					break;
				}
				case MSG_REFRESH_LOOP_RECORD_SETTINGS: {
					/**
					 * 设置--录像模式--循环录像
					 */
					int count = msg.arg1;
					View view = (View) msg.obj;
					loopRecord_selectedIndex = count;
					horViewHolder_forText = (XFHorizontalScrollViewForText.HorViewHolder) view.getTag();
					hsForText_main.setSelectCount(count);
					String string = String.format(getResources()
							.getString(R.string.set_loop_record), horViewHolder_forText.textView.getText());
					tv_main_setting_title.setText(string);

					// Index 0 sets work mode 20; any loop length sets work mode 21.
					if (count == 0) { // off
						loop_record_count = 0;
						XFToolUtil.getInstance().setWorkMode(20);
					} else {
						XFToolUtil.getInstance().setWorkMode(21);
						// Indices 1, 2 and 3 give 300, 600 and 1500 seconds; any other index keeps
						// the previous value.
						switch (count) {
							case 1:
								loop_record_count = 300;
								break;
							case 2:
								loop_record_count = 600;
								break;
							case 3:
								loop_record_count = 1500;
								break;
							default:
								break;
						}
					}
					XFLog.debug_print(XFLog.LV_DEBUG, TAG, "record-loop selected:" + loop_record_count);

					// Stores the loop value and resets video_delayp to its first entry, since loop
					// and time-lapse exclude each other.
					RPSettingUtil.getInstance().setIdNameValue("video_time_length",
							RPSettingUtil.getInstance().getArrayValue(MainActivity.this, "video_time_length")
									.get(count));
					//互斥性、关联性
					RPSettingUtil.getInstance().setIdNameValue("video_delayp",
							RPSettingUtil.getInstance().getArrayValue(MainActivity.this, "video_delayp")
									.get(0));
					break;
				}
				case MSG_REFRESH_TIME_RECORD_SETTINGS: {
					/**
					 * 设置--录像模式--缩时录影
					 */
					int count = msg.arg1;
					View view = (View) msg.obj;
					timeRecord_selectedIndex = count;
					horViewHolder_forText = (XFHorizontalScrollViewForText.HorViewHolder) view.getTag();
					hsForText_main.setSelectCount(count);
					String string = String.format(getResources()
							.getString(R.string.set_time_record), horViewHolder_forText.textView.getText());
					tv_main_setting_title.setText(string);

					// Index 0 sets work mode 20; any interval sets work mode 22.
					if (count == 0) { // off
						XFToolUtil.getInstance().setWorkMode(20);
					} else {
						XFToolUtil.getInstance().setWorkMode(22);
					}
					XFLog.debug_print(XFLog.LV_DEBUG, TAG, "record-time selected:" + time_record_count);

					//互斥性、关联性
					RPSettingUtil.getInstance().setIdNameValue("video_delayp",
							RPSettingUtil.getInstance().getArrayValue(MainActivity.this, "video_delayp")
									.get(count));
					//互斥性、关联性
					RPSettingUtil.getInstance().setIdNameValue("video_time_length",
							RPSettingUtil.getInstance().getArrayValue(MainActivity.this, "video_time_length")
									.get(0));
					break;
				}
				case MSG_FILE_SAVE_SUCCESS: {
					// The refreshed list comes back through xfFileManagerListener, which then
					// updates the album thumbnail.
					XFToolUtil.getInstance().refreshFileListManager();
					break;
				}
			}
		}

		;
	};
	/**
	 * Registered with XFToolUtil in onStart; only the refresh callback acts, the delete callbacks
	 * do nothing on this screen.
	 */
	private XFFileManager.XFFileManagerListener xfFileManagerListener = new XFFileManager.XFFileManagerListener() {

		@Override
		public void onRefreshFinish(ArrayList<FileInfo> arrayList) {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onRefreshAlbumFinish() arrarList count:" + arrayList.size());
			// The list is newest first, so its first file gives the album thumbnail. An empty list
			// leaves the icon untouched.
			if(arrayList.size() > 0 ){
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_REFRESH_MEDIA_ICON;
				FileInfo fileInfo = arrayList.get(0);
				// The thumbnail location comes from XFToolUtil for the path of the newest file.
				msg.obj = XFToolUtil.getInstance().getThumbUrl(fileInfo.getPath());
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onDeleteSuccess() {

		}

		@Override
		public void onDeleteFail() {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onCreate()");

		// Kept as the context passed to the tool, setting and intent calls.
		mContext = this;

		// initData must come before initView, which uses time_capture_count as an index into
		// time_capture_parameter for the first title.
		initData();
		initView();

		// In offline mode no preview, listener or service is set up; the listener is set before
		// the service starts so it is in place for the first callbacks.
		if(!XFGlobal.isOffLineMode) {
			XFToolUtil.getInstance().createHolder(surface);
			XFToolUtil.getInstance().setXFToolUtilListener(new mXFToolUtilListener());
			XFToolUtil.getInstance().startService(mContext);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");

		// Offline mode skips all device calls and the file-list refresh.
		if (!XFGlobal.isOffLineMode) {
			// The time sync is sent from a worker thread, as every other sendMsg2DV call here is.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = XFToolUtil.MSG_PHONE_TIME2CAMERA;
					XFToolUtil.getInstance().sendMsg2DV(message);
				}
			}).start();

			// startHandler runs first, before the state polling task and the message receiver are
			// started.
			XFToolUtil.getInstance().startHandler();
			XFToolUtil.getInstance().setRemotePreferLoadedFalse();
			XFToolUtil.getInstance().startUpdateStateTask();
			// Posted rather than called, so handlerGetAllConfig reads G.dv.modeConfig on the main
			// thread after onStart returns.
			mHandler.sendEmptyMessage(MSG_GET_ALLCONFIG);
			XFToolUtil.getInstance().createMessageReceiver(mContext);
			// The album's list takes the file listener while it shows: the main screen takes it back.
			XFToolUtil.getInstance().setXFFileManagerListener(xfFileManagerListener);
			XFToolUtil.getInstance().refreshFileListManager();
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// The flag is only ever set here, never cleared by this class.
		if (isApplicationBroughtToBackground()) {
			wasBackground = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onStop()");
		// Stops the polling task and removes the receiver that onStart started and created.
		XFToolUtil.getInstance().stopUpdateStateTask();
		XFToolUtil.getInstance().unregisterMessageReceiver(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onStop() destroy");
		// Offline mode set up no player, handler thread or listener to tear down.
		if (!XFGlobal.isOffLineMode) {
			XFToolUtil.getInstance().stopService(mContext);
			XFToolUtil.getInstance().destroyPlayer();
			XFToolUtil.getInstance().destroyFileListManager();
		}
	}

	private void initData() {
		// The timer starts at 0 so the first title reads time_capture_parameter[0].
		time_capture_count = 0;
		explosure_count = 2;
		// The text list first acts on the timer setting until an item in the camera list is
		// tapped.
		captureSettingModeIndex = 0; // 0: timeCaptureSetting
	}

	private void initView() {

		surface = (SurfaceView) this.findViewById(R.id.surface);
		iv_main_bg = (ImageView) findViewById(R.id.iv_main_bg);
		main_camera_view = (RelativeLayout)findViewById(R.id.camera_view);

		//根据分辨率调整窗口大小
		DisplayMetrics dm = new DisplayMetrics();
		// The preview is sized to full screen width at 16:9; a 1080-pixel-wide screen gives 1080 *
		// 9 / 16 = 607 pixels high after integer division.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = screenWidth * 9 / 16;
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "屏幕宽度：" + screenWidth + "\n屏幕高度：" + screenHeight);

		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
		lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lParams.addRule(RelativeLayout.BELOW, R.id.re_main_topBar);
		lParams.topMargin = (int)getResources().getDimension(R.dimen.main_cameraView_topPadding);
		main_camera_view.setLayoutParams(lParams);

		// 初始化view
		tv_main_setting_title = (TextView) findViewById(R.id.tv_main_setting_title);
		// Reads the label resource at time_capture_count, which initData has just set to 0.
		String string = String.format(getResources().getString(R.string.set_time_capture),
				getResources().getString(XFGlobal.time_capture_parameter[time_capture_count]));
		tv_main_setting_title.setText(string);

		tv_main_seekBar = (TextView) findViewById(R.id.tv_main_seekBar);
		tv_main_seekBar.setText(getResources().getString(R.string.explosure));

		re_main_topBar = (RelativeLayout) findViewById(R.id.re_main_topBar);
		re_main_model_bar = (RelativeLayout) findViewById(R.id.re_main_model_bar);

		iv_main_battery = (ImageView) findViewById(R.id.iv_main_battery);
		iv_main_info = (ImageView) findViewById(R.id.iv_main_info);

		re_main_bottomBar = (RelativeLayout) findViewById(R.id.re_main_bottomBar);

		iv_main_shutter = (ImageView) findViewById(R.id.iv_main_shutter);
		iv_main_media = (RoundImageView) findViewById(R.id.iv_main_media);
		iv_main_beautify = (ImageView) findViewById(R.id.iv_main_beautify);
		iv_main_setting = (ImageView) findViewById(R.id.iv_main_setting);

		iv_main_camera = (ImageView) findViewById(R.id.iv_main_camera);
		iv_main_video = (ImageView) findViewById(R.id.iv_main_video);
		camera_indicator = (ImageView) findViewById(R.id.iv_main_camera_indicator);
		video_indicator = (ImageView) findViewById(R.id.iv_main_video_indicator);

		re_main_seekBar = (RelativeLayout) findViewById(R.id.re_main_seekBar);

		sb_main_seekBar = (SeekBar) findViewById(R.id.sb_main_seekBar);
		// With max 80 and start 40 the thumb begins at the middle stop, the same value a reset
		// posts.
		sb_main_seekBar.setMax(80);
		sb_main_seekBar.setProgress(40);

		re_main_seekBar_parents = (RelativeLayout) findViewById(R.id.re_main_seekBar_parents);

		re_main_scrollview_1 = (RelativeLayout) findViewById(R.id.re_main_scrollview_1);

		iv_main_seekBar_return = (ImageView) findViewById(R.id.iv_main_seekBar_return);
		iv_main_seekBar_return.setOnClickListener(this);

		re_main_scrollview = (RelativeLayout) findViewById(R.id.re_main_scrollview);

		li_main_recording = (LinearLayout) findViewById(R.id.li_main_recording);
		iv_main_recording = (ImageView) findViewById(R.id.iv_main_recording);

		li_main_beautify_filter = (LinearLayout) findViewById(R.id.li_main_beautify_filter);

		tv_main_filter = (TextView) findViewById(R.id.tv_main_filter);

		tv_main_recordOver = (TextView) findViewById(R.id.tv_main_recordOver);

		tv_main_recordOver_capacity = (TextView) findViewById(R.id.tv_main_recordOver_capacity);

		tv_main_timerTask = (TextView) findViewById(R.id.tv_main_timerTask);

		re_main_disconnect_bg = (RelativeLayout) findViewById(R.id.re_main_disconnect_bg);
		// The loading image spins until the preview starts or, offline, until the end of initView.
		loadingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation);
		iv_main_disconnect = (ImageView) findViewById(R.id.iv_main_disconnect);
		iv_main_disconnect.startAnimation(loadingAnimation);

		// =========================== 监听开始 =================================
		iv_main_info.setOnClickListener(this);
		iv_main_shutter.setOnClickListener(this);
		iv_main_media.setOnClickListener(this);
		iv_main_beautify.setOnClickListener(this);
		iv_main_setting.setOnClickListener(this);
		iv_main_camera.setOnClickListener(this);
		iv_main_video.setOnClickListener(this);
		re_main_seekBar.setOnClickListener(this);
		re_main_scrollview_1.setOnClickListener(this);
		iv_main_recording.setOnClickListener(this);

		// Only the release of a drag sends anything; the progress callback just logs.
		sb_main_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onProgressChanged() i = " + i + "b = " + b);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				// The released position snaps to the nearest multiple of 10 and picks the string
				// value sent: 47 becomes 50 and sends "6", 38 becomes 40 and sends "0", the same
				// value the reset button sends. Every position from 0 to 80 falls in one branch.
				final int originValue = seekBar.getProgress();
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onStopTrackingTouch() SeekBar value = " + originValue);
				final Message message = new Message();
				message.what = XFToolUtil.MSG_EXPOSURE;
				message.obj = "0";

				if (0 <= originValue && originValue < 5) {
					seekBar.setProgress(0);
					message.obj = "1";

				} else if (5 <= originValue && originValue < 15) {
					seekBar.setProgress(10);
					message.obj = "2";

				} else if (15 <= originValue && originValue < 25) {
					seekBar.setProgress(20);
					message.obj = "3";

				} else if ( 25 <= originValue && originValue < 35) {
					seekBar.setProgress(30);
					message.obj = "4";

				} else if ( 35 <= originValue && originValue < 45) {
					seekBar.setProgress(40);
					message.obj = "0";

				} else if ( 45 <= originValue && originValue < 55) {
					seekBar.setProgress(50);
					message.obj = "6";

				} else if (55 <= originValue && originValue < 65) {
					seekBar.setProgress(60);
					message.obj = "7";

				} else if ( 65 <= originValue &&  originValue < 75) {
					seekBar.setProgress(70);
					message.obj = "8";

				} else if ( 75 <= originValue &&  originValue <= 80) {
					seekBar.setProgress(80);
					message.obj = "9";

				}
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onStopTrackingTouch() 取值 = " + seekBar.getProgress());
				// The send runs on a worker thread; success posts the snapped position, which
				// moves the bar and stores the Exposure value, and a toast is posted either way.
				new Thread(new Runnable() {
					@Override
					public void run() {
						int success = XFToolUtil.getInstance().sendMsg2DV(message);
						if (success == 0) {
							Message msg = mHandler.obtainMessage();
							msg.what = MSG_REFRESH_EXPLOSURE_SETTINGS;
							// The snapped position is set before the thread starts, so the value
							// read here is the multiple of 10.
							msg.arg1 = seekBar.getProgress();
							mHandler.sendMessage(msg);
						}

						Message messageShow = mHandler.obtainMessage();
						messageShow.arg1 = success;
						messageShow.what = MSG_SHOW_TOAST;
						mHandler.sendMessage(messageShow);
					}
				}).start();
			}
		});

		LinearLayout li_main_camera_setting = (LinearLayout) findViewById(R.id.li_main_camera_setting);
		hs_main_camera_setting = (XFHorizontalScrollView) findViewById(R.id.hs_main_camera_setting);

		// The camera list takes its item count from the drawable array and the record list from
		// the text array, so each pair must be the same length.
		int allCount = XFGlobal.captureSetHorListViewDrawable.length;
		hs_main_camera_setting.setLinearLayout(li_main_camera_setting, allCount,
				XFGlobal.captureSetHorListViewText, XFGlobal.captureSetHorListViewDrawable);
		hs_main_camera_setting.setOnItemClickListener(this);

		hs_main_record_setting = (XFHorizontalScrollView) findViewById(R.id.hs_main_record_setting);
		li_main_record_setting = (LinearLayout) findViewById(R.id.li_main_record_setting);

		int recordCount = XFGlobal.recordSetHorListViewText.length;
		hs_main_record_setting.setLinearLayout(li_main_record_setting, recordCount,
				XFGlobal.recordSetHorListViewText, XFGlobal.recordSetHorListViewDrawable);
		hs_main_record_setting.setOnItemClickListener(this);

		hsForText_main = (XFHorizontalScrollViewForText) findViewById(R.id.hsForText_main);
		li_main_hsForText = (LinearLayout) findViewById(R.id.li_main_hsForText);
		// A tap in the text list sends the chosen value to the device on a worker thread; the
		// branch is picked by which setting list is open and which item in it was tapped in
		// onItemClick.
		hsForText_main.setOnItemClickListener(new XFHorizontalScrollViewForText.OnItemClickListener() {
			@Override
			public void onClick(final int ViewId, final View view, final int count) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (isCameraSetting) {
							switch (captureSettingModeIndex) {
								case 0: {
									/**
									 * 在设置--拍照模式--定时拍照调用
									 */
									RPSetItem enuItem = RPSettingUtil.getInstance().getItem(mContext, "Time_take_photos");
									// If a photo resolution was stored by handlerGetAllConfig, it
									// is sent with work mode 1 and config id 0 before the timer
									// value itself.
									String photoResolution = RPToolUtil.getInstance().getIdNameValue("photo_resolution");
									if (!TextUtils.isEmpty(photoResolution)) {
										G.dv.setParameter(1, 0, photoResolution);
									}
									// The work mode, config id and value list all come from the
									// Time_take_photos item, indexed by the tapped position.
									int success = G.dv.setParameter(enuItem.getWork_mode(), enuItem.getConfig_id(), enuItem.getArrayValues().get(count));
									String successStr = success == 0 ? "成功" : "失败";
									XFLog.debug_print(XFLog.LV_DEBUG, TAG, "设置定时时间--" + successStr);

									// The view update is posted on success or when the item is 0,
									// so turning the timer off updates the screen even if the
									// device refuses; the toast is shown only for non-zero items.
									if (success == 0 || count == 0) {
										Message msg = mHandler.obtainMessage();
										msg.arg1 = count;
										msg.obj = view;
										msg.what = MSG_REFRESH_TIME_CAPTURE_SETTINGS;
										mHandler.sendMessage(msg);
									}
									if (count != 0) {
										Message messageShow = mHandler.obtainMessage();
										messageShow.arg1 = success;
										messageShow.what = MSG_SHOW_TOAST;
										mHandler.sendMessage(messageShow);
									}
									break;
								}
								case 1: {
									/**
									 * 在设置--拍照模式--连拍 调用
									 */
									RPSetItem enuItem = RPSettingUtil.getInstance().getItem(mContext, "Motion_pictures");
									String photoResolution = RPToolUtil.getInstance().getIdNameValue("photo_resolution");
									if (!TextUtils.isEmpty(photoResolution)) {
										// Same order as the timer case, but the resolution goes
										// with work mode 10.
										G.dv.setParameter(10, 0, photoResolution);
									}
									int success = G.dv.setParameter(enuItem.getWork_mode(), enuItem.getConfig_id(), enuItem.getArrayValues().get(count));
									String successStr = success == 0 ? "成功" : "失败";
									XFLog.debug_print(XFLog.LV_DEBUG, TAG, "设置连拍--" + successStr);

									if (success == 0 || count == 0) {
										Message msg = mHandler.obtainMessage();
										msg.arg1 = count;
										msg.obj = view;
										msg.what = MSG_REFRESH_CONTINOUS_CAPTURE_SETTINGS;
										mHandler.sendMessage(msg);
									}
									if (count != 0) {
										Message messageShow = mHandler.obtainMessage();
										messageShow.arg1 = success;
										messageShow.what = MSG_SHOW_TOAST;
										mHandler.sendMessage(messageShow);
									}
									break;
								}
							}
						} else if (isRecordSetting) {
							switch (recordSettingModeIndex) {
								case 0: {
									/**
									 *  在设置--录像模式--循环录影 调用
									 */
									RPSetItem enuItem = RPSettingUtil.getInstance().getItem(mContext, "video_time_length");
									String videoResolution = RPToolUtil.getInstance().getIdNameValue("video_resolution");
									if (!TextUtils.isEmpty(videoResolution)) {
										// The video resolution is sent with work mode 21 before
										// the loop length.
										G.dv.setParameter(21, 0, videoResolution);
									}
									int success = G.dv.setParameter(enuItem.getWork_mode(), enuItem.getConfig_id(), enuItem.getArrayValues().get(count));
									String successStr = success == 0 ? "成功" : "失败";
									XFLog.debug_print(XFLog.LV_DEBUG, TAG, "设置循环录影--" + successStr);

									if (success == 0 || count == 0) {
										Message msg = mHandler.obtainMessage();
										msg.arg1 = count;
										msg.obj = view;
										msg.what = MSG_REFRESH_LOOP_RECORD_SETTINGS;
										mHandler.sendMessage(msg);
									}
									if (count != 0) {
										Message messageShow = mHandler.obtainMessage();
										messageShow.arg1 = success;
										messageShow.what = MSG_SHOW_TOAST;
										mHandler.sendMessage(messageShow);
									}
									break;
								}
								case 1: {
									/**
									 * 在设置--录像模式--缩时录影 调用
									 */
									RPSetItem enuItem = RPSettingUtil.getInstance().getItem(mContext, "video_delayp");
									String videoResolution = RPToolUtil.getInstance().getIdNameValue("video_resolution");
									if (!TextUtils.isEmpty(videoResolution)) {
										// The video resolution is sent with work mode 22 before
										// the time-lapse interval.
										G.dv.setParameter(22, 0, videoResolution);
									}
									int success = G.dv.setParameter(enuItem.getWork_mode(), enuItem.getConfig_id(), enuItem.getArrayValues().get(count));
									String successStr = success == 0 ? "成功" : "失败";
									XFLog.debug_print(XFLog.LV_DEBUG, TAG, "设置缩时录影--" + successStr);

									if (success == 0 || count == 0) {
										Message msg = mHandler.obtainMessage();
										msg.arg1 = count;
										msg.obj = view;
										msg.what = MSG_REFRESH_TIME_RECORD_SETTINGS;
										mHandler.sendMessage(msg);
									}
									if (count != 0) {
										Message messageShow = mHandler.obtainMessage();
										messageShow.arg1 = success;
										messageShow.what = MSG_SHOW_TOAST;
										mHandler.sendMessage(messageShow);
									}
									break;
								}
								// Slow recording sends nothing to the device here; it only updates
								// the screen and the local length.
								case 2: {
									/**
									 * 设置--录像模式--慢摄影
									 */
									slowRecord_selectedIndex = count;
									// Views change on the UI thread, as the other branches do through
									// mHandler.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											horViewHolder_forText = (XFHorizontalScrollViewForText.HorViewHolder) view.getTag();
											hsForText_main.setSelectCount(count);
											String string = String.format(getResources().getString(R.string.set_slow_record),
													horViewHolder_forText.textView.getText());
											tv_main_setting_title.setText(string);
										}
									});

									if (count == 0) {
										slow_record_count = 0;
									} else {
										// The length comes from the label string in
										// slow_record_parameter; index 0 gives 0.
										slow_record_count = XFGlobal.getIntByWithoutAllStr(getResources()
												.getString(XFGlobal.slow_record_parameter[count]));
									}
									XFLog.debug_print(XFLog.LV_DEBUG, TAG, "record-slow selected:" + slow_record_count);

									break;
								}
							}
						}
					}
				}).start();
			}
		});

		hs_main = (XFHorizontalScrollView) findViewById(R.id.hs_main);
		li_main_hs = (LinearLayout) findViewById(R.id.li_main_hs);
		// The white-balance value sent is the tapped index as a string, for example "2" for the
		// third item.
		int awb_count = XFGlobal.awbListViewImage.length;
		hs_main.setLinearLayout(li_main_hs, awb_count, XFGlobal.awbListViewText,
				XFGlobal.awbListViewImage);
		hs_main.setOnItemClickListener(new XFHorizontalScrollView.OnItemClickListener() {
			@Override
			public void onItemClick(final int viewId, final View view, final int count) {
				// Built before the thread starts so the worker uses the tapped index.
				final String wb_value = String.valueOf(count);

				new Thread(new Runnable() {
					@Override
					public void run() {
						/**
						 * 设置--白平衡
						 */
						Message message = new Message();
						message.what = XFToolUtil.MSG_WB;
						message.obj = wb_value;
						int success = XFToolUtil.getInstance().sendMsg2DV(message);
						if (success == 0) {
							Message msg = mHandler.obtainMessage();
							msg.what = MSG_REFRESH_AUTO_CAPTURE_SETTINGS;
							msg.arg1 = count;
							mHandler.sendMessage(msg);
						}

						Message messageShow = mHandler.obtainMessage();
						messageShow.arg1 = success;
						messageShow.what = MSG_SHOW_TOAST;
						mHandler.sendMessage(messageShow);
					}
				}).start();
			}
		});

		// ======================= 美颜设置 =========================== START

		tv_main_beautify = (TextView) findViewById(R.id.tv_main_beautify);
		hs_main_beautify = (XFHorizontalScrollViewForText) findViewById(R.id.hs_main_beautify);
		int beautifyCount = XFGlobal.beautify.length;
		LinearLayout li_main_beautify = (LinearLayout) findViewById(R.id.li_main_beautify);
		// Beautify choices only change the list selection and label; nothing is sent to the
		// device.
		hs_main_beautify.setLiText(li_main_beautify, beautifyCount, XFGlobal.beautify, 0);
		hs_main_beautify.setOnItemClickListener(new XFHorizontalScrollViewForText.OnItemClickListener() {
			@Override
			public void onClick(int ViewId, View view, int count) {
				horViewHolder_forText = (XFHorizontalScrollViewForText.HorViewHolder) view.getTag();
				hs_main_beautify.setSelectCount(count);
				tv_main_beautify.setText(horViewHolder_forText.textView.getText());
			}
		});

		// ======================= 美颜设置 =========================== END

		// ======================= 滤镜设置 =========================== START
		hs_main_filter = (XFHorizontalScrollViewForFilter) findViewById(R.id.hs_main_filter);
		int filterCount = XFGlobal.filterImage.length;
		LinearLayout li_main_filter = (LinearLayout) findViewById(R.id.li_main_filter);
		// Filter choices, like beautify, only change the label and the selection.
		hs_main_filter.setLinearLayout(li_main_filter, filterCount, XFGlobal.filterText, XFGlobal.filterImage);
		hs_main_filter.setOnItemClickListener(new XFHorizontalScrollViewForFilter.OnItemClickListener() {
			@Override
			public void onItemClick(int viewId, View view, int count) {
				horViewHolder_forFilter = (XFHorizontalScrollViewForFilter.HorViewHolder) view.getTag();
				tv_main_filter.setText(horViewHolder_forFilter.textView.getText());
				hs_main_filter.setSelect(count);
			}
		});
		// ======================= 滤镜设置 =========================== END

		if(XFGlobal.isOffLineMode) {
			dismissLoadingView();
		}
	}

	/**
	 * Each device work mode selects photo or video buttons: 0, 1 and 10 select photo, and 20, 21,
	 * 22 and 24 select video. Every mode except 0 and 20 also toggles the settings panel.
	 */
	private void updateUIByModeAndWorkState() {
		// Any other mode value, such as the 3 that handlerGetAllConfig also tests, matches no case
		// and leaves the buttons unchanged.
		switch (G.dv.mode) {
			case 0:
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "当前相机状态为：普通拍照");
				changeModel(true);
				break;
			case 1:
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "当前相机状态为：定时拍照");
				changeModel(true);
				changeToSetting(isSetting);
				break;
			case 10:
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "当前相机状态为：连拍");
				changeModel(true);
				changeToSetting(isSetting);
				break;
			case 20:
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "当前相机状态为：普通录影");
				changeModel(false);
				break;
			case 21:
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "当前相机状态为：循环录影");
				changeModel(false);
				changeToSetting(isSetting);
				break;
			case 22:
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "当前相机状态为：缩时录影");
				changeModel(false);
				changeToSetting(isSetting);
				break;
			case 24:
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "当前相机状态为：慢摄影");
				changeModel(false);
				changeToSetting(isSetting);
				break;
		}
	}

	/**
	 * Toggles the timer countdown: a stop removes pending countdown messages and posts the end
	 * message; a start copies the timer length and plays the first beep.
	 */
	private void startCaptureCount() {
		if (isCaptureCnting) { // stop
			if (mHandler.hasMessages(MSG_CAPTURE_TIME_CHANGE)) {
				mHandler.removeMessages(MSG_CAPTURE_TIME_CHANGE);
			}
			if (mHandler.hasMessages(MSG_CAPTURE_TIME_START)) {
				mHandler.removeMessages(MSG_CAPTURE_TIME_START);
			}
			if (mHandler.hasMessages(MSG_CAPTURE_TIME_OVER)) {
				mHandler.removeMessages(MSG_CAPTURE_TIME_OVER);
			}
			mHandler.sendEmptyMessage(MSG_CAPTURE_TIME_OVER);
			isCaptureCnting = false;
		} else { // start
			isCaptureCnting = true;
			captureTmCnt = time_capture_count;
			mHandler.sendEmptyMessage(MSG_CAPTURE_TIME_START);
			// The first decrement comes after one second; a 3-second timer ticks to 2, 1 and then
			// 0, which takes the photo about three seconds after the tap.
			mHandler.sendEmptyMessageDelayed(MSG_CAPTURE_TIME_CHANGE, 1000);
			startAutophoto();
		}
	}

	/**
	 * Each tick beeps, lowers the counter and shows it; the next tick is scheduled only while the
	 * counter is above 0, and reaching exactly 0 takes the photo.
	 */
	private void handleCaptureTimeChange() {
		startAutophoto();
		captureTmCnt--;
		tv_main_timerTask.setText("" + captureTmCnt);
		if (captureTmCnt > 0) {
			mHandler.sendEmptyMessageDelayed(MSG_CAPTURE_TIME_CHANGE, 1 * 1000);
		}
		if (captureTmCnt == 0) {
			startCapture();
		}
	}

	/**
	 * Opens the panel for the tapped item of either settings icon list and marks which list is in
	 * use, so the text list's click handler knows which setting to send.
	 */
	@Override
	public void onItemClick(final int viewId, View view, final int count) {
		// 通过id区分设置类别，按选中的位置进行设定
		horViewHolder = (XFHorizontalScrollView.HorViewHolder) view.getTag();
		switch (viewId) {
			case R.id.hs_main_camera_setting: {
				isCameraSetting = true;
				isRecordSetting = false;
				captureSettingModeIndex = count;
				// Camera items: 0 and 1 open the text list for timer or burst, 2 opens the
				// exposure bar, 3 opens the white-balance icon list.
				switch (count) {
					case 0: { // 定时拍照
						re_main_scrollview.setVisibility(View.VISIBLE);
						tv_main_setting_title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_regularly, 0, 0);
						// setText receives a string resource id taken from the parameter array at
						// the remembered index.
						tv_main_setting_title.setText(XFGlobal.time_capture_parameter[timeCaputre_selectedIndex]);
						// 设置--定时拍照
						hsForText_main.setLiText(li_main_hsForText, XFGlobal.time_capture_parameter.length,
								XFGlobal.time_capture_parameter, timeCaputre_selectedIndex);
						hs_main_camera_setting.setVisibility(View.GONE);
						hsForText_main.setVisibility(View.VISIBLE);
						hs_main.setVisibility(View.GONE);
						break;
					}
					case 1: { // 连拍
						re_main_scrollview.setVisibility(View.VISIBLE);
						tv_main_setting_title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_purpleedge,
								0, 0);
						tv_main_setting_title.setText(XFGlobal.continuous_capture_parameter[continuousCapture_selectedIndex]);
						// 设置--连拍
						hsForText_main.setLiText(li_main_hsForText,
								XFGlobal.continuous_capture_parameter.length,
								XFGlobal.continuous_capture_parameter,
								continuousCapture_selectedIndex);
						hs_main_camera_setting.setVisibility(View.GONE);
						hsForText_main.setVisibility(View.VISIBLE);
						hs_main.setVisibility(View.GONE);
						break;
					}
					case 2: { // 曝光补偿
						tv_main_seekBar.setCompoundDrawables(null, horViewHolder.imageView.getDrawable(), null,
								null);
						tv_main_seekBar.setText(horViewHolder.textView.getText());
						re_main_seekBar_parents.setVisibility(View.VISIBLE);
						// Exposure uses the seek bar panel instead of the scroll panel, and the
						// icon list is hidden behind it.
						mHandler.sendEmptyMessage(MSG_REFRESH_BRIGHTNESS_SET);
						hs_main_camera_setting.setVisibility(View.GONE);
						break;
					}
					case 3: { // 白平衡
						tv_main_setting_title.setCompoundDrawablesWithIntrinsicBounds(0,
								XFGlobal.awbListViewImage[awb_selectedIndex], 0, 0);
						tv_main_setting_title.setText(XFGlobal.awbListViewText[awb_selectedIndex]);
						re_main_scrollview.setVisibility(View.VISIBLE);
						hs_main_camera_setting.setVisibility(View.GONE);
						hs_main.setVisibility(View.VISIBLE);// 设置--白平衡
						hsForText_main.setVisibility(View.GONE);
						break;
					}
				}
				break;
			}
			case R.id.hs_main_record_setting: {
				isRecordSetting = true;
				isCameraSetting = false;
				recordSettingModeIndex = count;
				// Record items: 0 opens loop lengths, 1 opens time-lapse intervals, 2 switches
				// slow recording on or off directly.
				switch (count) {
					case 0: {// 循环录影
						// Opening loop forgets the time-lapse position, since the two exclude each
						// other; the time-lapse case does the reverse.
						timeRecord_selectedIndex = 0;
						re_main_scrollview.setVisibility(View.VISIBLE);
						tv_main_setting_title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_regularly, 0,
								0);
						tv_main_setting_title.setText(XFGlobal.loop_record_parameter[loopRecord_selectedIndex]);
						// 设置--录影时间
						hsForText_main.setLiText(li_main_hsForText, XFGlobal.loop_record_parameter.length,
								XFGlobal.loop_record_parameter, loopRecord_selectedIndex);
						hs_main_camera_setting.setVisibility(View.GONE);
						hsForText_main.setVisibility(View.VISIBLE);
						hs_main.setVisibility(View.GONE);
						break;
					}
					case 1: { // 缩时录影
						loopRecord_selectedIndex = 0;
						re_main_scrollview.setVisibility(View.VISIBLE);
						tv_main_setting_title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_hdr, 0, 0);
						tv_main_setting_title.setText(XFGlobal.time_record_parameter[timeRecord_selectedIndex]);
						// 设置--录影时间
						hsForText_main.setLiText(li_main_hsForText, XFGlobal.time_record_parameter.length,
								XFGlobal.time_record_parameter, timeRecord_selectedIndex);
						hs_main_camera_setting.setVisibility(View.GONE);
						hsForText_main.setVisibility(View.VISIBLE);
						hs_main.setVisibility(View.GONE);
						break;
					}
					case 2: { // 慢摄影
						// Slow recording toggles: if the device is not in mode 24 it switches to
						// 24 and highlights the item, otherwise it returns to 20, clears the
						// highlight and toggles the settings panel.
						if (G.dv.mode != 24) {
							XFToolUtil.getInstance().setWorkMode(24);
							hs_main_record_setting.setSelectCount(2);
						} else {
							XFToolUtil.getInstance().setWorkMode(20);
							hs_main_record_setting.setSelectCount(-1);
							changeToSetting(isSetting);
						}
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * 点击拍照、录像模式更改模式。
	 *
	 * @param toCamera
	 *            true:拍照; false:录像
	 */
	private void changeModel(boolean toCamera) {

		if (toCamera) {// to拍照
			iv_main_camera.setImageResource(R.drawable.camera_selector);
			iv_main_video.setImageResource(R.drawable.video_normal);
			camera_indicator.setVisibility(View.VISIBLE);
			video_indicator.setVisibility(View.GONE);
			iv_main_shutter.setImageResource(R.drawable.shutter);
		} else {// to录像
			iv_main_camera.setImageResource(R.drawable.camera_normal);
			iv_main_video.setImageResource(R.drawable.video_selector);
			camera_indicator.setVisibility(View.GONE);
			video_indicator.setVisibility(View.VISIBLE);
			iv_main_shutter.setImageResource(R.drawable.shutter_video);
		}
		// Stored inverted, so true means video.
		this.cameraOrVideo = !toCamera;
	}

	/**
	 * Switches the buttons and then the device work mode, picking the mode from stored setting
	 * indices: in photo, a timer wins over burst and neither gives mode 0; in video, loop wins
	 * over time-lapse and neither gives mode 20.
	 */
	private void changeDVMode(boolean toCamera) {

		changeModel(toCamera);

		//更新状态
		if( toCamera ){

			if( RPSettingUtil.getInstance().getIdNameValueIndex(mContext, 	"Time_take_photos")	!= 0 ) {
				XFToolUtil.getInstance().setWorkMode(1);
				// When a timer, burst, loop or time-lapse value is set, the settings list is
				// toggled with false, which opens it unless a sub-panel is open.
				changeToSetting(false);
			}else if( RPSettingUtil.getInstance().getIdNameValueIndex(mContext, 	"Motion_pictures")!= 0 ) {
				XFToolUtil.getInstance().setWorkMode(10);
				changeToSetting(false);
			}else {
				XFToolUtil.getInstance().setWorkMode(0);
			}

		}else{

			if( RPSettingUtil.getInstance().getIdNameValueIndex(mContext, 	"video_time_length")		!= 0 ) {
				XFToolUtil.getInstance().setWorkMode(21);
				changeToSetting(false);
			}else if( RPSettingUtil.getInstance().getIdNameValueIndex(mContext, 	"video_delayp")		!= 0 ) {
				XFToolUtil.getInstance().setWorkMode(22);
				changeToSetting(false);
			}else {
				XFToolUtil.getInstance().setWorkMode(20);
			}

		}
	}

	/**
	 * cameraOrVideo: true:录像; false:拍照 <br>
	 * 切换拍摄状态
	 */
	private void changeCapturingOrRecording(boolean cameraOrVideo) {
		// Both branches end by showing the recording bar; for video it shows capacity in white
		// text, for photo a hint in gray.
		if (cameraOrVideo) { // if 录像
			iv_main_recording.setImageResource(R.drawable.recoding);
			tv_main_recordOver_capacity.setVisibility(View.VISIBLE);
			tv_main_recordOver.setTextColor(getResources().getColor(R.color.white));
		} else {
			tv_main_recordOver.setText(getResources()
					.getString(R.string.please_donot_move_the_device_when_capturing));
			tv_main_recordOver.setTextColor(getResources().getColor(R.color.main_color_gray));
			iv_main_recording.setImageResource(R.drawable.shutter);
			tv_main_recordOver_capacity.setVisibility(View.GONE);
		}
		li_main_recording.setVisibility(View.VISIBLE);
	}

	/**
	 * 点击 设置 按钮，弹出或收起设置列表，以及恢复正常按钮 <br>
	 * isSetting 判断当前状态<br>
	 **/
	private void changeToSetting(boolean isSetting) {

		// When a sub-panel is open, any call closes the seek bar, the scroll panel and the current
		// mode's icon list and clears every setting flag, whatever the argument; otherwise the
		// argument toggles the icon list.
		if (isCameraSetting || isRecordSetting) {
			iv_main_setting.setImageResource(R.drawable.setting_normal);
			if (re_main_seekBar_parents.getVisibility() != View.GONE) {
				re_main_seekBar_parents.setVisibility(View.GONE);
			}
			if (re_main_scrollview.getVisibility() != View.GONE) {
				re_main_scrollview.setVisibility(View.GONE);
			}
			if (cameraOrVideo) {
				hs_main_record_setting.setVisibility(View.GONE);
			} else {
				hs_main_camera_setting.setVisibility(View.GONE);
			}

			isRecordSetting = false;
			isCameraSetting = false;

			this.isSetting = false;
			isRecordSetting = false;
			return;
		}
		// The argument is the current state: true closes the list, false opens the list for the
		// current mode.
		if (isSetting) { // 设置被弹出来了

			if (cameraOrVideo) { // 即录像 list 2.2
				hs_main_record_setting.setVisibility(View.GONE);
			} else {// 拍照 list 2
				hs_main_camera_setting.setVisibility(View.GONE);
			}
			iv_main_setting.setImageResource(R.drawable.setting_normal);
		} else {
			if (cameraOrVideo) { // 即录像 list 2.2
				showMainRecordSetting();
			} else {// 拍照 list 2
				showMainCameraSetting();
			}
			iv_main_setting.setImageResource(R.drawable.setting_selector);
		}

		this.isSetting = !isSetting;
	}

	/**
	 * 显示主界面拍照设置
	 */
	private void showMainCameraSetting(){
		hs_main_camera_setting.setVisibility(View.VISIBLE);

		if (G.dv.mode == 1) { // 定时拍照
			int index = RPSettingUtil.getInstance().getIdNameValueIndex(mContext, 	"Time_take_photos");
			// An index of -1 means the stored value matched no entry, and the labels stay as they
			// were.
			if( index != -1 ) {
				RPSettingUtil.getInstance().getItem(mContext, 	"Time_take_photos").getArrayValues();
				// The stored index is used directly in time_capture_parameter, so the label array
				// must be in the same order as the setting's value list.
				XFGlobal.captureSetHorListViewText[0] = XFGlobal.time_capture_parameter[index];
				XFGlobal.captureSetHorListViewText[1] = XFGlobal.continuous_capture_parameter[0];
				hs_main_camera_setting.setTexts(XFGlobal.captureSetHorListViewText);
				hs_main_camera_setting.setSelectCount(0);
			}
		}

		if (G.dv.mode == 10) { // 连拍
			int index = RPSettingUtil.getInstance().getIdNameValueIndex(mContext, 	"Motion_pictures");
			if( index != -1 ) {
				RPSettingUtil.getInstance().getItem(mContext, 	"Motion_pictures").getArrayValues();
				XFGlobal.captureSetHorListViewText[1] = XFGlobal.continuous_capture_parameter[index];
				XFGlobal.captureSetHorListViewText[0] = XFGlobal.time_capture_parameter[0];
				hs_main_camera_setting.setTexts(XFGlobal.captureSetHorListViewText);
				hs_main_camera_setting.setSelectCount(1);
			}
		}
	}

	/**
	 * 显示主界面录像设置
	 */
	private void showMainRecordSetting(){
		hs_main_record_setting.setVisibility(View.VISIBLE);

		if (G.dv.mode == 21) { // 循环录影
			int index = RPSettingUtil.getInstance().getIdNameValueIndex(mContext, 	"video_time_length");
			if( index != -1 ) {
				RPSettingUtil.getInstance().getItem(mContext, 	"video_time_length").getArrayValues();
				XFGlobal.recordSetHorListViewText[0] = XFGlobal.loop_record_parameter[index];
				XFGlobal.recordSetHorListViewText[1] = XFGlobal.time_record_parameter[0];
				hs_main_record_setting.setTexts(XFGlobal.recordSetHorListViewText);
				hs_main_record_setting.setSelectCount(0);
			}
		}

		if (G.dv.mode == 22) { // 缩时录像
			int index = RPSettingUtil.getInstance().getIdNameValueIndex(mContext, 	"video_delayp");
			if( index != -1 ) {
				RPSettingUtil.getInstance().getItem(mContext, 	"video_delayp").getArrayValues();
				XFGlobal.recordSetHorListViewText[0] = XFGlobal.loop_record_parameter[0];
				XFGlobal.recordSetHorListViewText[1] = XFGlobal.time_record_parameter[index];
				hs_main_record_setting.setTexts(XFGlobal.recordSetHorListViewText);
				hs_main_record_setting.setSelectCount(1);
			}
		}

		if (G.dv.mode == 24) { // 慢摄影
			hs_main_record_setting.setSelectCount(2);
		}
	}

	/**
	 * 点击 美颜设置 按钮，弹出或收起美颜列表，以及恢复正常按钮 <br>
	 * isBeautify 判断当前状态<br>
	 **/
	private void changeToBeautify(boolean isBeautify) {
		// The argument is the current state: true hides the beautify and filter panel, false shows
		// it, and the flag flips either way.
		if (isBeautify) {
			li_main_beautify_filter.setVisibility(View.GONE);

			iv_main_beautify.setImageResource(R.drawable.beautify_normal);
		} else {
			li_main_beautify_filter.setVisibility(View.VISIBLE);
			iv_main_beautify.setImageResource(R.drawable.beautify_selector);
		}

		this.isBeautify = !isBeautify;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any click other than the beautify button closes an open beautify panel, unless a
		// countdown or recording is running.
		if (!isCaptureCnting && !isRecordCnting) {
			if (isBeautify && id != R.id.iv_main_beautify) {// 美图界面被弹出，被隐藏
				changeToBeautify(true);
			}
		}
		// A click outside the settings controls closes an open settings list before the click
		// itself is handled.
		if (isSetting && id != R.id.iv_main_setting && id != R.id.re_main_scrollview_1
				&& id != R.id.re_main_seekBar && id != R.id.iv_main_seekBar_return) {// 设置界面被弹出，被隐藏
			changeToSetting(true);
		}
		switch (id) {
			case R.id.iv_main_shutter: {// 快门
				// The device is told first, then the local state and views follow.
				XFToolUtil.getInstance().pressCommandButton();

				// The recording bar is shown before the flags flip. For video, the second tap ends the
				// recording as the stop button does.
				changeCapturingOrRecording(cameraOrVideo);

				if (cameraOrVideo) {// 录像
					isRecording = !isRecording;
					if (isRecording) {
						startRecord();
					} else {
						li_main_recording.setVisibility(View.GONE);
						stopRecord();
					}
				} else {// 拍照
					// For photo, a timer above 0 starts the countdown; otherwise the capture runs
					// at once. A second tap only flips the flag back.
					isCapturing = !isCapturing;
					if (isCapturing) {
						if (time_capture_count > 0) {
							startCaptureCount();
						} else {
							startCapture();
						}
					}
				}
				break;
			}
			case R.id.iv_main_media: {// 相册
				goOptionsActivity();
				break;
			}
			case R.id.iv_main_setting: {
				if (!isCaptureCnting && !isRecordCnting) {
					changeToSetting(isSetting);
				}
				break;
			}
			case R.id.iv_main_beautify: {
				if (!isCaptureCnting && !isRecordCnting) {
					changeToBeautify(isBeautify);
				}
				break;
			}
			// Both buttons toggle: changeDVMode gets the current cameraOrVideo, so in video it
			// switches to photo and in photo to video.
			case R.id.iv_main_camera: // 拍照
			case R.id.iv_main_video: {// 视频
				changeDVMode(cameraOrVideo);
				break;
			}
			case R.id.iv_main_recording: {// 停止拍摄
				XFToolUtil.getInstance().pressCommandButton();
				// Ends whichever of recording or capture is active.
				capturingOrRecordingToBase();

				break;
			}
			case R.id.re_main_seekBar: { // parents
				// The result depends only on cameraOrVideo: the icon list for the current mode is
				// shown again and the matching setting flag cleared.
				re_main_seekBar_parents.setVisibility(View.GONE);

				if (isCameraSetting) {
					if (cameraOrVideo) {
						showMainRecordSetting();
						isRecordSetting = false;
					} else {
						showMainCameraSetting();
						isCameraSetting = false;
					}
				} else {
					if (cameraOrVideo) {
						showMainRecordSetting();
						isRecordSetting = false;
					} else {
						showMainCameraSetting();
						isCameraSetting = false;
					}
				}
				break;
			}
			case R.id.iv_main_seekBar_return: { // reset--复位
				if (!isCaptureCnting && !isRecordCnting) {
					// 恢复默认曝光补偿值
					final Message msg_setExposure = new Message();
					msg_setExposure.what = XFToolUtil.MSG_EXPOSURE;
					msg_setExposure.obj = "0";

					new Thread(new Runnable() {
						@Override
						public void run() {
							int success = XFToolUtil.getInstance().sendMsg2DV(msg_setExposure);
							if (success == 0) {
								Message message = mHandler.obtainMessage();
								message.what = MSG_REFRESH_EXPLOSURE_SETTINGS;
								message.arg1 = default_brightness;
								mHandler.sendMessage(message);
							}

							Message messageShow = mHandler.obtainMessage();
							messageShow.arg1 = success;
							messageShow.what = MSG_SHOW_TOAST;
							mHandler.sendMessage(messageShow);
						}
					}).start();
				}
				break;
			}
			case R.id.re_main_scrollview_1: { // child
				// Closing the text panel follows the same rule as closing the seek bar: it returns
				// to the current mode's icon list.
				re_main_scrollview.setVisibility(View.GONE);

				if (isCameraSetting) {
					if (cameraOrVideo) {
						showMainRecordSetting();
						isRecordSetting = false;
					} else {
						showMainCameraSetting();
						isCameraSetting = false;
					}
				} else {
					if (cameraOrVideo) {
						showMainRecordSetting();
						isRecordSetting = false;
					} else {
						showMainCameraSetting();
						isCameraSetting = false;
					}
				}
				break;
			}
		}
	}

	/**
	 * 拍摄或录像完成或停止后，刷新UI界面（isRecording录像和isCapturing拍照自判断） <br>
	 * 1、重置标记位<br>
	 * 2、重置界面<br>
	 */
	private void capturingOrRecordingToBase() {
		// 录像停止或拍照完成
		if (isRecording) { // 停止录屏
			li_main_recording.setVisibility(View.GONE);

			isRecording = !isRecording;
			if (!isRecording) {// 关闭视频录制
				stopRecord();
			}
		} else if (isCapturing) {// 拍照完成
			li_main_recording.setVisibility(View.GONE);
			isCapturing = !isCapturing;

			// 结束定时拍照
			mHandler.sendEmptyMessage(MSG_CAPTURE_TIME_OVER);
		}
	}

	/**
	 * 开始拍照
	 */
	private void startCapture() {
		// The shutter sound plays at once and the capture state ends 500 ms later, so the bar
		// shows for half a second.
		mHandler.sendEmptyMessage(MSG_CAPTURE_START); // handleStartCapture
		mHandler.sendEmptyMessageDelayed(MSG_CAPTURE_STOP, 500);
	}

	/**
	 * 播放快门声
	 */
	private void handleStartCapture() {
		startShutter(); // play sound
	}

	private void handleStopCapture() {
		capturingOrRecordingToBase();
	}

	/**
	 * 开始录像命令序列
	 */
	private void startRecord() {
		// Both messages run right away: the first sets the counting flag, the second shows "00:00"
		// and schedules the next tick.
		mHandler.sendEmptyMessage(MSG_RECORD_START);// handleStartRecord
		mHandler.sendEmptyMessage(MSG_RECORD_COUNT);// handleCountRecord
	}

	/**
	 * 开始录像计时
	 */
	private void handleStartRecord() {
		isRecordCnting = true;
	}

	/**
	 * 停止录像
	 */
	private void stopRecord() {
		mHandler.sendEmptyMessage(MSG_RECORD_STOP); // handleStopRecord
	}

	/**
	 * 完成录像命令序列
	 */
	private void handleStopRecord() {
		// Removing the pending tick stops the timer even if one was already queued; the list
		// refresh picks up the new video file.
		if (mHandler.hasMessages(MSG_RECORD_COUNT)) {
			mHandler.removeMessages(MSG_RECORD_COUNT); // handleCountRecord
		}
		record_count = -1;
		tv_main_recordOver.setText("00:00");
		isRecordCnting = false;
		XFToolUtil.getInstance().refreshFileListManager();


	}

	/**
	 * 录像计时，每秒刷新一次，每10秒刷新一次容量
	 */
	private void handleCountRecord() {
		if (tv_main_recordOver == null) {
			tv_main_recordOver = (TextView) findViewById(R.id.tv_main_recordOver);
			tv_main_recordOver.setText("00:00");
		}
		// With record_count starting at -1, capacity refreshes at 0, 10, 20 and so on seconds;
		// once isRecording is false no further tick is scheduled.
		if (isRecording) {
			record_count++;
			if (record_count == 0 || record_count % 10 == 0) {
				mHandler.sendEmptyMessage(MSG_REFRESH_CAPACITY); // handleRefreshCapacity
			}
			if (record_count >= 0) {
				tv_main_recordOver.setText(toTime(record_count));
			}
			mHandler.sendEmptyMessageDelayed(MSG_RECORD_COUNT, 1 * 1000); // handleCountRecord
		}
	}

	private String toTime(int time) {
		// Under an hour only minutes and seconds show: 125 seconds gives "02:05".
		int hour = (time / 60) / 60;
		int minute = (time / 60) % 60;
		int second = time % 60;
		// The hours show once a recording passes an hour: 3725 seconds displays as "01:02:05".
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}

	private void handleRefreshCapacity() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "handleRefreshCapacity()");
		if (tv_main_recordOver_capacity == null) {
			tv_main_recordOver_capacity = (TextView) findViewById(R.id.tv_main_recordOver_capacity);
		}
		// Shown as "available/total", for example "2.0 GB/4.0 GB".
		String sizeStr = getSDAvailableSize() + "/" + getSDTotalSize();
		tv_main_recordOver_capacity.setText(sizeStr);
	}

	/**
	 * 当前SD卡的总容量
	 *
	 * @return 格式化后的字符串，如4.0GB
	 */
	private String getSDTotalSize() {
		// The size is block size times block count in long arithmetic, so large cards do not
		// overflow an int.
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return Formatter.formatFileSize(this, blockSize * totalBlocks);
	}

	/**
	 * SD卡可用的容量
	 *
	 * @return 格式化后的字符串，如2.0GB
	 */
	private String getSDAvailableSize() {
		// Free space counts only blocks available to apps, multiplied by block size.
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return Formatter.formatFileSize(this, blockSize * availableBlocks);
	}

	private void goOptionsActivity() {
		// Ignored during a countdown or recording; REORDER_TO_FRONT brings a running
		// OptionsActivity forward instead of starting another.
		if (!isCaptureCnting && !isRecordCnting) {
			Intent intent = new Intent(mContext, OptionsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	/**
	 * A player is created when none exists only so the release call has an object.
	 */
	private void resetSound() {
		if (mediaPlayer_sound == null) {
			mediaPlayer_sound = new MediaPlayer();
		}
		// The player field is replaced just below by MediaPlayer.create, so the last one is
		// released here.
		mediaPlayer_sound.release();
	}

	/**
	 * Plays the countdown beep, which handleCaptureTimeChange repeats each second.
	 */
	private void startAutophoto() {
		resetSound();
		mediaPlayer_sound = MediaPlayer.create(this, R.raw.autophoto);
		mediaPlayer_sound.start();
	}

	/**
	 * Played when the capture starts.
	 */
	private void startShutter() {
		resetSound();
		mediaPlayer_sound = MediaPlayer.create(this, R.raw.shutter);
		mediaPlayer_sound.start();
	}

	/**
	 * Posted so the overlay is hidden on the main thread even when called from a tool callback.
	 */
	private void stopLoadingCameraConnect() {
		mHandler.sendEmptyMessage(MSG_STOP_LOADING_CAM);
	}

	private void handleRefreshBrightnessSet() {

	}

	private void handleRefreshAutoWB() {

	}

	private void handleInitCameraData() {

	}

	private void handleRefreshMediaIcon(String thumbPath) {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "handleRefreshMediaIcon()");
		// The loader and its options are created on first use; the media drawable stands in while
		// loading, for an empty address and on failure.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.media) // resource or drawable
					.showImageForEmptyUri(R.drawable.media) // resource or drawable
					.showImageOnFail(R.drawable.media) // resource or drawable
					.cacheInMemory(true).cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(10000)).build();
		}
		// A null path shows the default media drawable instead of loading.
		if(thumbPath != null) {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "缩略图地址：" + thumbPath);
			imageLoader.displayImage(thumbPath, iv_main_media, options);
		} else {
			iv_main_media.setImageDrawable(getResources().getDrawable(R.drawable.media));
		}
	}

	/**
	 * Makes a small thumbnail of a local video on a worker thread and saves it as JPEG at quality
	 * 90; an existing file or a null thumbnail stops it without a refresh.
	 */
	private void createVideoThumbAndSave(File org, final String thumbPath) {
		final String localPath = org.getPath();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(localPath, MediaStore.Images.Thumbnails.MINI_KIND);
				if (videoThumb != null) {
					final File file = new File(thumbPath);
					if (file.exists()) {
						return;
					}
					FileOutputStream out;
					try {
						out = new FileOutputStream(file);
						videoThumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Posted without a path, so the album icon falls back to the default drawable.
					mHandler.sendEmptyMessage(MSG_REFRESH_MEDIA_ICON);
				}
			}
		}).start();
	}

	/**
	 * Copies the device's current config into RPToolUtil by id name so later list taps and mode
	 * switches use it, then updates the buttons for the device's mode.
	 */
	private void handlerGetAllConfig() {
		/**
		 * 录像参数设置
		 */
		String videoResolution = G.dv.modeConfig.videoNormalResolution;
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "当前录像分辨率为：" + videoResolution);
		RPToolUtil.getInstance().setIdNameValue("video_resolution",videoResolution);

		//影片分辨率 互斥性、关联性
		String timeRecordValue = G.dv.modeConfig.videoTimelapseInterval;
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "当前缩时录影值为：" + timeRecordValue);
		RPToolUtil.getInstance().setIdNameValue("video_delayp", timeRecordValue);

		//影片分辨率 互斥性、关联性
		String loopRecordValue = G.dv.modeConfig.videoLoopType;
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "当前循环录影值为：" + loopRecordValue);
		RPToolUtil.getInstance().setIdNameValue("video_time_length", loopRecordValue);

		// In modes 20 and 3 both loop and time-lapse are stored as the off label, whatever the
		// config held.
		if(G.dv.mode == 20 || G.dv.mode == 3) {
			String offStrV = getResources().getString(R.string.auto_capture_off);
			RPToolUtil.getInstance().setIdNameValue("video_delayp", offStrV);
			RPToolUtil.getInstance().setIdNameValue("video_time_length", offStrV);
		}

		/**
		 * 拍照参数设置
		 */
		//拍照分辨率 互斥性、关联性
		String photoResolution = G.dv.modeConfig.photoSingleResolution;
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "当前拍照像素值为：" + photoResolution);
		RPToolUtil.getInstance().setIdNameValue("photo_resolution", photoResolution);

		String timePhotoValue = G.dv.modeConfig.photoTimerTime;
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "当前定时拍照值为：" + timePhotoValue);
		RPToolUtil.getInstance().setIdNameValue("Time_take_photos", timePhotoValue);
		// Timer positions 0 to 4 give 0, 3, 5, 10 and 30 seconds; any other position keeps the
		// previous timer length.
		switch (RPSettingUtil.getInstance().getIdNameValueIndex(mContext, 	"Time_take_photos")){
			case 0:
				time_capture_count = 0;
				break;
			case 1:
				time_capture_count = 3;
				break;
			case 2:
				time_capture_count = 5;
				break;
			case 3:
				time_capture_count = 10;
				break;
			case 4:
				time_capture_count = 30;
				break;
		}

		String continousPhotoValue = G.dv.modeConfig.multiBurstRate;
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "当前连拍值为：" + continousPhotoValue);
		RPToolUtil.getInstance().setIdNameValue("Motion_pictures", continousPhotoValue);

		// In modes 0 and 3 timer and burst are stored as off and the timer length is cleared, so
		// the shutter captures at once.
		if(G.dv.mode == 0 || G.dv.mode == 3) {
			String offStr = getResources().getString(R.string.auto_capture_off);
			RPToolUtil.getInstance().setIdNameValue("Time_take_photos", offStr);
			RPToolUtil.getInstance().setIdNameValue("Motion_pictures", offStr);
			time_capture_count = 0;
		}

		updateUIByModeAndWorkState();
	}

	/**
	 * Sends a broadcast whose action is XFDeviceFileFragment.REFRESH_LIST_FILTER.
	 */
	private void sendBroadcastToRefreshDevFileList() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "sendBroadcastToRefreshDevFileList()");
		Intent intent = new Intent();
		intent.setAction(XFDeviceFileFragment.REFRESH_LIST_FILTER);
		sendBroadcast(intent);
	}

	public void showLoading() {
		iv_main_bg.setVisibility(View.GONE);
		re_main_disconnect_bg.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the overlay and stops the spinner; in offline mode the background image is shown again
	 * instead of hidden.
	 */
	public void dismissLoadingView() {
		re_main_disconnect_bg.setVisibility(View.GONE);
		iv_main_bg.setVisibility(View.GONE);
		loadingAnimation.cancel();
		if(XFGlobal.isOffLineMode) {
			iv_main_bg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Receives XFToolUtil events; the ones that touch views go through mHandler.
	 */
	private class mXFToolUtilListener implements XFToolUtil.XFToolUtilListener{

		@Override
		public void onStartVideo() {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onStartVideo()");
			// The first preview frame ends offline mode and posts the overlay's removal.
			XFGlobal.isOffLineMode = false;
			stopLoadingCameraConnect();
		}

		@Override
		public void onStopVideo() {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onStopVideo()");
		}

		@Override
		public void onError() {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onError()");
			// On a player error the player is restarted and MSG_PLAYER_CONNECT is posted to the
			// tool's own handler.
			XFToolUtil.getInstance().initAndStartPlayer();
			XFToolUtil.getInstance().setMsgHandlerEmptyMessage(XFToolUtil.MSG_PLAYER_CONNECT);
		}

		@Override
		public void onSaveSuccess() {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onSaveSuccess()");
			// 刷新本地媒体库
			mHandler.sendEmptyMessageDelayed(MSG_FILE_SAVE_SUCCESS, 1 * 1000);
		}

		@Override
		public void onFail(String response) {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onFail()" + response);
		}

		@Override
		public void onStartRecord() {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onStartRecord()");
		}

		@Override
		public void onRefresh() {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onRefresh()");
		}

		@Override
		public void onWorkMode(boolean success) {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onWorkMode() success?=" + success);
			Message messageShow = mHandler.obtainMessage();
			// A work-mode result becomes the usual toast, 0 for success and -1 for failure.
			messageShow.arg1 = (success ? 0 : -1);
			messageShow.what = MSG_SHOW_TOAST;
			mHandler.sendMessage(messageShow);
		}

		@Override
		public void onStartTimerTask(int time) {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onStartTimerTask() time = " + time);
		}

		@Override
		public void onStopTimerTask() {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onStopTimerTask()");
		}
	}
}
