/*
 * Shows a scrollable row of filter items, each with a name, an icon and a background view that is
 * visible only for the selected filter. setLinearLayout stores the layout and arrays and posts
 * ADDVIEW; when the Handler runs it, init sizes the items and calls toSelect for the first build.
 * setSelect rebuilds synchronously once init has run, and taps are reported with the item's
 * position taken from map.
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
 * 美化滤镜界面 布局滤镜滚动区域的控制
 */
public class XFHorizontalScrollViewForFilter extends HorizontalScrollView implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater layoutInflater;
    private LinearLayout linearLayout;
    private View[] viewBars;
    private Map<View, Integer> map;
    /**
     * Unlike the camera-settings row, this is set in init from the posted count, so it stays 0
     * until ADDVIEW is handled.
     */
    private int allCount; // view总个数
    private LinearLayout.LayoutParams layoutParams;
    private OnItemClickListener onItemClickListener;
    private int maxNum = 5;// 最大显示个数值
    /**
     * Starts at 0, so the first filter is shown selected unless setSelect is called.
     */
    private int select;// 选项下标

    private int[] texts;
    private int[] images;
    private HorViewHolder horViewHolder;// 显示内容

    public XFHorizontalScrollViewForFilter(Context context) {
        super(context);
        mContext = context;
    }

    public XFHorizontalScrollViewForFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public XFHorizontalScrollViewForFilter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * 选中滤镜
     */
    public void setSelect(int select) {
        this.select = select;
        // This rebuild runs synchronously, unlike the other setters. Before the posted ADDVIEW has
        // run init, only the choice is kept, and init's first build shows it.
        if (map != null) {
            toSelect();
        }
    }

    /**
     * 初始化view（从布局文件中获取）和向LinearLayout中添加view
     * 
     * @param linearLayout
     *            xml文件中的view 相当于父布局
     * @param allCount
     *            滤镜个数
     * @param texts
     *            滤镜文字
     * @param images
     *            滤镜图片
     */
    public void setLinearLayout(LinearLayout linearLayout, int allCount, int[] texts, int[] images) {
        this.linearLayout = linearLayout;
        this.texts = texts;
        this.images = images;
        Message message = handler.obtainMessage();// 界面显示
        message.what = ADDVIEW;// 增加新成员
        // The count travels in arg1, and texts and images must have at least that many entries
        // when the message runs.
        message.arg1 = allCount;// 滤镜个数
        handler.sendMessage(message);
    }

    /**
     * 滤镜点击监听事件
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int id, View v, int pos);
    }

    /**
     * Rebuilds every item from scratch, so the select field is the only selection state; a tap
     * does not change it, and the listener must call setSelect to move the highlight.
     */
    private void toSelect() {
        if (!map.isEmpty()) {// 如果之前有view 不为空
            linearLayout.removeAllViews();// 移除所有的滤镜view
            map.clear();// 移除滤镜和下标的映射

        }
        for (int j = 0; j < allCount; j++) {// 滤镜的个数
            viewBars[j] = layoutInflater.inflate(R.layout.main_horsettngforfilter, linearLayout, false);// 初始化view
            viewBars[j].setClickable(true); // 设置点击效果
            viewBars[j].setOnClickListener(this);// 滤镜监听事件处理
            horViewHolder = new HorViewHolder();
            horViewHolder.re_main_filter = (ImageView) viewBars[j].findViewById(R.id.re_main_filter);// 选中背景
            horViewHolder.textView = (TextView) viewBars[j].findViewById(R.id.tv_main_filter);
            horViewHolder.imageView = (ImageView) viewBars[j].findViewById(R.id.iv_main_horsettngforfilter);

            horViewHolder.textView.setText(texts[j]);
            horViewHolder.imageView.setImageResource(images[j]);

            if (j == select) {// 将被选中的滤镜背景显示
                horViewHolder.re_main_filter.setVisibility(View.VISIBLE);
            } else {
                // Fresh views are hidden only when not already GONE; GONE also removes the
                // background from layout, not just from sight.
                if (horViewHolder.re_main_filter.getVisibility() != View.GONE) {
                    horViewHolder.re_main_filter.setVisibility(View.GONE);
                }
            }

            viewBars[j].setTag(horViewHolder);
            map.put(viewBars[j], j); // 把当前的position记录到map中
            linearLayout.addView(viewBars[j], layoutParams);
        }
    }

    private final int ADDVIEW = 153;
    /**
     * Runs messages on the looper of the thread that constructs this view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ADDVIEW:
                init(msg.arg1);// 界面初始化
                break;
            }
        }
    };

    private void init(int allCount) {
        this.allCount = allCount;
        // Same clamp as the other rows: with 4 filters and Width 720, maxNum becomes 4 and each
        // item is 180 wide.
        if (allCount < maxNum) maxNum = allCount;
        map = new HashMap<View, Integer>();
        viewBars = new View[allCount];
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Item height comes from the main_beautify_filter_width dimension.
        layoutParams = new LinearLayout.LayoutParams(XFGlobal.Width / maxNum, (int) getResources().getDimension(R.dimen.main_beautify_filter_width));

        // The first build happens here, using whatever select holds by then.
        toSelect();
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener != null) onItemClickListener.onItemClick(getId(), view, map.get(view));
    }

    public class HorViewHolder {
        public ImageView re_main_filter;// 背景
        public TextView textView;// 文字
        public ImageView imageView;// 图片
    }

    /**
     * Returns 5 before init, and afterwards the count clamped to the number of filters.
     */
    public int getMaxNum() {
        return maxNum;
    }

}
