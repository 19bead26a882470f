/*
 * Runs a two-page screen: a ViewPager holds a media file fragment at index 0 and a settings
 * fragment at index 1, and two bottom icons switch between them and show which is selected. The
 * activity also owns a delete confirmation dialog and a share dialog, each built on first use and
 * reused after that. Deleting goes through showDeleteDialog(boolean), which flips the media
 * fragment's isDelete flag and either opens or closes the confirm dialog. The back icon starts
 * MainActivity with the reorder-to-front flag.
 */
package com.mimevex.hi.magneto.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rp.rptool.util.RPLog;
import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.widgets.OptionsFragmentAdapter;
import com.mimevex.hi.magneto.widgets.XFConfirmDialog;
import com.mimevex.hi.magneto.widgets.XFShareDialog;
import com.mimevex.xftool_hi.util.zhyutils.XFLog;

import java.util.ArrayList;

public class OptionsActivity extends FragmentActivity implements
		OnClickListener {

	private static final String TAG = "OptionsActivity";

	private Context mContext;

	private ViewPager viewPager;

	private ImageView options_setting;

	private ImageView options_media;

	private ImageView options_back;

	/**
	 * Index of the page shown, 0 for media and 1 for settings; refreshView reads it.
	 */
	private int pageCount;

	private XFFileFragment mediaFragment;

	private SettingFragment settingFragment;

	private ArrayList<Fragment> arrayList;

	private OptionsFragmentAdapter optionsFragmentAdapter;

	private RelativeLayout rela_bottom_bar;

	private XFConfirmDialog xfDeleteDialog;

	private XFShareDialog xfShareDialog;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_options);

		init();

	}

	private void init() {
		mContext = this;
		pageCount = 0;
		arrayList = new ArrayList<Fragment>();
		viewPager = (ViewPager) findViewById(R.id.options_viewpager);
		options_setting = (ImageView) findViewById(R.id.options_setting);
		options_media = (ImageView) findViewById(R.id.options_media);
		options_back = (ImageView) findViewById(R.id.options_back);

		rela_bottom_bar = (RelativeLayout) findViewById(R.id.rela_bottom_bar);

		options_back.setOnClickListener(OptionsActivity.this);
		options_media.setOnClickListener(OptionsActivity.this);
		options_setting.setOnClickListener(OptionsActivity.this);

		rela_bottom_bar.setOnClickListener(OptionsActivity.this);

		mediaFragment = new XFFileFragment();
		settingFragment = new SettingFragment();

		arrayList.add(mediaFragment);
		arrayList.add(settingFragment);

		optionsFragmentAdapter = new OptionsFragmentAdapter(
				getSupportFragmentManager(), arrayList);

		viewPager.setCurrentItem(2);
		viewPager.setAdapter(optionsFragmentAdapter);
		// The pager opens on the media page, which matches pageCount starting at 0.
		viewPager.setCurrentItem(0);

	}

	/**
	 * Moves the pager to pageCount and gives the selected page's icon its selector drawable. Any
	 * value other than 0 or 1 moves the pager but leaves both icons unchanged.
	 */
	private void refreshView() {
		viewPager.setCurrentItem(pageCount);
		switch (pageCount) {
		case 0:
			options_media.setImageResource(R.drawable.options_media_selector);
			options_setting.setImageResource(R.drawable.options_setting);
			break;
		case 1:
			options_media.setImageResource(R.drawable.options_media);
			options_setting
					.setImageResource(R.drawable.options_setting_selector);
			break;

		default:
			break;
		}
	}

	/**
	 * Each call rebuilds the message with the current selected-file count and replaces both
	 * listeners. For example, 3 selected files fill the string's format argument with 3.
	 */
	private void showDeleteDialog() {
		RPLog.debug_print(XFLog.LV_DEBUG, TAG,
				"showDeleteDialog-----------");
		if (xfDeleteDialog == null) {
			xfDeleteDialog = new XFConfirmDialog(mContext, R.style.confirm_dialog);
		}
		xfDeleteDialog.show();
		String confirmDelete = getResources().getString(
				R.string.confirm_delete_file);
		confirmDelete = String.format(confirmDelete, mediaFragment.getlistSelectedFileCount());
		xfDeleteDialog.setConfirmContent(confirmDelete);
		xfDeleteDialog.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This must run before deleteFile and selectNone, because
				// showDeleteDialog(boolean) does nothing once the selected count is 0. Called
				// here, it closes the dialog and resets isDelete.
				showDeleteDialog(mediaFragment.isDelete);
				//删除选定文件
				mediaFragment.deleteFile();
				mediaFragment.selectNone();
				mediaFragment.changeSelector(false, R.id.iv_top_media_selector_exit);
			}
		});
		xfDeleteDialog.setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog(mediaFragment.isDelete);
			}
		});
	}

	private void dismissDeleteDialog() {
		if (xfDeleteDialog != null) {
			RPLog.debug_print(XFLog.LV_DEBUG, TAG,
					"dismissDeleteDialog-----------");
			xfDeleteDialog.dismiss();
		}
	}

	/**
	 * Acts only when at least one file is selected. If isDelete is true, it closes the dialog and
	 * restores the normal delete icon. If it is false, it highlights the icon and opens the
	 * dialog. Either way, the fragment's flag ends up as the opposite of the argument.
	 */
	public void showDeleteDialog(boolean isDelete) {
		if (mediaFragment.getlistSelectedFileCount() != 0) {
			RPLog.debug_print(XFLog.LV_DEBUG, TAG, "flag=="
					+ isDelete);
			if (isDelete) {
				dismissDeleteDialog();
				mediaFragment.media_delete
						.setImageResource(R.drawable.options_delete_normal);
			} else {
				mediaFragment.media_delete
						.setImageResource(R.drawable.options_delete_seletor);
				showDeleteDialog();
			}
			mediaFragment.isDelete = !isDelete;
		}
	}

	@Override
	public void onClick(View v) {
		// Any click, the bottom bar included, first calls changeTop(true) when
		// isXfChangePhotosShow reports true. The switch runs after that.
		if (mediaFragment.isXfChangePhotosShow()) {
			mediaFragment.changeTop(true);
		}
		switch (v.getId()) {
		case R.id.options_media:
			pageCount = 0;
			refreshView();
			break;
		case R.id.options_setting:
			pageCount = 1;
			refreshView();
			break;
		case R.id.options_back:
			Intent intent = new Intent(OptionsActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the share dialog once and reuses it. Only a cancel listener is set, and it dismisses
	 * the dialog.
	 */
	public void showShareDialog() {
		RPLog.debug_print(XFLog.LV_DEBUG, TAG,
				"showDeleteDialog-----------");

		if (xfShareDialog == null) {
			xfShareDialog = new XFShareDialog(mContext, R.style.share_dialog);
		}
		xfShareDialog.show();

		xfShareDialog.setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissShareDialog();
			}
		});
	}

	private void dismissShareDialog() {
		if (xfShareDialog != null) {
			RPLog.debug_print(XFLog.LV_DEBUG, TAG,
					"dismissDeleteDialog-----------");
			xfShareDialog.dismiss();
		}
	}

}
