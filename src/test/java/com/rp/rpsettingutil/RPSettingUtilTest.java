/*
 * Looks up RPSettingUtil.getInstance() items by id name, by group and position, and by their
 * cmd_send number, and reads values from menu.cfg or sets them and asks for their index. The first
 * three tests use the files it reads by default. The fourth points it at files written under the
 * app's files folder, and the last downloads them through RPToolUtil.initSettingUtil before
 * waiting for the values to load. Each test starts the host first and stops it afterwards.
 */
package com.rp.rpsettingutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mimevex.hi.magneto.Host;
import com.rp.rptool.util.RPToolUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The settings lookups over settings.xml and menu.cfg, and the value index the main screen's mode
 * switch rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class RPSettingUtilTest {
    private final Host host = new Host();
    private final Context context = RuntimeEnvironment.getApplication();
    private RPSettingUtil settings;

    @Before
    public void setUp() throws Exception {
        host.start();
        settings = RPSettingUtil.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void itemsAreFoundByIdPositionAndCommand() {
        // Motion_pictures is found as the same item by id, as item 2 of group 1, and by cmd_send
        // 0xA07. Group 9 and an unknown id each give null.
        RPSetItem burst = settings.getItem(context, "Motion_pictures");
        assertEquals(10, burst.getWork_mode());
        assertEquals(1, burst.getConfig_id());
        assertEquals(8, burst.getArrayValues().size());
        assertEquals("Motion_pictures", settings.getItem(context, 1, 2).getId_name());
        assertEquals(burst.getArrayValues(), settings.getItem(context, 1, 2).getArrayValues());
        assertEquals("Motion_pictures", settings.getItemByCmdSend(context, 0xA07).getId_name());
        assertNull(settings.getItem(context, 9, 0));
        assertNull(settings.getItem(context, "no_such_setting"));

        // There is one list of setting names per group, in group order, so names.get(1).get(2) is
        // the display name Burst of the same item.
        List<String> groups = settings.getAllGroupNames(context);
        List<List<String>> names = settings.getAllGpSetNames(context);
        assertEquals(groups.size(), names.size());
        assertEquals("Burst", names.get(1).get(2));
        assertEquals("1234567890", settings.getDefaultWiFiPwd(context));
    }

    @Test
    public void valueIndexIsThePositionOfTheStoredValue() {
        // The index is the position of the stored value among the item's values: "5S" is at 2,
        // while "7S" is not among them and gives -1. video_delayp, with nothing set, and
        // LED_lights set to "1" also give -1.
        settings.setIdNameValue("Time_take_photos", "5S");
        assertEquals(2, settings.getIdNameValueIndex(context, "Time_take_photos"));
        settings.setIdNameValue("Time_take_photos", "7S");
        assertEquals(-1, settings.getIdNameValueIndex(context, "Time_take_photos"));
        assertEquals(-1, settings.getIdNameValueIndex(context, "video_delayp"));
        settings.setIdNameValue("LED_lights", "1");
        assertEquals(-1, settings.getIdNameValueIndex(context, "LED_lights"));
    }

    @Test
    public void menuCfgValuesAreReadByTheirWholeLine() {
        // A value is read by the key of its whole line, so wifi reads 1 and is not confused with
        // wifi_info, which reads 0.
        assertEquals("60", settings.getValue(context, "screen_switch"));
        assertEquals("AUTO", settings.getValue(context, "WhiteBalance"));
        assertEquals("1", settings.getValue(context, "wifi"));
        assertEquals("0", settings.getValue(context, "wifi_info"));
        assertNull(settings.getValue(context, "no_such_setting"));
    }

    @Test
    public void aCamerasFilesWithEmptyAttributesAndLongerIdsFirstStillRead() throws Exception {
        // These files leave work_mode and config_id empty, which must read as 0, and list
        // wifi_info before wifi, so a lookup that matched only a prefix of the line would read the
        // wrong value for wifi.
        File folder = new File(context.getFilesDir(), "camera");
        folder.mkdirs();
        File xml = new File(folder, "settings.xml");
        Files.write(xml.toPath(), ("<device><languages><language language_android=\"en\">2</language></languages>"
                + "<settings index=\"2\"><group index=\"0\"><set index=\"0\" id=\"wifi_info\" cmd_send=\"A10\""
                + " ui_type=\"action\" work_mode=\"\" config_id=\"\"/></group></settings></device>").getBytes());
        File cfg = new File(folder, "menu.cfg");
        Files.write(cfg.toPath(), "wifi_info=0\nwifi=1\n".getBytes());
        // From here the lookups read the two files just written instead of the default ones.
        settings.setPathXml(xml.getPath());
        settings.setPathCfg(cfg.getPath());

        RPSetItem info = settings.getItemByCmdSend(context, 0xA10);
        assertEquals("wifi_info", info.getId_name());
        assertEquals(0, info.getWork_mode());
        assertEquals(0, settings.getItem(context, "wifi_info").getConfig_id());
        assertEquals("1", settings.getValue(context, "wifi"));
    }

    @Test
    public void valuesLoadOnceTheMenuDownloadEndsEitherWay() throws Exception {
        File folder = new File(context.getFilesDir(), "settings");
        // Both files download into the settings folder. The wait ends once LED_lights holds "1",
        // and menu.cfg must then exist there.
        RPToolUtil.getInstance().initSettingUtil(context, "http://192.168.100.1/system/etc/settings.xml",
                "http://192.168.100.1/data/menu.cfg", folder.getPath(), folder.getPath());
        Host.waitFor(() -> "1".equals(settings.getIdNameValue("LED_lights")));
        assertTrue(new File(folder, "menu.cfg").exists());

        // After Host.resetApp, and with the camera no longer answering, a second init into an
        // empty folder still loads values, with screen_switch at "60", though no menu.cfg was
        // saved.
        Host.resetApp();
        host.camera.stop();
        settings = RPSettingUtil.getInstance();
        File empty = new File(context.getFilesDir(), "none");
        RPToolUtil.getInstance().initSettingUtil(context, "http://192.168.100.1/system/etc/settings.xml",
                "http://192.168.100.1/data/menu.cfg", empty.getPath(), empty.getPath());
        Host.waitFor(() -> "60".equals(settings.getIdNameValue("screen_switch")));
        assertTrue(!new File(empty, "menu.cfg").exists());
    }
}
