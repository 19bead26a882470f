/*
 * Drives XFToolUtil against the camera that Host starts. setUp initialises the tool from
 * getInstance with the application and installs a listener that turns every callback into a short
 * tag in heard. It then starts the tool's handler and registers its message receiver, which
 * tearDown unregisters before stopping the host. Tests either press the shutter through press and
 * read the command value from the camera's requests, or feed camera messages through hear and
 * check G.dv and heard straight after.
 */
package com.mimevex.xftool_hi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.mimevex.hi.magneto.Host;
import com.mimevex.xftool_hi.util.biz.DV;
import com.mimevex.xftool_hi.util.biz.G;
import com.mimevex.xftool_hi.util.live.SyncMessageManager;
import com.mimevex.xftool_hi.util.live.SyncStateMessage;
import com.mimevex.xftool_hi.util.net.MessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The command the shutter sends for each work mode and state, the state the app takes from the
 * camera's answer and from the camera's messages, and the messages the parser turns away.
 */
@RunWith(RobolectricTestRunner.class)
public class XFToolUtilTest {
    /**
     * Started before and stopped after each test; press and streams read the requests its camera
     * has recorded.
     */
    private final Host host = new Host();
    /**
     * Each listener callback appends a tag here, and fail tags carry the message text after
     * "fail:". Tests assert on the tags and their order, and press and hear clear the list first.
     */
    private final List<String> heard = new ArrayList<>();
    private XFToolUtil tool;

    @Before
    public void setUp() throws Exception {
        host.start();
        Application app = RuntimeEnvironment.getApplication();
        // The tool is set up again in every test: init with the application, a new listener, the
        // handler, then the receiver.
        tool = XFToolUtil.getInstance();
        tool.initXFTool(app);
        tool.setXFToolUtilListener(new XFToolUtil.XFToolUtilListener() {
            public void onStartVideo() { heard.add("startVideo"); }
            public void onStopVideo() { heard.add("stopVideo"); }
            public void onStartRecord() { heard.add("startRecord"); }
            public void onSaveSuccess() { heard.add("saved"); }
            public void onFail(String msg) { heard.add("fail:" + msg); }
            public void onWorkMode(boolean success) { heard.add("workMode:" + success); }
            public void onRefresh() { heard.add("refresh"); }
            public void onError() { heard.add("error"); }
            public void onStartTimerTask(int sec) { heard.add("timer:" + sec); }
            public void onStopTimerTask() { heard.add("stopTimer"); }
        });
        tool.startHandler();
        // The broadcasts that hear sends reach this receiver, and tearDown unregisters it with the
        // same application.
        tool.createMessageReceiver(app);
    }

    @After
    public void tearDown() throws Exception {
        tool.unregisterMessageReceiver(RuntimeEnvironment.getApplication());
        host.stop();
    }

    /**
     * Returns the command value the shutter sent. It notes how many requests the camera already
     * has, presses, and takes the first request after that mark as the value Host.waitFor hands
     * back. It then also waits until a callback is heard or G.dv.workState moves off the preset,
     * so the answer has been handled before the caller goes on.
     */
    private int press(int mode, int workState) throws Exception {
        G.dv.mode = mode;
        G.dv.workState = workState;
        int before = host.camera.requests().size();
        heard.clear();
        tool.pressCommandButton();
        String request = Host.waitFor(() -> {
            List<String> requests = host.camera.requests();
            return requests.size() > before ? requests.get(before) : null;
        });
        Host.waitFor(() -> !heard.isEmpty() || G.dv.workState != workState);
        // Takes every character after "value=" to the end of the request, so "…value=6" gives 6,
        // and parseInt throws if any other parameter follows it.
        return Integer.parseInt(request.substring(request.indexOf("value=") + "value=".length()));
    }

