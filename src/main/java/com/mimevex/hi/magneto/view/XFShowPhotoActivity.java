/*
 * Shows one photo screen whose name and file path arrive as the "name" and "path" intent extras.
 * The screen has a top bar (a back button labelled with the name, share, and more), a bottom bar
 * that toggles a beautify/filter panel, and a popup menu. onCreate builds the click listener
 * first, then initView wires the views, reads the extras and sets up the popup and scrollers.
 * Popup rows feed two callbacks that post to mHandler, which runs the VR-mode switch and the
 * delete flow on the main thread. Deleting shows a loading dialog, removes the file on a worker
 * thread, then finishes the activity after a delay.
 */
package com.mimevex.hi.magneto.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.utils.XFGlobal;
import com.mimevex.hi.magneto.widgets.LoadingDialog;
import com.mimevex.hi.magneto.widgets.ShowMorePopupListViewAdapter;
import com.mimevex.hi.magneto.widgets.XFConfirmDialog;
import com.mimevex.hi.magneto.widgets.XFHorizontalScrollViewForFilter;
import com.mimevex.hi.magneto.widgets.XFHorizontalScrollViewForShow;
import com.mimevex.hi.magneto.widgets.XFHorizontalScrollViewForText;
import com.mimevex.hi.magneto.widgets.XFHorizontalScrollViewForText.HorViewHolder;
import com.mimevex.xftool_hi.util.zhyutils.XFLog;

import java.io.File;

public class XFShowPhotoActivity extends Activity {

