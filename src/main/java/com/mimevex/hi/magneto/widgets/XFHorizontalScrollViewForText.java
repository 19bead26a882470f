/*
 * A horizontally scrolling row of text tabs that fills a caller-supplied LinearLayout and reports
 * which tab was clicked. setLiText stores the container, the text resource ids and the selected
 * index, then posts ADDVIEW with the item count to the handler. The handler runs init, which sizes
 * each item from XFGlobal.Width and then posts TOFRESH. TOFRESH runs toSelect, which inflates
 * every item, highlights the selected one and records each view's position in map. Clicks look up
 * that position, and setSelectCount only re-posts TOFRESH, so setLiText must have been handled
 * first.
 */
package com.mimevex.hi.magneto.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.utils.XFGlobal;

import java.util.HashMap;
import java.util.Map;

public class XFHorizontalScrollViewForText extends HorizontalScrollView
		implements View.OnClickListener {

	private LayoutInflater layoutInflater;
	private LinearLayout linearLayout;
	private LinearLayout.LayoutParams layoutParams;
	private OnItemClickListener onItemClickListener;
	/**
	 * Position of the highlighted item. An index outside 0..allCount-1 leaves every item in the
	 * gray color.
	 */
	private int selectCount = 0;
	/**
	 * Up to five items share the screen width. With more items each stays one fifth wide and the
	 * row scrolls.
	 */
	private static final int maxNum = 5;
	/**
	 * String resource ids, passed to TextView.setText(int), one per item; there must be at least
	 * allCount entries.
	 */
	private int[] texts;
	private View[] viewBars;
	/**
	 * Maps each currently inflated item view to its position so onClick can report it. It is
	 * cleared and refilled on every rebuild.
	 */
	private Map<View, Integer> map;
	private int allCount;
	private Context mContext;
	private HorViewHolder horViewHolder;

	public XFHorizontalScrollViewForText(Context context) {
		super(context);

		this.mContext = context;
	}

	public XFHorizontalScrollViewForText(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public XFHorizontalScrollViewForText(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;
	}

	/**
	 * The rebuild is queued, not immediate. It reads map and viewBars, which init creates, so
	 * ADDVIEW must already have been handled.
	 */
	public void setSelectCount(int selectCount) {
		this.selectCount = selectCount;

		handler.sendEmptyMessage(TOFRESH);
	}

	/**
	 * count becomes allCount in init. The views are built on the handler's thread after two queued
	 * messages: ADDVIEW here, then TOFRESH from init.
	 */
	public void setLiText(LinearLayout linearLayout, int count, int[] texts,
			int selectCount) {
		this.linearLayout = linearLayout;
		this.texts = texts;
		this.selectCount = selectCount;

		Message message = handler.obtainMessage();
		message.what = ADDVIEW;
		message.arg1 = count;
		handler.sendMessage(message);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Example: with XFGlobal.Width 1080, a count of 8 gives 1080/5 = 216 per item, and a count of
	 * 3 gives 1080/3 = 360. A count of 0 divides by zero. TOFRESH is posted last so the rebuild
	 * sees the new viewBars and layoutParams.
	 */
	private void init(int count) {
		this.allCount = count;
		int width = XFGlobal.Width / maxNum;
		if (count < maxNum) {
			width = XFGlobal.Width / count;
		}
		if (null == map) {
			map = new HashMap<View, Integer>();
		}
		viewBars = new View[count];
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutParams = new LinearLayout.LayoutParams(width, (int) getResources()
				.getDimension(R.dimen.main_topBar_height));
		handler.sendEmptyMessage(TOFRESH);
	}

	public class HorViewHolder {
		public TextView textView;
	}

	/**
	 * resId receives the id of this scroll view, not of the item, and position is the item's index
	 * in texts.
	 */
	public interface OnItemClickListener {
		void onClick(int resId, View v, int position);
	}

	/**
	 * Rebuilds every item from scratch. Old views are removed only when map holds entries, so the
	 * first build adds to whatever the container already holds.
	 */
	private void toSelect() {
		if (!map.isEmpty()) {
			linearLayout.removeAllViews();
			map.clear();
		}
		for (int j = 0; j < allCount; j++) {
			viewBars[j] = layoutInflater.inflate(R.layout.main_horsettngfortext,
					linearLayout, false);
			viewBars[j].setClickable(true);
			viewBars[j].setOnClickListener(this);
			horViewHolder = new HorViewHolder();
			horViewHolder.textView = (TextView) viewBars[j]
					.findViewById(R.id.tv_main_cameraSetting);
			horViewHolder.textView.setText(texts[j]);
			// Only the item at selectCount gets main_color; all others use the gray color state
			// list.
			if (j == this.selectCount) {
				horViewHolder.textView.setTextColor(mContext.getResources()
						.getColor(R.color.main_color));
			} else {
				horViewHolder.textView.setTextColor(mContext.getResources()
						.getColorStateList(R.color.text_color_main_gray));
			}
			viewBars[j].setTag(horViewHolder);
			map.put(viewBars[j], j);

			// All items share one LayoutParams instance with the width computed in init.
			linearLayout.addView(viewBars[j], layoutParams);

		}

	}

	@Override
	public void onClick(View view) {
		if (null != onItemClickListener) {
			// map.get is unboxed to int, so the clicked view must be one added by the latest
			// toSelect.
			onItemClickListener.onClick(this.getId(), view, map.get(view));
		}
	}

	/**
	 * Message codes the handler switches on.
	 */
	private final int TOFRESH = 0x00000000;
	private final int ADDVIEW = 0x00000099;

	// Rebuilds the item views (TOFRESH) or sets up layout for a new item count (ADDVIEW)
	private Handler handler = new Handler() {

		// The Handler is built without a Looper, so it binds to the looper of the thread
		// constructing this view and runs messages there in the order they were posted.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOFRESH:
				toSelect();
				break;
			case ADDVIEW:
				init(msg.arg1);
				break;

			default:
				break;
			}
		}
	};

}
