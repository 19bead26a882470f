/*
 * Builds a row of inflated items, each a text label with an icon, inside a caller-supplied
 * LinearLayout, and tracks which item is highlighted. setLinearLayout stores the data and posts
 * ADDVIEW to a Handler, so the first build runs in init on a later pass of the owning thread's
 * message loop. setSelectCount posts TOFRESH, which rebuilds the row through toSelect, while
 * setItemText rebuilds at once with formatted labels for the first three items. Each build
 * inflates fresh item views and records each view's position in map, which onClick uses to report
 * the tapped index to the listener.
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
 * 拍摄页面选择项
 */
public class XFHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater layoutInflater;
    private LinearLayout linearLayout;
    /**
     * Holds the item views of the latest build, indexed by position; sized once in init to the
     * count carried by the ADDVIEW message.
     */
    private View[] viewBars;
    /**
     * Maps each item view of the current build to its position for onClick, so it is refilled
     * whenever views are re-inflated; it is created in init and stays null until the ADDVIEW
     * message has been handled.
     */
    private Map<View, Integer> map;
    /**
     * Set directly by setLinearLayout; toSelect and setItemText loop up to it, so texts and images
     * need at least this many entries.
     */
    private int allCount; // view总个数
    private LinearLayout.LayoutParams layoutParams;
    private OnItemClickListener onItemClickListener;
    /**
     * Number of items that fit across the screen width; init lowers it to the item count when
     * there are fewer items and never raises it.
     */
    private int maxNum = 5;
    /**
     * Position drawn highlighted by toSelect and setItemText; the default 0 is the first item.
     */
    private int selectCount = 0;

    private int[] texts;
    private int[] images;
    /**
     * Reused reference; after a build it holds the last item's holder.
     */
    private HorViewHolder horViewHolder;

    public XFHorizontalScrollView(Context context) {
        super(context);
        mContext = context;
    }

    public XFHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public XFHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * 初始化view（从布局文件中获取）和向LinearLayout中添加view
     * 
     * @param linearLayout
     *            xml文件中的view 相当于自定义的view父布局
     * @param allCount
     *            views总个数
     * @param texts
     *            文字数组
     * @param images
     *            图片数组
     */
    public void setLinearLayout(LinearLayout linearLayout, int allCount, int[] texts, int[] images) {
        this.linearLayout = linearLayout;
        this.texts = texts;
        this.images = images;
        this.allCount = allCount;
        // Posting instead of building here defers init until the loop handles the message, so a
        // later setSelectCount, whose TOFRESH is queued behind it, finds map and viewBars ready.
        Message message = handler.obtainMessage();
        message.what = ADDVIEW;
        message.arg1 = allCount;
        handler.sendMessage(message);
    }

    /**
     * 设置选中项并刷新显示
     */
    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
        // The value is stored at once, but the highlight changes only when TOFRESH is handled,
        // which needs init to have run first.
        handler.sendEmptyMessage(TOFRESH);
    }

    public void setTexts(int[] texts) {
        this.texts = texts;
    }

    public int getSelectCount() {
        return selectCount;
    }

    /*
     * 设置item点击监听事件
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives this widget's id, the tapped item view and that item's position.
     */
    public interface OnItemClickListener {
        void onItemClick(int id, View v, int pos);
    }

    /**
     * Message code for a rebuild; it must differ from ADDVIEW for the switch to tell them apart.
     */
    private final int TOFRESH = 0;
    /**
     * Discards the current item views and inflates a new one per position, so text, icon and
     * highlight all come from the current texts, images and selectCount; it needs init to have
     * created map, viewBars and layoutInflater.
     */
    private void toSelect() {
        // An empty map means nothing has been added yet, so there is nothing to remove.
        if (!map.isEmpty()) {
            linearLayout.removeAllViews();
            map.clear();
        }
        for (int j = 0; j < allCount; j++) {
            viewBars[j] = layoutInflater.inflate(R.layout.main_horsettng, linearLayout, false);
            viewBars[j].setClickable(true); // 设置点击效果
            viewBars[j].setOnClickListener(this);

            horViewHolder = new HorViewHolder();
            horViewHolder.textView = (TextView) viewBars[j].findViewById(R.id.tv_main_cameraSetting);
            horViewHolder.imageView = (ImageView) viewBars[j].findViewById(R.id.iv_main_camerasettng);

            horViewHolder.textView.setText(texts[j]);
            horViewHolder.imageView.setImageResource(images[j]);
            // The selected item gets the accent color and a selected icon state; the others take a
            // color state list, so their text color can still follow the view's state.
            if (j == selectCount) {
                horViewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.main_color));
                horViewHolder.imageView.setSelected(true);
            } else {
                horViewHolder.textView.setTextColor(mContext.getResources().getColorStateList(R.color.text_color_main_gray));
                horViewHolder.imageView.setSelected(false);
            }
            viewBars[j].setTag(horViewHolder);
            map.put(viewBars[j], j); // 把当前的position记录到map中
            linearLayout.addView(viewBars[j], layoutParams);
        }
    }

    /**
     * Rewrites the first three labels, each with its own text as the format string, filled with the
     * chosen capture time, exposure and white-balance values. Items from index 3 onward keep their
     * plain text. The items shown before are replaced.
     */
    public void setItemText(int timeCapture_selectedIndex, int explosure_selectedIndex, int awb_selectedIndex) {
        // texts[0] is used below as the format resource for the first label.
        int timeCaputre = texts[0];
        // Clears without checking, so this must not run before init has created map.
        linearLayout.removeAllViews();
        map.clear();
        for (int j = 0; j < allCount; j++) {
            viewBars[j] = layoutInflater.inflate(R.layout.main_horsettng, linearLayout, false);
            viewBars[j].setClickable(true); // 设置点击效果
            viewBars[j].setOnClickListener(this);

            horViewHolder = new HorViewHolder();
            horViewHolder.textView = (TextView) viewBars[j].findViewById(R.id.tv_main_cameraSetting);
            horViewHolder.imageView = (ImageView) viewBars[j].findViewById(R.id.iv_main_camerasettng);
            if (j == 0) {
                // With timeCapture_selectedIndex 2, the third entry of
                // XFGlobal.time_capture_parameter is resolved to a string and substituted into the
                // format held by texts[0]; each index must be within its array.
                horViewHolder.textView.setText(String.format(getResources().getString(timeCaputre),
                        getResources().getString(XFGlobal.time_capture_parameter[timeCapture_selectedIndex])));
            }
            if (j == 1) {
                horViewHolder.textView.setText(String.format(getResources().getString(texts[1]),
                        getResources().getString(XFGlobal.explosure_parameter[explosure_selectedIndex])));
            }
            if (j == 2) {
                horViewHolder.textView.setText(String.format(getResources().getString(texts[2]),
                        getResources().getString(XFGlobal.awbListViewText[awb_selectedIndex])));
            }
            // Items from position 3 onward show their plain resource text.
            if (j > 2) {
                horViewHolder.textView.setText(texts[j]);
            }
            horViewHolder.imageView.setImageResource(images[j]);

            if (j == selectCount) {
                horViewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.main_color));
                horViewHolder.imageView.setSelected(true);
            } else {
                horViewHolder.textView.setTextColor(mContext.getResources().getColorStateList(R.color.text_color_main_gray));
                horViewHolder.imageView.setSelected(false);
            }
            viewBars[j].setTag(horViewHolder);
            map.put(viewBars[j], j); // 把当前的position记录到map中
            linearLayout.addView(viewBars[j], layoutParams);
        }
    }

    /**
     * Message code for the first build; distinct from TOFRESH.
     */
    private final int ADDVIEW = 153;
    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * constructs this view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TOFRESH:
                    toSelect();
                    break;
                case ADDVIEW:
                    init(msg.arg1);
                    break;
            }
        }
    };

    /**
     * The parameter shadows the field; the field keeps the value set by setLinearLayout.
     */
    private void init(int allCount) {
        // With Width 1080 and 8 items maxNum stays 5, giving 216-pixel items and a scrolling row;
        // with 3 items maxNum becomes 3 and each item is 360 wide.
        if (allCount < maxNum) maxNum = allCount;
        map = new HashMap<View, Integer>();
        viewBars = new View[allCount];
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Height comes from the top bar dimension, cut to whole pixels by the int cast.
        layoutParams = new LinearLayout.LayoutParams(XFGlobal.Width / maxNum, (int) getResources().getDimension(R.dimen.main_topBar_height));
        for (int j = 0; j < allCount; j++) {

            viewBars[j] = layoutInflater.inflate(R.layout.main_horsettng, linearLayout, false);
            viewBars[j].setClickable(true); // 设置点击效果
            viewBars[j].setOnClickListener(this);

            HorViewHolder horViewHolder = new HorViewHolder();
            horViewHolder.textView = (TextView) viewBars[j].findViewById(R.id.tv_main_cameraSetting);

            horViewHolder.imageView = (ImageView) viewBars[j].findViewById(R.id.iv_main_camerasettng);

            // This first build sets only text and icon; highlight colors are applied by toSelect
            // or setItemText.
            horViewHolder.textView.setText(texts[j]);
            horViewHolder.imageView.setImageResource(images[j]);
            viewBars[j].setTag(horViewHolder);
            map.put(viewBars[j], j); // 把当前的position记录到map中
            linearLayout.addView(viewBars[j], layoutParams);
        }
    }

    @Override
    public void onClick(View view) {
        // map.get returns the position recorded for this view at its latest build, unboxed to int.
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(getId(), view, map.get(view));
    }

    public class HorViewHolder {
        public TextView textView;
        public ImageView imageView;
    }
}
