/*
 * Builds the playback screen's bottom bar, a row of text-and-icon items with at most one
 * highlighted. setLinearLayout posts ADDVIEW, and init then sizes the items and builds them
 * through toRefresh. setSelect, setModeProject and setModeInteract each post TOFRESH, so their
 * rebuilds run later on the Handler's thread in the order posted, after any earlier ADDVIEW. Taps
 * report the item's position from map.
 */
package com.mimevex.hi.magneto.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.utils.XFGlobal;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放页面选择项
 */
public class XFHorizontalScrollViewForShow extends HorizontalScrollView implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater layoutInflater;
    private LinearLayout linearLayout;
    private View[] viewBars;
    private Map<View, Integer> map;
    private int allCount; // view总个数
    private LinearLayout.LayoutParams layoutParams;
    private OnItemClickListener onItemClickListener;
    /**
     * Up to six items share the screen width, one more than the other rows.
     */
    private int maxNum = 6;
    /**
     * -1 matches no position, so nothing is highlighted until setSelect is called.
     */
    private int select = -1;

    private int[] texts;
    private int[] images;
    private HorViewHolder horViewHolder;

    public XFHorizontalScrollViewForShow(Context context) {
        super(context);
        mContext = context;
    }

    public XFHorizontalScrollViewForShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public XFHorizontalScrollViewForShow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setSelect(int select) {
        this.select = select;
        // Rebuild is deferred to the Handler, so it must follow setLinearLayout for map to exist
        // when it runs.
        handler.sendEmptyMessage(TOFRESH);
    }

    public void setModeProject(int mode_project) {
        // Only queues a rebuild; nothing is stored from the argument.
        handler.sendEmptyMessage(TOFRESH);
    }

    public void setModeInteract(int mode) {
        handler.sendEmptyMessage(TOFRESH);
    }

    public void setLinearLayout(LinearLayout linearLayout, int allCount, int[] texts, int[] images) {
        this.linearLayout = linearLayout;
        this.images = images;
        this.texts = texts;
        // Also assigned again in init from the message.
        this.allCount = allCount;
        Message message = handler.obtainMessage();
        message.what = ADDVIEW;
        message.arg1 = allCount;
        handler.sendMessage(message);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int id, View v, int pos);
    }

    /**
     * Rebuild message code, distinct from ADDVIEW.
     */
    private final int TOFRESH = 0;

    private final int ADDVIEW = 153;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case TOFRESH:
                toRefresh();
                break;
            case ADDVIEW:
                init(msg.arg1);
                break;
            }
        }
    };

    private void init(int allCount) {
        this.allCount = allCount;
        if (allCount < maxNum) maxNum = allCount;
        map = new HashMap<View, Integer>();
        viewBars = new View[allCount];
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Items fill the parent's height; the width splits the screen among maxNum items, for
        // example 1080 / 6 = 180 pixels.
        layoutParams = new LinearLayout.LayoutParams(XFGlobal.Width / maxNum, LinearLayout.LayoutParams.MATCH_PARENT);

        toRefresh();
    }

    /**
     * Needs init to have run, since map, viewBars and layoutInflater are created there.
     */
    private void toRefresh() {
        if (!map.isEmpty()) {
            linearLayout.removeAllViews();
            map.clear();
        }
        for (int j = 0; j < allCount; j++) {
            viewBars[j] = layoutInflater.inflate(R.layout.show_bottombar, linearLayout, false);
            viewBars[j].setClickable(true); // 设置点击效果
            viewBars[j].setOnClickListener(this);
            horViewHolder = new HorViewHolder();
            horViewHolder.textView = (TextView) viewBars[j].findViewById(R.id.tv_show_bottom);
            horViewHolder.imageView = (ImageView) viewBars[j].findViewById(R.id.iv_show_bottom);
            // Labels and icons are read from XFGlobal.showText and showImage by position, not from
            // the arrays passed to setLinearLayout, so those arrays need at least allCount
            // entries.
            horViewHolder.textView.setText(XFGlobal.showText[j]);
            horViewHolder.imageView.setImageResource(XFGlobal.showImage[j]);
            // The selected item gets the accent color and a selected icon; the others plain white
            // text.
            if (j == select) {
                horViewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.main_color));
                horViewHolder.imageView.setSelected(true);
            } else {
                horViewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.text_color_main_white));
                horViewHolder.imageView.setSelected(false);
            }
            viewBars[j].setTag(horViewHolder);
            map.put(viewBars[j], j); // 把当前的position记录到map中
            linearLayout.addView(viewBars[j], layoutParams);
        }
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener != null) onItemClickListener.onItemClick(getId(), view, map.get(view));
    }

    public class HorViewHolder {
        public TextView textView;
        public ImageView imageView;
    }

    /**
     * Returns 6 before init, then at most the item count.
     */
    public int getMaxNum() {
        return maxNum;
    }

}
