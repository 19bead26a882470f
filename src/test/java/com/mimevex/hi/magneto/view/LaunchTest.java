/*
 * Two end-to-end launches against the camera server that Host runs. On the camera's SSID the app
 * reaches MainActivity, saves settings.xml and menu.cfg, and asks for the live stream. On another
 * SSID it lands on the connect-failed screen, and choosing offline opens MainActivity without any
 * further request to the camera.
 */
package com.mimevex.hi.magneto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.mimevex.hi.magneto.Host;
import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.utils.XFGlobal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        host.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void launchOnCameraWifiFetchesSettingsAndConnectsLiveView() throws Exception {
        host.joinWifi("3516A_X1");
        Activity main = host.launch();

        assertTrue(main instanceof MainActivity);
        Host.waitFor(() -> new File(XFGlobal.MAIN_DIR, "settings.xml").exists()
                && new File(XFGlobal.MAIN_DIR, "menu.cfg").exists());
        // The live view has connected once the camera has seen a /livestream request, and the
        // disconnect overlay is then hidden.
        Host.waitFor(() -> host.camera.requests().contains("/livestream"));
        assertEquals(View.GONE, main.findViewById(R.id.re_main_disconnect_bg).getVisibility());
    }

    @Test
    public void launchOffCameraWifiGoesOnOfflineWithoutCallingTheCamera() throws Exception {
        host.joinWifi("HomeNetwork");
        Activity failed = host.launch();
        assertTrue(failed instanceof XFWifiConnectFailedActivity);

        failed.findViewById(R.id.bt_wifi_offline).performClick();
        // Counted before following, so the final check covers everything from the offline choice
        // through teardown.
        int requests = host.camera.requests().size();
        Activity main = host.follow(failed);
        assertTrue(main instanceof MainActivity);
        assertTrue(failed.isFinishing());
        assertTrue(XFGlobal.isOffLineMode);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_main_bg).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.re_main_disconnect_bg).getVisibility());

        host.stop();
        assertTrue(main.isDestroyed());
        assertEquals(requests, host.camera.requests().size());
        // Stopping must also leave the splash screen with no Wi-Fi scan still queued.
        assertFalse(host.splash.handler.hasMessages(SplashActivity.MSG_SCAN_WIFI));
    }
}
