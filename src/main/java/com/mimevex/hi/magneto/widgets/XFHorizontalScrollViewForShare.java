/*
 * Lays out a scrollable row of share targets, each an inflated text and icon, with no selected
 * state. setLinearLayout posts ADDVIEW, and init, run later by the Handler, sizes the items and
 * builds them through toSelect. A tap passes this view's id, the item view and its position from
 * map to the listener.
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
 * 分享页面选择项
 */
public class XFHorizontalScrollViewForShare extends HorizontalScrollView implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater layoutInflater;
    private LinearLayout linearLayout;
    private View[] viewBars;
    private Map<View, Integer> map;
    private int allCount; // view总个数
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Typed with the filter row's listener interface, so callers register an
     * XFHorizontalScrollViewForFilter.OnItemClickListener; the nested interface below has the same
     * method shape.
     */
    private XFHorizontalScrollViewForFilter.OnItemClickListener onItemClickListener;
    private int maxNum = 5;

    private int[] texts;
    private int[] images;
    private HorViewHolder horViewHolder;

    public XFHorizontalScrollViewForShare(Context context) {
        super(context);
        mContext = context;
    }

    public XFHorizontalScrollViewForShare(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public XFHorizontalScrollViewForShare(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setLinearLayout(LinearLayout linearLayout, int allCount, int[] texts, int[] images) {
        this.linearLayout = linearLayout;
        this.texts = texts;
        this.images = images;
        Message message = handler.obtainMessage();
        message.what = ADDVIEW;
        message.arg1 = allCount;
        handler.sendMessage(message);
    }

    public void setOnItemClickListener(XFHorizontalScrollViewForFilter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int id, View v, int pos);
    }

    /**
     * Inflates one share item per position into linearLayout, all sharing the same layoutParams.
     */
    private void toSelect() {
        if (!map.isEmpty()) {
            linearLayout.removeAllViews();
            map.clear();
        }
        for (int j = 0; j < allCount; j++) {
            viewBars[j] = layoutInflater.inflate(R.layout.media_share_item, linearLayout, false);
            // setOnClickListener also makes the view clickable, so no separate setClickable call
            // is needed.
            viewBars[j].setOnClickListener(this);

            horViewHolder = new HorViewHolder();
            horViewHolder.textView = (TextView) viewBars[j].findViewById(R.id.share_shareType_textView);
            horViewHolder.imageView = (ImageView) viewBars[j].findViewById(R.id.share_item_imageView);

            horViewHolder.textView.setText(texts[j]);
            horViewHolder.imageView.setImageResource(images[j]);

            viewBars[j].setTag(horViewHolder);
            map.put(viewBars[j], j); // 把当前的position记录到map中
            linearLayout.addView(viewBars[j], layoutParams);
        }
    }

    private final int ADDVIEW = 153;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case ADDVIEW:
                init(msg.arg1);
                break;
            }
        }
    };

    private void init(int allCount) {
        this.allCount = allCount;
        // 3 share targets on a 1080-wide screen give maxNum 3 and 360-pixel items.
        if (allCount < maxNum) maxNum = allCount;
        map = new HashMap<View, Integer>();
        viewBars = new View[allCount];
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Item height reuses the filter row's dimension.
        layoutParams = new LinearLayout.LayoutParams(XFGlobal.Width / maxNum, (int) getResources().getDimension(R.dimen.main_beautify_filter_width));

        toSelect();
    }

    @Override
    public void onClick(View view) {
        // Positions come from map, filled during the build.
        if (onItemClickListener != null) onItemClickListener.onItemClick(getId(), view, map.get(view));
    }

    public class HorViewHolder {
        public TextView textView;
        public ImageView imageView;
    }

    /**
     * Returns 5 until init runs, then at most the item count.
     */
    public int getMaxNum() {
        return maxNum;
    }

}
