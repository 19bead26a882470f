/*
 * Exercises the download queue of RPDLTool.getInstance() against the camera that Host starts.
 * setUp installs a listener that records start, success, fail and cancel as "verb name" strings in
 * heard, and ignores progress and speed. Downloads are saved into the app's dl folder, where the
 * assertions look for finished files, missing ones and leftover .part files.
 */
package com.rp.rpdltool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mimevex.hi.magneto.Host;
import com.mimevex.hi.magneto.utils.XFGlobal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one after another, and what the listeners hear when a download fails or is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class RPDLToolTest {
    private final Host host = new Host();
    private final List<String> heard = new ArrayList<>();
    /**
     * The same folder that file passes as the save path, so the assertions look where the
     * downloads land.
     */
    private final File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");

    @Before
    public void setUp() throws Exception {
        host.start();
        RPDLTool.getInstance().setCallbackListener(new RPDLToolCallbackListener() {
            public void downloadStartRtn(String fileName) { heard.add("start " + fileName); }
            public void downloadProgressRtn(String fileName, float progress) { }
            public void downloadSpeedRtn(String fileName, long speed) { }
            public void downloadSuccessRtn(String fileName) { heard.add("success " + fileName); }
            public void downloadFailRtn(String fileName) { heard.add("fail " + fileName); }
            public void downloadCancelRtn(String fileName) { heard.add("cancel " + fileName); }
        });
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * Builds a download of the named file from the camera's media folder into the dl folder.
     */
    private static RPDLFile file(String name) {
        return new RPDLFile(name, "http://192.168.100.1/DCIM/100MEDIA/" + name, new File(
                RuntimeEnvironment.getApplication().getFilesDir(), "dl").getPath());
    }

    @Test
    public void downloadsRunInTurnAndAMissingFileFails() throws Exception {
        // Three downloads are queued at once. heard must show each start followed by its end
        // before the next start, with the missing IMG_0009 failing between two successes and
        // leaving neither a file nor a .part file.
        RPDLTool.getInstance().downloadFile(file("IMG_0001.JPG"));
        RPDLTool.getInstance().downloadFile(file("IMG_0009.JPG"));
        RPDLTool.getInstance().downloadFile(file("VID_0003.MP4"));
        Host.waitFor(() -> heard.size() == 6);
        assertEquals(List.of("start IMG_0001.JPG", "success IMG_0001.JPG", "start IMG_0009.JPG",
                "fail IMG_0009.JPG", "start VID_0003.MP4", "success VID_0003.MP4"), heard);
        assertTrue(new File(folder, "IMG_0001.JPG").length() > 0);
        assertFalse(new File(folder, "IMG_0009.JPG").exists());
        assertFalse(new File(folder, "IMG_0009.JPG.part").exists());
    }

    @Test
    public void cancellingStopsTheDownloadAndDropsTheQueue() throws Exception {
        RPDLTool.getInstance().onStopDownload();
        RPDLTool.getInstance().downloadFile(file("VID_0003.MP4"));
        RPDLTool.getInstance().downloadFile(file("IMG_0001.JPG"));
        Host.waitFor(() -> heard.contains("start VID_0003.MP4"));
        // exitDownload during the video must cancel it and drop the queued photo. The pause and
        // the last waitFor give a late start of the photo time to show up before heard is
        // compared, and the video leaves neither a file nor a .part file behind.
        RPDLTool.getInstance().exitDownload();
        Host.waitFor(() -> heard.contains("cancel VID_0003.MP4"));
        Thread.sleep(300);
        Host.waitFor(() -> true);
        assertEquals(List.of("start VID_0003.MP4", "cancel VID_0003.MP4"), heard);
        assertFalse(new File(folder, "VID_0003.MP4").exists());
        assertFalse(new File(folder, "VID_0003.MP4.part").exists());
    }

    @Test
    public void aMoveOntoAFullDiskFailsAndKeepsTheDownload() throws Exception {
        // Writing to /dev/full fails for lack of space, so copyFile must return false, and the
        // 100-byte source must still exist even with true as the last argument.
        folder.mkdirs();
        File download = new File(folder, "IMG_0001.JPG");
        Files.write(download.toPath(), new byte[100]);
        assertFalse(XFGlobal.copyFile(download.getPath(), "/dev/full", true));
        assertTrue(download.exists());
    }
}
