/*
 * Drives MainActivity through taps as a user would, with the app connected to the camera server
 * Host runs, and checks both sides: what the camera recorded (its files, mode, stored settings and
 * requests) and what the screen shows. Each test starts from the launch and state poll in setUp.
 * Actions go through click and clickItem, which run the main looper's pending work. Anything that
 * needs the camera's answer waits in Host.waitFor, since replies come on the app's own threads.
 * Times the app counts on the main looper are advanced with Host.idle instead of real waits.
 */
package com.mimevex.hi.magneto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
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
import org.robolectric.shadows.ShadowLog;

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
        // The cast holds only when launch ends on MainActivity, which needs the camera SSID to
        // have been joined just before.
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
        // Runs only what the click posted with no delay; delayed work and camera replies need idle
        // with a time, or waitFor.
        Host.idle(Duration.ZERO);
    }

    /**
     * index counts the list's child views in order, so it is the item's position in the list.
     */
    private void clickItem(int listId, int index) {
        ((ViewGroup) main.findViewById(listId)).getChildAt(index).performClick();
        Host.idle(Duration.ZERO);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Waits for the outcome banner over the live view to show the given text. */
    private void banner(String text) throws Exception {
        Host.waitFor(() -> {
            // Looked up again on each try, because the banner view exists under camera_view only
            // while it is shown.
            View tips = main.findViewById(R.id.camera_view).findViewById(R.id.popupwindow_tips);
            return tips != null && ((TextView) tips).getText().toString().equals(text);
        });
    }

    /** Opens the quick settings, one of its lists, and picks a value of that list. */
    private void pickQuickSetting(int list, int item, int value) {
        // value indexes li_main_hsForText, the value list that the chosen item opens.
        click(R.id.iv_main_setting);
        clickItem(list, item);
        clickItem(R.id.li_main_hsForText, value);
    }

    @Test
    public void shutterInPhotoModeTakesAPhotoThatTheAlbumButtonShows() throws Exception {
        int before = host.camera.files().size();
        click(R.id.iv_main_shutter);
        Host.waitFor(() -> host.camera.files().size() == before + 1);
        // Relies on the camera listing new files last, so index before is the file just shot.
        String newest = host.camera.files().get(before);
        assertTrue(newest.endsWith(".JPG"));
        // The app asks for the photo's thumbnail, the same name with .THM in place of .JPG.
        Host.waitFor(() -> host.camera.requests().contains("/" + newest.replace(".JPG", ".THM")));
        // Robolectric gives -1 for a drawable not made from a resource, so the album button now
        // shows the loaded thumbnail rather than its resource image.
        Host.waitFor(() -> shadowOf(((ImageView) main.findViewById(R.id.iv_main_media)).getDrawable()).getCreatedFromResId() == -1);

        visitAlbum();
        click(R.id.iv_main_shutter);
        Host.waitFor(() -> host.camera.files().size() == before + 2);
        String next = host.camera.files().get(before + 1).replace(".JPG", ".THM");
        // After coming back from the album the app must still fetch thumbnails for new shots; this
        // looks for the line MainActivity logs with the download path and the next .THM name.
        Host.waitFor(() -> logged("缩略图地址：" + G.dv.getDownloadPath() + next));
    }

    /** Opens the album, then goes back to the main screen, which starts again. */
    private void visitAlbum() throws Exception {
        // follow opens the album the tap started; comeBack then pauses, stops, restarts and
        // resumes main, as going back does.
        click(R.id.iv_main_media);
        host.follow(main);
        host.comeBack(main);
    }

    @Test
    public void timerPhotoCountsDownThenTheCameraShoots() throws Exception {
        pickQuickSetting(R.id.li_main_camera_setting, 0, 1);
        // Both sides must agree: the camera's mode and the mode the app's poll read.
        Host.waitFor(() -> host.camera.mode() == 1 && G.dv.mode == 1);
        // The value the camera holds under the key "1:1" after the second timer choice is picked.
        assertEquals("3S", host.camera.setting("1:1"));
        assertEquals("Timer: 3 s", text(R.id.tv_main_setting_title));
        banner("Done");

        int before = host.camera.files().size();
        click(R.id.iv_main_shutter);
        // Checked right after the tap with no time idled, so the countdown shows its first value.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_main_timerTask).getVisibility());
        assertEquals("3", text(R.id.tv_main_timerTask));
        Host.waitFor(() -> host.camera.files().size() == before + 1);
    }

    @Test
    public void burstAfterATimerTakesThreePhotosAtOnce() throws Exception {
        // A timer is picked first, so the test can check that choosing burst afterwards turns the
        // countdown off.
        pickQuickSetting(R.id.li_main_camera_setting, 0, 3);
        Host.waitFor(() -> G.dv.mode == 1);
        // Reopens the quick-settings list; tapping this is how the tests get back to the list
        // after a pick.
        click(R.id.re_main_scrollview_1);
        clickItem(R.id.li_main_camera_setting, 1);
        clickItem(R.id.li_main_hsForText, 2);
        Host.waitFor(() -> host.camera.mode() == 10 && G.dv.mode == 10);
        assertEquals("5P/1S", host.camera.setting("10:1"));
        assertEquals("Burst: 5 per 1 s", text(R.id.tv_main_setting_title));

        int before = host.camera.files().size();
        click(R.id.iv_main_shutter);
        // With burst chosen the shutter shoots at once, and no countdown view appears.
        assertEquals(View.GONE, main.findViewById(R.id.tv_main_timerTask).getVisibility());
        // One press is expected to add three files on the camera.
        Host.waitFor(() -> host.camera.files().size() == before + 3);
    }

    @Test
    public void recordsAVideoWhileTheCounterRuns() throws Exception {
        click(R.id.iv_main_video);
        Host.waitFor(() -> host.camera.mode() == 20 && G.dv.mode == 20);
        int before = host.camera.files().size();

        click(R.id.iv_main_shutter);
        Host.waitFor(() -> host.camera.state() == CameraStandIn.RECORDING);
        assertEquals(View.VISIBLE, main.findViewById(R.id.li_main_recording).getVisibility());
        // Reads the seconds from an "00:ss" counter, so "00:04" gives 4; the checks that follow
        // assume it stays under a minute.
        int counted = Integer.parseInt(text(R.id.tv_main_recordOver).substring(3));
        // The counter ticks on the main looper, so idling 3 s moves it on by 3 s with no real
        // wait.
        Host.idle(Duration.ofSeconds(3));
        assertEquals(String.format("00:%02d", counted + 3), text(R.id.tv_main_recordOver));
        // Brings the total to 3725 s, which is 1 h 2 min 5 s; past an hour the counter switches to
        // hh:mm:ss.
        Host.idle(Duration.ofSeconds(3725 - counted - 3));
        assertEquals("01:02:05", text(R.id.tv_main_recordOver));

        // The stop button ends the recording: the camera keeps one .MP4 and goes idle.
        click(R.id.iv_main_recording);
        Host.waitFor(() -> host.camera.files().size() == before + 1);
        assertTrue(host.camera.files().get(before).endsWith(".MP4"));
        assertEquals(CameraStandIn.IDLE, host.camera.state());
    }

    @Test
    public void secondShutterTapEndsTheRecordingAsTheStopButtonDoes() throws Exception {
        click(R.id.iv_main_video);
        Host.waitFor(() -> host.camera.mode() == 20 && G.dv.mode == 20);
        int before = host.camera.files().size();
        click(R.id.iv_main_shutter);
        // Waits for work state 0, as the other recording tests do once recording runs, so the
        // second tap meets a recording in progress.
        Host.waitFor(() -> G.dv.workState == 0);

        click(R.id.iv_main_shutter);
        Host.waitFor(() -> host.camera.files().size() == before + 1);
        assertEquals(View.GONE, main.findViewById(R.id.li_main_recording).getVisibility());
        // Stopping resets the counter and brings back the record settings bar when the settings
        // are opened.
        assertEquals("00:00", text(R.id.tv_main_recordOver));
        click(R.id.iv_main_setting);
        assertEquals(View.VISIBLE, main.findViewById(R.id.hs_main_record_setting).getVisibility());
    }

    @Test
    public void switchingModeFollowsTheStoredSettings() throws Exception {
        // Stored values alone pick the sub-mode: a loop length of 2MIN makes the video button
        // enter mode 21, the mode the loop quick setting also sets.
        RPToolUtil.getInstance().setIdNameValue("video_time_length", "2MIN");
        click(R.id.iv_main_video);
        Host.waitFor(() -> host.camera.mode() == 21 && G.dv.mode == 21);

        // With the timer off and a burst rate stored, the photo button enters mode 10, as the
        // burst pick does.
        RPToolUtil.getInstance().setIdNameValue("Time_take_photos", "OFF");
        RPToolUtil.getInstance().setIdNameValue("Motion_pictures", "3P/1S");
        click(R.id.iv_main_camera);
        Host.waitFor(() -> host.camera.mode() == 10 && G.dv.mode == 10);
    }

    @Test
    public void exposureBarSnapsToItsStepsAndResets() throws Exception {
        click(R.id.iv_main_setting);
        clickItem(R.id.li_main_camera_setting, 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.re_main_seekBar_parents).getVisibility());
        SeekBar bar = (SeekBar) main.findViewById(R.id.sb_main_seekBar);
        // Each row is {progress set, position it must snap to, value the camera must get};
        // positions snap to the nearest 10, and 45 rounds up to 50.
        int[][] drags = {{3, 0, 1}, {14, 10, 2}, {37, 40, 0}, {45, 50, 6}, {74, 70, 8}, {80, 80, 9}};
        for (int[] drag : drags) {
            bar.setProgress(drag[0]);
            // The app snaps and sends only when the touch ends, so the release is called directly
            // after setProgress.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals(drag[1], bar.getProgress());
            Host.waitFor(() -> String.valueOf(drag[2]).equals(host.camera.setting("exposure")));
        }
        // The Exposure value the app has stored after the last row, progress 80.
        Host.waitFor(() -> "4".equals(RPToolUtil.getInstance().getIdNameValue("Exposure")));

        click(R.id.iv_main_seekBar_return);
        // The return button puts the bar back at 40, the same position that sends 0 in the table.
        Host.waitFor(() -> "0".equals(host.camera.setting("exposure")) && bar.getProgress() == 40);
        assertEquals("0", RPToolUtil.getInstance().getIdNameValue("Exposure"));
    }

    @Test
    public void whiteBalanceIsSentAsItsPositionAndTitled() throws Exception {
        click(R.id.iv_main_setting);
        clickItem(R.id.li_main_camera_setting, 3);
        // White balance opens li_main_hs instead of the value list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.hs_main).getVisibility());
        clickItem(R.id.li_main_hs, 2);
        // The camera gets the choice's position, 2, while the app stores the choice's name.
        Host.waitFor(() -> "2".equals(host.camera.setting("wb")));
        Host.waitFor(() -> text(R.id.tv_main_setting_title).equals("Sunny"));
        assertEquals("SUNNY", RPToolUtil.getInstance().getIdNameValue("WhiteBalance"));
        banner("Done");
        // The banner is removed within 2 s of main-looper time.
        Host.idle(Duration.ofSeconds(2));
        assertNull(main.findViewById(R.id.camera_view).findViewById(R.id.popupwindow_tips));
    }

    @Test
    public void videoQuickSettingsSetLoopTimelapseAndSlowMotion() throws Exception {
        click(R.id.iv_main_video);
        Host.waitFor(() -> host.camera.mode() == 20 && G.dv.mode == 20);

        pickQuickSetting(R.id.li_main_record_setting, 0, 1);
        // Loop is picked from the record list, and the camera keeps its value under "21:1".
        Host.waitFor(() -> host.camera.mode() == 21 && G.dv.mode == 21);
        assertEquals("2MIN", host.camera.setting("21:1"));
        assertEquals("Loop: 2 min", text(R.id.tv_main_setting_title));

        click(R.id.re_main_scrollview_1);
        clickItem(R.id.li_main_record_setting, 1);
        clickItem(R.id.li_main_hsForText, 3);
        // Time-lapse is chosen; picking it also sets the stored loop length back to OFF.
        Host.waitFor(() -> host.camera.mode() == 22 && G.dv.mode == 22);
        assertEquals("2S", host.camera.setting("22:1"));
        assertEquals("OFF", RPToolUtil.getInstance().getIdNameValue("video_time_length"));

        click(R.id.re_main_scrollview_1);
        // Slow motion has no value list: tapping the item alone switches the camera to mode 24.
        clickItem(R.id.li_main_record_setting, 2);
        Host.waitFor(() -> host.camera.mode() == 24 && G.dv.mode == 24);

        visitAlbum();
        // After the trip to the album, main still marks video as the active side.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_main_video_indicator).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_main_camera_indicator).getVisibility());
    }

    @Test
    public void refusedWorkModeShowsTheFailureBanner() throws Exception {
        click(R.id.iv_main_video);
        Host.waitFor(() -> host.camera.mode() == 20 && G.dv.mode == 20);
        // The camera starts recording on its own, so the app's mode switch is refused and the
        // banner reports it.
        host.camera.recordOnCamera();
        Host.waitFor(() -> G.dv.workState == 0);
        click(R.id.iv_main_camera);
        banner("Failed");
        // The camera stays in mode 20.
        assertEquals(20, host.camera.mode());
    }

    @Test
    public void cameraMessagesDriveStateAndReportTheirEvent() throws Exception {
        // Events raised by the camera must reach the app's state, and MainActivity logs each one
        // through onFail.
        host.camera.recordOnCamera();
        Host.waitFor(() -> G.dv.workState == 0 && G.dv.mode == 20);

        host.camera.removeSdCard();
        Host.waitFor(() -> G.dv.sdCardInfo == null && logged("onFail()SD card removed"));

        host.camera.connectPower();
        Host.waitFor(() -> G.dv.batteryInfo.bAC && G.dv.batteryInfo.bCharging);
        assertTrue(logged("onFail()External power connected"));
    }

    private static boolean logged(String message) {
        // Only exact matches count, among the lines logged under the MainActivity tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void statePollReadsTheCamera() throws Exception {
        // Every figure comes from the camera server; this waits until each part of the poll has
        // landed.
        Host.waitFor(() -> G.dv.sdCardInfo != null && XFToolUtil.getInstance().getFileAllCount() == 4
                && "35600".equals(G.dv.deviceAttr.type) && "1080P30".equals(G.dv.modeConfig.videoNormalResolution));
        assertEquals(30000, XFToolUtil.getInstance().getSDTotal());
        assertEquals(80, G.dv.batteryInfo.level);
        // After launch, with nothing picked, the app's mode reads 0.
        assertEquals(0, G.dv.mode);
    }

    @Test
    public void beautifyAndFilterPickersHighlightAndNameTheChoice() throws Exception {
        click(R.id.iv_main_beautify);
        assertEquals(View.VISIBLE, main.findViewById(R.id.li_main_beautify_filter).getVisibility());
        clickItem(R.id.li_main_beautify, 2);
        // Choices are named from their position: 2 in the beautify list and 3 in the filter list.
        assertEquals("Medium", text(R.id.tv_main_beautify));
        clickItem(R.id.li_main_filter, 3);
        assertEquals("Sepia", text(R.id.tv_main_filter));
        View picked = ((ViewGroup) main.findViewById(R.id.li_main_filter)).getChildAt(3);
        // The picked filter shows re_main_filter, its highlight, inside its own row.
        assertEquals(View.VISIBLE, picked.findViewById(R.id.re_main_filter).getVisibility());
    }

    private String caption(int list, int index) {
        // Reads the caption each row of a quick-settings list shows for its current value.
        View item = ((ViewGroup) main.findViewById(list)).getChildAt(index);
        return ((TextView) item.findViewById(R.id.tv_main_cameraSetting)).getText().toString();
    }

    @Test
    public void quickSettingsListsShowTheValueOfTheCamerasMode() throws Exception {
        pickQuickSetting(R.id.li_main_camera_setting, 0, 2);
        Host.waitFor(() -> G.dv.mode == 1);
        click(R.id.re_main_scrollview_1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.hs_main_camera_setting).getVisibility());
        // Captions follow the stored values for the camera's mode: "5 s" for the timer just picked
        // and "Off" for burst.
        assertEquals("5 s", caption(R.id.li_main_camera_setting, 0));
        assertEquals("Off", caption(R.id.li_main_camera_setting, 1));

        clickItem(R.id.li_main_camera_setting, 1);
        clickItem(R.id.li_main_hsForText, 3);
        Host.waitFor(() -> G.dv.mode == 10);
        // Picking burst stores the timer as OFF, and the two captions swap to match.
        assertEquals("OFF", RPToolUtil.getInstance().getIdNameValue("Time_take_photos"));
        click(R.id.re_main_scrollview_1);
        assertEquals("Off", caption(R.id.li_main_camera_setting, 0));
        assertEquals("10 per 1 s", caption(R.id.li_main_camera_setting, 1));
    }
}
