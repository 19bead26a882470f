/*
 * Calls methods on G.dv such as setWorkMode, getSdCardInfo and executeCommand, and the file list
 * builders XFFileManager and FileListManager, against the camera that Host starts. It checks the
 * return codes, what G.dv keeps after a refusal, and the order and paths of the lists built from
 * the camera's answers. Each test starts the host and initialises XFToolUtil with the application
 * before the first call, and the host is stopped afterwards.
 */
package com.mimevex.xftool_hi.util.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mimevex.hi.magneto.Host;
import com.mimevex.xftool_hi.util.XFToolUtil;
import com.mimevex.xftool_hi.util.filebrowser.FileInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * What the camera client gives back when the camera refuses or does not answer, and how the file
 * lists are built from the camera's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraClientTest {
    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        host.start();
        XFToolUtil.getInstance().initXFTool(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void refusalsGiveMinusOneAndLeaveTheState() throws Exception {
        // A mode change that is accepted returns 0 and G.dv.mode follows it. Once the camera
        // records from its own button, a change to mode 0 returns -1 and G.dv.mode stays 20.
        assertEquals(0, G.dv.setWorkMode(20));
        assertEquals(20, G.dv.mode);
        host.camera.recordOnCamera();
        assertEquals(-1, G.dv.setWorkMode(0));
        assertEquals(20, G.dv.mode);

        // Without an SD card, getSdCardInfo returns -1 and leaves sdCardInfo null. The Result from
        // executeCommand carries -1 as its return code and the camera's own error code.
        host.camera.removeSdCard();
        assertEquals(-1, G.dv.getSdCardInfo());
        assertNull(G.dv.sdCardInfo);
        Common.Result result = G.dv.executeCommand(2);
        assertEquals(-1, result.returnCode);
        assertEquals(-1560182784, result.errorCode);

        // Deleting or asking about a file the camera does not list, and setting a parameter to an
        // empty value, each return -1.
        assertEquals(-1, G.dv.deleteFile("DCIM/100MEDIA/NONE.JPG"));
        assertEquals(-1, G.dv.getFileInfo("DCIM/100MEDIA/NONE.JPG", new HashMap<String, String>()));
        assertEquals(-1, G.dv.setParameter(20, 0, ""));
    }

    @Test
    public void aCameraThatDoesNotAnswerGivesFailures() throws Exception {
        // Once the camera stops answering, getLedState gives null, the numeric calls give -1, and
        // isDeviceAvailable is false.
        host.camera.stop();
        assertNull(G.dv.getLedState());
        assertEquals(-1, G.dv.getFileCount());
        assertEquals(-1, G.dv.getFileList(1, 4, new ArrayList<String>()));
        assertEquals(-1, G.dv.executeCommand(2).returnCode);
        assertEquals(-1, G.dv.getBatteryInfo());
        assertEquals(-1, G.dv.setLedState(true));
        assertFalse(Utility.isDeviceAvailable(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void fileListIsNewestFirstAndSwapsVideosForTheirSmallCopy() throws Exception {
        // The download_big_video preference is written as false and loaded into G.dv, so a video
        // is listed by its LRV copy rather than its MP4.
        RuntimeEnvironment.getApplication().getSharedPreferences("DV", Context.MODE_PRIVATE)
                .edit().putBoolean("download_big_video", false).commit();
        G.dv.loadLocalPreferences(RuntimeEnvironment.getApplication());

        // Four entries come back newest first: IMG_0004 at index 0, video 0003 at index 1 under
        // its LRV path, and IMG_0001 last.
        List<FileInfo> files = new XFFileManager().refreshAllFileInfo();
        assertEquals(4, files.size());
        assertEquals("IMG_0004.JPG", files.get(0).getName());
        assertEquals("http://192.168.100.1/DCIM/100MEDIA/VID_0003.LRV", files.get(1).getPath());
        assertEquals("IMG_0001.JPG", files.get(3).getName());

        // getFileAttr gives 5 for the LRV path and 0 for the photo.
        assertEquals(5, GetLocalPath.getFileAttr(files.get(1).getPath()));
        assertEquals(0, GetLocalPath.getFileAttr(files.get(0).getPath()));

        // The listener is installed before deleteFile, which is given the LRV entry. The assertion
        // then requires the camera's MP4 to be gone, so deleting the small copy removes its video.
        XFToolUtil.getInstance().setXFFileManagerListener(new XFFileManager.XFFileManagerListener() {
            public void onRefreshFinish(ArrayList<FileInfo> list) { }
            public void onDeleteSuccess() { }
            public void onDeleteFail() { }
        });
        ArrayList<FileInfo> video = new ArrayList<>();
        video.add(files.get(1));
        XFToolUtil.getInstance().deleteFile(video);
        assertFalse(host.camera.files().contains("DCIM/100MEDIA/VID_0003.MP4"));
    }

    @Test
    public void aCountedCardThatListsNothingEndsTheRefresh() throws Exception {
        // The tool is told 60 files exist, but the card is formatted, so the camera lists none.
        // The refresh runs on its own thread with a 10 s limit, so a refresh that keeps waiting
        // for the 60 fails the test instead of hanging it.
        XFToolUtil.getInstance().setFileAllCount(60);
        G.dv.formatSdCard(null);
        FutureTask<ArrayList<FileInfo>> refresh = new FutureTask<>(new XFFileManager()::refreshAllFileInfo);
        new Thread(refresh).start();
        assertTrue(refresh.get(10, TimeUnit.SECONDS).isEmpty());
    }

    @Test
    public void pagedFileListFetchesTheNewestHundredFirstThenTheRest() throws Exception {
        // The 126 photos, together with the files already there, give the 130 the list expects,
        // which is more than one page of 100.
        for (int i = 0; i < 126; i++) {
            G.dv.executeCommand(2);
        }
        FileListManager manager = new FileListManager();
        List<Object> refreshed = new ArrayList<>();
        // Collects the obj of every REFRESH_HEAD message, which is the flag checked at the end.
        manager.setHandler(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == HiDefine.REFRESH_HEAD) refreshed.add(msg.obj);
            }
        });
        manager.setFileListManagerListen(new FileListManager.FileListManagerListener() {
            public void onRemoveBitmap(int position) { }
            public void onRemoveAllBitmap() { }
            public void onRefreshAlbumFinish() { }
        });
        // The returned list fills in the background. The first page, asked for as start=31 and
        // end=130, puts IMG_0130 down to IMG_0031 at indices 0 to 99, and the rest follow down to
        // IMG_0001, whose nPathID is 129, its index.
        List<HiDefine.PathConnection> list = manager.getImageUrl();
        Host.waitFor(() -> list.size() == 130);
        assertTrue(list.get(0).strPath.endsWith("IMG_0130.JPG"));
        assertTrue(list.get(99).strPath.endsWith("IMG_0031.JPG"));
        assertTrue(list.get(129).strPath.endsWith("IMG_0001.JPG"));
        assertEquals(129, list.get(129).nPathID);
        assertTrue(host.camera.requests().contains("/cgi-bin/getfilelist.cgi?start=31&end=130"));

        // the same count with another newest file resets the list; the next refresh pages it in again
        G.dv.deleteFile("DCIM/100MEDIA/IMG_0130.JPG");
        // Deleting IMG_0130 and taking one photo keeps the count at 130 while IMG_0131 becomes the
        // newest file.
        G.dv.executeCommand(2);
        manager.refresh(HiDefine.REFRESH_HEAD);
        Host.waitFor(() -> refreshed.size() == 1 && list.isEmpty());
        manager.refresh(HiDefine.REFRESH_HEAD);
        Host.waitFor(() -> refreshed.size() == 2 && list.size() == 130);
        // The first REFRESH_HEAD message carries true and the second false.
        assertEquals(List.of(true, false), refreshed);
        assertTrue(list.get(0).strPath.endsWith("IMG_0131.JPG"));
    }
}
