/*
 * Shows the device settings as an expandable list built from the group and item names that
 * RPToolUtil supplies, and turns taps on that list into device commands. Toggle switches call the
 * device through G.dv on new threads and store "1" or "0" locally at once. Tapping a row either
 * starts a device action directly or opens a choice dialog. The dialog's pick goes through the
 * handler to a worker thread that calls the device, then back to the handler as a result message
 * and a toast message. A successful result stores the chosen option and reloads the list. The
 * handler, the cached view, the lazily built dialog and the activity reference are shared by all
 * these paths, and the activity must be set in onCreate before onCreateView runs init.
 */
package com.mimevex.hi.magneto.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.rp.rpsettingutil.RPSetItem;
import com.rp.rptool.util.RPLog;
import com.rp.rptool.util.RPToolUtil;
import com.x1.util.Events;
import com.x1.widget.X1PortraitSettingDialog;
import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.utils.XFGlobal;
import com.mimevex.hi.magneto.widgets.XFCroutonToast;
import com.mimevex.hi.magneto.widgets.XFSettingExpendableListAdapter;
import com.mimevex.xftool_hi.util.XFToolUtil;
import com.mimevex.xftool_hi.util.biz.G;
import com.mimevex.xftool_hi.util.zhyutils.XFLog;

import java.util.List;

/**
 * Settings screen hosted by OptionsActivity. It lists grouped setting items, sends changes to the
 * device on worker threads and applies the results on the main thread through the handler. Handler
 * codes: SETTING_VIEW_REFRESH_UI = apply a result, SETTING_VIEW_DIALOG_CALLBACK = dialog choice,
 * SETTING_VIEW_INIT_REFRESH_VALUE = reload the list, MSG_SHOW_TOAST = show the outcome.
 */
public class SettingFragment extends Fragment {
    /**
     * Log tag passed to every RPLog and XFLog call in this class.
     */
    private static final String TAG = "SettingActivity";

    /**
     * Local message code handled in the same switch as the Events codes, so its value has to
     * differ from theirs.
     */
    private static final int MSG_SHOW_TOAST = 10;
    /**
     * Built on the first row tap that needs a dialog, then reused for every later item by
     * reloading its contents.
     */
    private X1PortraitSettingDialog porSetDialog;
    /**
     * Set in onCreate and used as the Context for the adapter, the RPToolUtil lookups, the dialog
     * and the toast texts.
     */
    private OptionsActivity activity;

    /**
     * Inflated once per fragment instance and returned again each time onCreateView runs, so init
     * and its listeners are not repeated.
     */
    private View view;

    private boolean isDataDirty = false;

    private ExpandableListView expandableListView;

    private XFSettingExpendableListAdapter mAdapter;

    private MessageSetObj msgSetObj;

