/*
 * Robolectric tests that open a light's main screen, drive its colour, mode, music, mic and timer
 * pages through clicks, touch events and seek-bar drags, and check the newest frame the app wrote
 * to the light, the values kept in the "data" preferences and the page's views. The helpers rgb,
 * mode, alarm and cancel build the expected frames as hex, so each test compares whole frames.
 * Each test gets a fresh light and a MikeService whose binder is registered before the app binds
 * it; afterwards the preferences, the static timer state, the media-player shadows and the song
 * rows are reset so no test sees another's state. The mic test also destroys the service it
 * started.
 */
package com.fenvara.homepluslight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvara.homepluslight.activity.InstrucationActivity;
import com.fenvara.homepluslight.tools.ColorUtils;
import com.fenvara.homepluslight.tools.MikeService;
import com.fenvara.homepluslight.tools.MyTimer;
import com.fenvara.homepluslight.ui.music;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInLight;

/** The colour, mode, music, mic and timer pages of a type 0/1/3 light. */
@Config(shadows = UiPagesTest.DeviceVisualizer.class)
public class UiPagesTest extends AppTest {
    /**
     * The light under test; every frame the app writes to it is kept in frames, and lastFrame
     * gives the newest one, which assertLast checks.
     */
    private final StandInLight light = new StandInLight("BS-RGB-5008", "C4:BE:84:00:50:08");
    /**
     * Rebuilt for each test by serveMike; the mic test starts and destroys this same instance, so
     * frames sent by the service go to the light the page opened.
     */
    private ServiceController<MikeService> mike;
    private Activity main;

    /** Host part: Android hands the bound MikeService's binder to whoever binds it. */
    @Before
    public void serveMike() {
        mike = Robolectric.buildService(MikeService.class).create();
        // Registers the created instance's binder, so a bindService call for MikeService from the
        // app gets this instance rather than one the test cannot reach.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MikeService.class), mike.get().onBind(null));
    }

    @After
    public void resetOwnStatics() {
        // The preferences are cleared before MyTimer.initTimer, which loads the saved timers again
        // (see the restore test), so the static timer flags fall back to their defaults instead of
        // keeping this test's values.
        app.getSharedPreferences("data", 0).edit().clear().commit();
        MyTimer.initTimer();
        ShadowMediaPlayer.resetStaticState();
        // The rows are static because Robolectric creates the provider itself; emptying them keeps
        // one test's songs out of the next.
        Media.rows = new Object[0][];
    }

    // ---- helpers

    static int gamma(int v) {
        // Gamma curve with exponent 2.7 and a cap at 255: 128 gives (128/255)^2.7·255 ≈ 39.7, so
        // 40 (0x28); 1 rounds to 0; 400 would exceed 255 and is clamped to 255.
        return (int) Math.min(255, Math.round(Math.pow(v / 255.0, 2.7) * 255));
    }

    /** The colour frame for r, g, b before gamma. */
    static byte[] rgb(int r, int g, int b) {
        // Each channel becomes two hex digits after gamma; gamma never exceeds 255, so the frame
        // always keeps its length.
        return bytes(String.format("cd50806005%02x%02x%02x00ff00000000000000000012", gamma(r), gamma(g), gamma(b)));
    }

    static byte[] rgb(int color, float f) {
        // Scales each channel by f and truncates before gamma, so f = 0.5 turns 255 into 127, as
        // the brightness and half-level checks expect.
        return rgb((int) (Color.red(color) * f), (int) (Color.green(color) * f), (int) (Color.blue(color) * f));
    }

    /**
     * Equal to rgb(0, 0, 0), since gamma(0) is 0.
     */
    static final byte[] OFF = bytes("cd50806005000000" + "00ff00000000000000000012");

    private void assertLast(byte[] expected) {
        // Comparing hex strings makes a failure print both frames readably instead of two array
        // identities.
        assertEquals(hex(expected), hex(light.lastFrame()));
    }

    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private void tap(int id) {
        // Idling after the click runs the work the page posts to the main looper, so the next
        // assertion sees its result.
        view(id).performClick();
        idle();
    }

