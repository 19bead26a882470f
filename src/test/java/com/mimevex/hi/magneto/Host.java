package com.mimevex.hi.magneto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;


import com.mimevex.hi.magneto.utils.XFGlobal;
import com.mimevex.hi.magneto.view.MainActivity;
import com.mimevex.hi.magneto.view.SplashActivity;
import com.mimevex.xftool_hi.util.XFToolUtil;
import com.mimevex.xftool_hi.util.biz.DV;
import com.mimevex.xftool_hi.util.biz.G;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rp.rpdltool.RPDLTool;
import com.rp.rpsettingutil.RPSettingUtil;
import com.rp.rptool.util.RPToolUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import camerastub.CameraStandIn;

/**
 * Does what a phone does and Robolectric does not: the camera on the phone's Wi-Fi (the camera
 * stand-in, reached through the proxy setting), the preview surface, the services the app starts,
 * the size of external storage, media durations, and time passing for the main looper.
 */
public class Host {
    public CameraStandIn camera;
    public SplashActivity splash;
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();

    /** Starts the camera stand-in and puts the app in a fresh state. */
    public Host start() throws Exception {
        resetApp();
        camera = new CameraStandIn(0, new File("src/main/res/raw")).start();
        // HttpURLConnection now sends every plain HTTP request to the camera server, whatever host
        // the app names. These properties hold for the whole JVM.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(camera.port()));
        // Storage reports 1,048,576 blocks, half of them free and available, so the app sees room
        // to save.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every media source reports a 1000 ms duration and no preparation delay.
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        return this;
    }

    public void stop() throws Exception {
        // Activities are torn down newest first, as a back stack would be. Ones the app already
        // finished are skipped.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = activities.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        for (Service service : services) {
            service.onDestroy();
        }
        // The singletons' background work ends here, before resetApp drops them, so no thread of
        // this test runs on into the next.
        XFToolUtil.getInstance().stopUpdateStateTask();
        RPDLTool.getInstance().exitDownload();
        if (camera != null) {
            camera.stop();
        }
    }

    /**
     * These copies are taken when Host is first loaded, before a test changes the shared arrays,
     * and resetApp writes them back.
     */
    private static final int[] CAPTURE_TEXTS = XFGlobal.captureSetHorListViewText.clone();
    private static final int[] RECORD_TEXTS = XFGlobal.recordSetHorListViewText.clone();

    /** The singletons outlive a test in the sandbox: every test starts from none. */
    public static void resetApp() throws Exception {
        System.arraycopy(CAPTURE_TEXTS, 0, XFGlobal.captureSetHorListViewText, 0, CAPTURE_TEXTS.length);
        System.arraycopy(RECORD_TEXTS, 0, XFGlobal.recordSetHorListViewText, 0, RECORD_TEXTS.length);
        // Each class must have a static field named instance, or getDeclaredField throws. Clearing
        // it makes the next getInstance build a new object.
        for (Class<?> type : new Class<?>[]{XFToolUtil.class, RPToolUtil.class, RPSettingUtil.class, RPDLTool.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        for (String flag : new String[]{"deviceAttrLoaded", "remotePreferLoaded"}) {
            Field field = XFToolUtil.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, false);
        }
        G.dv = new DV();
        XFGlobal.isOffLineMode = true;
        XFGlobal.isInitDevice = false;
        // An inited ImageLoader ignores a new configuration, and destroying it lets the app's next
        // init take effect.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    public void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // The shadowed WifiManager returns this info from getConnectionInfo, so the app reads the
        // given SSID.
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Launches the app as its launcher icon does, and follows it to the screen it opens. */
    public Activity launch() throws Exception {
        splash = setup(Robolectric.buildActivity(SplashActivity.class));
        // the settings downloads end and menu.cfg's values are read, then the splash's time passes
        waitFor(() -> RPToolUtil.getInstance().getIdNameValue("wifi") != null
                && new File(XFGlobal.MAIN_DIR, "settings.xml").exists());
        // 1500 ms of looper time lets the splash's delayed messages run before the activity it
        // started is read.
        idle(Duration.ofMillis(1500));
        return open(shadowOf(splash).getNextStartedActivity());
    }

    /** Opens the activity an intent names, starts the services it asks for and creates its surface. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = setup(Robolectric.buildActivity(type, intent));
        startServices(activity);
        if (activity instanceof MainActivity) {
            // Robolectric creates no surface by itself, so surfaceCreated is called by hand.
            createSurface(activity.findViewById(R.id.surface));
        }
        idle(Duration.ZERO);
        return activity;
    }

    public <T extends Activity> T setup(ActivityController<T> controller) {
        activities.add(controller);
        return controller.setup().get();
    }

    /** Stops an activity that another covers and starts it again, as going back to it does. */
    public void comeBack(Activity activity) {
        for (ActivityController<?> controller : activities) {
            if (controller.get() == activity) {
                controller.pause().stop().restart().resume();
            }
        }
        idle(Duration.ZERO);
    }

    /** Follows the activity that the given one started last. */
    public <T extends Activity> T follow(Activity from) throws Exception {
        idle(Duration.ZERO);
        return open(shadowOf(from).getNextStartedActivity());
    }

    public void startServices(Activity activity) throws Exception {
        // Each started-service intent is taken once, and the loop ends when the activity has no
        // more.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null; ) {
            ComponentName component = intent.getComponent();
            Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
        }
    }

    public static void createSurface(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Lets the main looper run what is due after the given time. */
    public static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Lets the app's threads and main looper run until the condition gives a non-null, non-false value. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        // This is 20 s of real time. The app's threads run on their own, while the main looper
        // runs only inside idle.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle(Duration.ofMillis(100));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The short real sleep gives the worker threads time between looper steps.
            Thread.sleep(20);
        }
    }
}
