package com.fenvara.homepluslight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.icu.util.Calendar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvara.homepluslight.activity.DiyActivity;
import com.fenvara.homepluslight.tools.DeviceItem;
import com.fenvara.homepluslight.tools.DiyItem;
import com.fenvara.homepluslight.view.color_hu;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.StandInLight;

/** The type 2 pages: colour, preset and custom modes, timers with weekdays. */
public class Ui2PagesTest extends AppTest {
    private final StandInLight light = new StandInLight("BS-RGB-3501", "C4:BE:84:00:35:01");
    /**
     * The activity of the running test, set before tap or segment is used.
     */
    private Activity main;

    @After
    public void slidersStopTicking() {
        // each drag of a colour slider runs a ticker thread until the finger lifts
        for (int i = 0; sliderTicking(); i++) {
            if (i == 500) fail("slider ticker still running");
            sleep(10);
        }
    }

    private static boolean sliderTicking() {
        // Finds the ticker by its class name, a nested class of color1.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().endsWith("color1$MyThread"));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private String last() {
        return hex(light.lastFrame());
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** A finger on a slider at a fraction of its track. */
    private void touch(View slider, int action, float fraction) {
        // x runs from r to width - r, which keeps the finger off the rounded ends. For a 300 by 40
        // slider, r is 20, so fraction 0.5 gives x 150 and fraction 1 gives 280. y is r, the
        // middle of the track.
        float r = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, r + fraction * (slider.getWidth() - 2 * r), r, 0));
    }

    /** Holds the finger down until the drag's ticks have sent this frame (up to 5 s). */
    private void holdUntilSent(String frame) {
        for (int i = 0; !light.frames.stream().anyMatch(f -> hex(f).equals(frame)); i++) {
            if (i == 500) fail("not sent while dragging: " + frame);
            sleep(10);
            // Idling each round lets the ticker's posted sends reach the light.
            idle();
        }
    }

    private void lift(View slider, float fraction) {
        // Idles before lifting so ticks already posted are sent first, then waits for the ticker
        // thread to stop, then idles again for anything it posted last.
        idle();
        touch(slider, MotionEvent.ACTION_UP, fraction);
        for (int i = 0; sliderTicking(); i++) {
            if (i == 500) fail("slider ticker still running");
            sleep(10);
        }
        idle();
    }

    private color_hu segment(int id) {
        return main.findViewById(id);
    }

    @Test
    public void colourPageSendsSegmentFrames() {
        main = openLight(light);
        // Selects segments 1 and 10; each tap on a segment toggles it.
        tap(R.id.coloeee1);
        tap(R.id.coloeee10);
        tap(R.id.color_but1);
        assertEquals(frame("cd300201ff0000"), last()); // masks: segments 9-10, then 1-8
        assertEquals(Color.RED, segment(R.id.coloeee1).getColor_hu_color());
        assertEquals(Color.WHITE, segment(R.id.coloeee2).getColor_hu_color());
        // A second tap on segment 1 deselects it, so blue goes only to segment 10 and segment 1
        // stays red.
        tap(R.id.coloeee1);
        tap(R.id.color_but3);
        assertEquals(frame("cd3002000000ff"), last());
        assertEquals(Color.RED, segment(R.id.coloeee1).getColor_hu_color());

        tap(R.id.select);
        // Select all picks every segment, and the button then offers the reverse.
        assertEquals("Unselect all", ((TextView) main.findViewById(R.id.select)).getText().toString());
        tap(R.id.color_but6);
        assertEquals(frame("cd3003ff808080"), last()); // white is sent as grey
        assertEquals(Color.WHITE, segment(R.id.coloeee5).getColor_hu_color());

        View hue = main.findViewById(R.id.colorPickerView);
        touch(hue, MotionEvent.ACTION_DOWN, 0.5f);
        // A press and lift at the middle of the hue track sends the colour at that point to every
        // selected segment.
        lift(hue, 0.5f);
        assertEquals(frame("cd3003ff00ffff"), last()); // the middle of red-purple-blue-cyan-green-yellow-red
        assertEquals(0xFF00FFFF, segment(R.id.coloeee10).getColor_hu_color());

        View brightness = main.findViewById(R.id.colorPickerView3);
        touch(brightness, MotionEvent.ACTION_DOWN, 0.5f);
        holdUntilSent(frame("cd3332")); // 50 %
        touch(brightness, MotionEvent.ACTION_MOVE, 1f);
        holdUntilSent(frame("cd330a")); // black is held at 10 %
        lift(brightness, 1f);

        View warm = main.findViewById(R.id.colorPickerView2);
        touch(warm, MotionEvent.ACTION_DOWN, 0f);
        holdUntilSent(frame("cd3003ff999999")); // white at 60 % value
        // Frames from this index onward are the ones the lift causes.
        int released = light.frames.size();
        lift(warm, 0f);
        // The lift must send at least once, and every frame it sends keeps the dimmed white rather
        // than going back to full white.
        assertTrue(light.frames.size() > released);
        for (byte[] f : light.frames.subList(released, light.frames.size()))
            assertEquals("the light keeps the dimmed warm white", frame("cd3003ff999999"), hex(f));
        // The swatch keeps plain white even though the light got the dimmed value.
        assertEquals(Color.WHITE, segment(R.id.coloeee3).getColor_hu_color());

        // Gradient toggles: the first tap starts it and relabels the button, and the second tap
        // stops it.
        tap(R.id.Gradient);
        assertEquals(frame("cd32"), last());
        assertEquals("Stop gradient", ((TextView) main.findViewById(R.id.Gradient)).getText().toString());
        tap(R.id.Gradient);
        assertEquals(frame("cd31"), last());

        tap(R.id.OFFOn);
        assertEquals(frame("cd35"), last());
        // Switching off also clears the on flag of the first device in the app's device list.
        assertFalse(application().userDeviceList.get(0).isOnOff());
        tap(R.id.OFFOn);
        assertEquals(frame("cd34"), last());
    }

    /**
     * setSeep takes the speed; the colours are ARGB ints.
     */
    private static DiyItem custom(String name, int mode, int speed, Integer... colors) {
        DiyItem item = new DiyItem();
        item.setDiyName(name);
        item.setDiyMode(mode);
        item.setSeep(speed);
        item.setColors(Arrays.asList(colors));
        return item;
    }

    @Test
    public void modePageSendsPresetAndCustomModesAndKeepsFiveCustomModesAtMost() {
        // Five custom modes, the most the page allows, are saved as a JSON list under the app's
        // list key before openLight, so the page starts full.
        DeviceItem saved = new DeviceItem(2, light.mac, light.name);
        saved.diyList.add(custom("Party", 3, 70, 0xFFFF0000, 0xFF999999));
        for (String name : new String[] {"B", "C", "D", "E"}) saved.diyList.add(custom(name, 0, 50, 0xFF0000FF));
        app.getSharedPreferences("DEV_LIST", Context.MODE_PRIVATE).edit()
                .putString("LIST_DATA", new Gson().toJson(List.of(saved))).commit();
        main = openLight(light);

        tap(R.id.lay_smart);
        assertEquals(frame("cd45"), last()); // the selected preset is sent when the page shows
        RecyclerView presets = main.findViewById(R.id.item_mode_list);
        // Nine presets; position 2 is picked next.
        assertEquals(9, presets.getAdapter().getItemCount());
        presets.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals(frame("cd42"), last());
        // Only the picked item gets the selected background.
        assertEquals(R.drawable.mode_itme2, shadowOf(presets.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.mode_rl).getBackground()).getCreatedFromResId());

        assertEquals("Party", ((TextView) main.findViewById(R.id.diyBut1)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.diyBut5).getVisibility());
        tap(R.id.diyBut1);
        // Party has effect 3, so the head byte is 0x50 + 3 = 0x53. Speed 70 is 0x46, then the
        // count 2, then each colour without its alpha byte, so 0xFFFF0000 goes out as ff0000.
        assertEquals(frame("cd534602ff0000999999"), last()); // 0x50 + effect, speed, count, colours

        // With five modes saved, adding is refused with a toast and no editor opens.
        tap(R.id.diyAdd);
        assertEquals("You can save up to five custom modes", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // A long press on an existing mode still opens the editor, with addDiy set to that slot,
        // 5.
        main.findViewById(R.id.diyBut5).performLongClick();
        assertEquals(DiyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, application().addDiy);
    }

    @Test
    public void timerPageSetsTheClockAndSendsTimersWithTheirWeekdays() {
        main = openLight(light);
        int shown = light.frames.size();
        tap(R.id.lay_my);
        Calendar now = Calendar.getInstance();
        // The clock frame is the first one the page sends when shown. Calendar counts Sunday as 1,
        // so subtracting 1 sends Sunday as 0; a Tuesday at 14:05:09 ends in 02 0e 05 09.
        assertEquals(frame(String.format("cda0000004000000%02x%02x%02x%02x", now.get(Calendar.DAY_OF_WEEK) - 1,
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND))), hex(light.frames.get(shown)));

        tap(R.id.kailay);
        // The time dialog is the latest one shown; its picker and OK button are looked up inside
        // it.
        TimePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.timerPicker1);
        picker.setHour(7);
        picker.setMinute(30);
        ShadowDialog.getLatestDialog().findViewById(R.id.timeOk).performClick();
        idle();
        assertEquals("07:30", ((TextView) main.findViewById(R.id.kaitext)).getText().toString());
        assertEquals("a timer that is off is not sent", shown + 1, light.frames.size());

        tap(R.id.kaibut);
        // 7:30 goes out as 07 1e, after ff, the all-days mask.
        assertEquals(frame("cda3000004000000ff071e"), last()); // every day
        // Dropping day 1 clears the low bit: 0xff becomes 0xfe.
        tap(R.id.kaibut1);
        assertEquals(frame("cda3000004000000fe071e"), last()); // day 1 dropped
        assertEquals(R.drawable.round_theme, shadowOf(main.findViewById(R.id.kaibut1).getBackground()).getCreatedFromResId());
        tap(R.id.kaibut);
        assertEquals(frame("cda4000004000000fe071e"), last()); // cancelled

        int off = light.frames.size();
        // Toggling a day on a timer that is off changes only the page, so no frame is sent.
        tap(R.id.guanbut7);
        assertEquals(off, light.frames.size());
        tap(R.id.guanbut);
        // Day 7 is bit 6, so 0xff without it is 0xbf.
        assertEquals(frame("cda1000004000000bf0000"), last()); // day 7 dropped

        // The saved list is read back from preferences, to check that both timers persist.
        DeviceItem saved = new Gson().fromJson(app.getSharedPreferences("DEV_LIST", Context.MODE_PRIVATE)
                .getString("LIST_DATA", ""), DeviceItem[].class)[0];
        assertFalse(saved.getKaiData().isOnOff());
        // Saved masks keep an upper byte of ones, as in 0xfffe, while the frame carries only the
        // low byte, fe.
        assertEquals(Arrays.asList(0xfffe, 7, 30), Arrays.asList(saved.getKaiData().getWeek(), saved.getKaiData().getHour(), saved.getKaiData().getMinute()));
        assertTrue(saved.getGuanData().isOnOff());
        assertEquals(0xffbf, saved.getGuanData().getWeek());
    }
}