    /**
     * Called with a tag of the form "gid:cid" and the new checked state. For the three
     * device-backed ids it starts one thread per toggle, then stores the new state locally without
     * waiting for that thread.
     */
    private ToggleButtonListener toggleButtonListener = new ToggleButtonListener() {
        @Override
        public void toggleButtonClickRtn(String tag, boolean value) {
            // tag内容是 gid:cid格式
            RPLog.debug_print(XFLog.LV_DEBUG, TAG, "toggleButtonClickRtn(" + tag + "," + value + ")");
            // In offline mode a toggle changes nothing, neither on the device nor in the stored
            // values.
            if (XFGlobal.isOffLineMode) {
                return;
            }

            // Only the first two parts of the tag are read. For example, "2:1" and "2:1:x" both
            // select group 2, child 1. A part that is not an integer makes parseInt throw.
            String[] tags = tag.split(":");
            if (tags.length >= 2) {
                int groupPosition = Integer.parseInt(tags[0]);
                int childPosition = Integer.parseInt(tags[1]);
                RPSetItem item = RPToolUtil.getInstance().getItem(activity,
                        groupPosition, childPosition);
                // The wifi toggle returns before the value is stored. Every other id, including
                // ids with no device call below, still gets its "1" or "0" written.
                if (item.getId_name().equals("wifi")) {
                    return;
                } else if (item.getId_name().equals("Image_rotation")) {
                    XFLog.debug_print(XFLog.LV_DEBUG, TAG, "设置影像倒立");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // value is the listener's parameter and is effectively final, so the
                            // thread sees the state the switch had when it was tapped.
                            G.dv.setFlip(value);
                        }
                    }).start();
                }
                if (item.getId_name().equals("LED_lights")) {
                    XFLog.debug_print(XFLog.LV_DEBUG, TAG, "设置LED灯闪烁");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            G.dv.setLedState(value);
                        }
                    }).start();
                }
                if (item.getId_name().equals("time_water_mark")) {
                    // 设置时间水印与否
                    XFLog.debug_print(XFLog.LV_DEBUG, TAG, "设置水印显示与否");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The device result is only logged here; no toast or refresh is posted
                            // for toggles.
                            int flag = G.dv.setTimeOsd(value);
                            XFLog.debug_print(XFLog.LV_DEBUG, TAG, "设置时间水印显示与否--" +
                                    (flag == 0 ? "成功" : "失败"));
                        }
                    }).start();
                }
                // Stores true as "1" and false as "0". This write happens on the calling thread,
                // before the device thread has answered.
                String s = value ? "1" : "0";
                RPToolUtil.getInstance().setIdNameValue(item.getId_name(),
                        s);
            } else {
                // Reached when the tag has no ':' separator.
                RPLog.debug_print(XFLog.LV_ERROR, TAG, "toggleButtonClickRtn() tags return error!");
            }
        }
    };
    /**
     * The dialog may call back off the main thread, so the choice is handed to the handler as
     * SETTING_VIEW_DIALOG_CALLBACK. arg1 holds the chosen option index.
     */
    private X1PortraitSettingDialog.PorSettingDialogListener porSetDialogListener = new X1PortraitSettingDialog.PorSettingDialogListener() {
        // The handler carries the chosen item in obj and the option index in arg1, so
        // handleSettingViewDialogCallback receives both unchanged.
        @Override
        public void onItemClick(RPSetItem setItem, int clickIndex) {
            // 交给主线程处理
            Message cmdMessage = handler.obtainMessage();
            cmdMessage.what = Events.SETTING_VIEW_DIALOG_CALLBACK;
            cmdMessage.obj = setItem;
            cmdMessage.arg1 = clickIndex;
            handler.sendMessage(cmdMessage);
        }
    };
    /**
     * 主线程，处理UI相关的消息
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String tipStr;
            switch (msg.what) {
                // Worker threads fill arg1 with the device result flag and arg2 with the chosen
                // option index.
                case Events.SETTING_VIEW_REFRESH_UI:
                    refreshUI((RPSetItem) msg.obj, msg.arg1, msg.arg2);
                    break;
                // handleSettingViewDialogCallback only starts a thread, so the device call does
                // not block this handler.
                case Events.SETTING_VIEW_DIALOG_CALLBACK:
                    handleSettingViewDialogCallback((RPSetItem) msg.obj, msg.arg1);
                    break;
                // Sent once by init after a delay and again by refreshUI after each successful
                // setting.
                case Events.SETTING_VIEW_INIT_REFRESH_VALUE:
                    refreshValues();
                    break;
                // A flag of 0 shows the success text; any other value, -1 included, shows the
                // failure text. The texts come from the activity, since the answer may arrive
                // after this fragment has left it.
                case MSG_SHOW_TOAST: {
                    int flag = msg.arg1;
                    if (flag == 0) {        //成功
                        tipStr = activity.getResources().getString(R.string.operation_success);
                    } else {
                        tipStr = activity.getResources().getString(R.string.operation_failed);
                    }
                    boolean success = flag == 0;
                    // The toast is shown inside the rl_setting_listview container of the cached
                    // view. success picks its style from the same flag as the text.
                    XFCroutonToast.showCroutonToast(activity, tipStr, (ViewGroup) view.findViewById(R.id.rl_setting_listview), success);
                    break;
                }
            }
        }
    };

    /**
     * onCreate sets activity before onCreateView calls init. The cast throws if the host is not an
     * OptionsActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (OptionsActivity) getActivity();
    }

    /**
     * Inflates and sets up the view only on the first call. Later calls reuse the same view and
     * its list state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_setting, container, false);
            init();
        }

        // A cached view may still be attached to the container from an earlier view creation, and
        // a view can have only one parent. It is detached here before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    /**
     * Connects the adapter, the toggle listener and the click listeners to the list, then queues
     * the first data load.
     */
    private void init() {
        expandableListView = (ExpandableListView) view.findViewById(R.id.setting_listview);
        mAdapter = new XFSettingExpendableListAdapter(activity);
        mAdapter.setToggleListener(toggleButtonListener);
        // The adapter receives the toggle listener before it is attached to the list, so its rows
        // can report switch changes.
        expandableListView.setAdapter(mAdapter);
        expandableListView.setGroupIndicator(null);
        // 设置一个分组被点击的监听器
        expandableListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        // Returning true consumes group clicks, so the user cannot collapse a
                        // group.
                        return true;
                    }
                });

        // 为列表设置子条目点击监听器
        expandableListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                        // Returning false leaves the click to the list's default handling after
                        // handleChildClick has acted on it.
                        handleChildClick(groupPosition, childPosition);
                        return false;
                    }
                });

        // 展开所有分组
        for (int i = 0, count = mAdapter.getGroupCount(); i < count; i++) {
            // Expands the groups the adapter has at this point. refreshValues expands again after
            // the names are loaded.
            expandableListView.expandGroup(i);
        }
        // 关闭越界滚动效果
        expandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The list data is first loaded one second after init, not at once.
        handler.sendEmptyMessageDelayed(Events.SETTING_VIEW_INIT_REFRESH_VALUE, 1*1000);

    }

    /**
     * 更新UI
     *
     * @param setItem     设置项
     * @param flag        操作结果
     * @param clickIndex  选中的选项序号
     */
    private void refreshUI(RPSetItem setItem, int flag, int clickIndex) {
        // A flag of 0 stores the chosen option text under the item's id. For example, clickIndex 2
        // with options [a, b, c] stores "c". A flag of -1 is only logged, and any other value is
        // ignored here, although the toast still reports it as a failure.
        if (flag == 0) {
            XFLog.debug_print(XFLog.LV_DEBUG, TAG, "设置成功");
            String option = setItem.getArrayValues().get(clickIndex);
            RPToolUtil.getInstance().setIdNameValue(setItem.getId_name(),
                    option);
            // The reload is queued rather than called directly. Since the worker sent
            // MSG_SHOW_TOAST right after this result, the toast appears before the list reloads.
            handler.sendEmptyMessage(Events.SETTING_VIEW_INIT_REFRESH_VALUE);
        } else if (flag == -1) {
            XFLog.debug_print(XFLog.LV_DEBUG, TAG, "设置失败");
        }
    }

    /**
     * 为ListView提供数组
     */
    private void refreshValues() {
        // Rebuilds the adapter's data from RPToolUtil on every call instead of patching single
        // rows, so any value stored since the last load appears.
        RPLog.debug_print(XFLog.LV_DEBUG, TAG, "refreshValues()");

        List<String> group_names = RPToolUtil.getInstance()
                .getAllGroupNames(activity);
        List<List<String>> gp_item_names = RPToolUtil.getInstance()
                .getAllGpSetNames(activity);

        // 设置所有分组
        mAdapter.setGroupNames(group_names);
        // 设置所有子条目
        mAdapter.setGpItemList(gp_item_names);

        // The adapter is notified only after both the group names and the item lists are set, so
        // it never draws one without the other.
        mAdapter.notifyDataSetChanged();
        // 展开所有分组
        for (int i = 0, count = mAdapter.getGroupCount(); i < count; i++) {
            expandableListView.expandGroup(i);
        }
    }

    // ------------------------------------------------------------------------------------
    // 以下是处理设置项的响应代码
    // ------------------------------------------------------------------------------------
    /**
     * 处理子项单击事件，展示设置对话框
     *
     * @param gid 父项所在的序号
     * @param cid 子项所在的序号
     */
    private void handleChildClick(int gid, int cid) {
        // Looks up the tapped item by group and child index and dispatches on its id. Some ids run
        // a device action on a new thread, a few do nothing, and the rest open the choice dialog.
        RPLog.debug_log(XFLog.LV_DEBUG, TAG, "handleChildClick() gid = " + gid + " cid = " + cid);
        RPSetItem item = RPToolUtil.getInstance().getItem(activity,
                gid, cid);
        // 判断当前是否为离线模式
        if (XFGlobal.isOffLineMode && !item.getId_name().equals("exit")) {
            // 如果是离线模式，就不执行命令
            return;
        }
        if (!XFGlobal.isInitDevice && !item.getId_name().equals("exit")) {
        }
            // The exit item returns here, so tapping it does nothing in this method.
            if (item.getId_name().equals("exit")) {
                return;
            }
            // The time sync, format and reset items each start a single device call on a new
            // thread and return without a dialog or toast.
            if (item.getId_name().equals("time_sync")) {
                XFLog.debug_print(XFLog.LV_DEBUG, TAG, "设置时间同步");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        G.dv.setPhoneTime2Camera();
                    }
                }).start();
                return;
            } else if (item.getId_name().equals("format")) {
                XFLog.debug_print(XFLog.LV_DEBUG, TAG, "设置恢复出厂设置");
                // SD卡格式化
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Passes null as formatSdCard's argument.
                        G.dv.formatSdCard(null);
                    }
                }).start();
                return;
            } else if (item.getId_name().equals("reset")) {
                XFLog.debug_print(XFLog.LV_DEBUG, TAG, "设置恢复出厂设置");
                // 恢复出厂设置
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        G.dv.restoreFactorySettings();
                    }
                }).start();
                return;
            } else if (item.getId_name().equals("storage")) {
                // 存储空间
                return;
            }

            if (item.getId_name().equals("time_sync")) {
                // 设置时间同步
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = XFToolUtil.MSG_PHONE_TIME2CAMERA;
                        XFToolUtil.getInstance().sendMsg2DV(message);
                    }
                }).start();
            } else if (item.getId_name().equals("wifi_info")) {
                // wifi信息 不弹出设置对话框
                return;
            } else {
                // Every id not matched above opens the dialog with this item's options. If the
                // callback's switch has no case for the id, the choice does nothing.
                if (porSetDialog == null) {
                    createPorSetDialog();
                }
                porSetDialog.show();
                porSetDialog.initDialogSetItem(item);
            }

    }

    /**
     * Runs on a worker thread and applies the option chosen in the dialog. For each known id it
     * posts SETTING_VIEW_REFRESH_UI (apply result) and then MSG_SHOW_TOAST with the same flag.
     * Because both go to the same handler, the result is applied before the toast appears. Unknown
     * ids do nothing.
     */
    private void handleSettingViewDialogCallback(final RPSetItem item, final int clickIndex) {
        // Logs the item's work mode and config id, which the setParameter cases below send to the
        // device.
        XFLog.debug_print(XFLog.LV_DEBUG, TAG, "设置模式：" + item.getWork_mode() +
                "配置id：" + item.getConfig_id());

        // One new thread is started per dialog choice. Two quick choices run in parallel, with no
        // fixed order between their device calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Dispatches on the item's id string. A null id would throw when the switch runs,
                // and unknown ids fall through to default.
                switch (item.getId_name()) {
                    case "video_resolution":
                        // Sends the option text at clickIndex under the item's work mode and
                        // config id. A result of 0 counts as success throughout this class.
                        int flag = G.dv.setParameter(item.getWork_mode(),
                                item.getConfig_id(), item
                                        .getArrayValues()
                                        .get(clickIndex));
                        XFLog.debug_print(XFLog.LV_DEBUG, TAG,
                                "设置录影分辨率--"
                                        + (flag == 0 ? "成功"
                                        : "失败"));
                        // The result message is queued before the toast message on the same
                        // handler, so refreshUI always runs before the toast for the same choice.
                        Message cmdMessage = handler.obtainMessage();
                        cmdMessage.what = Events.SETTING_VIEW_REFRESH_UI;
                        cmdMessage.obj = item;
                        cmdMessage.arg1 = flag;
                        cmdMessage.arg2 = clickIndex;
                        handler.sendMessage(cmdMessage);

                        Message msg = handler.obtainMessage();
                        msg.what = MSG_SHOW_TOAST;
                        msg.arg1 = flag;
                        handler.sendMessage(msg);
                        break;
                    case "video_delayp":
                        //录影
                        String video_resolution = RPToolUtil.getInstance().getIdNameValue("video_resolution");
                        XFLog.debug_print(XFLog.LV_DEBUG, TAG, "当前录像分辨率为：" + video_resolution);
                        if (TextUtils.isEmpty(video_resolution)) {
                            G.dv.setParameter(22,
                                    0, item
                                            .getArrayValues()
                                            .get(clickIndex));
                        }
                        // Only this second call's result is reported through refreshUI and the
                        // toast.
                        int flag1 = G.dv.setParameter(item.getWork_mode(),
                                item.getConfig_id(), item
                                        .getArrayValues()
                                        .get(clickIndex));
                        XFLog.debug_print(XFLog.LV_DEBUG, TAG,
                                "设置缩时录像参数--"
                                        +
                                        (flag1 == 0 ? "成功"
                                                : "失败"));
                        Message cmdMessage1 = handler.obtainMessage();
                        cmdMessage1.what = Events.SETTING_VIEW_REFRESH_UI;
                        cmdMessage1.obj = item;
                        cmdMessage1.arg1 = flag1;
                        cmdMessage1.arg2 = clickIndex;
                        handler.sendMessage(cmdMessage1);

                        Message msg1 = handler.obtainMessage();
                        msg1.what = MSG_SHOW_TOAST;
                        msg1.arg1 = flag1;
                        handler.sendMessage(msg1);
                        break;
                    case "video_time_length":
                        //录影
                        String videoResolution = RPToolUtil.getInstance().getIdNameValue("video_resolution");
                        XFLog.debug_print(XFLog.LV_DEBUG, TAG, "当前录像分辨率为：" + videoResolution);
                        // Same pattern as video_delayp, except that the fixed pair for the extra
                        // call is 21, 0.
                        if (TextUtils.isEmpty(videoResolution)) {
                            G.dv.setParameter(21,
                                    0, item
                                            .getArrayValues()
                                            .get(clickIndex));
                        }
                        int flag2 = G.dv.setParameter(item.getWork_mode(),
                                item.getConfig_id(), item
                                        .getArrayValues()
                                        .get(clickIndex));
                        XFLog.debug_print(XFLog.LV_DEBUG, TAG,
                                "设置循环录像时间--"
                                        +
                                        (flag2 == 0 ? "成功"
                                                : "失败"));
                        Message cmdMessage2 = handler.obtainMessage();
                        cmdMessage2.what = Events.SETTING_VIEW_REFRESH_UI;
                        cmdMessage2.obj = item;
                        cmdMessage2.arg1 = flag2;
                        cmdMessage2.arg2 = clickIndex;
                        handler.sendMessage(cmdMessage2);

                        Message msg2 = handler.obtainMessage();
                        msg2.what = MSG_SHOW_TOAST;
                        msg2.arg1 = flag2;
                        handler.sendMessage(msg2);
                        break;
                    case "video_slowp":
                        // Slow-motion and photo resolution send only the single setParameter call,
                        // with no check of any stored value first.
                        int flag3 = G.dv.setParameter(item.getWork_mode(),
                                item.getConfig_id(), item
                                        .getArrayValues()
                                        .get(clickIndex));
                        XFLog.debug_print(XFLog.LV_DEBUG, TAG,
                                "设置慢摄影像素--"
                                        +
                                        (flag3 == 0 ? "成功"
                                                : "失败"));
                        Message cmdMessage3 = handler.obtainMessage();
                        cmdMessage3.what = Events.SETTING_VIEW_REFRESH_UI;
                        cmdMessage3.obj = item;
                        cmdMessage3.arg1 = flag3;
                        cmdMessage3.arg2 = clickIndex;
                        handler.sendMessage(cmdMessage3);

                        Message msg3 = handler.obtainMessage();
                        msg3.what = MSG_SHOW_TOAST;
                        msg3.arg1 = flag3;
                        handler.sendMessage(msg3);
                        break;
                    case "photo_resolution":
                        int flag4 = G.dv.setParameter(item.getWork_mode(),
                                item.getConfig_id(), item
                                        .getArrayValues()
                                        .get(clickIndex));
                        XFLog.debug_print(XFLog.LV_DEBUG, TAG,
                                "设置拍照像素--"
                                        +
                                        (flag4 == 0 ? "成功"
                                                : "失败"));
                        Message cmdMessage4 = handler.obtainMessage();
                        cmdMessage4.what = Events.SETTING_VIEW_REFRESH_UI;
                        cmdMessage4.obj = item;
                        cmdMessage4.arg1 = flag4;
                        cmdMessage4.arg2 = clickIndex;
                        handler.sendMessage(cmdMessage4);

                        Message msg4 = handler.obtainMessage();
                        msg4.what = MSG_SHOW_TOAST;
                        msg4.arg1 = flag4;
                        handler.sendMessage(msg4);
                        break;
                    case "Time_take_photos":
                        //拍照
                        String photoResolution = RPToolUtil.getInstance().getIdNameValue("photo_resolution");
                        XFLog.debug_print(XFLog.LV_DEBUG, TAG, "当相机像素为：" + photoResolution);
                        // When the stored photo_resolution is empty, the chosen option is first
                        // sent under the fixed pair 1, 0, and its result is discarded.
                        if (TextUtils.isEmpty(photoResolution)) {
                            G.dv.setParameter(1, 0, item
                                    .getArrayValues()
                                    .get(clickIndex));
                        }
                        int flag5 = G.dv.setParameter(item.getWork_mode(),
                                item.getConfig_id(), item
                                        .getArrayValues()
                                        .get(clickIndex));
                        XFLog.debug_print(XFLog.LV_DEBUG, TAG,
                                "设置定时时间--"
                                        +
                                        (flag5 == 0 ? "成功"
                                                : "失败"));
                        Message cmdMessage5 = handler.obtainMessage();
                        cmdMessage5.what = Events.SETTING_VIEW_REFRESH_UI;
                        cmdMessage5.obj = item;
                        cmdMessage5.arg1 = flag5;
                        cmdMessage5.arg2 = clickIndex;
                        handler.sendMessage(cmdMessage5);

                        Message msg5 = handler.obtainMessage();
                        msg5.what = MSG_SHOW_TOAST;
                        msg5.arg1 = flag5;
                        handler.sendMessage(msg5);
                        break;
                    case "Motion_pictures":
                        //拍照
                        String photoResolution1 = RPToolUtil.getInstance().getIdNameValue("photo_resolution");
                        XFLog.debug_print(XFLog.LV_DEBUG, TAG, "当相机像素为：" + photoResolution1);
                        // Also checks photo_resolution, and when it is empty sends the choice
                        // first under the fixed pair 10, 1.
                        if (TextUtils.isEmpty(photoResolution1)) {
                            G.dv.setParameter(10,
                                    1, item
                                            .getArrayValues()
                                            .get(clickIndex));
                        }
                        int flag6 = G.dv.setParameter(item.getWork_mode(),
                                item.getConfig_id(), item
                                        .getArrayValues()
                                        .get(clickIndex));
                        XFLog.debug_print(XFLog.LV_DEBUG, TAG,
                                "设置连拍时间--"
                                        +
                                        (flag6 == 0 ? "成功"
                                                : "失败"));
                        // Uses the same two-message sequence as the other cases: the result for
                        // refreshUI first, then the toast.
                        Message msg6 = handler.obtainMessage();
                        msg6.what = Events.SETTING_VIEW_REFRESH_UI;
                        msg6.obj = item;
                        msg6.arg1 = flag6;
                        msg6.arg2 = clickIndex;
                        handler.sendMessage(msg6);

                        Message msg61 = handler.obtainMessage();
                        msg61.what = MSG_SHOW_TOAST;
                        msg61.arg1 = flag6;
                        handler.sendMessage(msg61);
                        break;
                    case "Exposure":
                        // Sends the value through XFToolUtil instead of G.dv. Its return value
                        // serves as the success flag.
                        Message messageEx = new Message();
                        messageEx.what = XFToolUtil.MSG_EXPOSURE;
                        // Maps the option index to a one-based string, except that index 4 maps to
                        // "0". For example, 0 gives "1", 3 gives "4", 4 gives "0" and 5 gives "6".
                        String value = String.valueOf(clickIndex + 1);
                        if (clickIndex == 4)
                            value = "0";
                        messageEx.obj = value;
                        int flagEx = XFToolUtil.getInstance().sendMsg2DV(messageEx);
                        Message msgEx = handler.obtainMessage();
                        msgEx.what = Events.SETTING_VIEW_REFRESH_UI;
                        msgEx.obj = item;
                        msgEx.arg1 = flagEx;
                        msgEx.arg2 = clickIndex;
                        handler.sendMessage(msgEx);

                        Message msgEx1 = handler.obtainMessage();
                        msgEx1.what = MSG_SHOW_TOAST;
                        msgEx1.arg1 = flagEx;
                        handler.sendMessage(msgEx1);
                        break;
                    case "WhiteBalance":
                        Message message = new Message();
                        message.what = XFToolUtil.MSG_WB;
                        // Sends the zero-based option index as a string, so index 2 becomes "2".
                        String wb_value = String.valueOf(clickIndex);
                        message.obj = wb_value;
                        int flagWB = XFToolUtil.getInstance().sendMsg2DV(message);

                        Message msgWB = handler.obtainMessage();
                        msgWB.what = Events.SETTING_VIEW_REFRESH_UI;
                        msgWB.obj = item;
                        msgWB.arg1 = flagWB;
                        msgWB.arg2 = clickIndex;
                        handler.sendMessage(msgWB);

                        Message msgWB1 = handler.obtainMessage();
                        msgWB1.what = MSG_SHOW_TOAST;
                        msgWB1.arg1 = flagWB;
                        handler.sendMessage(msgWB1);
                        break;
                    case "powerOn_uiMode":
                        // Passes the option index itself, not the option text, to the device.
                        int flag_ui = G.dv.setPowerOnUiMode(clickIndex);
                        XFLog.debug_print(XFLog.LV_DEBUG, TAG,
                                "设置开机UI模式--"
                                        + (flag_ui == 0 ? "成功"
                                        : "失败") + "clickIndex = " + clickIndex);

                        Message msg_ui = handler.obtainMessage();
                        msg_ui.what = Events.SETTING_VIEW_REFRESH_UI;
                        msg_ui.obj = item;
                        msg_ui.arg1 = flag_ui;
                        msg_ui.arg2 = clickIndex;
                        handler.sendMessage(msg_ui);

                        Message msg_ui1 = handler.obtainMessage();
                        msg_ui1.what = MSG_SHOW_TOAST;
                        msg_ui1.arg1 = flag_ui;
                        handler.sendMessage(msg_ui1);
                        break;
                    case "screen_switch":
                        // The option text must be a plain integer. Otherwise parseInt throws on
                        // this worker thread, and no result or toast is posted.
                        String value_switch = item.getArrayValues().get(clickIndex);
                        int sleepTime = Integer.parseInt(value_switch);

                        //请求设定自动休眠
                        int flag_screen = G.dv.setScreenAutoSleep(sleepTime);
                        XFLog.debug_print(XFLog.LV_DEBUG, TAG,
                                "屏幕自动休眠--"
                                        + (flag_screen == 0 ? "成功"
                                        : "失败") + "sleep-tiem:" + sleepTime);

                        Message msg_sc = handler.obtainMessage();
                        msg_sc.what = Events.SETTING_VIEW_REFRESH_UI;
                        msg_sc.obj = item;
                        msg_sc.arg1 = flag_screen;
                        msg_sc.arg2 = clickIndex;
                        handler.sendMessage(msg_sc);

                        Message msg_sc1 = handler.obtainMessage();
                        msg_sc1.what = MSG_SHOW_TOAST;
                        msg_sc1.arg1 = flag_screen;
                        handler.sendMessage(msg_sc1);
                        break;
                    // Ids with no case post nothing, so the user sees no toast and the list does
                    // not reload.
                    default:
                        break;

                }
            }
        }).start();
    }

    /**
     * Builds the dialog once with its style and attaches the listener that routes choices to the
     * handler. The null check makes repeated calls harmless.
     */
    private void createPorSetDialog() {
        if (porSetDialog == null) {
            porSetDialog = new X1PortraitSettingDialog(activity, R.style.portrait_set_dialog);
            porSetDialog.setPorSetDialogListener(porSetDialogListener);
        }
    }

    /**
     * Implemented by toggleButtonListener and handed to the adapter, which reports switch changes
     * with a "gid:cid" tag and the new checked state.
     */
    public interface ToggleButtonListener {
        void toggleButtonClickRtn(String tag, boolean checked);
    }

    /**
     * Holds a group index, a child index, a work mode, a config id and a value, all fixed in the
     * constructor and exposed only through getters.
     */
    private class MessageSetObj {
        private int gid;
        private int cid;
        private int work_mode;
        private int config_id;
        private String value;

        public MessageSetObj(int gid, int cid, int work_mode, int config_id, String value) {
            this.gid = gid;
            this.cid = cid;
            this.work_mode = work_mode;
            this.config_id = config_id;
            this.value = value;
        }

        public int getGid() {
            return gid;
        }

        public int getCid() {
            return cid;
        }

        public int getWork_mode() {
            return work_mode;
        }

        public int getConfig_id() {
            return config_id;
        }

        public String getValue() {
            return value;
        }
    }

}