    private void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are 0; the event goes through the view's own
        // dispatch, so the view's touch handler sees it as it would a finger.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    private void drag(SeekBar bar, int progress, SeekBar.OnSeekBarChangeListener l) {
        // The start, set and stop calls copy a finger's drag; setProgress reports the change with
        // fromUser false, so a listener that acts in onStopTrackingTouch still sees the new
        // progress.
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onStopTrackingTouch(bar);
        idle();
    }

    private void drag(int seekBarId, int progress) {
        SeekBar bar = view(seekBarId);
        // Uses the listener the page registered on the bar, taken from Robolectric's shadow.
        drag(bar, progress, shadowOf(bar).getOnSeekBarChangeListener());
    }

    private void open() {
        main = openLight(light);
    }

    private SharedPreferences data() {
        return app.getSharedPreferences("data", 0);
    }

    private int[] slot(int i) {
        // Reads the keys i + "r", i + "g" and i + "b", so slot(1) reads "1r", "1g", "1b"; -1 marks
        // a key that was never saved.
        return new int[] {data().getInt(i + "r", -1), data().getInt(i + "g", -1), data().getInt(i + "b", -1)};
    }

    // ---- colour

    @Test
    public void colourPickersSlotsPresetsBrightnessAndSwitch() {
        open();
        assertLast(rgb(255, 255, 255));
        View full = view(R.id.colorview_01);
        float w = full.getWidth(), h = full.getHeight();
        // The top-left corner of the full-field picker is pure red, sent at once on touch down.
        touch(full, MotionEvent.ACTION_DOWN, 0, 0);
        assertLast(rgb(255, 0, 0));
        int sent = light.frames.size();
        touch(full, MotionEvent.ACTION_MOVE, w / 2, h / 2);
        assertEquals("a move is sent by the write task only", sent, light.frames.size());
        // After 100 ms the timed writes send the colour under the finger at the centre, (128, 255,
        // 255).
        idleFor(100);
        assertLast(rgb(128, 255, 255));
        touch(full, MotionEvent.ACTION_UP, w / 2, h / 2);
        assertArrayEquals(new int[] {128, 255, 255}, slot(1));
        sent = light.frames.size();
        // With no finger down, 300 ms pass without a frame, so the timed writes stop on release.
        idleFor(300);
        assertEquals("nothing sent when not touching", sent, light.frames.size());

        tap(R.id.button_12);
        assertLast(rgb(228, 0, 127));
        tap(R.id.button_24);
        assertLast(rgb(96, 25, 134));
        // Brightness 50 halves preset 24's colour with truncation: 96 → 48, 25 → 12, 134 → 67.
        drag(R.id.liangdu_seekbar, 50);
        assertLast(rgb(48, 12, 67));
        // button_11 recalls slot 1, saved at full brightness as (128, 255, 255), and sends it at
        // the current half brightness: (64, 127, 127).
        tap(R.id.button_11);
        assertLast(rgb(64, 127, 127));

        tap(R.id.chang_mode);
        View warm = view(R.id.colorview_02);
        assertEquals(View.VISIBLE, warm.getVisibility());
        touch(warm, MotionEvent.ACTION_DOWN, 0, 10);
        touch(warm, MotionEvent.ACTION_UP, 0, 10);
        // The warm picker saves (255, 180, 100) into slot 5 and sends it halved: (127, 90, 50).
        assertLast(rgb(127, 90, 50));
        assertArrayEquals(new int[] {255, 180, 100}, slot(5));
        tap(R.id.chang_mode);
        View grey = view(R.id.colorview_03);
        touch(grey, MotionEvent.ACTION_DOWN, grey.getWidth() / 4f, 10);
        touch(grey, MotionEvent.ACTION_UP, grey.getWidth() / 4f, 10);
        // A quarter of the grey strip's width saves (64, 64, 64) into slot 6 and sends (32, 32,
        // 32) at half brightness.
        assertLast(rgb(32, 32, 32));
        assertArrayEquals(new int[] {64, 64, 64}, slot(6));
        assertEquals(25, ((SeekBar) view(R.id.liangdu_seekbar)).getProgress());
        tap(R.id.button_13);
        assertLast(rgb(0, 80, 116));
        for (int i = 0; i < 3; i++) tap(R.id.chang_mode);
        View wheel = view(R.id.colorview_04);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        // The wheel's right edge at mid-height is pure red; it is saved into slot 3 and also sets
        // the "3result" preference to 1.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth(), wheel.getHeight() / 2f);
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth(), wheel.getHeight() / 2f);
        assertLast(rgb(127, 0, 0));
        assertArrayEquals(new int[] {255, 0, 0}, slot(3));
        assertEquals(1, data().getInt("3result", -1));

        tap(R.id.button_15);
        assertLast(rgb(127, 90, 50));
        // button_13 recalls slot 3 and brings back the wheel picker with its red.
        tap(R.id.button_13);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        assertLast(rgb(127, 0, 0));

        // Switching off sends OFF; switching on again resends the last colour, (127, 0, 0).
        tap(R.id.btn_onoff);
        assertLast(OFF);
        assertFalse(application().switchIsOn);
        tap(R.id.btn_onoff);
        assertLast(rgb(127, 0, 0));
        assertTrue(application().switchIsOn);
    }

    @Test
    public void colourFrameGammaClampAndFullFieldSavesIntoSlotOne() {
        open();
        // Gamma clamps 400 to 255 and rounds 1 down to 0, so the frame holds 0x28, 0xff, 0x00 for
        // 128, 400 and 1.
        application().setRGBToAllLight(128, 400, 1);
        idle();
        assertLast(bytes("cd5080600528ff0000ff00000000000000000012"));
        tap(R.id.button_15);
        tap(R.id.button_21);
        View full = view(R.id.colorview_01);
        assertEquals(View.VISIBLE, full.getVisibility());
        // The left edge at mid-height gives (255, 128, 128), which goes into slot 1 even though
        // slot 5's warm colour was recalled just before.
        touch(full, MotionEvent.ACTION_DOWN, 0, full.getHeight() / 2f);
        touch(full, MotionEvent.ACTION_UP, 0, full.getHeight() / 2f);
        assertLast(rgb(255, 128, 128));
        assertArrayEquals("the warm/cold slot keeps its colour", new int[] {255, 255, 0}, slot(5));
        assertArrayEquals(new int[] {255, 128, 128}, slot(1));
        touch(full, MotionEvent.ACTION_DOWN, 0, 0);
        // A cancel must end the timed writes just as a release does, or frames would keep coming
        // with no finger down.
        touch(full, MotionEvent.ACTION_CANCEL, 0, 0);
        int sent = light.frames.size();
        idleFor(300);
        assertEquals("a cancelled touch stops the sending too", sent, light.frames.size());
    }

    // ---- modes

    static byte[] mode(int index, int speed) {
        // The mode index is added to 0x62 to give the command byte and the speed appears twice;
        // mode(0, 100) is "cd508062090000ff00640000fa64000000000012".
        return bytes(String.format("cd5080%02x090000ff00%02x0000fa%02x000000000012", 0x62 + index, speed, speed));
    }

    @Test
    public void wheelPicksTheFourModesAndSpeedBarResends() {
        open();
        tap(R.id.lay_smart);
        assertLast(mode(0, 100));
        View wheel = view(R.id.wheelview);
        // A WheelView row is twice its text size; this assumes the page sets 24 sp text and
        // converts sp to pixels with the same display metrics.
        float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, app.getResources().getDisplayMetrics());
        float y = wheel.getHeight() / 2f;
        // Moving the finger up by one row selects the next item: from 0, one row up gives 1, two
        // more give 3, and three rows down return to 0.
        int[] rows = {1, 2, -3};
        int[] modes = {1, 3, 0};
        for (int i = 0; i < rows.length; i++) {
            touch(wheel, MotionEvent.ACTION_DOWN, 10, y);
            touch(wheel, MotionEvent.ACTION_MOVE, 10, y - rows[i] * row);
            touch(wheel, MotionEvent.ACTION_UP, 10, y - rows[i] * row);
            assertLast(mode(modes[i], 100));
        }
        drag(R.id.speed_seekbar, 200);
        assertLast(mode(0, 200));
        // Speed 200 of 255 is shown as 200/255 = 78.43%.
        assertTrue(((TextView) view(R.id.speed_text)).getText().toString().endsWith(":78.43%"));
    }

    // ---- music

    /** The device's audio library: rows of _id, title, duration. */
    public static class Media extends ContentProvider {
        static Object[][] rows = new Object[0][];

        @Override public boolean onCreate() { return true; }
        /**
         * Uri, selection and order are ignored: every row is returned under the requested column
         * names; MatrixCursor.addRow throws if a row's length differs from the projection's.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Host part: the device's visualizer reports its capture sizes (Robolectric leaves the native null). */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Minimum 128 and maximum 1024 samples per capture.
            return new int[] {128, 1024};
        }
    }

    /**
     * Set by the create listener in openMusic, so they hold the page's most recently created
     * player.
     */
    private ShadowMediaPlayer player;
    private MediaPlayer mp;

    private music openMusic(Object[]... songs) {
        Media.rows = songs;
        // "media" is MediaStore's authority, so the page's audio queries reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        for (Object[] song : songs) {
            // Each song's URI gets its duration from the row's third value and a preparation delay
            // of 0, so preparing it succeeds at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, song(song)), new ShadowMediaPlayer.MediaInfo((Integer) song[2], 0));
        }
        // On a phone the page's stray start() on the fresh player is ignored; Robolectric's player
        // needs a source to ignore it, and the page then resets it and loads the song.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> {
            mp = p;
            player = shadow;
            if (songs.length > 0) shadow.doSetDataSource(source(songs[0]));
        });
        // With the storage permission already granted the page goes straight to listing songs.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        // The music page is a fragment of the main activity; the first music instance found is
        // returned.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof music) return (music) f;
        }
        throw new AssertionError("no music page");
    }

    static Uri song(Object[] row) {
        // The song's _id is appended to the external audio content URI, e.g. id 7 gives
        // .../audio/media/7.
        return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(row[0]));
    }

    private DataSource source(Object[] row) {
        return DataSource.toDataSource(app, song(row));
    }

    /**
     * One capture of the player's sound as a device gives it: every sample at level (8-bit unsigned, so 128 + level), the
     * spectrum's peak at bin (1024 bins of 44100/1024 Hz; the rate is reported in milliHertz).
     */
    private void capture(ShadowVisualizer visualizer, int level, int bin) {
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            // 44100000 mHz is 44100 Hz.
            @Override public int getSamplingRate() { return 44100000; }
            @Override public int getWaveForm(byte[] wave) { Arrays.fill(wave, (byte) (128 + level)); return 0; }
            // Only the real part of the chosen bin is set (index 2·bin); every other value is 0.
            @Override public int getFft(byte[] fft) { Arrays.fill(fft, (byte) 0); fft[2 * bin] = 100; return 0; }
        });
        // Delivers the capture to the page's listener; idling runs what the page posts in
        // response.
        visualizer.triggerDataCapture();
        idle();
    }

    @Test
    public void musicListsSongsPlaysAndTheLightFollowsLevelAndPitch() throws Exception {
        // Timers already running are noted, so newTimers counts only those the page starts.
        Set<String> timers = timers();
        // Durations in ms: 125000 shows as 02:05 and 3723000 as 62:03, minutes not wrapped into
        // hours.
        Object[][] songs = {{7L, "Alpha", 125000}, {9L, "Beta", 3723000}, {12L, "Gamma", 61000}};
        music page = openMusic(songs);
        ListView list = view(R.id.listView_music);
        assertEquals(3, list.getAdapter().getCount());
        tap(R.id.lay_rhythm);

        tap(R.id.music_playOrPause);
        assertTrue(player.isReallyPlaying());
        assertEquals(source(songs[0]), player.getDataSource());
        assertEquals("Alpha", ((TextView) view(R.id.song_info_text)).getText().toString());
        assertEquals("02:05", ((TextView) view(R.id.music_end_text)).getText().toString());

        java.lang.reflect.Field field = music.class.getDeclaredField("visualizer");
        field.setAccessible(true);
        // The page keeps its Visualizer in a private field; reflection reaches it to get
        // Robolectric's shadow and feed it captures.
        ShadowVisualizer visualizer = Shadow.extract(field.get(page));
        capture(visualizer, -128, 0);
        assertLast(rgb(ColorUtils.COLOR_LIST24[7], 1));
        capture(visualizer, 12, 10);
        assertLast(rgb(127, 0, 0));
        capture(visualizer, -128, 11);
        assertLast(rgb(ColorUtils.COLOR_LIST24[17], 1));
        int sent = light.frames.size();
        capture(visualizer, -128, 10);
        // A capture that gives the same colour as the last frame still sends exactly one frame.
        assertEquals(sent + 1, light.frames.size());
        assertLast(rgb(ColorUtils.COLOR_LIST24[17], 1));
        // Samples of 128 are the 8-bit midpoint, i.e. silence, and switch the light off.
        capture(visualizer, 0, 10);
        assertLast(OFF);

        tap(R.id.music_playOrPause);
        assertFalse(player.isReallyPlaying());
        sent = light.frames.size();
        capture(visualizer, -128, 11);
        assertEquals("paused: the light no longer follows", sent, light.frames.size());

        tap(R.id.music_btn_next);
        assertEquals(source(songs[1]), player.getDataSource());
        assertEquals("62:03", ((TextView) view(R.id.music_end_text)).getText().toString());
        tap(R.id.music_btn_last);
        // From the second song, back once reaches the first and back again wraps to the last,
        // which keeps playing.
        tap(R.id.music_btn_last);
        assertEquals(source(songs[2]), player.getDataSource());
        assertTrue(player.isReallyPlaying());

        drag(R.id.musci_seekbar, 30000);
        assertEquals(30000, mp.getCurrentPosition());
        drag(R.id.musci_sound_seekBar, 50);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Half the volume bar sets the music stream to half its maximum (integer division) and the
        // player's volume to 0.5.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0.5f, player.getLeftVolume(), 0);
        tap(R.id.music_playOrPause);
        assertFalse("paused, so the page's progress timer idles", player.isReallyPlaying());
        // Only a progress timer paused with the player may remain.
        await("one progress timer is left", () -> newTimers(timers) <= 1);
        main.recreate();   // the page is closed (and opened again, as after a change of settings)
        idle();
        await("closing the page ends its timer", () -> newTimers(timers) == 0);
    }

    @Test
    public void musicWithoutSongsShowsTheNoteAndLinks() {
        // No rows, so the create listener gives the player no source.
        openMusic();
        boolean noted = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a dialog still showing with the no-songs text counts; other dialogs are
            // ignored.
            noted |= dialog.isShowing() && app.getString(R.string.nosong_tip).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        }
        assertTrue("the no-songs note is shown", noted);
        tap(R.id.lay_rhythm);
        // Play and next must not start a player when there are no songs.
        tap(R.id.music_playOrPause);
        tap(R.id.music_btn_next);
        assertFalse(player.isReallyPlaying());
        tap(R.id.id_goto_pdf);
        assertEquals(InstrucationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.id_goto_video);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://youtu.be/2Y-S-cRbSaQ", video.getDataString());
    }

    // ---- mic

    private boolean mikeStarted;

    @After
    public void stopMike() {
        if (mikeStarted) mike.destroy();
    }

    /** The app's sampling thread posts its frames: idle the main looper until the last one is expected (5 s at most). */
    private void awaitLast(byte[] expected) throws InterruptedException {
        // The sampling thread runs in real time, so this polls every 10 ms for up to 5 s; the
        // final assertLast reports the frame actually seen.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            if (Arrays.equals(expected, light.lastFrame())) return;
        }
        assertLast(expected);
    }

    @Test
    public void micLevelDrivesColourFramesWithSensitivityAndOnOff() throws Exception {
        // Every sample read from the microphone becomes this value; changing it changes the level
        // the service sees.
        AtomicInteger sample = new AtomicInteger(10000);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInShortArray(short[] pcm, int offset, int size, boolean blocking) {
                Arrays.fill(pcm, offset, offset + size, (short) sample.get());
                return size;
            }
        });
        open();
        tap(R.id.lay_mall);
        assertEquals(MikeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        mike.startCommand(0, 1);
        mikeStarted = true;
        // The colour index wraps round the 24 colours: 50 % 24 = 2 at full level, 25 % 24 = 1 at
        // half.
        awaitLast(rgb(ColorUtils.COLOR_LIST24[50 % 24], 1));
        sample.set(563);
        awaitLast(rgb(ColorUtils.COLOR_LIST24[25 % 24], 0.5f));
        sample.set(0);
        awaitLast(OFF);

        assertEquals(100, ((SeekBar) view(R.id.seekbar01)).getProgress());
        // Sensitivity 80 gives mickSleep 40.
        drag(R.id.seekbar01, 80);
        assertEquals(40, application().mickSleep);

        View onOff = view(R.id.onoff_on_btn);
        // The first tap stops the service and shows the on icon; the second starts it again and
        // shows the off icon.
        tap(R.id.onoff_on_btn);
        assertEquals(R.mipmap.ic_mic_on, shadowOf(onOff.getBackground()).getCreatedFromResId());
        assertEquals(MikeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Cleared so the next check sees only the service started by the second tap.
        shadowOf(app).clearStartedServices();
        tap(R.id.onoff_on_btn);
        assertEquals(R.mipmap.ic_mic_off, shadowOf(onOff.getBackground()).getCreatedFromResId());
        assertEquals(MikeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        tap(R.id.onoff_on_btn);   // off, then away: a phone throws on unbinding what the button already unbound
        shadowOf(app).getNextStoppedService();
        // Leaving the page must cope with an unbind that throws; the flag is set back at once so
        // later unbinds succeed.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        tap(R.id.lay_color);
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(false);
        tap(R.id.lay_mall);
        main.recreate();   // the page is closed while the mic runs (and opened again, as after a change of settings)
        idle();
        assertNotNull("closing the page stops the mic", shadowOf(app).getNextStoppedService());
    }

    // ---- timer

    /**
     * Moves the clock (the app reads it through Calendar) forward to the next h:m:s. Idling moves the clock too
     * (the switch's animation), so call it right before the tap that reads the clock.
     */
    private void setClock(int h, int m, int s) {
        // Idling first lets the switch animation move the clock before the target is measured.
        idle();
        android.icu.util.Calendar c = android.icu.util.Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.set(android.icu.util.Calendar.HOUR_OF_DAY, h);
        c.set(android.icu.util.Calendar.MINUTE, m);
        c.set(android.icu.util.Calendar.SECOND, s);
        c.set(android.icu.util.Calendar.MILLISECOND, 0);
        // A time already past today is taken as tomorrow: at 10:20:40 a target of 10:20:30 is
        // almost a day away.
        if (c.getTimeInMillis() < now) c.add(android.icu.util.Calendar.DAY_OF_MONTH, 1);
        ShadowSystemClock.advanceBy(Duration.ofMillis(c.getTimeInMillis() - now));
    }

    /** The alarm frame (MyApplication.SetAlarmToBLE): command, the seconds as the code lays them out (low byte first), tail. */
    static byte[] alarm(int command, int seconds, String tail) {
        // Low byte first: 30 is 1e 00 00 00 and 86370 (0x15162) is 62 51 01 00; >>> keeps the top
        // byte unsigned.
        return bytes(String.format("cd50%02x0004000000%02x%02x%02x%02x%s12", command,
                seconds & 255, seconds >> 8 & 255, seconds >> 16 & 255, seconds >>> 24, tail));
    }

    static byte[] cancel(int command) {
        // Fourteen zero bytes between the command and the tail.
        return bytes(String.format("cd50%02x0004%s12", command, "0000000000000000000000000000"));
    }

    private void setTime(int pickerId, int h, int m) {
        TimePicker picker = view(pickerId);
        picker.setHour(h);
        picker.setMinute(m);
        // Idling runs the work the picker's change causes, such as saving the time.
        idle();
    }

    @Test
    public void timerTimesAndSwitchesSavedAlarmFramesSentAndReportSwitchesOff() {
        open();
        tap(R.id.lay_my);
        assertLast(rgb(255, 255, 255));
        setTime(R.id.timerPicker1, 10, 21);
        setClock(10, 20, 30);
        // The start time 10:21 with the clock at 10:20:30 is 30 s away, sent with command 0x83.
        tap(R.id.switch1);
        assertLast(alarm(0x83, 30, "ffffffff000000"));
        assertEquals(21, data().getInt("startMin", -1));
        assertTrue(data().getBoolean("isStartOn", false));
        tap(R.id.switch1);
        // Switching the start timer off sends a cancel with command 0x84.
        assertLast(cancel(0x84));
        assertFalse(data().getBoolean("isStartOn", true));

        setTime(R.id.timerPicker2, 10, 20);
        setClock(10, 20, 30);
        tap(R.id.switch2);
        // 10:20 is already past at 10:20:30, so the end alarm is 86400 − 30 = 86370 s away.
        assertLast(alarm(0x81, 24 * 3600 - 30, "00000000000000"));
        assertEquals(10, data().getInt("endHour", -1));
        assertTrue(data().getBoolean("isEndOn", false));

        // The light reporting aa 55 81 switches the end timer off in the view, in MyTimer and in
        // the preferences.
        light.notifyApp(bytes("aa5581"));
        idle();
        assertFalse(((Switch) view(R.id.switch2)).isChecked());
        assertFalse(MyTimer.isEndTimerOn);
        assertFalse(data().getBoolean("isEndOn", true));
    }

    @Test
    public void timerRestoresSavedTimersAndReportsOnlyAa55With83Or81() {
        data().edit().putInt("startHour", 6).putInt("startMin", 45).putBoolean("isStartOn", true)
                .putInt("endHour", 23).putBoolean("isEndOn", true).commit();
        // Loads the timers just saved, so the opened page restores them.
        MyTimer.initTimer();
        open();
        tap(R.id.lay_my);
        TimePicker start = view(R.id.timerPicker1);
        Switch startOn = view(R.id.switch1), endOn = view(R.id.switch2);
        assertEquals(6, (int) start.getHour());
        assertEquals(45, (int) start.getMinute());
        assertTrue(startOn.isChecked());
        assertTrue(endOn.isChecked());

        tap(R.id.switch2);
        // Switching the restored end timer off sends a cancel with command 0x82.
        assertLast(cancel(0x82));
        setClock(23, 0, 0);
        tap(R.id.switch2);
        // The end hour 23 with the clock at exactly 23:00:00 gives 0 seconds.
        assertLast(alarm(0x81, 0, "00000000000000"));

        int sent = light.frames.size();
        // A wrong command byte or a wrong first or second header byte must leave both switches
        // alone.
        for (String ignored : new String[] {"aa5582", "ab5583", "aa5483"}) {
            light.notifyApp(bytes(ignored));
            idle();
        }
        assertTrue(startOn.isChecked());
        assertTrue(endOn.isChecked());
        light.notifyApp(bytes("aa5583"));
        idle();
        assertFalse(startOn.isChecked());
        assertTrue(endOn.isChecked());
        assertFalse(data().getBoolean("isStartOn", true));
        assertEquals(45, data().getInt("startMin", -1));
        // Switching off after the light's report sends no frame back and keeps the saved start
        // minute.
        assertEquals(sent, light.frames.size());

        setTime(R.id.timerPicker2, 7, 5);
        // Changing the end time switches the end timer off and saves the new hour.
        assertFalse(endOn.isChecked());
        assertFalse(MyTimer.isEndTimerOn);
        assertEquals(7, data().getInt("endHour", -1));
    }
}
