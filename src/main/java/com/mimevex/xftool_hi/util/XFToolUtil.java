/*
 * Connects the app's screens to a device reached through G.dv: it drives a live-video HiCamPlayer,
 * runs start/stop commands, polls status, reacts to sync broadcasts and refreshes a remote file
 * list. Device calls run off the main thread, on mBackgroundHandler, a worker Thread or the Timer
 * thread. Results come back as messages to msgHandler, which updates G.dv.workState and calls the
 * registered XFToolUtilListener. Handlers, the receiver and the timer task reach the shared state
 * through getInstance(). initXFTool, setXFToolUtilListener, startHandler and createHolder
 * therefore need to run on that instance before video or commands are used, because those paths
 * dereference mContext, the listener, mBackgroundHandler and holder.
 */
package com.mimevex.xftool_hi.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hisilicon.camplayer.HiCamPlayer;
import com.mimevex.xftool_hi.R;
import com.mimevex.xftool_hi.util.biz.Common;
import com.mimevex.xftool_hi.util.biz.G;
import com.mimevex.xftool_hi.util.biz.HiDefine;
import com.mimevex.xftool_hi.util.biz.XFFileManager;
import com.mimevex.xftool_hi.util.filebrowser.FileInfo;
import com.mimevex.xftool_hi.util.live.SyncMessageManager;
import com.mimevex.xftool_hi.util.live.SyncStateMessage;
import com.mimevex.xftool_hi.util.net.KeepAliveService;
import com.mimevex.xftool_hi.util.net.MessageService;
import com.mimevex.xftool_hi.util.zhyutils.AppUtils;
import com.mimevex.xftool_hi.util.zhyutils.XFLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Callbacks reach this class through getInstance(), not through the object they were created on,
 * so the setup calls should target getInstance(). The player, the listener, the timer and the load
 * flags are static fields shared by every instance.
 */
public class XFToolUtil {
    /**
     * msgHandler message ids. MSG_COMMAND_RESULT carries the command number in arg1 and a
     * Common.Result in obj. MSG_WORK_MODE carries the G.dv.setWorkMode flag in arg1, where 0
     * counts as success.
     */
    public static final int MSG_COMMAND_RESULT = 0;
    public static final int MSG_STATE_INFO = 1;
    public static final int MSG_PLAYER_CONNECT = 3;
    public static final int MSG_WORK_MODE = 4;

    private static final String TAG = "XFTool";

    // 发送和解析WIFI SSID PASSWORD Key
    public static final String WIFI_SSID_PASSWORD_KEY = "$-$";

    // 发送给 相机的 msg id: what
    public static final int MSG_VIDEO_MODE = 80;
    public static final int MSG_AUDIO_ENCODE = 81;
    public static final int MSG_FLIP = 82;
    public static final int MSG_TIME_OSD = 83;
    public static final int MSG_LED_STATE = 84;
    public static final int MSG_BOOT_ACTION = 85;
    public static final int MSG_AUTO_SHUTDOWN = 86;
    public static final int MSG_SCREEN_AUTO_SHUTDOWN = 87;
    public static final int MSG_PHONE_TIME2CAMERA = 88;
    public static final int MSG_RESTORE_FACTORY_SETTINGS = 89;

    public static final int MSG_FORMAT_SDCARD = 96;
    public static final int MSG_WIFI_SSID_PASSWORD = 97;
    public static final int MSG_EXPOSURE = 98;
    public static final int MSG_WB = 99;

    /**
     * Created by startHandler and quit by destroyPlayer. Once quit, posts to it are not delivered,
     * so startHandler has to run again before further commands.
     */
    private Handler mBackgroundHandler;
    private HandlerThread mHandlerThread;

    /**
     * Volatile because initPlayerThread writes it while the main looper reads it in surfaceCreated
     * and in the retry check.
     */
    private static volatile HiCamPlayer player;
    private SurfaceHolder holder;

    /**
     * Static and dereferenced without null checks by every callback path, so it must be set before
     * video, commands, polling results or broadcasts arrive.
     */
    private static XFToolUtilListener xfToolUtilListener;
    private AhPlayerListener ahPlayerListener;

    private Context mContext;

