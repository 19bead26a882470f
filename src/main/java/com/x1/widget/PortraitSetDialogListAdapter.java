/*
 * List adapter for a settings dialog. Each row shows one string from arrayStr and, in check mode,
 * a tick icon that is filled for the row at checkIndex and empty for the others. The owner changes
 * the array, checkIndex or check mode through the setters and then calls notifyDataSetChanged to
 * rebind the rows. Recycled rows keep their child views in a ViewHolder stored as the view's tag.
 */
package com.x1.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevex.hi.magneto.R;

public class PortraitSetDialogListAdapter extends BaseAdapter implements
		OnClickListener {
	private static final String TAG = "PortraitSetDialogListAdapter";

	private Context context;
	private String[] arrayStr;
	private LayoutInflater inflater;
	private Drawable checkness, checked;
	private ViewHolder holder;
	/**
	 * -1 matches no row position, so at first no row shows the filled tick.
	 */
	private int checkIndex = -1;
	private boolean isCheckMode = true;



	public int getCheckIndex() {
		return checkIndex;
	}

	public void setCheckIndex(int checkIndex) {
		this.checkIndex = checkIndex;
	}

	public boolean isCheckMode() {
		return isCheckMode;
	}

	public void setCheckMode(boolean isCheckMode) {
		this.isCheckMode = isCheckMode;
	}

	public void setArrayStr(String[] arrayStr) {
		this.arrayStr = arrayStr;
	}

	public PortraitSetDialogListAdapter(Context context, String[] arrayStr) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.arrayStr = arrayStr;
		// 取出图片
		Resources res = context.getResources();
		this.checked = res.getDrawable(R.drawable.video_por_wb_tick);
		this.checkness = res.getDrawable(R.drawable.video_por_wb_tickness);
	}

	@Override
	public int getCount() {
		// A null array gives zero rows, so the list shows empty instead of failing.
		return (this.arrayStr != null) ? this.arrayStr.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; rows are known only by their position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The shared holder is reset on every call; for a recycled view it comes from the tag set
		// when that view was inflated.
		holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.portrait_set_child_item,
					null);
			holder = new ViewHolder();
			holder.tipsView = (TextView) convertView
					.findViewById(R.id.por_set_item_tip);
			holder.checkView = (ImageView) convertView
					.findViewById(R.id.por_set_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// set Value
		if (arrayStr.length > 0) {
			holder.tipsView.setText(arrayStr[position]);
		}
		// Every row first gets the empty tick, and only the checked row is then overwritten, so a
		// recycled view that showed the tick before is cleared.
		if (isCheckMode) {
			holder.checkView.setBackground(checkness);
			if (checkIndex == position) {
				holder.checkView.setBackground(checked);
			}
			holder.checkView.setVisibility(View.VISIBLE);
			
		} else {
			// GONE removes the icon from the layout, not just its drawing, so the text can use
			// that space.
			holder.checkView.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Holds the two child views found once at inflation, so reused rows skip findViewById.
	 */
	public static class ViewHolder {
		private TextView tipsView;
		private ImageView checkView;
	}

}
