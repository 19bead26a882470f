/*
 * Hosts two child file lists in a non-swipeable ViewPager, local files on page 0 and device files
 * on page 1, and drives them from a shared top bar. Every click arrives in onClick. From there
 * toChangeView switches pages and highlights a tab, changeTop collapses or expands the tab bar,
 * and changeSelector or changeShare enter and leave multi-select. Each of these actions forwards
 * to whichever child sits on the current pager page. The fields isChangeSelector, isSelectAll and
 * XfChangePhotosShow carry the bar state from one click to the next, and refreshSelectedTips keeps
 * the "selected" label and the select-all icon in step with the child's counts.
 */
package com.mimevex.hi.magneto.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rp.rptool.util.RPLog;
import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.utils.XFGlobal;
import com.mimevex.hi.magneto.widgets.LoadingDialog;
import com.mimevex.hi.magneto.widgets.OptionsFragmentAdapter;
import com.mimevex.hi.magneto.widgets.XFNoSliderViewPager;
import com.mimevex.xftool_hi.util.zhyutils.XFLog;

import java.io.File;
import java.util.ArrayList;

/**
 * 设备文件
 */
public class XFFileFragment extends Fragment implements View.OnClickListener {

    /**
     * Public request and result codes; onActivityResult below only hands results to super and
     * checks neither of them.
     */
    public static final int REQ_MEDIA = 0xa001;
    public static final int RESULT_MEDIA = 0xb001;
    /**
     * Page index 0 is the local list and 1 is the device list, and many methods branch on
     * getCurrentItem by those values.
     */
    XFNoSliderViewPager viewPager ;
    /**
     * The order in which fragments are added here fixes the page indices that the rest of the
     * class relies on.
     */
    private ArrayList<Fragment> fragmentsList;
    private static final String TAG = "XFFileFragment";

    /**
     * Both children are kept as fields, so methods can call them directly instead of looking them
     * up through the adapter.
     */
    private XFDeviceFileFragment deviceFileFragment;
    private XFLocalFileFragment localFileFragment;

    private ImageView options_multiple, media_selectall, media_share, media_download, options_share, options_download, selector_exit, options_topbar_bottom;
    ImageView media_delete;
    private RelativeLayout rela_top_media, rela_top_media_selector;
    private LinearLayout li_top_media;
    private LinearLayout li_topMedia_3, li_topMedia_2, li_topMedia_1;
    private Button tv_options_text;
    private TextView tv_top_media_selector, tv_top_media_3, tv_top_media_2, tv_top_media_1;
    private ImageView iv_top_media_3, iv_top_media_2, iv_top_media_1;

    /**
     * Set in onCreate by casting the host activity, so hosting this fragment anywhere but
     * OptionsActivity fails with ClassCastException; it supplies resources, the loading dialog and
     * the delete and share dialogs.
     */
    OptionsActivity activity;
    /**
     * The inflated root is cached on the instance and reused by later onCreateView calls.
     */
    View view;
    private OptionsFragmentAdapter frAdapter;


    private boolean isSharing = false;

    //正在删除
    public boolean isDelete = false;

    /**
     * Toggled by the select-all button and re-synced by refreshSelectedTips whenever the selected
     * and total counts are compared.
     */
    private boolean isSelectAll = false;

    //是否在选择状态
    public boolean isChangeSelector = false;

    private LoadingDialog loadingDialog;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity is read here, before any view exists, so initViews can use activity for
        // resources.
        activity = (OptionsActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and initViews run only the first time, so the children, adapter and listeners
        // are built once per fragment instance even when the view is recreated.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_file, container, false);


            initViews();
            initDatas();
        }

        // A View can have only one parent, and returning a cached view still attached to an old
        // container would make the new attach throw IllegalStateException, so it is detached
        // first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    private void initViews() {

        viewPager = (XFNoSliderViewPager) view.findViewById(R.id.file_viewpager);


        // Each child gets this fragment as its parent so it can reach back to the shared bar.
        localFileFragment = new XFLocalFileFragment();
        localFileFragment.setParentFragment(this);


        deviceFileFragment = new XFDeviceFileFragment();
        deviceFileFragment.setParentFragment(this);

        fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(localFileFragment);
        fragmentsList.add(deviceFileFragment);

