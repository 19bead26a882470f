/*
 * Drives the media-and-settings screen end to end under Robolectric against the fake camera that
 * Host provides. Each test starts with an empty media folder and the main screen already launched,
 * then opens the options screen through the main screen's media button. Small helpers read the
 * adapter behind each pull-to-refresh list, tap rows, pull the list, or pick setting values, then
 * idle the looper so the UI reacts before the test asserts. Results are checked on both sides: the
 * adapter and views in the app, and the files, requests and settings that the fake camera records.
 */
package com.mimevex.hi.magneto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mimevex.hi.magneto.Host;
import com.mimevex.hi.magneto.R;
import com.mimevex.hi.magneto.model.XFFile;
import com.mimevex.hi.magneto.utils.XFGlobal;
import com.mimevex.hi.magneto.widgets.DownloadingDialog;
import com.mimevex.hi.magneto.widgets.XFConfirmDialog;
import com.mimevex.hi.magneto.widgets.XFMediaListViewBaseAdapter;
import com.mimevex.hi.magneto.widgets.XFShareDialog;
import com.mimevex.xftool_hi.util.biz.G;
import com.rp.rptool.util.RPToolUtil;
import com.x1.widget.X1PortraitSettingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    /**
     * A fresh Host per test instance; started in setUp and stopped in tearDown, so no camera state
     * carries over between tests.
     */
    private final Host host = new Host();
    private MainActivity main;
    private OptionsActivity options;

    @Before
    public void setUp() throws Exception {
        host.start();
        host.joinWifi("3516A_X1");
        main = (MainActivity) host.launch();
        // Empties the media folder so that local-list counts and names come only from the files
        // each test writes.
        for (File old : new File(XFGlobal.MEDIA_DIR).listFiles()) {
            old.delete();
        }
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * Sets options to the activity that the media button starts; helpers that read options need
     * this call first.
     */
    private void openOptions() throws Exception {
        click(main, R.id.iv_main_media);
        options = host.follow(main);
    }

    private static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        // A zero-duration idle runs the tasks the click posted, so the assertions see the updated
        // UI.
        Host.idle(Duration.ZERO);
    }

    private PullToRefreshListView list(int id) {
        return (PullToRefreshListView) options.findViewById(id);
    }

    /**
     * The ListView wraps the app's adapter in a HeaderViewListAdapter because of the
     * pull-to-refresh header, so it has to be unwrapped to reach the file data.
     */
    private static XFMediaListViewBaseAdapter adapter(PullToRefreshListView list) {
        return (XFMediaListViewBaseAdapter) ((android.widget.HeaderViewListAdapter)
                list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static List<String> names(PullToRefreshListView list) {
        List<String> names = new ArrayList<>();
        for (XFFile file : adapter(list).getFileDatas()) {
            names.add(file.getName());
        }
        return names;
    }

    /** Taps a row as a finger does; the list's first row is the pull-to-refresh header. */
    private static void tapRow(PullToRefreshListView list, int row) {
        ListView view = list.getRefreshableView();
        // Both the view's position and the click position are shifted by one past the header, so
        // row 0 is the first file.
        view.performItemClick(view.getAdapter().getView(row + 1, null, view), row + 1, 0);
        Host.idle(Duration.ZERO);
    }

    /** Pulls the list down (or, at its end, up) with a finger until it refreshes. */
    private static void pull(PullToRefreshListView list, boolean down) {
        ListView rows = list.getRefreshableView();
        // Scrolls to the first or last row first, because the list refreshes only when it is
        // pulled from its end.
        rows.setSelection(down ? 0 : rows.getCount() - 1);
        // Lays the rows out again so the new selection applies before the touch events read the
        // scroll position.
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves of 15 px, 10 ms apart, drag 300 px in total, and the finger lifts at 300
        // ms.
        for (int step = 1; step <= 20; step++) {
            y += down ? 15 : -15;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle(Duration.ZERO);
    }

    private String text(int id) {
        return ((TextView) options.findViewById(id)).getText().toString();
    }

    private PullToRefreshListView deviceList() throws Exception {
        openOptions();
        PullToRefreshListView list = list(R.id.lv_dev_file);
        // The fake camera starts with four files, so a count of 4 means the first listing has
        // arrived.
        Host.waitFor(() -> adapter(list).getCount() == 4);
        return list;
    }

    private PullToRefreshListView localList(String... names) throws Exception {
        for (String name : names) {
            // Each file gets three bytes; the content does not matter for listing.
            Files.write(new File(XFGlobal.MEDIA_DIR, name).toPath(), new byte[]{1, 2, 3});
        }
        openOptions();
        // Opens the top bar and then its second media tab to switch from the camera list to the
        // local list.
        click(options, R.id.tv_options_text);
        click(options, R.id.li_topMedia_2);
        PullToRefreshListView list = list(R.id.lv_local_file);
        // Waits until every file in the folder is listed; with no names given this is whatever
        // earlier copies left there.
        Host.waitFor(() -> adapter(list).getCount() == new File(XFGlobal.MEDIA_DIR).list().length);
        return list;
    }

    @Test
    public void albumButtonOpensMediaAndSettingsPagesAndBackGoesToMain() throws Exception {
        openOptions();
        ViewPager pager = (ViewPager) options.findViewById(R.id.options_viewpager);
        assertEquals(0, pager.getCurrentItem());
        click(options, R.id.tv_options_text);
        assertEquals(View.VISIBLE, options.findViewById(R.id.li_top_media).getVisibility());
        click(options, R.id.options_setting);
        assertEquals(View.GONE, options.findViewById(R.id.li_top_media).getVisibility());
        assertEquals(1, pager.getCurrentItem());
        click(options, R.id.options_media);
        assertEquals(0, pager.getCurrentItem());

        click(options, R.id.options_back);
        // Back starts MainActivity with REORDER_TO_FRONT, which brings back the existing main
        // screen instead of stacking a new one.
        Intent back = shadowOf(options).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void deviceListShowsTheCamerasFilesNewestFirstAndRefreshes() throws Exception {
        PullToRefreshListView list = deviceList();
        assertEquals(List.of("IMG_0004.JPG", "VID_0003.MP4", "IMG_0002.JPG", "IMG_0001.JPG"), names(list));
        // The video row shows a thumbnail, so the camera must receive a request for the clip's
        // .THM file.
        Host.waitFor(() -> host.camera.requests().contains("/DCIM/100MEDIA/VID_0003.THM"));

        // One command 2 makes the camera hold a fifth photo, IMG_0005.JPG, which the pull should
        // bring to the top.
        G.dv.executeCommand(2);
        pull(list, true);
        Host.waitFor(() -> "IMG_0005.JPG".equals(names(list).get(0)));
        // The page size is the screen height divided by a 72 dp row; for example 800 px at density
        // 1.0 gives 800 / 72 = 11.1, so 11 rows, and min(5, 11) = 5.
        int page = (int) (XFGlobal.Height / (72.0F * XFGlobal.Density));
        assertEquals(Math.min(5, page), adapter(list).getCount());
    }

    @Test
    public void pullingUpLoadsTheNextPage() throws Exception {
        // Ten extra photos make 14 files, so the newest is IMG_0014.JPG and the first page is only
        // part of the list.
        for (int i = 0; i < 10; i++) {
            G.dv.executeCommand(2);
        }
        openOptions();
        PullToRefreshListView list = list(R.id.lv_dev_file);
        int page = (int) (XFGlobal.Height / (72.0F * XFGlobal.Density));
        Host.waitFor(() -> adapter(list).getCount() == page);
        assertEquals("IMG_0014.JPG", names(list).get(0));

        pull(list, false);
        // A pull at the end loads one more page. With an 11-row page this is min(14, 22) = 14,
        // every file.
        Host.waitFor(() -> adapter(list).getCount() == Math.min(14, 2 * page));
    }

    @Test
    public void pullingUpBeforeTheCamerasListHasComeWaitsForIt() throws Exception {
        openOptions();
        PullToRefreshListView list = list(R.id.lv_dev_file);
        // Pulls before the first listing has arrived; the list must still end up with the camera's
        // four files.
        pull(list, false);
        Host.waitFor(() -> adapter(list).getCount() == 4);
    }

    @Test
    public void localListShowsTheMediaFolderAndRefreshes() throws Exception {
        PullToRefreshListView list = localList("a.JPG", "c.MP4");
        // c.MP4 precedes a.JPG here, and below b.JPG, written last, lands between them, so the
        // order follows names in descending order rather than the order the files were written.
        assertEquals(List.of("c.MP4", "a.JPG"), names(list));

        Files.write(new File(XFGlobal.MEDIA_DIR, "b.JPG").toPath(), new byte[]{1});
        pull(list, true);
        assertEquals(List.of("c.MP4", "b.JPG", "a.JPG"), names(list));
    }

    @Test
    public void selectingRowsCountsThemAndMarksAllSelected() throws Exception {
        PullToRefreshListView list = deviceList();
        click(options, R.id.iv_options_multiple);
        assertEquals(View.VISIBLE, options.findViewById(R.id.rela_top_media_selector).getVisibility());

        // Row 1 is VID_0003.MP4; a second tap on the same row clears its selection again.
        tapRow(list, 1);
        assertEquals("1 selected", text(R.id.tv_top_media_selector));
        tapRow(list, 1);
        assertEquals("0 selected", text(R.id.tv_top_media_selector));

        // One row is already selected before select-all, and select-all still reports all four.
        tapRow(list, 2);
        click(options, R.id.iv_top_media_selector_selectall);
        assertEquals("4 selected", text(R.id.tv_top_media_selector));
        // After select-all the button shows the drawable created from the selected-state selector
        // resource.
        assertEquals(R.drawable.options_selectall_seletor, shadowOf(((android.widget.ImageView)
                options.findViewById(R.id.iv_top_media_selector_selectall)).getDrawable()).getCreatedFromResId());
        // A second select-all clears every selection, in the label and in the adapter.
        click(options, R.id.iv_top_media_selector_selectall);
        assertEquals("0 selected", text(R.id.tv_top_media_selector));
        assertEquals(0, adapter(list).getlistSelectedFileCount());
    }

    private void confirmDelete(int count) {
        click(options, R.id.iv_top_media_selector_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof XFConfirmDialog);
        // The dialog's text carries the number of selected files, so a wrong count shows up here.
        assertEquals("Delete " + count + " file(s)?", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        Host.idle(Duration.ZERO);
    }

    @Test
    public void deletingADeviceFileDeletesItOnTheCamera() throws Exception {
        PullToRefreshListView list = deviceList();
        click(options, R.id.iv_options_multiple);
        // Row 1 is VID_0003.MP4, so it is the only file that must disappear from the camera and
        // the list.
        tapRow(list, 1);
        confirmDelete(1);
        Host.waitFor(() -> !host.camera.files().contains("DCIM/100MEDIA/VID_0003.MP4"));
        Host.waitFor(() -> adapter(list).getCount() == 3);
        assertEquals(List.of("IMG_0004.JPG", "IMG_0002.JPG", "IMG_0001.JPG"), names(list));
    }

    @Test
    public void aRefusedDeviceDeleteSaysSoAndRefreshes() throws Exception {
        PullToRefreshListView list = deviceList();
        click(options, R.id.iv_options_multiple);
        tapRow(list, 0);
        // Removes the selected file on the camera first, so the app's own delete request is
        // refused.
        G.dv.deleteFile("DCIM/100MEDIA/IMG_0004.JPG");
        confirmDelete(1);
        Host.waitFor(() -> "Delete failed".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the list is reloaded and shows the three files that remain.
        Host.waitFor(() -> adapter(list).getCount() == 3);
    }

    @Test
    public void deletingEveryDeviceFileEmptiesTheList() throws Exception {
        PullToRefreshListView list = deviceList();
        click(options, R.id.iv_options_multiple);
        click(options, R.id.iv_top_media_selector_selectall);
        confirmDelete(4);
        Host.waitFor(() -> host.camera.files().isEmpty());
        Host.waitFor(() -> adapter(list).getCount() == 0);
    }

    @Test
    public void deletingALocalFileRemovesIt() throws Exception {
        PullToRefreshListView list = localList("a.JPG", "b.JPG");
        click(options, R.id.iv_options_multiple);
        // Names are in descending order, so row 0 is b.JPG.
        tapRow(list, 0);
        confirmDelete(1);
        assertTrue(!new File(XFGlobal.MEDIA_DIR, "b.JPG").exists());
        // The list updates only after a delay, so three seconds of idling pass before the names
        // are checked.
        Host.idle(Duration.ofSeconds(3));
        assertEquals(List.of("a.JPG"), names(list));

        // Multi-select mode has to be turned on again after each delete before a row can be
        // picked.
        click(options, R.id.iv_options_multiple);
        tapRow(list, 0);
        confirmDelete(1);
        Host.idle(Duration.ofSeconds(3));
        assertEquals(List.of(), names(list));
    }

    @Test
    public void downloadingDeviceFilesSavesThemInTheMediaFolder() throws Exception {
        PullToRefreshListView list = deviceList();
        // Opens row 0 in the browser and returns before the download starts.
        tapRow(list, 0);
        click(host.follow(options), R.id.bt_show_return);
        host.comeBack(options);

        click(options, R.id.iv_options_download);
        // Rows 0 and 1 are IMG_0004.JPG and VID_0003.MP4, the two files checked below.
        tapRow(list, 0);
        tapRow(list, 1);
        click(options, R.id.iv_top_media_selector_download);
        DownloadingDialog dialog = (DownloadingDialog) ShadowDialog.getLatestDialog();
        TextView state = (TextView) dialog.findViewById(R.id.tv_downloading);
        Host.waitFor(() -> state.getText().toString().equals("Download completed"));
        assertTrue(new File(XFGlobal.MEDIA_DIR, "IMG_0004.JPG").length() > 0);
        assertTrue(new File(XFGlobal.MEDIA_DIR, "VID_0003.MP4").length() > 0);
        // The selector bar closes after the download finishes.
        assertEquals(View.GONE, options.findViewById(R.id.rela_top_media_selector).getVisibility());

        // the phone's storage has filled up since the page opened: 50 MB left
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 12800, 12800);
        click(options, R.id.iv_options_download);
        tapRow(list, 2);
        click(options, R.id.iv_top_media_selector_download);
        // With the free space cut down, the download of row 2, IMG_0002.JPG, ends with the bar
        // closed and no file saved.
        Host.waitFor(() -> options.findViewById(R.id.rela_top_media_selector).getVisibility() == View.GONE);
        assertTrue(!new File(XFGlobal.MEDIA_DIR, "IMG_0002.JPG").exists());
    }

    @Test
    public void shareButtonListsTheShareTargets() throws Exception {
        PullToRefreshListView list = localList("a.JPG");
        click(options, R.id.iv_options_share);
        click(options, R.id.iv_top_media_selector_share);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof XFShareDialog);
        assertTrue(dialog.isShowing());
        // The share dialog has one child view per entry in shareTypeText.
        assertEquals(XFGlobal.shareTypeText.length, ((ViewGroup) dialog.findViewById(R.id.media_share_line)).getChildCount());
    }

    // ---- settings page ----

    private ExpandableListView settingsList() throws Exception {
        openOptions();
        click(options, R.id.options_setting);
        ExpandableListView list = (ExpandableListView) options.findViewById(R.id.setting_listview);
        // The adapter is filled asynchronously; four groups means the settings have loaded.
        Host.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 4);
        return list;
    }

    private static View row(ExpandableListView list, int group, int child) {
        // Builds a fresh child view from the adapter, so each call reflects the adapter's current
        // values.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tapSetting(ExpandableListView list, int group, int child) {
        // Item clicks take flat positions that also count group header rows, so the packed group
        // and child position is converted first.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(row(list, group, child), position, child);
        Host.idle(Duration.ZERO);
    }

    private void settingsBanner(String text) throws Exception {
        Host.waitFor(() -> {
            // The banner is looked up inside the settings page and may not exist yet, hence the
            // null check while polling.
            View tips = options.findViewById(R.id.rl_setting_listview).findViewById(R.id.popupwindow_tips);
            return tips != null && ((TextView) tips).getText().toString().equals(text);
        });
    }

    @Test
    public void settingsListShowsGroupsAndItemsWithTheirValues() throws Exception {
        ExpandableListView list = settingsList();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("Video", adapter.getGroup(0));
        assertEquals("System", adapter.getGroup(3));
        assertEquals(4, adapter.getChildrenCount(0));
        assertEquals("Screen sleep (s)", rowText(row(list, 2, 1), R.id.tv_setting_name));
        assertEquals("60", rowText(row(list, 2, 1), R.id.tv_setting_value));
        // Group and child indexes are fixed by the adapter's layout: group 0 is Video, group 3 is
        // System, and group 2 holds screen sleep, flip, LED and the time overlay.
        assertEquals("OFF", rowText(row(list, 0, 1), R.id.tv_setting_value));
        assertEquals("AUTO", rowText(row(list, 1, 4), R.id.tv_setting_value));
        Switch led = (Switch) row(list, 2, 3).findViewById(R.id.sw_setting);
        assertEquals(View.VISIBLE, led.getVisibility());
        assertTrue(led.isChecked());
    }

    @Test
    public void switchesSetTheCameraAndStoreOneOrZero() throws Exception {
        ExpandableListView list = settingsList();
        // Turning the LED switch off sends "off" to the camera and stores "0" under LED_lights.
        row(list, 2, 3).findViewById(R.id.sw_setting).performClick();
        Host.waitFor(() -> "off".equals(host.camera.setting("led")));
        assertEquals("0", RPToolUtil.getInstance().getIdNameValue("LED_lights"));

        // Turning the flip switch on stores "1" under Image_rotation, so switches store 1 or 0
        // whatever the camera key is.
        row(list, 2, 2).findViewById(R.id.sw_setting).performClick();
        Host.waitFor(() -> "on".equals(host.camera.setting("flip")));
        assertEquals("1", RPToolUtil.getInstance().getIdNameValue("Image_rotation"));

        row(list, 2, 4).findViewById(R.id.sw_setting).performClick();
        Host.waitFor(() -> "off".equals(host.camera.setting("timeosd")));
    }

    /**
     * Taps a setting row, then clicks the value at the given index in the dialog that opens; the
     * dialog is returned so its title can be checked.
     */
    private X1PortraitSettingDialog pickSetting(ExpandableListView list, int group, int child, int value) {
        tapSetting(list, group, child);
        X1PortraitSettingDialog dialog = (X1PortraitSettingDialog) ShadowDialog.getLatestDialog();
        ListView values = (ListView) dialog.findViewById(R.id.por_set_list);
        values.performItemClick(values.getAdapter().getView(value, null, values), value, value);
        Host.idle(Duration.ZERO);
        return dialog;
    }

    @Test
    public void choosingASettingsValueSendsItAndShowsIt() throws Exception {
        ExpandableListView list = settingsList();
        X1PortraitSettingDialog dialog = pickSetting(list, 0, 0, 1);
        assertEquals("Video resolution", ((TextView) dialog.findViewById(R.id.por_set_title)).getText().toString());
        // Value index 1 of video resolution reaches the camera as 1080P60 under key 20:0, and the
        // row then shows the same text.
        Host.waitFor(() -> "1080P60".equals(host.camera.setting("20:0")));
        settingsBanner("Done");
        Host.waitFor(() -> "1080P60".equals(rowText(row(list, 0, 0), R.id.tv_setting_value)));

        pickSetting(list, 1, 3, 2);
        Host.waitFor(() -> "3".equals(host.camera.setting("exposure")));
        pickSetting(list, 2, 1, 3);
        Host.waitFor(() -> "180".equals(host.camera.setting("screensleep")));
    }

    @Test
    public void settingAValueWhileTheCameraIsGoneShowsTheFailure() throws Exception {
        ExpandableListView list = settingsList();
        // With the camera stopped, the request fails: the page shows the failure banner and the
        // stored photo resolution is not set to 5M.
        host.camera.stop();
        pickSetting(list, 1, 0, 2);
        settingsBanner("Failed");
        assertTrue(!"5M".equals(RPToolUtil.getInstance().getIdNameValue("photo_resolution")));
    }

    @Test
    public void anAnswerAfterLeavingTheSettingsPageIsHarmless() throws Exception {
        ExpandableListView list = settingsList();
        // Keeps the page view so the banner can still be found after the host has stopped.
        View page = options.findViewById(R.id.rl_setting_listview);
        pickSetting(list, 2, 1, 3);
        // Stops the whole host while the reply is pending; the wait passes only if the banner
        // still appears and no exception escapes.
        host.stop();
        Host.waitFor(() -> page.findViewById(R.id.popupwindow_tips) != null);
    }

    @Test
    public void oneShotSettingsSyncTheClockFormatAndReset() throws Exception {
        ExpandableListView list = settingsList();
        tapSetting(list, 3, 2);
        Host.waitFor(() -> host.camera.setting("time") != null);
        // The clock sync sends a time value made of exactly 14 digits.
        assertTrue(host.camera.setting("time").matches("\\d{14}"));

        // Turns flip on first so that the reset's effect can be seen as flip going back to off.
        G.dv.setFlip(true);
        tapSetting(list, 3, 4);
        Host.waitFor(() -> "off".equals(host.camera.setting("flip")));

        tapSetting(list, 3, 3);
        // Child 3 clears the camera's storage, leaving no files.
        Host.waitFor(() -> host.camera.files().isEmpty());
    }

    // ---- photo and video browsers ----

    private static String title(android.app.Activity browser) {
        // The browser shows the current file's name on its return button.
        return ((TextView) browser.findViewById(R.id.bt_show_return)).getText().toString();
    }

    private static void tapMore(android.app.Activity browser, int row) {
        click(browser, R.id.iv_show_more);
        // The popup is found through the application shadow, which records the latest shown popup
        // window.
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Row 0 of the popup deletes and row 1 downloads, as the browser tests use them.
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.re_show_more_popup).performClick();
        Host.idle(Duration.ZERO);
    }

    @Test
    public void devicePhotoBrowserShowsStepsDeletesAndDownloads() throws Exception {
        PullToRefreshListView list = deviceList();
        tapRow(list, 0);
        XFNormalPhotoBrowserActivity browser = host.follow(options);
        assertEquals("IMG_0004.JPG", title(browser));
        PhotoView photo = (PhotoView) browser.findViewById(R.id.normal_photos_browser_imageView);
        Host.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);

        // Next skips VID_0003.MP4 and shows IMG_0002.JPG, so the photo browser steps only through
        // photos.
        click(browser, R.id.photos_browser_bottom_next);
        assertEquals("IMG_0002.JPG", title(browser));
        // Stepping to a photo fetches its full image from the camera.
        Host.waitFor(() -> host.camera.requests().contains("/DCIM/100MEDIA/IMG_0002.JPG"));
        click(browser, R.id.photos_browser_bottom_previous);
        assertEquals("IMG_0004.JPG", title(browser));

        tapMore(browser, 1);
        TextView state = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_downloading);
        Host.waitFor(() -> state.getText().toString().equals("Download completed"));
        assertTrue(new File(XFGlobal.MEDIA_DIR, "IMG_0004.JPG").length() > 0);

        tapMore(browser, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Host.waitFor(() -> !host.camera.files().contains("DCIM/100MEDIA/IMG_0004.JPG"));
        // After the delete the browser moves on to the next photo.
        Host.waitFor(() -> title(browser).equals("IMG_0002.JPG"));
    }

    private static void copyFromCamera(String name, String as) throws Exception {
        // Copies real images from the camera so that the local browser gets data it can decode
        // into a bitmap.
        try (java.io.InputStream in = new java.net.URL(G.dv.getDownloadPath() + name).openStream()) {
            Files.copy(in, new File(XFGlobal.MEDIA_DIR, as).toPath());
        }
    }

    @Test
    public void localPhotoBrowserShowsStepsFiltersSharesAndDeletes() throws Exception {
        copyFromCamera("DCIM/100MEDIA/IMG_0001.JPG", "a.JPG");
        copyFromCamera("DCIM/100MEDIA/IMG_0002.JPG", "b.JPG");
        PullToRefreshListView list = localList();
        // In the descending list b.JPG is row 0, so row 1 opens a.JPG and previous goes to b.JPG.
        tapRow(list, 1);
        XFNormalPhotoBrowserActivity browser = host.follow(options);
        assertEquals("a.JPG", title(browser));
        // The filter button is visible in this browser for local files.
        assertEquals(View.VISIBLE, browser.findViewById(R.id.photos_browser_bottom_filter).getVisibility());
        PhotoView photo = (PhotoView) browser.findViewById(R.id.normal_photos_browser_imageView);
        Host.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        click(browser, R.id.photos_browser_bottom_previous);
        assertEquals("b.JPG", title(browser));

        click(browser, R.id.photos_browser_bottom_filter);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.li_main_beautify_filter).getVisibility());
        ((ViewGroup) browser.findViewById(R.id.li_main_filter)).getChildAt(0).performClick();
        assertEquals("Off", ((TextView) browser.findViewById(R.id.tv_main_filter)).getText().toString());
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);

        click(browser, R.id.iv_show_share);
        assertTrue(ShadowDialog.getLatestDialog() instanceof XFShareDialog);
        ShadowDialog.getLatestDialog().dismiss();

        tapMore(browser, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Deleting b.JPG removes the file and leaves the browser showing a.JPG.
        Host.waitFor(() -> !new File(XFGlobal.MEDIA_DIR, "b.JPG").exists() && title(browser).equals("a.JPG"));
    }

    @Test
    public void videoBrowserPlaysStepsAndReturns() throws Exception {
        G.dv.executeCommand(10);
        G.dv.executeCommand(11);
        openOptions();
        PullToRefreshListView list = list(R.id.lv_dev_file);
        // After the two commands the camera lists five files, with VID_0005.MP4 the newest.
        Host.waitFor(() -> adapter(list).getCount() == 5);
        tapRow(list, 0);
        XFNormalVideoBrowserActivity browser = host.follow(options);
        assertEquals("VID_0005.MP4", title(browser));
        // Reads the private mediaPlayer field until it is non-null and started; waitFor hands back
        // that non-null result.
        MediaPlayer player = Host.waitFor(() -> {
            MediaPlayer playing = (MediaPlayer) ReflectionHelpers.getField(browser, "mediaPlayer");
            return shadowOf(playing).getState() == ShadowMediaPlayer.State.STARTED ? playing : null;
        });
        assertEquals(DataSource.toDataSource(browser, Uri.parse("http://192.168.100.1/DCIM/100MEDIA/VID_0005.MP4")),
                shadowOf(player).getDataSource());

        // Next skips the photos to VID_0003.MP4, and a further next stays there because it is the
        // last video.
        click(browser, R.id.photos_browser_bottom_next);
        assertEquals("VID_0003.MP4", title(browser));
        click(browser, R.id.photos_browser_bottom_next);
        assertEquals("VID_0003.MP4", title(browser));
        click(browser, R.id.photos_browser_bottom_previous);
        assertEquals("VID_0005.MP4", title(browser));
        click(browser, R.id.bt_show_return);
        // Return finishes the browser activity.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void localVideoPlaysInTheVideoBrowser() throws Exception {
        PullToRefreshListView list = localList("a.JPG", "c.MP4");
        // Row 0 is c.MP4 in the descending list.
        tapRow(list, 0);
        XFNormalVideoBrowserActivity browser = host.follow(options);
        assertEquals("c.MP4", title(browser));
        MediaPlayer player = (MediaPlayer) ReflectionHelpers.getField(browser, "mediaPlayer");
        Host.waitFor(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
        // A local video is played from a file URI that points into the media folder.
        assertEquals(DataSource.toDataSource(browser, Uri.parse("file:///" + XFGlobal.MEDIA_DIR + "/c.MP4")),
                shadowOf(player).getDataSource());
    }
}