    @Test
    public void shutterCommandFollowsModeAndState() throws Exception {
        // Each row is {mode, work state, expected command}. For example, {1, 3, 6} expects mode 1
        // in state 3 to send 6, and {1, 2, 7} expects 7 once the state is 2.
        int[][] cases = {
                {0, 3, 2}, {1, 3, 6}, {1, 2, 7}, {10, 3, 3}, {11, 3, 4}, {11, 1, 5}, {20, 3, 10}, {20, 0, 11},
                {21, 3, 12}, {21, 4, 13}, {22, 3, 14}, {22, 5, 15}, {23, 3, 16}, {23, 0, 17}, {24, 3, 18}, {24, 0, 19}};
        for (int[] c : cases) {
            assertEquals("mode " + c[0] + " state " + c[1], c[2], press(c[0], c[1]));
        }
        // With the device type set to 34220, mode 20 sends 0 to start and 1 to stop instead of 10
        // and 11, so the command also depends on the type.
        G.dv.deviceAttr.type = "34220";
        assertEquals(0, press(20, 3));
        assertEquals(1, press(20, 0));
    }

    @Test
    public void workStateFollowsTheCamerasAnswer() throws Exception {
        // Each start waits for startRecord and then checks the work state the tool took: 0 for
        // mode 20, 4 for 21 and 5 for 22. Each stop waits for saved, and mode 20's stop brings the
        // state back to 3.
        press(20, 3);
        Host.waitFor(() -> heard.contains("startRecord"));
        assertEquals(0, G.dv.workState);
        press(20, 0);
        Host.waitFor(() -> heard.contains("saved"));
        assertEquals(3, G.dv.workState);

        press(21, 3);
        Host.waitFor(() -> heard.contains("startRecord"));
        assertEquals(4, G.dv.workState);
        press(21, 4);
        Host.waitFor(() -> heard.contains("saved"));

        press(22, 3);
        Host.waitFor(() -> heard.contains("startRecord"));
        assertEquals(5, G.dv.workState);
        press(22, 5);
        Host.waitFor(() -> heard.contains("saved"));

        // Modes 1 and 11 give no startRecord to wait on, so the test waits on the state itself: 2
        // after mode 1 and 1 after mode 11.
        press(1, 3);
        Host.waitFor(() -> G.dv.workState == 2);
        press(11, 3);
        Host.waitFor(() -> G.dv.workState == 1);
    }

    @Test
    public void refusedCommandReportsTheCamerasReasonAndKeepsTheState() throws Exception {
        // With the SD card removed the start is refused. The listener hears the camera's reason as
        // text, and the work state keeps its preset 3.
        host.camera.removeSdCard();
        press(20, 3);
        Host.waitFor(() -> heard.contains("fail:No SD card in the camera"));
        assertEquals(3, G.dv.workState);

        // When the camera no longer answers, the press is made directly and only the plain
        // "Failed" text is expected, not a reason.
        host.camera.stop();
        heard.clear();
        G.dv.mode = 0;
        tool.pressCommandButton();
        Host.waitFor(() -> heard.contains("fail:Failed"));
    }

    /**
     * Counts the requests for /livestream, one per time the player opened the stream.
     */
    private int streams() {
        return (int) host.camera.requests().stream().filter("/livestream"::equals).count();
    }

