package com.fenvara.homepluslight;

import static com.fenvara.homepluslight.MainActivityTest.bytes;
import static com.fenvara.homepluslight.MainActivityTest.menu;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvara.homepluslight.activity.OadActivity1;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import standin.FirmwareServer;
import standin.StandInLight;

/** The firmware update page, against the firmware server and the light. */
public class OadTest extends AppTest {
    /**
     * 40 bytes, 0x00 to 0x27: two full 16-byte blocks plus half a block, so sending the file needs
     * padding.
     */
    private static final byte[] FILE = bytes("000102030405060708090a0b0c0d0e0f" + "101112131415161718191a1b1c1d1e1f" + "2021222324252627");
    private final StandInLight light = new StandInLight("BS-RGB-3501", "C4:BE:84:00:35:01");
    /**
     * Created by openUpdate and closed after each test.
     */
    private FirmwareServer server;

    @After
    public void stopServer() {
        server.close();
    }

    /** The server offers version 5 of the light's firmware as this file (none if null); the page is opened from the menu. */
    private OadActivity1 openUpdate(int lightVersion, byte[] firmware) throws Exception {
        // The model list includes the light's name, and the offered version is 5.
        server = new FirmwareServer("BS-RGB-3501,BS-RGB-3601", 5, "Smoother fades", firmware);
        // commit writes the url before the page opens, so the page fetches its list from this
        // server.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("upgradeUrl", server.url("/upgrade.json")).commit();
        light.firmwareVersion = lightVersion;
        Activity main = openLight(light);
        // Frames from this index onward belong to the page.
        int sent = light.frames.size();
        menu(main, MainActivityTest.FIRMWARE);
        OadActivity1 page = follow(main, OadActivity1.class);
        // the page asks the light its version: 0x00, then 0x01 from its own thread, 300 ms later
        await("the page's threads", () -> light.frames.size() >= sent + 2);
        assertArrayEquals(new byte[] {0}, light.frames.get(sent));
        assertArrayEquals(new byte[] {1}, light.frames.get(sent + 1));
        // infoUp is non-empty once the list has been read; idle then lets the page show the result
        // on the main thread.
        await("the page's threads", () -> !((List<?>) field(page, "infoUp")).isEmpty());   // upgrade.json read and parsed
        idle();
        return page;
    }

    @Test
    public void newerFirmwareIsShownDownloadedAndSentInBlocks() throws Exception {
        // Version 3 is older than the server's 5, so the page offers the update.
        OadActivity1 page = openUpdate(3, FILE);
        assertEquals(page.getString(R.string.DetectedNewVersion), text(page, R.id.update_true));
        // The release notes are shown followed by two line breaks.
        assertEquals("Smoother fades\n\n", text(page, R.id.updata_info));
        // Sending is only tried after the download fills mFileBuffer, since the button sends
        // nothing before that.
        await("the page's threads", () -> Arrays.equals(FILE, (byte[]) field(page, "mFileBuffer")));   // downloaded
        int sent = light.frames.size();
        page.findViewById(R.id.update_btn).performClick();
        ProgressBar progress = page.findViewById(R.id.progressBar2);
        // Progress reaches 100 once the last block is sent.
        await("the page's threads", () -> progress.getProgress() == 100);
        // 16-byte header on FFC1, then 40 bytes as 3 blocks of index (little-endian) + 16 bytes, the last padded
        assertEquals(sent + 1, light.frames.size());
        assertArrayEquals(Arrays.copyOf(FILE, 16), light.lastFrame());
        // 40 bytes in 16-byte blocks make 3 blocks: 16, 16, then 8 file bytes and 8 zero bytes.
        // Block index 1 is written as 01 00.
        assertEquals(3, light.blocks.size());
        assertArrayEquals(bytes("0000000102030405060708090a0b0c0d0e0f"), light.blocks.get(0));
        assertArrayEquals(bytes("0100101112131415161718191a1b1c1d1e1f"), light.blocks.get(1));
        assertArrayEquals(bytes("02002021222324252627" + "0000000000000000"), light.blocks.get(2));
        assertEquals(page.getString(R.string.UpgradeSw), text(page, R.id.update_btn));
    }

    @Test
    public void lightNotOlderThanTheServerGetsNoNewsAndNoUpdate() throws Exception {
        // Equal versions count as up to date, since 5 is not older than 5.
        OadActivity1 page = openUpdate(5, FILE);
        assertEquals(page.getString(R.string.NewVer), text(page, R.id.update_true));
        assertEquals("", text(page, R.id.updata_info));
        assertUpdateSendsNothing(page);
    }

    @Test
    public void upgradeIsRefusedUntilTheFileIsDownloaded() throws Exception {
        OadActivity1 page = openUpdate(3, null);   // the server lacks the file: the download fails
        assertEquals(page.getString(R.string.DetectedNewVersion), text(page, R.id.update_true));
        assertUpdateSendsNothing(page);
    }

    /**
     * The button must send neither a frame nor a block; idle first runs any work the click posted
     * to the main thread.
     */
    private void assertUpdateSendsNothing(OadActivity1 page) {
        int sent = light.frames.size();
        page.findViewById(R.id.update_btn).performClick();
        idle();
        assertEquals(sent, light.frames.size());
        assertTrue(light.blocks.isEmpty());
    }

    @Test
    public void lostLinkOnThePageIsRelinkedAndAsksTheVersionAgainButARefusalLeavesItUnconnected() throws Exception {
        openUpdate(3, FILE);
        int sent = light.frames.size();
        light.dropConnection();
        idleFor(2500);   // relinked; 2 s on, the page turns its notifications on again and asks the version
        await("the page's threads", () -> light.frames.size() >= sent + 2);
        // After relinking, the second frame is the 0x01 version request, in the same order as when
        // the page opened.
        assertArrayEquals(new byte[] {1}, light.frames.get(sent + 1));
        // With the light refusing, the dropped link cannot be made again, so the saved device
        // stays unconnected.
        light.refuse = true;
        light.dropConnection();
        idle();
        assertFalse(application().userDeviceList.get(0).isConnect());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads a field declared on the object's own class, not an inherited one; any reflection
     * failure fails the test.
     */
    private static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
