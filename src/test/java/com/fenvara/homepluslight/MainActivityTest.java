package com.fenvara.homepluslight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenvara.homepluslight.activity.AboutActivity;
import com.fenvara.homepluslight.activity.InstrucationActivity;
import com.fenvara.homepluslight.activity.ShakeActivity;
import com.fenvara.homepluslight.tools.MikeService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import standin.StandInLight;

/** The pages and menu, shake, about and instructions. */
public class MainActivityTest extends AppTest {
    /**
     * These are the positions of the popup menu's items, passed to menu as the list index.
     */
    static final int ABOUT = 0, SHAKE = 1, INSTRUCTIONS = 2, FIRMWARE = 3;

    /** Taps the top bar's menu icon, then item i of the popup it shows. */
    static void menu(Activity main, int i) {
        main.findViewById(R.id.devset).performClick();
        idle();
        // The popup's content view is the list of menu items. The item is clicked with its child
        // view, and i serves as both position and id.
        ListView items = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(items.getChildAt(i), i, i);
        idle();
    }

    @Before
    public void micServiceBinds() {   // as on a phone, binding MikeService hands the pages its binder
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MikeService.class),
                Robolectric.buildService(MikeService.class).create().get().onBind(null));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsSwitchPageTitleAndHighlightAndBackIconReturnsToTheList() {
        Activity main = openLight(new StandInLight("BS-RGB-3501", "C4:BE:84:00:35:01"));
        // The three arrays run in parallel, each indexed by the pager page a tab selects.
        int[] tabs = {R.id.lay_color, R.id.lay_smart, R.id.lay_rhythm, R.id.lay_mall, R.id.lay_my};
        int[] texts = {R.id.txt_color, R.id.txt_smart, R.id.txt_rhythm, R.id.txt_mall, R.id.txt_my};
        int[] titles = {R.string.title_color, R.string.title_mode, R.string.title_music, R.string.title_mic, R.string.title_timer};
        // Tabs 1 to 4 are visited first and 0 last, so every tab, the first included, is clicked
        // while another tab is selected.
        for (int t : new int[] {1, 2, 3, 4, 0}) {
            main.findViewById(tabs[t]).performClick();
            idle();
            assertEquals(t, ((ViewPager) main.findViewById(R.id.mainVP)).getCurrentItem());
            assertEquals(main.getString(titles[t]), text(main, R.id.devmode));
            for (int i = 0; i < 5; i++) {
                // Only the selected tab's label uses main_but_Color1; all the others use
                // main_but_Color2.
                assertEquals(main.getColor(i == t ? R.color.main_but_Color1 : R.color.main_but_Color2),
                        ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
            }
        }
        // The back icon finishes only the light page, leaving the device list open beneath it.
        main.findViewById(R.id.devlist).performClick();
        assertTrue(main.isFinishing());
        assertFalse(list.isFinishing());
    }

    @Test
    public void lostConnectionAsksToReconnectOrGoBack() {
        StandInLight light = new StandInLight("BS-RGB-5008", "C4:BE:84:00:50:08");
        Activity main = openLight(light);
        light.dropConnection();
        shadowOf(Looper.getMainLooper()).runOneTask();   // the drop only; the light answers the reconnect later
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The connection flag is cleared as soon as the drop is handled, before anything
        // reconnects.
        assertFalse(application().userDeviceList.get(0).isConnect());
        // The dialog closes at once. The reconnect completes only after idle lets the light
        // answer.
        dialog.findViewById(R.id.updata).performClick();
        assertFalse(dialog.isShowing());
        idle();
        assertTrue(application().userDeviceList.get(0).isConnect());
        assertFalse(main.isFinishing());

        light.dropConnection();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // A second drop shows the same dialog instance again. This time its other button closes it
        // and finishes the page.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.returnsx).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void refusedReconnectLeavesTheLightUnconnectedSoTheButtonTriesAgain() {
        StandInLight light = new StandInLight("BS-RGB-5008", "C4:BE:84:00:50:08");
        openLight(light);
        // With refuse set, the reconnect after the drop fails, so the light stays marked
        // unconnected.
        light.refuse = true;
        light.dropConnection();
        idle();
        assertFalse(application().userDeviceList.get(0).isConnect());
        light.refuse = false;
        // Once refuse is cleared, the dialog's reconnect button succeeds on a fresh attempt.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.updata).performClick();
        idle();
        assertTrue(application().userDeviceList.get(0).isConnect());
    }

    @Test
    public void menuOpensAboutAndInstructionsAndRefusesShakeOnMusicAndMic() {
        Activity main = openLight(new StandInLight("BS-RGB-3501", "C4:BE:84:00:35:01"));
        menu(main, ABOUT);
        assertEquals("Home Plus Light " + BuildConfig.VERSION_NAME, text(follow(main, AboutActivity.class), R.id.about_version));
        menu(main, INSTRUCTIONS);
        assertEquals(main.getString(R.string.instrucation_text),
                text(follow(main, InstrucationActivity.class), R.id.instrucation_text));
        // On the music and mic tabs, the shake item shows exactly one toast and starts no
        // activity.
        for (int tab : new int[] {R.id.lay_rhythm, R.id.lay_mall}) {
            main.findViewById(tab).performClick();
            idle();
            int toasts = ShadowToast.shownToastCount();
            menu(main, SHAKE);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(main.getString(R.string.notallowshake), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // From the timer tab, the same menu item opens the shake page.
        main.findViewById(R.id.lay_my).performClick();
        menu(main, SHAKE);
        follow(main, ShakeActivity.class);
    }

    /**
     * One accelerometer object is shared by the helpers. The clock field keeps event timestamps
     * rising across successive shakes.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private long clock;

    /** The shake page, opened from the menu on the colour tab, with the phone's accelerometer present. */
    private ShakeActivity openShake(StandInLight light) {
        // The sensor is added before the page opens, so the page can find it when it registers its
        // listener.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        Activity main = openLight(light);
        menu(main, SHAKE);
        return follow(main, ShakeActivity.class);
    }

    /** One shake of the phone: strong accelerometer readings over 300 ms; the colour the page shows. */
    private int shake(ShakeActivity page) {
        // Four readings arrive 100 ms apart, covering 300 ms. Each has 20 m/s² on x, about twice
        // gravity, and accuracy 3, the platform's high-accuracy status.
        for (int i = 0; i < 4; i++, clock += 100_000_000L) {
            shadowOf((SensorManager) page.getSystemService(Context.SENSOR_SERVICE))
                    .sendSensorEventToListeners(new SensorEvent(accelerometer, 3, clock, new float[] {20, 0, 0}));
        }
        // A one-second gap separates this shake's readings from those of the next call.
        clock += 1_000_000_000L;
        idle();
        return ((TextView) page.findViewById(R.id.textView3)).getCurrentTextColor();
    }

    @Test
    public void eachShakeVibratesShowsAndSendsARandomColour() {
        StandInLight light = new StandInLight("BS-RGB-3501", "C4:BE:84:00:35:01");
        ShakeActivity page = openShake(light);
        // Opening the page already sends one frame, checked here in full before any shake.
        assertArrayEquals(bytes("cd31ffff" + "00".repeat(15) + "12"), light.lastFrame());
        for (int n = 0; n < 2; n++) {
            // Resetting clears the recorded pattern, so each round checks only its own vibration.
            ShadowVibrator.reset();
            int frames = light.frames.size();
            int colour = shake(page);
            // The pattern is a 100 ms pause followed by 400 ms of vibration.
            assertArrayEquals(new long[] {100, 400}, shadowOf(page.getSystemService(Vibrator.class)).getPattern());
            assertEquals(frames + 1, light.frames.size());
            // The low 24 bits of the shown colour appear in the frame as six hex digits.
            assertArrayEquals(bytes(String.format("cd30ffff%06x", colour & 0xffffff) + "00".repeat(12) + "12"), light.lastFrame());
        }
    }

    @Test
    public void shakePageLeftByBackNoLongerListens() {
        StandInLight light = new StandInLight("BS-RGB-3501", "C4:BE:84:00:35:01");
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        Activity main = openLight(light);
        menu(main, SHAKE);
        ActivityController<ShakeActivity> page = Robolectric.buildActivity(ShakeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // After back and a full teardown, a shake adds no frame, which shows the listener is gone.
        page.get().onBackPressed();   // the system back key
        page.pause().stop().destroy();
        int frames = light.frames.size();
        shake(page.get());
        assertEquals(frames, light.frames.size());
    }

    @Test
    public void shakeSendsOtherLightsTheGammaCorrectedColourFrame() {
        StandInLight light = new StandInLight("BS-RGB-5008", "C4:BE:84:00:50:08");
        ShakeActivity page = openShake(light);
        int frames = light.frames.size();
        int colour = shake(page);
        StringBuilder rgb = new StringBuilder();
        for (int c : new int[] {Color.red(colour), Color.green(colour), Color.blue(colour)}) {
            // Each channel becomes round((c/255)^2.7 × 255), capped at 255. For example, 128 gives
            // 0.502^2.7 ≈ 0.1555, × 255 ≈ 39.7, which rounds to 40 (0x28); 0 and 255 stay
            // unchanged.
            rgb.append(String.format("%02x", Math.min(255, Math.round(Math.pow(c / 255.0, 2.7) * 255))));
        }
        assertEquals(frames + 1, light.frames.size());
        // This model's frame has a different layout from the 3501's and carries the corrected
        // channels.
        assertArrayEquals(bytes("cd50806005" + rgb + "00ff" + "00".repeat(9) + "12"), light.lastFrame());
    }
}