    /**
     * True while any live thread is named initPlayerThread, which the test treats as a connect
     * still running.
     */
    private static boolean connecting() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("initPlayerThread"));
    }

    @Test
    public void liveViewConnectsAgainAfterAConnectWhilePlaying() throws Exception {
        // Connects, then calls initAndStartPlayer again and waits until no initPlayerThread is
        // left. After destroyPlayer, the last wait calls initAndStartPlayer on every check until
        // the camera has counted two stream requests.
        tool.initAndStartPlayer();
        Host.waitFor(() -> streams() == 1 && !connecting());
        tool.initAndStartPlayer();
        Host.waitFor(() -> !connecting());
        tool.destroyPlayer();
        Host.waitFor(() -> {
            tool.initAndStartPlayer();
            return streams() == 2;
        });
    }

    /**
     * Sends one camera message as a MessageService.MESSAGE_ACTION broadcast with the text under
     * "data", after clearing heard. It then calls Host.idle so the effects can be asserted right
     * away.
     */
    private void hear(String message) {
        heard.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MessageService.MESSAGE_ACTION).putExtra("data", message));
        Host.idle(Duration.ZERO);
    }

    @Test
    public void cameraMessagesSetWorkStateModeAndEvents() {
        // A fresh battery info is needed because events 17 and 18 below set and clear its bAC and
        // bCharging fields.
        G.dv.batteryInfo = new DV.BatteryInfo();
        // Mode 21 with state 0 gives work state 4 and sets G.dv.slaveWorkMode[2] to 1, and
        // pasttime 5 starts the timer callback with 5.
        hear("mode=21&state=0&event=0&pasttime=5");
        assertEquals(4, G.dv.workState);
        assertEquals(21, G.dv.mode);
        assertEquals(1, G.dv.slaveWorkMode[2]);
        assertTrue(heard.contains("timer:5"));

        // Mode and state pairs map to work states: 22/1 gives 5, 1/3 gives 2, 11/2 gives 1, and
        // 20/4 gives 3 and also stops the timer.
        hear("mode=22&state=1&event=0&pasttime=0");
        assertEquals(5, G.dv.workState);
        hear("mode=1&state=3&event=0&pasttime=2");
        assertEquals(2, G.dv.workState);
        hear("mode=11&state=2&event=0&pasttime=2");
        assertEquals(1, G.dv.workState);
        hear("mode=20&state=4&event=0&pasttime=0");
        assertEquals(3, G.dv.workState);
        assertTrue(heard.contains("stopTimer"));

        // Event 6 drops G.dv.sdCardInfo to null and reports "SD card removed" plus a refresh.
        // Event 17 sets bAC and bCharging, 18 clears bAC with a fail text, and 16 reports no
        // failure at all.
        G.dv.sdCardInfo = new DV.SdCardInfo();
        hear("mode=20&state=4&event=6&pasttime=0");
        assertNull(G.dv.sdCardInfo);
        assertTrue(heard.contains("fail:SD card removed") && heard.contains("refresh"));
        hear("mode=20&state=4&event=17&pasttime=0");
        assertTrue(G.dv.batteryInfo.bAC && G.dv.batteryInfo.bCharging);
        hear("mode=20&state=4&event=18&pasttime=0");
        assertTrue(!G.dv.batteryInfo.bAC && heard.contains("fail:External power removed"));
        hear("mode=20&state=4&event=16&pasttime=0");
        assertTrue(heard.toString(), !heard.toString().contains("fail"));

        // With the state preset to 0, a message whose pasttime is -1 leaves the work state alone,
        // whatever its mode and state.
        G.dv.workState = 0;
        hear("mode=24&state=4&event=0&pasttime=-1");
        assertEquals("a negative time leaves the state", 0, G.dv.workState);
    }

    @Test
    public void parserTurnsAwayWhatIsNotAStateMessage() {
        // A full message gives a SyncStateMessage in obj holding all four numbers. Null input, a
        // different key, a missing pasttime, a non-numeric mode and a key with no value each give
        // null instead.
        SyncStateMessage state = (SyncStateMessage) SyncMessageManager.parseSyncMessage("mode=20&state=1&event=5&pasttime=12").obj;
        assertEquals(20, state.mode);
        assertEquals(1, state.state);
        assertEquals(5, state.event);
        assertEquals(12, state.pasttime);
        assertNull(SyncMessageManager.parseSyncMessage(null));
        assertNull(SyncMessageManager.parseSyncMessage("battery=80"));
        assertNull(SyncMessageManager.parseSyncMessage("mode=20&state=1&event=5"));
        assertNull(SyncMessageManager.parseSyncMessage("mode=video&state=1&event=5&pasttime=0"));
        assertNull(SyncMessageManager.parseSyncMessage("mode=20&state"));
    }
}