    /**
     * deviceAttrLoaded turns true only after G.dv.getDeviceAttr returns 0. remotePreferLoaded
     * turns true after the first load attempt, and setRemotePreferLoadedFalse clears it so the
     * next poll loads again.
     */
    private static boolean deviceAttrLoaded = false;
    private static boolean remotePreferLoaded = false;

    private static Timer timer;

    private static XFToolUtil instance;

    private MessageReceiver messageReceiver;

    public XFToolUtil() {
    }

    private XFFileManager xfFileManager;
    private XFFileManager.XFFileManagerListener xfFileManagerListener;

    /**
     * Synchronized because the timer thread, receivers and handlers can call this concurrently
     * while the instance does not yet exist.
     */
    public static synchronized XFToolUtil getInstance() {
        if (instance == null) {
            instance = new XFToolUtil();
        }
        return instance;
    }

    //***************************************************************************
    //！！！以下为调用demo流程
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COMMAND_RESULT:
                    getInstance().processMsgCommand(msg);//刷新状态
                    break;
                case MSG_PLAYER_CONNECT:
                    XFLog.debug_print(XFLog.LV_DEBUG, TAG, "MSG_PLAYER_CONNECT");
                    // This message is also the retry tick that initAndStartPlayer schedules, so
                    // onStartVideo fires again on each reconnect attempt.
                    xfToolUtilListener.onStartVideo();
                    getInstance().initAndStartPlayer();
                    break;
                case MSG_WORK_MODE:
                    //hs摄像头设置工作模式
                    int flag = msg.arg1;
                    Log.d(TAG, "handleMessage: flag = " + flag);
                    // arg1 is the flag that G.dv.setWorkMode returned. 0 reports success to the
                    // listener, and any other value reports failure.
                    xfToolUtilListener.onWorkMode(flag == 0);
                default:
                    break;
            }
        }
    };

    public void setMsgHandlerEmptyMessage(int flag) {
        msgHandler.sendEmptyMessage(flag);
    }

    //初始化Handler
    public void startHandler() {
        // Each call makes a new thread and looper. The previous one is quit only by destroyPlayer.
        mHandlerThread = new HandlerThread("Thread for PHOTO/RECORD CGI");
        mHandlerThread.start();
        mBackgroundHandler = new Handler(mHandlerThread.getLooper());
    }

    //创建SurfaceHolder，传SurfaceView
    public void createHolder(SurfaceView sv) {
        holder = sv.getHolder();
        // The surface lifecycle drives the player: surfaceCreated requests a connect and
        // surfaceDestroyed tears the player down.
        holder.addCallback(new SurfaceHolderCallback());
    }

    private class SurfaceHolderCallback implements SurfaceHolder.Callback {
        @SuppressLint("DefaultLocale")
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            XFLog.debug_print(XFLog.LV_DEBUG, TAG, String.format("surfaceChanged:%d,%d", width, height));
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            XFLog.debug_print(XFLog.LV_DEBUG, TAG, "surfaceCreated");
            // A connect is requested only when no player is playing, so an already running stream
            // is not restarted when the surface is recreated.
            if (player == null || !player.isPlaying()) {
                XFToolUtil.getInstance().setMsgHandlerEmptyMessage(MSG_PLAYER_CONNECT);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            XFLog.debug_print(XFLog.LV_DEBUG, TAG, "surfaceDestroyed");
            destroyPlayer();
        }
    }

    //初始化 XFTool 传实现XFToolUtilListener的接口
    public void setXFToolUtilListener(XFToolUtilListener l) {
        // One player listener is created once and handed to every new HiCamPlayer.
        if (ahPlayerListener == null) {
            ahPlayerListener = new AhPlayerListener();
        }
        xfToolUtilListener = l;
    }

    /**
     * app状态监测
     */
    public void startService(Context context) {
        Intent intent = new Intent(context, MessageService.class);
        context.startService(intent);

        Intent intent1 = new Intent(context, KeepAliveService.class);
        context.startService(intent1);
    }

    /**
     * 停止状态监测服务
     */
    public void stopService(Context context) {
        Intent intent = new Intent(context, MessageService.class);
        context.stopService(intent);

        Intent intent1 = new Intent(context, KeepAliveService.class);
        context.stopService(intent1);
    }

    /**
     * Non-null while a start attempt is running. initAndStartPlayer checks it, so a second attempt
     * is not launched on top of a running one.
     */
    private Thread initPlayerThread = null;

    /*
     * 初始化并启动Player；启动失败时1秒后重新连接
     */
    public void initAndStartPlayer() {

        // No attempt is made while workState is 5. That is the local state processMsgSyncState
        // gives camera state 8 and that switchWorkState pairs with mode 22.
        if (G.dv.workState != 5 &&
                initPlayerThread == null) {
            initPlayerThread = new Thread("initPlayerThread") {
                public void run() {

                    if (player == null || !player.isPlaying()) {
                        try {
                            // A player that exists but is not playing is stopped and released
                            // before a fresh one is built.
                            if (player != null) {
                                Log.d(TAG, "Destroy Player --- init Exception");
                                player.stop();
                                player.release();
                                player = null;
                            }

                            Log.d(TAG, "Create Player +++++++++");
                            player = new HiCamPlayer();
                            player.setHiCamPlayerListener(ahPlayerListener);
                            player.setDataSource(G.dv.getVideoHttpURL());
                            //setDisplay()必须在prepare()前;
                            player.setDisplay(holder);
                            player.prepare();
                            player.start();

                            // Clears any retry tick queued earlier once this start has succeeded.
                            msgHandler.removeMessages(MSG_PLAYER_CONNECT);
                            Log.d(TAG, "Player Started");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "Start Player Exception");
                        } finally {
                            // Runs on the main looper whether the start succeeded or failed. If
                            // nothing is playing and G.dv.isSleeping is false, it queues
                            // MSG_PLAYER_CONNECT for 1000 ms later. That tick calls this method
                            // again, so retries repeat each second until the player plays, the
                            // device sleeps or destroyPlayer clears msgHandler.
                            msgHandler.post(new Runnable() {
                                public void run() {
                                    if (player == null || !player.isPlaying()) {
                                        Log.d(TAG, "start player failed, reconnect later");
                                        if (!G.dv.isSleeping)
                                            msgHandler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 1000);
                                    }
                                }
                            });
                        }
                    }
                    // Reset on every path, including when a player was already playing, so the
                    // next MSG_PLAYER_CONNECT can start another attempt.
                    initPlayerThread = null;
                }

            };
            initPlayerThread.start();
        }
    }

    //工作模式
    public void setWorkMode(final int mode) {
        // When work modes are supported, the remote call runs on its own thread and the result
        // flag returns through MSG_WORK_MODE to onWorkMode. Otherwise only G.dv.mode is set
        // locally and the listener is not called.
        if (G.dv.supportWorkMode()) {
            new Thread() {
                public void run() {
                    setName("SetWorkMode");

                    int flag = G.dv.setWorkMode(mode);

                    Message msg = msgHandler.obtainMessage();
                    msg.what = MSG_WORK_MODE;
                    msg.arg1 = flag;
                    msgHandler.sendMessage(msg);
                }
            }.start();
        } else {
            G.dv.mode = mode;
        }
    }

    //destroy player,退出视频时销毁播放器
    public void destroyPlayer() {
        if (player != null) {
            Log.d(TAG, "Destroy Player ---");
            player.release();
            player = null;

            Log.d(TAG, "Destroy Player FINISH");
            msgHandler.removeMessages(MSG_PLAYER_CONNECT);
        }

        // Sets workState to 3, the same local state processMsgSyncState uses for unknown camera
        // states and that stop commands set in processMsgCommand.
        G.dv.workState = 3;
        // Drops everything pending on msgHandler, including queued command results and retry
        // ticks. The background looper is then quit, so startHandler must run again before
        // pressCommandButton.
        msgHandler.removeCallbacksAndMessages(null);
        getInstance().mHandlerThread.quit();
        getInstance().mBackgroundHandler.removeCallbacksAndMessages(null);
        // onStopVideo is called even when no player existed.
        xfToolUtilListener.onStopVideo();
    }

    private void setDVShutdown() {
        // G.dv.sleep() runs on the background looper, so it is lost if destroyPlayer has already
        // quit that thread.
        getInstance().mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                G.dv.sleep();
            }
        });
    }

    /**
     * Maps the camera's state number to a local workState: 0→4, 1→0, 2→1, 3→2, 8→5, anything
     * else→3. Two mode overrides follow for local state 0. For example, state 1 with mode 22 ends
     * as 5, with mode 4 ends as 4, and with mode 20 stays 0.
     */
    private void processMsgSyncState(SyncStateMessage msg) {
        int mode = msg.mode;
        int event = msg.event;
        int time = msg.pasttime;
        Log.i(TAG, String.format("SyncMsg: {mode:%d, state(cmd):%d, event:%d, time:%d}", mode, msg.state, event, time));
        // 相机端状态映射为本地工作状态
        int nLocalState;
        switch (msg.state) {
            case 0:
                nLocalState = 4;
                break;
            case 1:
                nLocalState = 0;
                break;
            case 2:
                nLocalState = 1;
                break;
            case 3:
                nLocalState = 2;
                break;
            case 8:
                nLocalState = 5;
                break;
            default:
                nLocalState = 3;
                break;
        }

        if (22 == msg.mode && 0 == nLocalState) {
            nLocalState = 5;
        }
        if (4 == msg.mode && 0 == nLocalState) {
            nLocalState = 4;
        }

        // A negative pasttime leaves workState, mode and the timer untouched, but the event below
        // is still handled.
        if (time >= 0) {
            switchWorkState(mode, nLocalState, time);
        }

        // Events 1 to 18, except 16, that have an entry in Common.aEventStringRes are shown
        // through onFail as a localized string. This includes 5, 6, 17 and 18, which the switch
        // below also handles. For example, event 5 reports its string, clears sdCardInfo and then
        // calls onRefresh.
        if (event > 0 && event < 19 && event != 16 && event < Common.aEventStringRes.length) {
            xfToolUtilListener.onFail(mContext.getString(Common.aEventStringRes[event]));
        }
        switch (event) {
            case 5://SD卡插入
            case 6://SD卡拔出
                // Left null until the next poll refills it. getSDTotal and getSDUsed dereference
                // this field, so they need a poll to have run since.
                G.dv.sdCardInfo = null;
                xfToolUtilListener.onRefresh();
                break;
            case 17:
                // Charger events change only a battery record that polling has already loaded;
                // before that they cause no refresh.
                if (G.dv.batteryInfo != null) {
                    G.dv.batteryInfo.bAC = true;
                    G.dv.batteryInfo.bCharging = true;
                    xfToolUtilListener.onRefresh();
                }
                break;
            case 18: {
                if (G.dv.batteryInfo != null) {
                    G.dv.batteryInfo.bAC = false;
                    G.dv.batteryInfo.bCharging = false;
                    xfToolUtilListener.onRefresh();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets workState, gives a default mode for active states and starts the listener's timer from
     * time seconds; any other state stops the timer. A non-negative incoming mode then replaces
     * the default. The mode's tens digit selects a slaveWorkMode slot and its units digit is
     * stored there, so mode 21 stores 1 in slaveWorkMode[2].
     */
    private void switchWorkState(int mode, int state, int time) {
        Log.i(TAG, String.format("switchWorkState,{mode:%d, local_state:%d, time:%d}", mode, state, time));
        G.dv.workState = state;

        switch (state) {
            case 0:
                G.dv.mode = 20;
                xfToolUtilListener.onStartTimerTask(time);
                break;
            case 1:
                G.dv.mode = 11;
                xfToolUtilListener.onStartTimerTask(time);
                break;
            case 2:
                G.dv.mode = 1;
                xfToolUtilListener.onStartTimerTask(time);
                break;
            case 4:
                G.dv.mode = 21;
                xfToolUtilListener.onStartTimerTask(time);
                break;
            case 5:
                G.dv.mode = 22;
                xfToolUtilListener.onStartTimerTask(time);
                break;
            default:
                xfToolUtilListener.onStopTimerTask();
                break;
        }

        if (mode >= 0) {
            G.dv.mode = mode;
        }
        int nMajorMode = G.dv.mode / 10;
        // Negative modes and tens digits beyond the array length leave slaveWorkMode unchanged.
        if (G.dv.mode >= 0 && nMajorMode < G.dv.slaveWorkMode.length) {
            G.dv.slaveWorkMode[nMajorMode] = G.dv.mode % 10;
        }
    }

    /**
     * Runs on msgHandler with the Result and command number from executeCommandAndSendResult. A
     * returnCode of -1 becomes an onFail message. Otherwise the command number sets workState to
     * match pressCommandButton's toggles: 12 sets 4, 13 sets 3, 14 sets 5, 15 sets 3.
     */
    private void processMsgCommand(Message msg) {
        Common.Result result = (Common.Result) msg.obj;
        if (result.returnCode == -1) {
            xfToolUtilListener.onFail(getInstance().commandError2String(result.errorCode));
        } else {
            Log.d(TAG, "processMsgCommand: msg.arg1" + msg.arg1);
            switch (msg.arg1) {
                case 0:
                case 10:
                case 16:
                case 18:
                    G.dv.workState = 0;
                    xfToolUtilListener.onStartRecord();
                    break;
                case 12:
                    G.dv.workState = 4;
                    xfToolUtilListener.onStartRecord();
                    break;
                case 1:
                case 11:
                case 13:
                case 17:
                case 19:
                    G.dv.workState = 3;
                    xfToolUtilListener.onSaveSuccess();
                    break;
                case 2:
                case 3:
                case 5:
                    // These commands report success without changing workState.
                    xfToolUtilListener.onSaveSuccess();
                    break;
                case 4:
                    G.dv.workState = 1;
                    break;
                case 6:
                    Log.d(TAG, "dv.prefer.timerCountDown" + G.dv.prefer.timerCountDown);
                    G.dv.workState = 2;
                    break;
                case 7:
                    G.dv.workState = 3;
                    xfToolUtilListener.onSaveSuccess();
                    break;
                case 14:
                    G.dv.workState = 5;
                    xfToolUtilListener.onStartRecord();
                    break;
                case 15:
                    G.dv.workState = 3;
                    xfToolUtilListener.onSaveSuccess();
                    break;
                default:
                    break;
            }//end switch
        }
    }

    //init,初始化Common
    public void initXFTool(Context context) {
        // Keeping the application context means this long-lived singleton does not refer to the
        // caller's Activity.
        mContext = context.getApplicationContext();
        G.dv.loadLocalPreferences(mContext);
        G.dmc.setContext(context.getApplicationContext());
        Common.DATA_DIRECTORY_NAME = AppUtils.getAppName(context);
    }

    /**
     * Chooses a command from G.dv.mode and toggles on workState. For example, in mode 11 it sends
     * 5 while workState is 1 and 4 otherwise, and processMsgCommand then sets workState to 1 after
     * 4, so successive presses alternate. An unknown mode still sends -1, and processMsgCommand
     * changes no state for it.
     */
    public void pressCommandButton() {
        int command = -1;
        switch (G.dv.mode) {
            case 0:
                command = 2;
                break;
            case 1:
                command = G.dv.workState == 2 ?
                        7 : 6;
                break;
            case 10:
                command = 3;
                break;
            case 11:
                command = G.dv.workState == 1 ?
                        5 : 4;
                break;
            case 20:
                // In mode 20, only device type "34220" uses commands 0 and 1; every other type
                // uses 10 and 11.
                if (G.dv.deviceAttr.type.equals("34220")) {
                    command = G.dv.workState == 0 ?
                            1 : 0;
                } else {
                    command = G.dv.workState == 0 ?
                            11 : 10;
                }
                break;
            case 21:
                command = G.dv.workState == 4 ?
                        13 : 12;
                break;
            case 22:
                command = G.dv.workState == 5 ?
                        15 : 14;
                break;
            case 23:
                command = G.dv.workState == 0 ?
                        17 : 16;
                break;
            case 24:
                command = G.dv.workState == 0 ?
                        19 : 18;
                break;
            default:
                break;
        }
        Log.d(TAG, "pressCommandButton: cmd" + command);
        executeCommandAndSendResult(command);
    }

    private void executeCommandAndSendResult(final int cmd) {
        // Runs the command on the background looper, then posts the Result back with the command
        // number in arg1 so processMsgCommand knows which toggle finished.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Common.Result result = G.dv.executeCommand(cmd);
                Message msg = msgHandler.obtainMessage();
                msg.what = MSG_COMMAND_RESULT;
                msg.arg1 = cmd;
                msg.obj = result;

                msgHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Eleven consecutive error codes each select their own string resource; any other code falls
     * back to operation_failed. The string is read from the application context stored by
     * initXFTool.
     */
    private String commandError2String(int error) {
        int resId = R.string.operation_failed;
        switch (error) {
            case -1560182784:
                resId = R.string.error_no_sd;
                break;
            case -1560182783:
                resId = R.string.error_sd_full;
                break;
            case -1560182782:
                resId = R.string.error_sd_error;
                break;
            case -1560182781:
                resId = R.string.error_record_no_space;
                break;
            case -1560182780:
                resId = R.string.error_loop_no_space;
                break;
            case -1560182779:
                resId = R.string.error_snapshot_no_space;
                break;
            case -1560182778:
                resId = R.string.error_get_channel_state_fail;
                break;
            case -1560182777:
                resId = R.string.error_channel_busy;
                break;
            case -1560182776:
                resId = R.string.error_start_channel_fail;
                break;
            case -1560182775:
                resId = R.string.error_stop_channel_fail;
                break;
            case -1560182774:
                resId = R.string.error_snapshot_param_error;
                break;
            default:
                break;
        }
        return mContext.getString(resId);
    }

    /**
     * Callbacks from msgHandler and MessageReceiver arrive on the thread whose looper they use.
     * onError comes from AhPlayerListener.onError.
     */
    public interface XFToolUtilListener {
        void onStartVideo();

        void onStopVideo();

        void onStartRecord();

        void onSaveSuccess();

        void onFail(String msg);

        void onWorkMode(boolean success);

        void onRefresh();

        void onError();

        void onStartTimerTask(int sec);

        void onStopTimerTask();
    }

    public void startUpdateStateTask() {
        if (timer == null) {
            // The daemon timer runs the task immediately and then every 5000 ms on its own thread.
            // Later calls do nothing while a timer exists.
            timer = new Timer("updateStateTimer", true);
            timer.schedule(new UpdateStateTask(), new Date(), 5 * 1000);
        }
    }

    public void stopUpdateStateTask() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot be rescheduled, so it is dropped and startUpdateStateTask
            // builds a new one.
            timer = null;
        }
    }

    private static class UpdateStateTask extends TimerTask {
        @Override
        public void run() {
            // Every poll on this tick is skipped when G.dv.getLedState() returns null. Otherwise
            // SD and battery info are refreshed and the file count is stored from the timer
            // thread.
            if (G.dv.getLedState() != null) {
                G.dv.getSdCardInfo();
                G.dv.getBatteryInfo();
                XFToolUtil.getInstance().setFileAllCount(G.dv.getFileCount());

                // Device attributes are retried on every tick until the call returns 0. Remote
                // preferences are requested once, whatever the outcome, until
                // setRemotePreferLoadedFalse resets the flag.
                if (!deviceAttrLoaded) {
                    if (0 == G.dv.getDeviceAttr(G.dv.deviceAttr)) {
                        deviceAttrLoaded = true;
                    }
                }
                if (!remotePreferLoaded) {
                    G.dv.loadRemotePreferences();
                    remotePreferLoaded = true;
                }
            }
        }
    }

    public int getSDTotal() {
        return G.dv.sdCardInfo.total;
    }

    public int getSDUsed() {
        return G.dv.sdCardInfo.used;
    }

    public void setRemotePreferLoadedFalse() {
        remotePreferLoaded = false;
    }

    /**
     * -1 means unknown. Both the poller and refreshFileListManager write this field.
     */
    private int fileAllCount = -1;

    public int getFileAllCount() {
        return fileAllCount;
    }

    public void setFileAllCount(int fileAllCount) {
        this.fileAllCount = fileAllCount;
    }

    private static class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only sync messages whose what is 0 are acted on. Anything else, or a null parse
            // result, is ignored.
            String data = intent.getStringExtra("data");
            Message msg = SyncMessageManager.parseSyncMessage(data);

            if (msg != null) {
                switch (msg.what) {
                    case 0:
                        getInstance().processMsgSyncState((SyncStateMessage) msg.obj);
                        break;
                }
            }
        }
    }

    public void createMessageReceiver(Context context) {
        // Each call registers a new receiver and replaces the stored reference. Call
        // unregisterMessageReceiver first so that a registered receiver is not left without a
        // reference.
        messageReceiver = new MessageReceiver();
        context.registerReceiver(messageReceiver, new IntentFilter(MessageService.MESSAGE_ACTION));
    }

    public void unregisterMessageReceiver(Context context) {
        if (messageReceiver != null) {
            context.unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
    }

    /**
     * 播放器的监听
     */
    private class AhPlayerListener implements HiCamPlayer.HiCamPlayerStateListener {
        @Override
        public void onStateChange(HiCamPlayer mp, HiCamPlayer.HiCamPlayerState state) {
        }

        @Override
        public void onFinish(HiCamPlayer mp) {
        }

        @Override
        public void onBufferingUpdate(HiCamPlayer mp, int percent) {
        }

        @Override
        public void onError(HiCamPlayer mp, String error, int extra) {
            Log.e(TAG, "player onError " + error);
            // Errors are not passed to the listener while the device is sleeping.
            if (!G.dv.isSleeping)
                xfToolUtilListener.onError();
        }

        @Override
        public void onASRChange(HiCamPlayer mp) {
        }
    }

    private void createFileListManager() {
        if (xfFileManager == null) {
            xfFileManager = new XFFileManager();
        }
    }

    /**
     * The file manager is created here, so refreshFileListManager does nothing until a listener
     * has been set.
     */
    public void setXFFileManagerListener(XFFileManager.XFFileManagerListener xfFileManagerListener) {
        createFileListManager();
        this.xfFileManagerListener = xfFileManagerListener;
    }

    public void refreshFileListManager() {
        if (xfFileManager != null) {
            XFLog.debug_print(XFLog.LV_DEBUG, TAG, "xfFileManager != null");
            // The state poll's count may predate a new or deleted file: the refresh reads it anew.
            setFileAllCount(-1);
            // The refresh starts 1000 ms later on FileManagerHandler.
            FileManagerHandler.sendEmptyMessageDelayed(MSG_REFRESH, 1000);
        }
    }

    private final int MSG_REFRESH = 0xff;
    private final int MSG_GET_FILES = 0xfe;

    /**
     * Two steps on this handler's looper thread. MSG_REFRESH gathers the file list via
     * refreshAllFileInfo and posts it as MSG_GET_FILES, which hands the list to onRefreshFinish.
     * If the gathering is interrupted, the listener is not called.
     */
    private Handler FileManagerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    try {
                        Message msgCur = FileManagerHandler.obtainMessage();
                        msgCur.what = MSG_GET_FILES;
                        msgCur.obj = xfFileManager.refreshAllFileInfo();
                        FileManagerHandler.sendMessage(msgCur);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_GET_FILES:
                    xfFileManagerListener.onRefreshFinish((ArrayList<FileInfo>)msg.obj);
                    break;
            }
        }
    };

    public void destroyFileListManager() {
        if (xfFileManager != null) {
            xfFileManager.exit();
        }
    }

    /**
     * Deletes files one by one on the caller's thread and counts down from the list size for each
     * return of 0. onDeleteSuccess fires only when every delete succeeded. For example, with 3
     * files and one failure the count ends at 1 and onDeleteFail fires. An empty list reports
     * success, and a null list reports nothing.
     */
    public void deleteFile(final ArrayList<FileInfo> fileInfoList) throws InterruptedException {
        if (fileInfoList != null) {
            int total = fileInfoList.size();
            String fn;
            for (int i = 0; i < fileInfoList.size(); i++) {
                fn = fileInfoList.get(i).getPath();
                if (fn.endsWith(HiDefine.FILE_SUFIX_LRV)) {
                    // An LRV path loses as many trailing characters as the MP4 suffix has, and the
                    // MP4 suffix is appended, so the device deletes the matching MP4 name.
                    fn = fn.substring(0, fn.length() - HiDefine.FILE_SUFIX_MP4.length()) + HiDefine.FILE_SUFIX_MP4;
                }
                if (fn.contains(G.dv.getDownloadPath())) {
                    // A path containing the download path loses that many leading characters
                    // before being sent to G.dv.deleteFile.
                    fn = fn.substring(G.dv.getDownloadPath().length());
                }
                if (G.dv.deleteFile(fn) == 0) {
                    total--;
                } else {
                    XFLog.debug_print(XFLog.LV_ERROR, TAG, "deleteFiles error name = " + fn);
                }
            }
            if (total == 0) {
                xfFileManagerListener.onDeleteSuccess();
            } else {
                xfFileManagerListener.onDeleteFail();
            }
        }
    }

    public String getThumbUrl(String url4Dc) {
        // Replaces as many trailing characters as the THM suffix has with that suffix.
        return url4Dc.substring(0, url4Dc.length() - HiDefine.FILE_SUFFIX_THM.length()) + HiDefine.FILE_SUFFIX_THM;
    }

    /**
     * Runs synchronously on the caller's thread and casts msg.obj to the type each id expects. It
     * returns the setter's result, or -1 for unknown ids, factory restore and the Wi-Fi case,
     * which never assign nRet.
     */
    public int sendMsg2DV(Message msg) {
        int nRet = -1;
        switch (msg.what) {
            case MSG_VIDEO_MODE:
                String sValue = (String)msg.obj;
                nRet = G.dv.setVideoMode(sValue);
                break;
            case MSG_AUDIO_ENCODE:
                boolean bAudio = (Boolean)msg.obj;
                nRet = G.dv.setAudioEncode(bAudio);
                break;
            case MSG_FLIP:
                boolean bFlip = (Boolean)msg.obj;
                nRet = G.dv.setFlip(bFlip);
                break;
            case MSG_TIME_OSD:
                boolean bOsd = (Boolean)msg.obj;
                nRet = G.dv.setTimeOsd(bOsd);
                break;
            case MSG_LED_STATE:
                boolean bLed = (Boolean)msg.obj;
                nRet = G.dv.setLedState(bLed);
                break;
            case MSG_BOOT_ACTION:
                String sBoot = (String)msg.obj;
                nRet = G.dv.setBootAction(sBoot);
                break;
            case MSG_EXPOSURE:
                sValue = (String)msg.obj;
                nRet = G.dv.setexposure(sValue);
                break;
            case MSG_WB:
                sValue = (String)msg.obj;
                nRet = G.dv.setwb(sValue);
                break;
            case MSG_AUTO_SHUTDOWN:
                int iAutoshutdown = (Integer)msg.obj;
                nRet = G.dv.setAutoShutdown(iAutoshutdown);
                break;
            case MSG_SCREEN_AUTO_SHUTDOWN:
                int iSleep = (Integer)msg.obj;
                nRet = G.dv.setScreenAutoSleep(iSleep);
                break;
            case MSG_PHONE_TIME2CAMERA:
                nRet = G.dv.setPhoneTime2Camera();
                break;
            case MSG_RESTORE_FACTORY_SETTINGS:
                G.dv.restoreFactorySettings();
                break;
            case MSG_FORMAT_SDCARD:
                nRet = G.dv.formatSdCard(null);
                break;
            case MSG_WIFI_SSID_PASSWORD:
                sValue = (String)msg.obj;
                // 分隔符按字面匹配，不作为正则
                String[] ssidAndPassword = sValue.split(Pattern.quote(WIFI_SSID_PASSWORD_KEY), -1);
                G.dv.setWifiSsidPassword(ssidAndPassword[0], ssidAndPassword[1]);
                break;
            case MSG_WORK_MODE:
                // Unlike msgHandler's MSG_WORK_MODE, this one reads major and minor numbers from
                // arg1 and arg2 and the value string from obj.
                int nMajor = msg.arg1;
                int nMinor = msg.arg2;
                sValue = (String)msg.obj;
                nRet = G.dv.setParameter(nMajor, nMinor, sValue);
                break;
            default:
                break;
        }
        return nRet;
    }
}