        // A limit of 2 keeps both child fragments alive, so both can be told to change edit
        // mode or selection without being rebuilt.
        viewPager.setOffscreenPageLimit(2);
        // The child fragment manager ties the two pages to this fragment's lifecycle rather than
        // the activity's.
        frAdapter = new OptionsFragmentAdapter(this.getChildFragmentManager(), fragmentsList);
        viewPager.setAdapter(frAdapter);


        tv_top_media_selector = (TextView) view.findViewById(R.id.tv_top_media_selector);

        // had_select is a format string taking the count, so the label starts as the zero-selected
        // text.
        String text = String.format(activity.getResources().getString(R.string.had_select), 0);
        tv_top_media_selector.setText(text);

        tv_options_text = (Button) view.findViewById(R.id.tv_options_text);

        options_multiple = (ImageView) view.findViewById(R.id.iv_options_multiple);
        media_selectall = (ImageView) view.findViewById(R.id.iv_top_media_selector_selectall);
        media_delete = (ImageView) view.findViewById(R.id.iv_top_media_selector_delete);
        media_share = (ImageView) view.findViewById(R.id.iv_top_media_selector_share);
        media_download = (ImageView) view.findViewById(R.id.iv_top_media_selector_download);
        options_share = (ImageView) view.findViewById(R.id.iv_options_share);
        options_download = (ImageView) view.findViewById(R.id.iv_options_download);
        selector_exit = (ImageView) view.findViewById(R.id.iv_top_media_selector_exit);
        options_topbar_bottom = (ImageView) view.findViewById(R.id.options_topbar_bottom);

        rela_top_media = (RelativeLayout) view.findViewById(R.id.rela_top_media);
        rela_top_media_selector = (RelativeLayout) view.findViewById(R.id.rela_top_media_selector);

        li_top_media = (LinearLayout) view.findViewById(R.id.li_top_media);
        li_topMedia_1 = (LinearLayout) view.findViewById(R.id.li_topMedia_1);
        li_topMedia_2 = (LinearLayout) view.findViewById(R.id.li_topMedia_2);
        li_topMedia_3 = (LinearLayout) view.findViewById(R.id.li_topMedia_3);


        // The three tab rows map to CHANGE_ALL, CHANGE_LOCAL and CHANGE_DEVICE in onClick.
        li_topMedia_1.setOnClickListener(this);
        li_topMedia_2.setOnClickListener(this);
        li_topMedia_3.setOnClickListener(this);


        iv_top_media_1 = (ImageView) view.findViewById(R.id.iv_top_media_1);
        iv_top_media_2 = (ImageView) view.findViewById(R.id.iv_top_media_2);
        iv_top_media_3 = (ImageView) view.findViewById(R.id.iv_top_media_3);

        tv_top_media_1 = (TextView) view.findViewById(R.id.tv_top_media_1);
        tv_top_media_2 = (TextView) view.findViewById(R.id.tv_top_media_2);
        tv_top_media_3 = (TextView) view.findViewById(R.id.tv_top_media_3);


        loadingDialog = new LoadingDialog(activity);

        rela_top_media.setOnClickListener(this);
        media_selectall.setOnClickListener(this);
        media_delete.setOnClickListener(this);
        media_share.setOnClickListener(this);
        media_download.setOnClickListener(this);
        tv_options_text.setOnClickListener(this);
        options_share.setOnClickListener(this);
        options_download.setOnClickListener(this);
        options_multiple.setOnClickListener(this);
        selector_exit.setOnClickListener(this);


