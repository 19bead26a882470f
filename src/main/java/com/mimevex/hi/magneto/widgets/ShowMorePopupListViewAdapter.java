/*
 * Feeds a popup list of menu rows, each an icon and a label taken by position from the XFGlobal
 * showMoreImage and showMoreText arrays, and reports taps back by position through two callback
 * interfaces. Flags set from outside decide how many rows appear and whether row 1 carries a
 * download-completed note; they take effect on the next rebind. Each row view and its toggle carry
 * their position as a tag, which onClick reads back to tell the listeners which row was hit.
 */
package com.mimevex.hi.magneto.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.utils.XFGlobal;
import com.mimevex.xftool_hi.util.zhyutils.XFLog;

public class ShowMorePopupListViewAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG="ShowMorePopupListViewAd";
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * When false, the last entry of the shared arrays is left out of the list.
     */
    private boolean isFromDev=false;

    private onToggleButton onToggleButton;
    private onRelativeLayout onRelativeLayout;

    private boolean isDownloaded=false;
    public boolean isFromDev() {
        return isFromDev;
    }

    public void setFromDev(boolean fromDev) {
        isFromDev = fromDev;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public void setVRMode(boolean VRMode) {
        XFLog.debug_print(XFLog.LV_DEBUG,TAG,"setVRMode ------- VRMode:"+VRMode);
        isVRMode = VRMode;
    }

    public boolean getVRMode(){
        return isVRMode;
    }

    /**
     * Only stored and logged here; getView does not read it.
     */
    private boolean isVRMode=false;
    public ShowMorePopupListViewAdapter(Context context){
        this.context=context;
        layoutInflater=LayoutInflater.from(this.context);
    }

    public void setOnRelativeLayout(ShowMorePopupListViewAdapter.onRelativeLayout onRelativeLayout) {
        this.onRelativeLayout = onRelativeLayout;
    }

    public void setOnToggleButton(ShowMorePopupListViewAdapter.onToggleButton onToggleButton) {
        this.onToggleButton = onToggleButton;
    }

    @Override
    public int getCount() {
        // With five images the list shows five rows when isFromDev is set and four otherwise,
        // always dropping the last; showMoreText must be at least as long, since getView indexes
        // it by the same position.
        int num = XFGlobal.showMoreImage.length;
        num=isFromDev?num:num-1;
        return num;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Recycled views keep their holder in the tag, so findViewById runs only when a row is
        // first inflated.
        if(view==null){
            view = layoutInflater.inflate(R.layout.show_more_popupwindow, null);
           viewHolder       =new ViewHolder();
           viewHolder.imageView=(ImageView)view.findViewById(R.id.iv_show_more);
           viewHolder.textView1=(TextView)view.findViewById(R.id.tv_show_more);
           viewHolder.textView2=(TextView)view.findViewById(R.id.iv_show_more1);
           viewHolder.toggleButton=(ToggleButton)view.findViewById(R.id.tb_show_more);
           viewHolder.relativeLayout=(RelativeLayout)view.findViewById(R.id.re_show_more_popup);
           view.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)view.getTag();
        }

        // Every bound field is reset because a recycled view may still show another row's state,
        // such as the download note.
        viewHolder.toggleButton.setVisibility(View.VISIBLE);
        viewHolder.toggleButton.setOnClickListener(ShowMorePopupListViewAdapter.this);
        // The Integer tag is what onClick casts back to an int position.
        viewHolder.toggleButton.setTag(position);
        viewHolder.toggleButton.setChecked(false);
        viewHolder.textView2.setVisibility(View.GONE);
        viewHolder.textView1.setText(XFGlobal.showMoreText[position]);
        viewHolder.imageView.setImageResource(XFGlobal.showMoreImage[position]);
        if(isDownloaded&&position==1){
            viewHolder.textView2.setVisibility(View.VISIBLE);
            viewHolder.textView2.setText(R.string.download_completed);
        }
        viewHolder.relativeLayout.setOnClickListener(ShowMorePopupListViewAdapter.this);
        viewHolder.relativeLayout.setTag(position);
            // Whatever was set above, the toggle ends up hidden on every row.
            viewHolder.toggleButton.setVisibility(View.GONE);
        return view;
    }

    /**
     * Holds the holder of the row bound last; it is only meaningful inside getView.
     */
    private ViewHolder viewHolder;
    private class ViewHolder{
       private ImageView imageView;
       private TextView textView1;
       private TextView textView2;
       private ToggleButton toggleButton;
       private RelativeLayout relativeLayout;
    }



    @Override
    public void onClick(View view) {

        if(view.getId()==R.id.tb_show_more){
            if(onToggleButton!=null) {
                ToggleButton toggleButton = (ToggleButton) view;
                // Unboxes the position stored by getView.
                int count = (int) toggleButton.getTag();
                boolean isCheck = toggleButton.isChecked();
                onToggleButton.onToggleButton(count, isCheck);
            }
        }else if(view.getId()==R.id.re_show_more_popup){
            if(onRelativeLayout!=null){
                RelativeLayout relativeLayout=(RelativeLayout)view;
                int count=(int)relativeLayout.getTag();
                onRelativeLayout.onRelativeLayout(count);
            }
        }
    }

    private final int  MSG_REFRESH_DATA_CHANGED=1;
    /**
     * Sending MSG_REFRESH_DATA_CHANGED here refreshes the list on the looper of the thread that
     * built the adapter, so other threads can ask for a redraw.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_REFRESH_DATA_CHANGED:
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };


    public interface onToggleButton{
        void onToggleButton(int position, boolean isChecked);
    }

    public interface onRelativeLayout{
        void onRelativeLayout(int position);
    }


}
