/*
 * A list adapter that shows one thumbnail per XFFile and tracks which files are selected. getView
 * binds each row from fileDatas: it shows a video marker, a selection overlay when the file is in
 * listSelectedFile, and a thumbnail loaded through Universal Image Loader. A video with no
 * thumbnail file gets one built on a background thread and saved as JPEG, which then posts a
 * refresh. The selection methods change listSelectedFile and post ADAPTER_NOTIFI_CHANGE, so
 * notifyDataSetChanged runs later on the handler's thread. setEditState(false) sets the selection
 * list to null, a state getView accepts.
 */
package com.mimevex.hi.magneto.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.model.XFFile;
import com.mimevex.xftool_hi.util.zhyutils.XFLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class XFMediaListViewBaseAdapter extends BaseAdapter {

	public static final String DEFAULT_LENSINFO = "WERWMjAxNjEyMzEwMjkzODIzXzMwNDBfMTUyMF81MTBfNzYxLjA3MzI0MjE4NzVfNzU0LjM1NTg5NTk5NjA5Mzc1XzBfMF8wXzUxMF8yMjgwLjAwNTg1OTM3NV83NjQuNTk2NzQwNzIyNjU2MjVfMTc5LjM2MTgyNDcwNzc3OTY4XzAuMjExODA2NzY5NTE3MDc4MjJfMTc5Ljc5NzUyODgyNDAzODE4XzA=";
	private static final String TAG = "XFExpandableListViewAda";
	private List<XFFile> fileDatas;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Selected files, matched with contains/remove and so by XFFile.equals. It is null after
	 * setEditState(false).
	 */
	private ArrayList<XFFile> listSelectedFile;

	public List<XFFile> getFileDatas() {
		return fileDatas;
	}

	public void setFileDatas(List<XFFile> fileDatas) {
		this.fileDatas = fileDatas;
	}

	public ArrayList<XFFile> getListSelectedFile() {
		return listSelectedFile;
	}

	/**
	 * Every load state shows img_00, images are cached in memory and on disk, and a corner radius
	 * of 0 means no rounding. init is called on the shared ImageLoader each time an adapter is
	 * built.
	 */
	public XFMediaListViewBaseAdapter(Context context, List<XFFile> fileDatas) {
		super();
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.listSelectedFile = new ArrayList<XFFile>();
		this.fileDatas = fileDatas;

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_00)
				.showImageForEmptyUri(R.drawable.img_00)
				.showImageOnFail(R.drawable.img_00).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(0/* 弧度大小 */))
				.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

	}

	private void refreshGpTimes() {
	}

	/**
	 * Unlike the selection methods, this notifies at once, on the caller's thread.
	 */
	public void refreshFileDatas(List<XFFile> fileDatas) {
		this.fileDatas = fileDatas;
		this.notifyDataSetChanged();
	}

	public int getlistSelectedFileCount() {
		return listSelectedFile.size();
	}

	private ChildHolder childHolder;
	private List<String> gpTimes;
	private final int ADAPTER_NOTIFI_CHANGE = 0x0;
	/**
	 * Lets the thumbnail thread and the selection methods ask for a redraw. The Handler has no
	 * explicit Looper, so it runs on the looper of the thread that created the adapter.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADAPTER_NOTIFI_CHANGE:
				notifyDataSetChanged();
				break;
			default:
				break;
			}

		}

	};
	private LayoutInflater layoutInflater;
	private Context context;

	@Override
	public int getCount() {
		return fileDatas == null ? 0 : fileDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end returns null instead of throwing.
		return fileDatas == null ? null : (position < fileDatas.size() ? fileDatas
				.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled views keep the previous row's state, so the icon, the overlay and the image are
	 * reset before the new file is bound.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.childHolder = null;
		if (null == convertView) {
			convertView = layoutInflater
					.inflate(R.layout.options_child_media, null);
			childHolder = new ChildHolder();
			childHolder.imageView = (ImageView) convertView
					.findViewById(R.id.child_media_imageView);
			childHolder.imageView_color = (ImageView) convertView
					.findViewById(R.id.child_media_imageView_color);
			childHolder.imageVideoIcon = (ImageView) convertView
					.findViewById(R.id.child_media_videoicon);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		childHolder.imageVideoIcon.setVisibility(View.GONE);
		childHolder.imageView_color.setVisibility(View.GONE);
		childHolder.imageView.setImageResource(R.drawable.img_00);
		// Read without a null check; this relies on getCount having reported a non-empty list.
		XFFile tmpFile = this.fileDatas.get(position);
		if (tmpFile.getType() == XFFile.VIDEO) {
			childHolder.imageVideoIcon.setVisibility(View.VISIBLE);
		}

		String localpath = tmpFile.getPath();
		String thumbPath = tmpFile.getPathThumb();
		if (new File(localpath).exists()) {
			if (tmpFile.getType() == XFFile.VIDEO) {
				if (new File(thumbPath).exists()) {
					thumbPath = "file:///" + thumbPath;
					imageLoader.displayImage(thumbPath, childHolder.imageView,
							options);
				} else {
					// 创建缩略图
					createVideoThumbAndSave(tmpFile);
				}
			} else if (tmpFile.getType() == XFFile.PHOTO) {
				thumbPath = "file:///" + localpath;
			}
		}

		imageLoader.displayImage(thumbPath, childHolder.imageView, options);

		XFLog.debug_print(XFLog.LV_DEBUG, TAG, "图片的缩略图路径为：" + tmpFile.getPathThumb());

		// The null check covers the state after setEditState(false), where nothing shows as
		// selected.
		if (null != listSelectedFile && listSelectedFile.contains(tmpFile)) {
			childHolder.imageView_color.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * group is ignored; child indexes fileDatas. With editMode set, any existing selection is
	 * cleared first. Tapping the only selected file then re-adds it and returns 1; without
	 * editMode a tap toggles. The redraw is queued.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public int addSelectedItem(int group, int child, boolean editMode) {
		XFFile sFile = this.fileDatas.get(child);

		if (listSelectedFile.size() > 0 && editMode) {
			listSelectedFile.clear();
		}
		if (listSelectedFile.contains(sFile)) {
			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "selected list has this item :" + sFile);
			listSelectedFile.remove(sFile);
		} else {

			XFLog.debug_print(XFLog.LV_DEBUG, TAG, "selected list not has this item:"
					+ sFile);
			listSelectedFile.add(sFile);
		}
		handler.sendEmptyMessage(ADAPTER_NOTIFI_CHANGE);
		return listSelectedFile.size();
	}

	/**
	 * true starts an empty selection; false leaves listSelectedFile null until selectNone replaces
	 * it. The redraw happens synchronously.
	 */
	public void setEditState(boolean state) {
		if (state) {
			if (null == listSelectedFile) {
				listSelectedFile = new ArrayList<XFFile>();
			} else {
				listSelectedFile.clear();
			}
		} else {
			if (null != listSelectedFile) {
				listSelectedFile.clear();
			}
			listSelectedFile = null;
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Per-row views: the thumbnail, the selection overlay and the video marker.
	 */
	private class ChildHolder {
		private ImageView imageView;
		private ImageView imageView_color;
		private ImageView imageVideoIcon;
	}

	/**
	 * Selects every item once, whatever was selected before.
	 */
	public int selectAll() {
		// If fileDatas is null the selection is left as it was and its current size is returned.
		if (null != fileDatas) {
			listSelectedFile.clear();

			for (int i = 0; i < fileDatas.size(); i++) {
				XFFile tmpFile = fileDatas.get(i);
				listSelectedFile.add(tmpFile);
			}
		}

		handler.sendEmptyMessage(ADAPTER_NOTIFI_CHANGE);
		return listSelectedFile.size();
	}

	/**
	 * A new list replaces the old one, so a list obtained earlier from getListSelectedFile keeps
	 * its contents.
	 */
	public void selectNone() {
		listSelectedFile = new ArrayList<>();
		handler.sendEmptyMessage(ADAPTER_NOTIFI_CHANGE);
	}

	/**
	 * Example: "12345678" becomes "1234-56-78". Input shorter than six characters throws
	 * StringIndexOutOfBoundsException.
	 */
	private String changeGpTimeWithSep(String gpTime) {
		String yyyy = gpTime.substring(0, 4);
		String mm = gpTime.substring(4, 6);
		String dd = gpTime.substring(6);
		return yyyy + "-" + mm + "-" + dd;
	}

	/**
	 * 创建视频缩略图并保存
	 */
	private void createVideoThumbAndSave(final XFFile org) {
		final String localPath = org.getPath();
		// Each call starts its own thread, and getView calls this every time a video row without a
		// thumbnail is bound.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap thumbBmp = ThumbnailUtils
						.createVideoThumbnail(localPath,
								Images.Thumbnails.MINI_KIND);
				if (thumbBmp != null) {// 说明创建成功
					File thumbFile = new File(org.getPathThumb());
					// Checked again on the worker thread because several threads may be building
					// the same thumbnail; only one that still finds no file writes it.
					if (!thumbFile.exists()) {// 不存在
						try {
							FileOutputStream fileOutputStream = new FileOutputStream(
									thumbFile);
							// Saved as JPEG at quality 90 at getPathThumb, so the next getView
							// finds the file and loads it.
							thumbBmp.compress(Bitmap.CompressFormat.JPEG, 90,
									fileOutputStream);
							fileOutputStream.flush();
							fileOutputStream.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Posted after the write attempt even if an exception was printed, but
						// only when this thread found no file.
						handler.sendEmptyMessage(ADAPTER_NOTIFI_CHANGE);
					}

				}
			}
		}).start();
	}

	public int getFileDatasCount() {

		// Unlike getCount, this has no null guard for fileDatas.
		return fileDatas.size();
	}

}