        // Offline mode opens on the local page; otherwise the device page is shown first.
        if (XFGlobal.isOffLineMode) {
            toChangeView(CHANGE_LOCAL);
        } else {
            toChangeView(CHANGE_DEVICE);
        }
    }


    private void initDatas() {


    }

    /**
     * True while the tab bar is expanded; it starts false, matching the collapsed state that
     * initViews sets through toChangeView.
     */
    private boolean XfChangePhotosShow = false;

    /**
     * Passing true collapses the tab bar, showing the pull-down arrow and the short bottom image;
     * passing false expands it, showing the pull-up arrow and the long image.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void changeTop(boolean BoolChangeTop) {

        if (BoolChangeTop) {
            //状态是收缩的
            tv_options_text.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.drawable.options_pull_down), null, null, null);

            options_topbar_bottom.setImageResource(R.drawable.options_topbar_bottom);
            li_top_media.setVisibility(View.GONE);
        } else {
            //原有状态是展开的
            tv_options_text.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.drawable.options_pull_up), null, null, null);
            options_topbar_bottom.setImageResource(R.drawable.options_topbar_bottom_long);
            li_top_media.setVisibility(View.VISIBLE);
        }


        // The flag tells whether the bar is expanded. The tv_options_text click passes it, so
        // each tap alternates between collapsing and expanding.
        XfChangePhotosShow = !BoolChangeTop;
    }


    /**
     * 切换相片数量显示模式
     */
    private void toChangeView(int CHANGE_TYPE) {

        // Each mode sets all three icons and all three text colours so that exactly one tab is
        // highlighted, whatever the previous state was.
        switch (CHANGE_TYPE) {
            // CHANGE_ALL only changes the highlight. It does not move the pager or change the
            // buttons.
            case CHANGE_ALL:
                //显示全部添加状态
                iv_top_media_1.setImageResource(R.drawable.top_all_selector);
                iv_top_media_2.setImageResource(R.drawable.top_phone_normal);
                iv_top_media_3.setImageResource(R.drawable.top_cam_normal);


                tv_top_media_1.setTextColor(activity.getResources().getColor(R.color.main_color));
                tv_top_media_2.setTextColor(activity.getResources().getColor(R.color.main_color_gray));
                tv_top_media_3.setTextColor(activity.getResources().getColor(R.color.main_color_gray));
                break;
            // The local tab row is disabled and the device row enabled, so only the other tab can
            // be tapped; page 0 shows share and hides both download buttons.
            case CHANGE_LOCAL:

                iv_top_media_1.setImageResource(R.drawable.top_all_normal);
                iv_top_media_2.setImageResource(R.drawable.top_phone_selector);
                iv_top_media_3.setImageResource(R.drawable.top_cam_normal);


                tv_top_media_1.setTextColor(activity.getResources().getColor(R.color.main_color_gray));
                tv_top_media_2.setTextColor(activity.getResources().getColor(R.color.main_color));
                tv_top_media_3.setTextColor(activity.getResources().getColor(R.color.main_color_gray));
                tv_options_text.setText(R.string.local);
                li_topMedia_3.setEnabled(true);
                li_topMedia_2.setEnabled(false);
                viewPager.setCurrentItem(0);
                options_share.setVisibility(View.VISIBLE);
                options_download.setVisibility(View.GONE);
                media_download.setVisibility(View.GONE);
                break;
            // The mirror of the local case on page 1: share is hidden, download is offered, and
            // only the local row stays tappable.
            case CHANGE_DEVICE:

                iv_top_media_1.setImageResource(R.drawable.top_all_normal);
                iv_top_media_2.setImageResource(R.drawable.top_phone_normal);
                iv_top_media_3.setImageResource(R.drawable.top_cam_selector);


                tv_top_media_1.setTextColor(activity.getResources().getColor(R.color.main_color_gray));
                tv_top_media_2.setTextColor(activity.getResources().getColor(R.color.main_color_gray));
                tv_top_media_3.setTextColor(activity.getResources().getColor(R.color.main_color));
                tv_options_text.setText(R.string.device);
                li_topMedia_3.setEnabled(false);
                li_topMedia_2.setEnabled(true);
                viewPager.setCurrentItem(1);
                options_share.setVisibility(View.GONE);
                options_download.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

        // Every mode change collapses the top media bar.
        changeTop(true);

    }


    /**
     * Mode codes for toChangeView; any other value falls to default and only collapses the bar.
     */
    private final static int CHANGE_ALL = 1;
    private final static int CHANGE_LOCAL = 2;
    private final static int CHANGE_DEVICE = 3;

    /**
     * @param boolShow 是否隐藏或显示多选状态
     */
    public void changeSelector(boolean boolShow, int type) {
        // Every entry into or exit from selection resets the select-all icon and the zero count,
        // so no count from an earlier session lingers.
        media_selectall.setImageResource(R.drawable.options_selectall_normal);
        String text = getResources().getString(R.string.had_select);
        text = String.format(text, 0);
        tv_top_media_selector.setText(text);

        // If the share toolbar was showing, it is swapped back to delete plus select-all before
        // the new mode is applied.
        if (media_share.getVisibility() == View.VISIBLE) {
            media_delete.setVisibility(View.VISIBLE);
            media_selectall.setVisibility(View.VISIBLE);
            media_share.setVisibility(View.GONE);
        }


        // Leaving selection restores the normal bar and turns edit mode off only in the child on
        // the current page.
        if (!boolShow) {
            isChangeSelector = false;
            rela_top_media_selector.setVisibility(View.GONE);
            rela_top_media.setVisibility(View.VISIBLE);


            if (viewPager.getCurrentItem() == 0) {
                localFileFragment.setEditMode(false);
            } else {
                deviceFileFragment.setEditMode(false);
            }

        } else {
            rela_top_media_selector.setVisibility(View.VISIBLE);
            rela_top_media.setVisibility(View.GONE);
            isChangeSelector = true;

            // The button that opened selection decides the action: iv_options_download shows the
            // download button instead of delete, and any other id, such as iv_options_multiple,
            // shows delete.
            if (type == R.id.iv_options_download) {
                media_delete.setVisibility(View.GONE);
                media_download.setVisibility(View.VISIBLE);
            } else {
                media_delete.setVisibility(View.VISIBLE);
                media_download.setVisibility(View.GONE);
            }

            if (viewPager.getCurrentItem() == 0) {
                localFileFragment.setEditMode(true);
            } else {
                deviceFileFragment.setEditMode(true);
            }

        }

    }

    /**
     * The argument is isChangeSelector from onClick. True means selection is already showing, so
     * the normal bar comes back; false opens the selector bar with only the share button. The flag
     * is flipped afterwards.
     */
    private void changeShare(boolean boolShow) {
        if (boolShow) {
            media_delete.setVisibility(View.VISIBLE);
            media_selectall.setVisibility(View.VISIBLE);
            media_share.setVisibility(View.GONE);
            rela_top_media_selector.setVisibility(View.GONE);
            rela_top_media.setVisibility(View.VISIBLE);
        } else {
            isSharing = true;
            rela_top_media_selector.setVisibility(View.VISIBLE);

            media_delete.setVisibility(View.GONE);
            media_selectall.setVisibility(View.GONE);
            media_share.setVisibility(View.VISIBLE);

            rela_top_media.setVisibility(View.GONE);
        }

        isChangeSelector = !isChangeSelector;
        if (viewPager.getCurrentItem() == 0) {
            localFileFragment.setEditMode(true);
        } else {
            deviceFileFragment.setEditMode(true);
        }
    }

    /**
     * Lets other code check whether the tab bar is currently expanded.
     */
    public boolean isXfChangePhotosShow() {
        return XfChangePhotosShow;
    }

    /**
     * Each selected Integer is resolved as a string resource whose text is a file path and turned
     * into a file Uri; the MIME type of the last file in the list is used for the whole intent.
     */
    private void shareOpt(ArrayList<Integer> listSelected) {
        RPLog.debug_print(XFLog.LV_DEBUG, TAG, "shareOpt()");
        int size = listSelected.size();
        if (listSelected != null && size > 0) {
            ArrayList<Uri> uris = new ArrayList<>();
            String type = "*/*";

            for (int i = 0; i < size; i++) {
                Integer tmpFile = listSelected.get(i);
                String filePath = getResources().getString(tmpFile);
                File file = new File(filePath);
                type = getMIMEType(file);
                Uri uri = Uri.fromFile(file);
                uris.add(uri);

                XFLog.debug_print(XFLog.LV_DEBUG, TAG, "" + tmpFile);
            }
            // A single Uri goes out as one EXTRA_STREAM value, and two or more go out as a
            // parcelable list.
            boolean isMulti = uris.size() > 1;

            // SEND_MULTIPLE needs a list of streams, while SEND takes a single stream.
            String action = isMulti ?
                    Intent.ACTION_SEND_MULTIPLE :
                    Intent.ACTION_SEND;
            Intent intent = new Intent(action);
            //分享多文件
            if (isMulti) {
                intent.setType(type);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {//单文件分享
                intent.setType(type);
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }

            // The chooser lets the user pick the receiving app, with the file_opt_share string as
            // its title.
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.file_opt_share)));
        } else {
            RPLog.debug_print(XFLog.LV_DEBUG, TAG, "shareOpt() size = 0");
        }


    }

    /**
     * 获取文件类型
     */
    private String getMIMEType(File f) {
        // 取得扩展名
        String type = "*";
        // The extension is everything after the last dot, compared in lower case.
        String fName = f.getName();
        String end = fName.substring(fName.lastIndexOf(".") + 1,
                fName.length()).toLowerCase();
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
                || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {//other fortmat,use all
            type = "*";
        }

        //as for apk,has speciality   
        if (end.equals("apk")) {
        } else {
            // Every family except apk gets a wildcard subtype appended; the apk type is already
            // complete.
            type += "/*";
        }
        return type;
    }


    @Override
    public void onClick(View view) {
        // Every listener registered in initViews sends its click here, keyed by the view id.
        switch (view.getId()) {

            case R.id.iv_options_multiple:
                changeSelector(true, view.getId());
                break;

            case R.id.iv_options_share:
                // The current selection flag decides whether this tap opens share mode or closes
                // it again.
                changeShare(isChangeSelector);
                break;

            case R.id.iv_options_download:
                changeSelector(true, view.getId());
                break;

            case R.id.tv_options_text:
                // Passing the expanded flag collapses an open bar and expands a closed one.
                changeTop(XfChangePhotosShow);
                break;

            case R.id.li_topMedia_1:
                toChangeView(CHANGE_ALL);
                break;

            case R.id.li_topMedia_2:
                toChangeView(CHANGE_LOCAL);
                break;

            case R.id.li_topMedia_3:
                toChangeView(CHANGE_DEVICE);
                break;

            case R.id.iv_top_media_selector_exit:
                changeSelector(false, view.getId());
                break;

            case R.id.iv_top_media_selector_delete:
                // Confirming and carrying out the delete happens in the activity's dialog; the
                // current isDelete value is passed along to it.
                activity.showDeleteDialog(isDelete);
                break;
            case R.id.iv_top_media_selector_download:
                downloadOption();

                break;
            case R.id.iv_top_media_selector_share:
                shareOption();
                break;
            case R.id.iv_top_media_selector_selectall:

                // The toggle runs before its branch: the first tap selects all, and the next tap
                // clears every selection.
                isSelectAll = !isSelectAll;
                if (!isSelectAll) selectNone();
                else selectAll();

                break;


        }
    }

    public void shareOption() {
        activity.showShareDialog();
    }

    /**
     * Only page indices 0 and 1 are handled, and any other index does nothing.
     */
    public void deleteFile() {
        if (viewPager.getCurrentItem() == 0) {
            localFileFragment.deleteFile();

        } else if (viewPager.getCurrentItem() == 1) {
            deviceFileFragment.deleteFile();
        }
    }

    /**
     * Download always goes to the device child, because the download button appears only after the
     * download option, which is visible only in device mode.
     */
    private void downloadOption() {
        deviceFileFragment.downloadOption();
    }


    //刷新文件勾选个数
    public void refreshSelectedTips(int nSelectedNum, int iTotalSize) {

        // Rewrites the label with the new count and sets the select-all state by comparing the
        // counts.
        String text = activity.getResources().getString(R.string.had_select);
        text = String.format(text, nSelectedNum);
        tv_top_media_selector.setText(text);
        // For example, 5 of 5 selected sets isSelectAll and the selected icon, while 4 of 5 clears
        // it; 0 of 0 also counts as all selected.
        if (nSelectedNum == iTotalSize) {
            isSelectAll = true;
            media_selectall.setImageResource(R.drawable.options_selectall_seletor);
        } else {
            isSelectAll = false;
            media_selectall.setImageResource(R.drawable.selectall);
        }
    }

    //未选中
    public void selectNone() {
        // Resets the label to zero and the icon to unselected before telling the current child to
        // clear its marks.
        String text = String.format(activity.getResources().getString(R.string.had_select), 0);
        tv_top_media_selector.setText(text);
        media_selectall.setImageResource(R.drawable.selectall);
        if (viewPager.getCurrentItem() == 0) {
            localFileFragment.selectNone();
        } else if (viewPager.getCurrentItem() == 1) {
            deviceFileFragment.selectNone();
        }
    }


    //全选
    private void selectAll() {

        // The child's returned count is passed as both selected and total, so refreshSelectedTips
        // always lands in the all-selected state.
        if (viewPager.getCurrentItem() == 0) {
            int nSelectedNum = localFileFragment.selectAll();
            refreshSelectedTips(nSelectedNum, nSelectedNum);
        } else {
            int nSelectedNum = deviceFileFragment.selectAll();
            refreshSelectedTips(nSelectedNum, nSelectedNum);
        }

    }

    private void handleSelectAll() {


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //获取选择的文件数量
    public int getlistSelectedFileCount() {
        // Reads the selection count from the adapter of whichever child is on the current page.
        return viewPager.getCurrentItem() == 0 ?
                localFileFragment.mAdapter.getlistSelectedFileCount() :
                deviceFileFragment.mAdapter.getlistSelectedFileCount();
    }
}
