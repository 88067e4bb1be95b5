package com.fenvara.homepluslight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioRecord;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fenvara.homepluslight.tools.MikeService;
import com.fenvara.homepluslight.ui2.mic1;
import com.fenvara.homepluslight.ui2.music1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInLight;

/** The microphone service and the type 2 pages it drives: music rhythm and mic rhythm. */
public class MikeServiceTest extends AppTest {
    /** What the microphone hears: every sample has this amplitude. */
    private volatile short amplitude;
    /**
     * Controller for the service under test; each serveMike call replaces it, so starting again
     * after a destroy gets a new instance.
     */
    private ServiceController<MikeService> mike;
    /**
     * Track what system() or a test has done to the current controller, so destroy runs at most
     * once per instance, whether here, in a test or in teardown.
     */
    private boolean mikeStarted, mikeDestroyed;
    /**
     * The light the app talks to; its frames list is what every level and mode assertion reads.
     */
    private final StandInLight light = new StandInLight("BS-RGB-3501", "C4:BE:84:00:35:01");

    @Before
    public void microphone() {
        // Replaces the recording source for every AudioRecord: each read fills the requested span
        // with the current amplitude and reports the whole size as read, so a read never comes
        // back short and each sample equals amplitude.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, amplitude);
                return size;
            }
        });
    }

    /**
     * The music page's timer and the service are stopped first, and only then does the test wait
     * for sampling threads to end. The media player's static state holds the media infos and
     * create listener that the music test sets, and it is reset so they do not carry into the next
     * test.
     */
    @After
    public void endThreads() {
        if (application().musicFragment != null) application().musicFragment.stopTimer();
        if (mikeStarted && !mikeDestroyed) mike.destroy();
        await("sampling thread ends", () -> !sampling());
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * True while any live thread has a stack frame in MikeService or in one of its nested classes,
     * since the prefix match also catches names such as MikeService$1.
     */
    private static boolean sampling() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack ->
                Arrays.stream(stack).anyMatch(e -> e.getClassName().startsWith(MikeService.class.getName())));
    }

    /**
     * Looks only at frames recorded from index from onward, so an equal frame from an earlier step
     * cannot satisfy a later wait.
     */
    private boolean sentAfter(int from, String head) {
        return light.frames.subList(from, light.frames.size()).stream().anyMatch(f -> hex(f).equals(frame(head)));
    }

    /** Plays the system's part: a bind gets the service's binder; startService / stopService start and end it. */
    private void serveMike() {
        // create() runs only onCreate; onStartCommand waits for system(), so the page can bind
        // before the service is started.
        mike = Robolectric.buildService(MikeService.class).create();
        mikeStarted = mikeDestroyed = false;
        // Registers this instance's binder for bindService on the service's component, so the page
        // binds to the very object the test controls.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MikeService.class), mike.get().onBind(null));
    }

    /**
     * Runs the main looper, then delivers at most one start and one stop that the page requested
     * since the last call.
     */
    private void system() {
        idle();
        if (shadowOf(app).getNextStartedService() != null) {
            // one onStartCommand per user action: the page calls startService once (Robolectric lists it twice)
            shadowOf(app).clearStartedServices();
            mike.startCommand(0, 1);
            mikeStarted = true;
        }
        // A stop acts only on a started service that is not yet destroyed, so a stop with nothing
        // running, or a repeated stop, never destroys twice.
        if (shadowOf(app).getNextStoppedService() != null && mikeStarted && !mikeDestroyed) {
            mike.destroy();
            mikeDestroyed = true;
        }
    }

    /**
     * Returns the view of the first attached fragment of the given type, and fails with the type
     * in the message when that page is not showing.
     */
    private <T extends Fragment> View page(Activity main, Class<T> type) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type);
    }

    @Test
    public void samplesTheMicrophoneInTheForegroundAndReportsLevelsClampedTo0To50() {
        // mainItme 3 keeps the sampling loop going, while the later switch to 1 makes it stop.
        // mickSleep 0 removes the pause between samples, so levels arrive quickly.
        application().mainItme = 3;
        application().mickSleep = 0;
        List<Integer> levels = new CopyOnWriteArrayList<>();
        serveMike();
        MikeService service = mike.get();
        // The callback runs on the sampling thread, so levels is a copy-on-write list that the
        // test thread can read while it grows.
        service.setDataCallback(levels::add);
        // Started directly rather than through system(), since no page takes part in this test.
        mike.startCommand(0, 1);
        mikeStarted = true;

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(110, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("麦克风使用中", shadowOf(notification).getContentTitle());
        assertEquals(com.fenvara.homepluslight.activity.MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Silence has a mean square of zero and is reported as 0, the bottom of the range.
        await("silence gives 0", () -> levels.contains(0));
        amplitude = 1000; // 10*log10(1000^2) - 30
        await("a mean square of 10^6 gives 30", () -> levels.contains(30));
        amplitude = Short.MAX_VALUE; // 60.3 dB
        // 32767 squared is about 1.07e9, and 10*log10 of that is about 90.3. Minus 30 this gives
        // 60.3, which the clamp turns into 50.
        await("loud is held at 50", () -> levels.contains(50));
        // Each level reported so far must be one of the three values the fills produce.
        assertTrue(levels.stream().allMatch(l -> l == 0 || l == 30 || l == 50));
        assertFalse(shadowOf(service).isForegroundStopped());

        application().mainItme = 1; // the user left the music and mic pages: the loop stops itself
        await("service stops itself", () -> shadowOf(service).isStoppedBySelf());
        // The recorder is read by reflection, to check that stopping ends the recording and that
        // destroy later releases it.
        AudioRecord record = ReflectionHelpers.getField(service, "audioRecord");
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, record.getRecordingState());
        assertTrue("a bound page keeps the service, not its notification", shadowOf(service).isForegroundStopped());
        mike.destroy(); // the system's part, as no page is bound
        mikeDestroyed = true;
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals("recorder released", AudioRecord.STATE_UNINITIALIZED, record.getState());
    }

    /** The device's audio library: two songs. */
    public static class Library extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Durations are in milliseconds: 200000 is 3:20, and 65000 is 1:05, the value the page
            // shows once the second song is picked. The rows ignore the uri, projection and
            // selection, so every query sees both songs.
            MatrixCursor songs = new MatrixCursor(new String[] {"_id", "title", "duration"});
            songs.addRow(new Object[] {1, "Morning", 200000});
            songs.addRow(new Object[] {2, "Evening", 65000});
            return songs;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the write methods do nothing,
         * since the page only queries.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void musicPageListsSongsAndItsMicLevelDrivesRhythmFrames() {
        // Registers the library under the media authority, so queries on media store uris land in
        // the provider above.
        Robolectric.setupContentProvider(Library.class, "media");
        // Each song uri gets a media info with the same duration as its row, so the player can
        // prepare either song.
        for (int id = 1; id <= 2; id++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)),
                    new ShadowMediaPlayer.MediaInfo(id == 1 ? 200000 : 65000, 0));
        // On a phone the page's stray start() on the fresh player is ignored; Robolectric's player
        // needs a source to ignore it, and the page then resets it and loads the song.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(
                DataSource.toDataSource(app, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1))));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        serveMike();
        Activity main = openLight(light);
        // Opens the music page, which fills its list from the library.
        main.findViewById(R.id.lay_rhythm).performClick();
        idle();
        View music = page(main, music1.class);
        ListView songs = music.findViewById(R.id.listView_music);
        assertEquals(2, songs.getAdapter().getCount());

        // Picks the page's mic-driven mode before a song plays, so that playing also starts the
        // microphone.
        music.findViewById(R.id.miscAndMicMode4).performClick();
        amplitude = 1000; // level 30, doubled to 60
        // Timers present before playing; newTimers counts only the ones added after this snapshot.
        Set<String> timers = timers();
        // Position 1 is the second row, Evening.
        songs.performItemClick(null, 1, 1);
        system();
        assertEquals("Evening", ((TextView) music.findViewById(R.id.song_info_text)).getText().toString());
        assertEquals("01:05", ((TextView) music.findViewById(R.id.music_end_text)).getText().toString());
        // Earlier frames may come from before the level was set, so the check starts from this
        // index.
        int start = light.frames.size();
        // Level 30 doubled is 60, and 0x3c is 60.
        await("steady level sent", () -> sentAfter(start, "cd633c"));
        int loud = light.frames.size();
        amplitude = Short.MAX_VALUE; // a jump of more than 10: full strength
        // 0x64 is 100, the full strength the rise gets.
        await("rise sent as 100", () -> sentAfter(loud, "cd6364"));
        int quiet = light.frames.size();
        amplitude = 1000; // a fall is damped: 60 - (100 - 60) * 10, held at 0
        await("fall sent as 0", () -> sentAfter(quiet, "cd6300"));

        // No frame may be added past this count once playback is paused.
        int playing = light.frames.size();
        music.findViewById(R.id.music_playOrPause).performClick(); // pause
        system();
        // Pausing makes the page stop the service, and system() turned that into a destroy.
        assertTrue(mikeDestroyed);
        assertEquals(R.mipmap.play, shadowOf(music.findViewById(R.id.music_playOrPause).getBackground()).getCreatedFromResId());
        // Waiting for sampling to end and then idling runs any level already posted to the main
        // thread, so an unchanged frame count shows that queued levels are dropped, not sent late.
        await("sampling ends", () -> !sampling());
        idle();
        assertEquals("levels still queued are dropped", playing, light.frames.size());

        // The destroyed service cannot start again, so a new one is served before play.
        serveMike();
        music.findViewById(R.id.music_playOrPause).performClick(); // play again: one progress timer runs
        system();
        // A count of two would mean the timer from the first play was left running.
        await("earlier progress timers cancelled", () -> newTimers(timers) == 1);
        close(main); // closed while playing
        system();
        assertTrue("closing the screen stops the mic", mikeDestroyed);
        await("progress timer cancelled", () -> newTimers(timers) == 0);
        assertTrue("volume receiver unregistered", shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver() instanceof music1.VolumeChangeReceiver));
    }

    /**
     * Calls pause, stop and destroy in the order the system uses, since the test holds only the
     * activity that openLight returned, not a controller.
     */
    private static void close(Activity main) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        host.callActivityOnDestroy(main);
    }

    @Test
    public void micPageSendsLevelsInItsModeAndTheSwitchStopsTheMicrophone() {
        serveMike();
        Activity main = openLight(light);
        // Set before the page opens, so the very first level sent is already 30, doubled to 60.
        amplitude = 1000; // level 30, sent doubled
        main.findViewById(R.id.lay_mall).performClick();
        system();
        View mic = page(main, mic1.class);
        int start = light.frames.size();
        // 0x3c is the doubled level, 60.
        await("level sent in the first mode", () -> sentAfter(start, "cd613c"));
        mic.findViewById(R.id.miscAndMicMode1).performClick();
        int moded = light.frames.size();
        // Same level byte but a different second byte: the mode changes the frame head, not the
        // level.
        await("level sent in mode 1", () -> sentAfter(moded, "cd603c"));

        SeekBar sensitivity = mic.findViewById(R.id.seekbar01);
        sensitivity.setProgress(80);
        // setProgress alone does not end a drag, so the page's listener is called by hand to apply
        // the value: progress 80 gives mickSleep 40.
        shadowOf(sensitivity).getOnSeekBarChangeListener().onStopTrackingTouch(sensitivity);
        assertEquals("sampling pause in 10 ms", 40, application().mickSleep);

        View onOff = mic.findViewById(R.id.onoff_on_btn);
        onOff.performClick(); // the first tap turns the running mic off
        system();
        assertTrue(mikeDestroyed);
        // The button now shows the mic-on image, offering to turn the microphone back on.
        assertEquals(R.mipmap.ic_mic_on, shadowOf(onOff.getBackground()).getCreatedFromResId());
        await("sampling ends", () -> !sampling());

        int off = light.frames.size();
        // A fresh service, since the previous one was destroyed.
        serveMike();
        onOff.performClick(); // on again
        system();
        assertTrue(mikeStarted);
        await("levels sent again", () -> sentAfter(off, "cd603c"));

        onOff.performClick(); // off, then away: the page is no longer bound, and a phone throws on a second unbind
        system();
        // Any second unbind while leaving the page would now throw, so an idle that passes without
        // error shows the page unbinds at most once.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        main.findViewById(R.id.lay_color).performClick();
        idle();
        // Restored before the page opens again, so that closing it later can unbind normally.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(false);
        serveMike();
        // Returning to the mic page starts the microphone again, which the next check confirms.
        main.findViewById(R.id.lay_mall).performClick();
        system();
        assertTrue(mikeStarted);
        close(main); // closed with the mic on
        system();
        assertTrue("closing the screen stops the mic", mikeDestroyed);
    }
}
