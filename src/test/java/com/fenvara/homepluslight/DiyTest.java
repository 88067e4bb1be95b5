package com.fenvara.homepluslight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvara.homepluslight.activity.DiyActivity;
import com.fenvara.homepluslight.tools.DeviceItem;
import com.fenvara.homepluslight.tools.DiyItem;
import com.fenvara.homepluslight.view.color_kuai;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInLight;

/** Editing a custom mode in DiyActivity and its rules: five colours at most, none to save refused. */
public class DiyTest extends AppTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh light with
     * no recorded frames.
     */
    private final StandInLight light = new StandInLight("BS-RGB-3501", "C4:BE:84:00:35:01");
    private Activity main;
    private Intent editing;
    private DiyActivity diy;

    /** Opens the editor from the mode page: its add button, or a long press on the first custom mode. */
    private void openEditor(boolean add) {
        if (add) main.findViewById(R.id.diyAdd).performClick();
        else main.findViewById(R.id.diyBut1).performLongClick();
        // getNextStartedActivity consumes the recorded intent. Keeping it in editing lets
        // backToModes pair the result with the request that started the editor.
        editing = shadowOf(main).getNextStartedActivity();
        assertEquals(DiyActivity.class.getName(), editing.getComponent().getClassName());
        // setup takes the editor through its start-up lifecycle, so its views exist before any
        // clicks.
        diy = Robolectric.buildActivity(DiyActivity.class, editing).setup().get();
        idle();
    }

    /** The editor finished: its result goes back to the mode page. */
    private void backToModes() {
        // Only an editor that has finished has a result to hand back, so this guards against
        // delivering from a page that is still open.
        assertTrue(diy.isFinishing());
        // receiveResult calls the mode page's result callback with the editor's code and intent,
        // doing what the system would do on a phone.
        shadowOf(main).receiveResult(editing, shadowOf(diy).getResultCode(), shadowOf(diy).getResultIntent());
        idle();
    }

    private void tap(int id) {
        diy.findViewById(id).performClick();
        idle();
    }

    /** Opens the colour dialog (the add button) and returns it. */
    private Dialog colours() {
        tap(R.id.diyColorAdd);
        // Each call opens a new dialog, so the latest dialog is the one just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void touch(View v, int action, float x, float y) {
        // Both event times are zero and the meta state is 0. The event goes straight to the view,
        // so its touch handling runs without a real screen.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private DeviceItem saved() {
        // Only the first stored device is returned, since each test opens a single light.
        return new Gson().fromJson(app.getSharedPreferences("DEV_LIST", Context.MODE_PRIVATE).getString("LIST_DATA", ""),
                DeviceItem[].class)[0];
    }

    @Test
    public void newCustomModeIsSavedWithTheLightAndSent() {
        main = openLight(light);
        main.findViewById(R.id.lay_smart).performClick();
        idle();
        openEditor(true);
        // When adding a new mode, the delete button stays hidden.
        assertEquals(View.INVISIBLE, diy.findViewById(R.id.diydle).getVisibility());
        ((EditText) diy.findViewById(R.id.editTextTextPersonName)).setText("Party");

        // Each pick made through a freshly opened dialog fills the next colour slot, so this adds
        // red to the first slot.
        colours().findViewById(R.id.color_but1).performClick(); // red swatch
        View strip = colours().findViewById(R.id.colortiao);
        // The touch lands at half the strip's height and half its width.
        float r = strip.getHeight() / 2f;
        touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() / 2f, r);
        touch(strip, MotionEvent.ACTION_UP, strip.getWidth() / 2f, r); // the middle of the strip: cyan
        View wheel = colours().findViewById(R.id.coloryuan);
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, wheel.getHeight() / 2f);
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, wheel.getHeight() / 2f);
        idle();
        // The strip pick fills slot two with cyan, and the wheel's centre fills slot three with
        // white.
        assertEquals(0xFF00FFFF, ((color_kuai) diy.findViewById(R.id.diyBut2)).getColor_hu_color());
        assertEquals(0xFFFFFFFF, ((color_kuai) diy.findViewById(R.id.diyBut3)).getColor_hu_color()); // its centre

        tap(R.id.diyModeode);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.diyModeList)).performItemClick(null, 3, 3);
        assertEquals("Marquee", ((TextView) diy.findViewById(R.id.modename)).getText().toString());
        ((SeekBar) diy.findViewById(R.id.shudu_seekbar)).setProgress(70);
        tap(R.id.diySave);
        backToModes();

        DiyItem party = saved().getDiyList().get(0);
        assertEquals("Party", party.getDiyName());
        assertEquals(Arrays.asList(3, 70), Arrays.asList(party.getDiyMode(), party.getSeep()));
        // White is stored as 0x99 per channel: 153 of 255, which is 60 %.
        assertEquals(Arrays.asList(0xFFFF0000, 0xFF00FFFF, 0xFF999999), party.getColors()); // white kept at 60 %
        assertEquals("Party", ((TextView) main.findViewById(R.id.diyBut1)).getText().toString());
        main.findViewById(R.id.diyBut1).performClick();
        idle();
        // Tapping the saved mode sends one frame carrying the three saved colours in order:
        // ff0000, 00ffff, 999999.
        assertEquals("cd534603ff000000ffff99999900000000000012", hex(light.lastFrame()));
    }

    @Test
    public void atMostFiveColoursNoneRefusesSavingAndDeleteRemovesTheMode() {
        main = openLight(light);
        main.findViewById(R.id.lay_smart).performClick();
        idle();
        openEditor(true);
        // Saving with no colours shows a toast, keeps the editor open and stores no mode.
        tap(R.id.diySave);
        assertEquals("Add at least one colour first", ShadowToast.getTextOfLatestToast());
        assertFalse(diy.isFinishing());
        assertTrue(saved().getDiyList().isEmpty());

        // Five swatches, each picked through its own dialog, fill all five slots.
        for (int swatch : new int[] {R.id.color_but1, R.id.color_but2, R.id.color_but3, R.id.color_but4, R.id.color_but14})
            colours().findViewById(swatch).performClick();
        Dialog fifth = ShadowDialog.getLatestDialog();
        // A sixth press opens no new dialog: the latest is still the fifth one, now closed, and a
        // toast explains why.
        tap(R.id.diyColorAdd);
        assertEquals("You can add up to five colours", ShadowToast.getTextOfLatestToast());
        assertSame(fifth, ShadowDialog.getLatestDialog());
        assertFalse(fifth.isShowing());

        // The remaining colours shift up, so slot one now shows the second swatch and slot five is
        // hidden.
        diy.findViewById(R.id.diyBut1).performLongClick(); // removes the first colour
        assertEquals(0xFFF19149, ((color_kuai) diy.findViewById(R.id.diyBut1)).getColor_hu_color());
        assertEquals(View.INVISIBLE, diy.findViewById(R.id.diyBut5).getVisibility());
        tap(R.id.diySave);
        backToModes();
        // Four colours are saved, in the order they were left after the removal.
        assertEquals(Arrays.asList(0xFFF19149, 0xFFFFFF00, 0xFF00FF00, 0xFF999999), saved().getDiyList().get(0).getColors());
        assertEquals(View.VISIBLE, main.findViewById(R.id.diyBut1).getVisibility());

        openEditor(false);   // a colour removed, then left by the return button: the mode stays as saved
        diy.findViewById(R.id.diyBut1).performLongClick();
        tap(R.id.return3);
        backToModes();
        // Leaving by the return button keeps the in-memory mode at its four saved colours.
        assertEquals(4, application().userDeviceList.get(0).getDiyList().get(0).getColors().size());
        openEditor(false);
        // A long press on an existing mode opens the editor in edit mode, with its own title and
        // the delete button shown.
        assertEquals("Edit custom mode", ((TextView) diy.findViewById(R.id.diyName)).getText().toString());
        assertEquals(View.VISIBLE, diy.findViewById(R.id.diydle).getVisibility());
        // Deleting removes the mode from storage and hides its button on the mode page.
        tap(R.id.diydle);
        backToModes();
        assertTrue(saved().getDiyList().isEmpty());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.diyBut1).getVisibility());
    }
}