	private static final String TAG = "XFShowActivity";
	private Button bt_show_return;
	private ImageView iv_show_share, iv_show_more;
	private Context context;
	private OnClickListener topOnClickListener;
	private PopupWindow popupWindow;
	private ListView listView;
	private String file_name = null;
	private String file_path = null;
	private boolean isVRMode = false;
	/**
	 * Separate from mHandler: what 999 shows a failure toast, 1 toasts msg.obj as text (so obj
	 * must be non-null), and 0 makes the view with id progress visible; other values are ignored.
	 */
	private  Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 999) {
				Toast.makeText(XFShowPhotoActivity.this,
						"Sorry, file can't convert to pano!", Toast.LENGTH_LONG).show();
			}else if (msg.what == 1) {
				String path = msg.obj.toString();
				Toast.makeText(XFShowPhotoActivity.this,path , Toast.LENGTH_LONG).show();
			}else if(msg.what == 0){
				XFShowPhotoActivity.this.findViewById(R.id.progress).setVisibility(View.VISIBLE);
			}
			};
	};
	private boolean isShowAll = false;
	/**
	 * True while the more popup is showing; every caller of showPopupWindow passes this value, so
	 * each call flips it.
	 */
	private boolean isShowPupop = false;
	private XFHorizontalScrollViewForShow hs_show_bottomBar;
	private LinearLayout li_main_beautify_filter;
	private XFHorizontalScrollViewForText hs_main_beautify;
	private XFHorizontalScrollViewForFilter hs_main_filter;
	/**
	 * Tracks whether the beautify/filter panel is visible; only bottom-bar item 0 flips it.
	 */
	private boolean isShowBeautify = false;
	private ShowMorePopupListViewAdapter showMorePopupListViewAdapter;
	private RelativeLayout re_show_topBar;
	private HorViewHolder horViewHolder_forText;
	private TextView tv_main_beautify;
	private XFHorizontalScrollViewForFilter.HorViewHolder horViewHolder_forFilter;
	private TextView tv_main_filter;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before the setContentView call below, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// Reverse portrait is requested only when it differs from the current request, which
		// avoids a redundant orientation change; handleChangeVRMode uses the same check.
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		setContentView(R.layout.activity_xfshow_photo);
		context = this;
		// The listener must exist before initView, which attaches it to the top-bar views;
		// swapping these two calls would attach null.
		setOnClickListener();
		initView();
	}

	private void setOnClickListener() {
		topOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.bt_show_return:
					finish();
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
	 * Takes the current shown state, not the wanted one. True dismisses the popup and restores the
	 * icon. False passes the current VR flag to the adapter so its toggle row matches, then drops
	 * the popup under the more icon.
	 */
	private void showPopupWindow(boolean isShow) {
		if (isShow) {
			popupWindow.dismiss();
			iv_show_more.setImageResource(R.drawable.show_more);
		} else {
			showMorePopupListViewAdapter.setVRMode(isVRMode);
			iv_show_more.setImageResource(R.drawable.show_more_retrun);
			popupWindow.showAsDropDown(iv_show_more, 0, 0);
		}
		isShowPupop = !isShow;
	}

	private void initView() {
		View contentView = getLayoutInflater().inflate(
				R.layout.show_popupwindow, null);
		listView = (ListView) contentView.findViewById(R.id.lv_show_more);
		showMorePopupListViewAdapter = new ShowMorePopupListViewAdapter(context);
		showMorePopupListViewAdapter.setOnToggleButton(onToggleButton);
		showMorePopupListViewAdapter.setOnRelativeLayout(onRelativeLayout);
		listView.setAdapter(showMorePopupListViewAdapter);
		// The popup spans XFGlobal.Width and wraps its height; it is created once here and reused
		// by every later show and dismiss.
		popupWindow = new PopupWindow(contentView, XFGlobal.Width,
				LayoutParams.WRAP_CONTENT);
		bt_show_return = (Button) findViewById(R.id.bt_show_return);
		iv_show_share = (ImageView) findViewById(R.id.iv_show_share);
		iv_show_more = (ImageView) findViewById(R.id.iv_show_more);

		bt_show_return.setOnClickListener(topOnClickListener);
		iv_show_share.setOnClickListener(topOnClickListener);
		iv_show_more.setOnClickListener(topOnClickListener);
		// The photo's name titles the screen, and its path is what the delete row removes.
		getUri();

		// InitBottomBar
		hs_show_bottomBar = (XFHorizontalScrollViewForShow) findViewById(R.id.hs_show_bottomBar);
		LinearLayout li_show_bottomBar = (LinearLayout) findViewById(R.id.li_show_photo_bottomBar);
		hs_show_bottomBar.setLinearLayout(li_show_bottomBar,
				XFGlobal.showImage.length, XFGlobal.showImage,
				XFGlobal.showText);
		hs_show_bottomBar
				.setOnItemClickListener(new XFHorizontalScrollViewForShow.OnItemClickListener() {

					@Override
					public void onItemClick(int ViewId, View view, int count) {
						// Only item 0 reacts: it flips the panel's visibility, highlights item 0
						// while the panel is open, and clears the highlight with -1 when it
						// closes. li_main_beautify_filter is assigned further down, which works
						// because clicks only arrive after initView returns.
						switch (count) {
						case 0:

							if (isShowBeautify) {
								li_main_beautify_filter
										.setVisibility(View.GONE);
							} else {
								li_main_beautify_filter
										.setVisibility(View.VISIBLE);
							}

							isShowBeautify = !isShowBeautify;
							if (isShowBeautify) {
								hs_show_bottomBar.setSelect(0);
							} else
								hs_show_bottomBar.setSelect(-1);
							break;

						default:
							break;
						}

					}
				});
		// Init Beautify and filter
		re_show_topBar = (RelativeLayout) findViewById(R.id.re_show_topBar);
		li_main_beautify_filter = (LinearLayout) findViewById(R.id.li_main_beautify_filter);
		tv_main_filter = (TextView) findViewById(R.id.tv_main_filter);
		tv_main_beautify = (TextView) findViewById(R.id.tv_main_beautify);
		hs_main_beautify = (XFHorizontalScrollViewForText) findViewById(R.id.hs_main_beautify);
		int beautify_length = XFGlobal.beautify.length;
		LinearLayout li_main_beautify = (LinearLayout) findViewById(R.id.li_main_beautify);
		hs_main_beautify.setLiText(li_main_beautify, beautify_length,
				XFGlobal.beautify, 0);
		hs_main_beautify
				.setOnItemClickListener(new XFHorizontalScrollViewForText.OnItemClickListener() {

					@Override
					public void onClick(int ViewId, View view, int count) {
						// The tapped view's tag holds its holder. After the scroller marks that
						// index selected, the holder's label is copied into tv_main_beautify.
						horViewHolder_forText = (HorViewHolder) view.getTag();
						hs_main_beautify.setSelectCount(count);
						tv_main_beautify.setText(horViewHolder_forText.textView
								.getText());
					}
				});
		hs_main_filter = (XFHorizontalScrollViewForFilter) findViewById(R.id.hs_main_filter);
		int length = XFGlobal.filterImage.length;
		LinearLayout li_main_filter = (LinearLayout) findViewById(R.id.li_main_filter);
		hs_main_filter.setLinearLayout(li_main_filter, length,
				XFGlobal.filterText, XFGlobal.filterImage);
		hs_main_filter
				.setOnItemClickListener(new XFHorizontalScrollViewForFilter.OnItemClickListener() {

					@Override
					public void onItemClick(int ViewId, View view, int count) {
						// Same pattern as the beautify strip: the tag's label goes to
						// tv_main_filter, then the tapped index is marked selected.
						horViewHolder_forFilter = (XFHorizontalScrollViewForFilter.HorViewHolder) view
								.getTag();
						tv_main_filter.setText(horViewHolder_forFilter.textView
								.getText());
						hs_main_filter.setSelect(count);
					}
				});

	}

	
	
	@Override
	public void onStart() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onStop");
		super.onStop();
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



	@Override
	protected void onDestroy() {
		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onDestroy");
		// popupWindow is built in onCreate, so it is non-null here; dismissing it keeps the popup
		// from outliving the activity's window.
		popupWindow.dismiss();
		super.onDestroy();
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	

	
	protected Uri getUri() {
        Intent intent = this.getIntent();
        if(intent == null) return null;
        file_name = intent.getStringExtra("name");
        file_path = intent.getStringExtra("path");
        bt_show_return.setText(file_name);
        return Uri.parse("file:///"+file_path);
   }
    /**
     * Starts clz with uri set as the intent data; it puts no name or path extras.
     */
    private static void start(Context context, Uri uri, Class<? extends Activity> clz){
        Intent intent = new Intent(context,clz);
        intent.setData(uri);
        context.startActivity(intent);
    }
    /**
     * Message codes for mHandler only; the other handler's codes are separate from these.
     */
    private final  int MSG_CHANGE_VR_MODE = 1;
    private final  int MSG_DELETE_FILE = 2;
    private final  int MSG_DELETE_FILE_END = 3;
	/**
	 * Toggle row 0 switches VR mode. The popup is closed first, then the switch is posted, so it
	 * runs after this callback returns.
	 */
	private ShowMorePopupListViewAdapter.onToggleButton onToggleButton = new ShowMorePopupListViewAdapter.onToggleButton() {
		@Override
		public void onToggleButton(int Count, boolean isCheck) {
			switch (Count) {
			case 0:
				XFLog.debug_print(XFLog.LV_DEBUG, TAG, "onclick vr mode!");
				showPopupWindow(isShowPupop);
				mHandler.sendEmptyMessage(MSG_CHANGE_VR_MODE);
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Created on the thread that builds the activity, the main thread. Messages sent from the
	 * delete worker are therefore handled on the UI thread, where dialogs can be dismissed and
	 * finish called.
	 */
	Handler mHandler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case MSG_CHANGE_VR_MODE:
						handleChangeVRMode();
						break;
					case MSG_DELETE_FILE:
						handleDeleteFile();
						break;
					case MSG_DELETE_FILE_END:
						dismissLoadingDialog();
						finish();
						break;
					}
				}
			};
	

	
	
	/**
	 * Flips isVRMode and mirrors it into the adapter. Entering VR forces fullscreen and landscape
	 * and hides both bars. Leaving it clears FLAG_LAYOUT_NO_LIMITS, returns to reverse portrait
	 * and shows the bars again.
	 */
	private void handleChangeVRMode() {
		isVRMode = !isVRMode;
		showMorePopupListViewAdapter.setVRMode(isVRMode);
		if (isVRMode) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
			}
			re_show_topBar.setVisibility(View.GONE);
			hs_show_bottomBar.setVisibility(View.GONE);

		} else {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
			re_show_topBar.setVisibility(View.VISIBLE);
			hs_show_bottomBar.setVisibility(View.VISIBLE);

		}
	}
	
	private void showComfirmDeleteDialog() {
		// Only confirm is wired here; on confirm the dialog closes and the delete is posted to
		// mHandler rather than run inline.
		final XFConfirmDialog confirmDialog = new XFConfirmDialog(this,R.style.confirm_dialog);
		confirmDialog.show();
		confirmDialog.setConfirmListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				mHandler.sendEmptyMessage(MSG_DELETE_FILE);
			}
		});
	
	}
	
	
	private ShowMorePopupListViewAdapter.onRelativeLayout onRelativeLayout  = new ShowMorePopupListViewAdapter.onRelativeLayout() {
		@Override
		public void onRelativeLayout(int count) {
			switch (count) {
			case 0:
				// Count 0 is the delete row; the popup is closed before the confirm dialog opens
				// over it.
				showPopupWindow(isShowPupop);
				showComfirmDeleteDialog();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * A new dialog is made on each call and stored, so dismissLoadingDialog can close it.
	 */
	private void showLoadingDialog() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		
	}
	private void dismissLoadingDialog() {
		// The null check covers the end message arriving when no loading dialog was ever made.
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
		
	}
	
	private void handleDeleteFile() {
		showLoadingDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// file_path is the "path" extra, read by getUri() when the view is built.
				File nowFile= new File(file_path);
				if(nowFile.exists()){
					nowFile.delete();
				}
				// The end message fires 1500 ms after the delete, so the loading dialog stays up
				// at least that long before the activity finishes.
				mHandler.sendEmptyMessageDelayed(MSG_DELETE_FILE_END, 1500);
			}
		}).start();
	}
}
