package com.mimevex.hi.magneto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevex.hi.magneto.Host;
import com.mimevex.hi.magneto.R;
import com.mimevex.xftool_hi.util.XFToolUtil;
import com.mimevex.xftool_hi.util.biz.G;
import com.rp.rptool.util.RPToolUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import camerastub.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Host host = new Host();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host.start();
        host.joinWifi("3516A_X1");
        main = (MainActivity) host.launch();
        // the state poll has read the camera's work mode and settings
        Host.waitFor(() -> G.dv.mode != 3 && G.dv.batteryInfo != null);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        Host.idle(Duration.ZERO);
    }

    private void clickItem(int listId, int index) {
        ((ViewGroup) main.findViewById(listId)).getChildAt(index).performClick();
        Host.idle(Duration.ZERO);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The text of the outcome banner over the live view, once it shows. */
    private String banner() throws Exception {
        return Host.waitFor(() -> {
            View tips = main.findViewById(R.id.camera_view).findViewById(R.id.popupwindow_tips);
            return tips == null ? null : ((TextView) tips).getText().toString();
        });
    }

    /** Opens the quick settings, one of its lists, and picks a value of that list. */
    private void pickQuickSetting(int list, int item, int value) {
        click(R.id.iv_main_setting);
        clickItem(list, item);
        clickItem(R.id.li_main_hsForText, value);
    }

    @Test
    public void shutterInPhotoModeTakesAPhotoThatTheAlbumButtonShows() throws Exception {
        int before = host.camera.files().size();
        click(R.id.iv_main_shutter);
        Host.waitFor(() -> host.camera.files().size() == before + 1);
        String newest = host.camera.files().get(before);
        assertTrue(newest.endsWith(".JPG"));
        Host.waitFor(() -> host.camera.requests().contains("/" + newest.replace(".JPG", ".THM")));
        Host.waitFor(() -> shadowOf(((ImageView) main.findViewById(R.id.iv_main_media)).getDrawable()).getCreatedFromResId() == -1);
    }

    @Test
    public void timerPhotoCountsDownThenTheCameraShoots() throws Exception {
        pickQuickSetting(R.id.li_main_camera_setting, 0, 1);
        Host.waitFor(() -> host.camera.mode() == 1);
        assertEquals("3S", host.camera.setting("1:1"));
        assertEquals("Timer: 3 s", text(R.id.tv_main_setting_title));
        assertEquals("Done", banner());

        int before = host.camera.files().size();
        click(R.id.iv_main_shutter);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_main_timerTask).getVisibility());
        assertEquals("3", text(R.id.tv_main_timerTask));
        Host.waitFor(() -> host.camera.files().size() == before + 1);
    }

    @Test
    public void burstTakesThreePhotos() throws Exception {
        pickQuickSetting(R.id.li_main_camera_setting, 1, 2);
        Host.waitFor(() -> host.camera.mode() == 10);
        assertEquals("5P/1S", host.camera.setting("10:1"));
        assertEquals("Burst: 5 per 1 s", text(R.id.tv_main_setting_title));

        int before = host.camera.files().size();
        click(R.id.iv_main_shutter);
        Host.waitFor(() -> host.camera.files().size() == before + 3);
    }

    @Test
    public void recordsAVideoWhileTheCounterRuns() throws Exception {
        click(R.id.iv_main_video);
        Host.waitFor(() -> host.camera.mode() == 20);
        int before = host.camera.files().size();

        click(R.id.iv_main_shutter);
        Host.waitFor(() -> host.camera.state() == CameraStandIn.RECORDING);
        assertEquals(View.VISIBLE, main.findViewById(R.id.li_main_recording).getVisibility());
        Host.idle(Duration.ofSeconds(3));
        assertEquals("00:03", text(R.id.tv_main_recordOver));

        click(R.id.iv_main_recording);
        Host.waitFor(() -> host.camera.files().size() == before + 1);
        assertTrue(host.camera.files().get(before).endsWith(".MP4"));
        assertEquals(CameraStandIn.IDLE, host.camera.state());
    }

    @Test
    public void switchingModeFollowsTheStoredSettings() throws Exception {
        RPToolUtil.getInstance().setIdNameValue("video_time_length", "2MIN");
        click(R.id.iv_main_video);
        Host.waitFor(() -> host.camera.mode() == 21);

        RPToolUtil.getInstance().setIdNameValue("Time_take_photos", "OFF");
        RPToolUtil.getInstance().setIdNameValue("Motion_pictures", "3P/1S");
        click(R.id.iv_main_camera);
        Host.waitFor(() -> host.camera.mode() == 10);
    }
}
