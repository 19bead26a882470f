/*
 * Shows a list of photo and video files as thumbnail rows under a single group with no header, and
 * keeps a list of the files the user has selected. getChildView loads photos from their path and
 * videos from a saved thumbnail, starting a background thread to make that thumbnail when it is
 * missing. Selection changes and finished thumbnails all post ADAPTER_NOTIFI_CHANGE to the
 * handler, so the list redraws on the handler's thread and selected rows show a colour overlay.
 * refreshFileDatas swaps in a new file list; until then the adapter reads the list it was built
 * with.
 */
package com.mimevex.hi.magneto.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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

public class XFExpandableListViewAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    public static final String  DEFAULT_LENSINFO="WERWMjAxNjEyMzEwMjkzODIzXzMwNDBfMTUyMF81MTBfNzYxLjA3MzI0MjE4NzVfNzU0LjM1NTg5NTk5NjA5Mzc1XzBfMF8wXzUxMF8yMjgwLjAwNTg1OTM3NV83NjQuNTk2NzQwNzIyNjU2MjVfMTc5LjM2MTgyNDcwNzc3OTY4XzAuMjExODA2NzY5NTE3MDc4MjJfMTc5Ljc5NzUyODgyNDAzODE4XzA=";
    private static final String TAG= "XFExpandableListViewAda";
    private Context context;
    private LayoutInflater layoutInflater;
    private ChildHolder childHolder;
    /**
     * Files picked by the user, compared with XFFile.equals through contains and remove;
     * getListSelectedFile hands out this same list.
     */
    private ArrayList<XFFile> listSelectedFile;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private List<String> gpTimes;
    /**
     * Backing list; child positions index it directly.
     */
    private List<XFFile> fileDatas;
    public ArrayList<XFFile> getListSelectedFile(){return listSelectedFile;}

    public XFExpandableListViewAdapter(Context context,List<XFFile> fileDatas) {
        this.context=context;
        layoutInflater= LayoutInflater.from(this.context);
        listSelectedFile=new ArrayList<>();
        this.fileDatas=fileDatas;
        imageLoader=ImageLoader.getInstance();
        // Loading, empty-URI and failed images all fall back to img_00, and loaded bitmaps are
        // cached in memory and on disk.
        options=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_00) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.img_00)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.img_00)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(0))
                .build(); // 创建配置过得DisplayImageOption对象
    }

    private void refreshGpTimes(){

    }

    /**
     *
     * 刷新数据组
     * */
    public void  refreshFileDatas(List<XFFile> fileDatas){
        // Selections are kept as they are, so files missing from the new list remain in the
        // selected list.
        this.fileDatas=fileDatas;
        notifyDataSetChanged();
    }

    public int  getlistSelectedFileCount(){
        return listSelectedFile.size();
    }

    @Override
    public int getGroupCount() {
        // All files sit in one group, so every group position is 0 and children are numbered
        // straight through fileDatas.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return fileDatas.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return gpTimes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return fileDatas.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The single group has no header of its own: an empty view stands in for it.
        if (convertView == null) {
            convertView = new View(context);
        }
        return convertView;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The holder in the view tag lets a recycled row skip findViewById; childHolder is shared
        // and valid only during this call.
        if(convertView==null){
            convertView=layoutInflater.inflate(R.layout.options_child_media,null);
            childHolder=new ChildHolder();
            childHolder.imageView=(ImageView)convertView.findViewById(R.id.child_media_imageView);
            childHolder.imageView_color=(ImageView)convertView.findViewById(R.id.child_media_imageView_color);
            childHolder.imageVideoIcon=(ImageView)convertView.findViewById(R.id.child_media_videoicon);
            convertView.setTag(childHolder);
        }else {
            childHolder=(ChildHolder)convertView.getTag();
        }

        // Reset first because a recycled row may still show the icon, overlay or image of the file
        // it held before.
        childHolder.imageVideoIcon.setVisibility(View.GONE);
        childHolder.imageView_color.setVisibility(View.GONE);
        childHolder.imageView.setImageResource(R.drawable.img_00);

        // childPosition maps one-to-one onto fileDatas because there is a single group.
        final XFFile tmpFile = fileDatas.get(childPosition);

        // A video or an image shows its thumbnail; any other type keeps the placeholder.
        if(tmpFile.getType()==XFFile.VIDEO) {
            childHolder.imageVideoIcon.setVisibility(View.VISIBLE);
        }
        String localpath =tmpFile.getPath();
        String thumbPath =tmpFile.getPathThumb();

        // A video row never loads the video file itself, only the thumbnail at getPathThumb; while
        // that is absent the row keeps the placeholder until the background thread writes it and
        // the refresh rebinds the row.
        if(tmpFile.getType()==XFFile.VIDEO){
            //存在则从本地加载
            if (new File(thumbPath).exists()){
                imageLoader.displayImage("file:///"+thumbPath,childHolder.imageView,options);
                //绘制本地文件

            }else {
                //不存在则去生成这个video的缩略图，然后去显示
                createVideoThumbAndSave(tmpFile);
            }
        }else if(tmpFile.getType()==XFFile.PHOTO){
            imageLoader.displayImage("file:///"+localpath,childHolder.imageView,options);
        }


        // contains relies on XFFile.equals, so an equal file from a refreshed list still shows as
        // selected.
        if(listSelectedFile!=null&&listSelectedFile.contains(tmpFile)){
            //显示点击
            childHolder.imageView_color.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupHolder{
        private TextView textView;
    }


    private class ChildHolder{
        private ImageView imageView;
        private ImageView imageView_color;
        private ImageView imageVideoIcon;
    }

    @Override
    public void onClick(View view) {
        ImageView imageView=(ImageView)view;
        Bundle bundle=(Bundle)imageView.getTag();
        bundle.getBoolean("tag");
        bundle.getString("tagStr");

    }


    /**
     * Lets addSelectedItem, selectAll, selectNone and the thumbnail thread ask for
     * notifyDataSetChanged, which then runs on the looper of the thread that built the adapter.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case ADAPTER_NOTIFI_CHANGE:
                    notifyDataSetChanged();
                    break;
            }
        }
    };

    private final int  ADAPTER_NOTIFI_CHANGE=0;

    /**
     * gp is not read; cd indexes fileDatas. When isSelectedNone is true the list is emptied before
     * the toggle, so a tap leaves just this file: with A and B selected, tapping B gives [B] when
     * the flag is set and [A] when it is not.
     */
    @TargetApi(16)
    public void addSelectedItem(int gp,int cd,boolean isSelectedNone){
        XFFile sFile=fileDatas.get(cd);
        if(listSelectedFile.size()>0&&isSelectedNone){
            listSelectedFile.clear();
        }

        if(listSelectedFile.contains(sFile)){
            XFLog.debug_print(XFLog.LV_DEBUG, TAG, "selected list has this item :" + sFile);
            listSelectedFile.remove(sFile);
        }else {
            XFLog.debug_print(XFLog.LV_DEBUG,TAG,"selected list not has this item:"+sFile);
            listSelectedFile.add(sFile);
        }

        //让其刷新一次
        handler.sendEmptyMessage(ADAPTER_NOTIFI_CHANGE);
    }

    /**
     * 全选
     * */
    public int selectAll(){
        // Selects every file once, whatever was selected before.
        if(fileDatas!=null) {
            listSelectedFile.clear();
            // Adds the files in order, so the returned count equals fileDatas.size(); with a null
            // list the old selection is left and its size returned.
            for (int i=0;i<fileDatas.size();i++) {
                XFFile tmpFile=fileDatas.get(i);
                listSelectedFile.add(tmpFile);
            }
        }

        handler.sendEmptyMessage(ADAPTER_NOTIFI_CHANGE);

        return listSelectedFile.size();
    }

    /**
     * 全不选
     * */
    public void selectNone(){
        // A new list rather than clear(), so a list obtained earlier from getListSelectedFile
        // keeps its old entries.
        listSelectedFile=new ArrayList<>();
        handler.sendEmptyMessage(ADAPTER_NOTIFI_CHANGE);
    }

    /**
     * Splits at fixed offsets: "12345678" gives "1234-56-78"; input shorter than six characters
     * throws StringIndexOutOfBoundsException.
     */
    private String changeGpTimeWithSep(String gpTime){
        String  yyyy=gpTime.substring(0,4);
        String mm=gpTime.substring(4,6);
        String dd=gpTime.substring(6);
        return yyyy+"-"+mm+"-"+dd;
    }

    /**
     * 生成视频缩略图
     * */
    private void createVideoThumbAndSave(final XFFile org){
        final String localPath = org.getPath();

        // Decoding a video frame is slow, so it runs off the caller's thread; each bind of a row
        // whose thumbnail is still missing starts another thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // May return null when no frame can be read, in which case nothing is written and
                // the row keeps the placeholder.
                Bitmap thumbBmp=ThumbnailUtils.createVideoThumbnail(localPath,MediaStore.Video.Thumbnails.MINI_KIND);
                if(thumbBmp!=null){
                    //写入本地
                    File thumbFile=new File(org.getPathThumb());
                    // Skips the write if the file already exists by now, and only in that branch
                    // asks for a redraw.
                    if(!thumbFile.exists()){
                        try (FileOutputStream outputStream=new FileOutputStream(thumbFile)) {
                            // JPEG at quality 90, written to the path the row checks on its next
                            // bind.
                            thumbBmp.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                            outputStream.flush();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Sent even when the write threw; the redraw rebinds rows, which then look
                        // for the file again.
                        handler.sendEmptyMessage(ADAPTER_NOTIFI_CHANGE);
                    }
                }
            }
        }).start();
    }

    /**
     * Same value as getChildrenCount for the single group.
     */
    public int getFileDatasCount(){
        return fileDatas.size();
    }
}
