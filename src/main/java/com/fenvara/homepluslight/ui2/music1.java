/*
 * Plays local songs from LocalMusicUtils.list through one MediaPlayer, shows the playing position
 * with a Timer that fires about once a second, and keeps a volume seekbar in step with the system
 * music volume. While a song plays, the fragment binds and starts MikeService. The service's
 * levels arrive on a Handler, are shaped into 0..100 and are written with the chosen mode to the
 * current device through MyApplication. Setup runs in init once storage and audio permissions are
 * held, either from onCreateView or, when the page becomes visible, after the permission chain.
 * MyApplication.mainItme is shared state: starting a song sets it to 2, the only value that lets
 * levels be sent, and pausing sets it to other values.
 */
package com.fenvara.homepluslight.ui2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.bigkoo.alertview.AlertView;
import com.fenvara.homepluslight.R;
import com.fenvara.homepluslight.activity.InstrucationActivity;
import com.fenvara.homepluslight.application.MyApplication;
import com.fenvara.homepluslight.customView.MusicPopView;
import com.fenvara.homepluslight.rec.LocalMusicUtils;
import com.fenvara.homepluslight.tools.CheckAudioPermission;
import com.fenvara.homepluslight.tools.MikeService;
import com.fenvara.homepluslight.tools.Song;
import com.fenvara.homepluslight.tools.SongAdapter;
import com.fenvara.homepluslight.ui.FragmentOnKeyListener;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides handling clicks, the fragment receives key-downs through onKeyDown as a
 * FragmentOnKeyListener.
 */
public class music1 extends Fragment implements View.OnClickListener, FragmentOnKeyListener {

    /**
     * REQUEST_RECORD_AUDIO and REQUEST_READ_STORAGE both equal 1, so onRequestPermissionsResult
     * enters both of its branches for request code 1.
     */
    private static final int REQUEST_RECORD_AUDIO = 1;
    private static final int REQUEST_READ_STORAGE = 1;
    private static final int FREQUENCY_LINE = 0;
    private Button btn_select_music;
    private Button btn_start;
    private TextView tv_select_music;
    private LinearLayout ll_main;
    private TextView tv_currentFrequency;
    private int currentFrequency;
    private int currentVolume;
    private long lastChangeTime;
    private MediaPlayer mMediaPlayer;
    private View mContentView;
    private String[] data = {"1", "2", "3", "4"};
    boolean isPop = false;
    VolumeChangeReceiver mVolumeChangeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this fragment in the application's musicFragment field as soon as it is created,
        // before any view exists.
        MyApplication.getInstance().musicFragment = this;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Permissions are rechecked each time the page becomes visible; init's own guard keeps the
        // one-time setup from running twice.
        if (isVisibleToUser) {

            Log.i("mike", "setUserVisibleHint1");
            if (getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    CheckAudioPermission.isHasPermission(getActivity())
            ) {
                init();
            } else {
                // 申请权限
                quanxian();

            }

        } else {
            // On leaving the page, a playing song is paused and the mic service is stopped, as the
            // pause button does.
            Log.i("mike", "setUserVisibleHint2");
            if (mMediaPlayer != null) {
                Log.i("music1", "mMediaPlayer!=null");

                if (mMediaPlayer.isPlaying()) {
                    Log.i("music1", "mMediaPlayer.isPlaying()");
                    // mainItme becomes 5 before the service stops, and the Handler sends levels
                    // only while it is 2, so no more levels go out from here on.
                    MyApplication.getInstance().mainItme = 5;
                    this.stopMic();
                    mMediaPlayer.pause();
                    playOrPause.setBackground(getResources().getDrawable(R.mipmap.play));
                }
            }
        }
    }


    private void init() {

        // mVolumeChangeReceiver doubles as a once-only guard. init is reached from onCreateView,
        // setUserVisibleHint and the permission chain, and the player, receiver and service
        // connection must be set up only once; only a new view is bound again.
        if (mVolumeChangeReceiver == null) {

            // initView runs first because MyPause and updateVolume use the views it binds, and
            // getmusic fills LocalMusicUtils.list before InitListView hands that list to the
            // adapter.
            initView();
            MyOnCreated();
            LocalMusicUtils.getmusic(getContext());
            InitListView();
            MyPause();
            mVolumeChangeReceiver = new VolumeChangeReceiver() {

                @Override
                public void onVolumeChanged() {
                    super.onVolumeChanged();
                    Log.e("音量变化", "音量变化");
                    updateVolume();
                }
            };

            // Registered on getContext() only inside the guard, so there is a single registration,
            // which onDestroy removes.
            mVolumeChangeReceiver.registerReceiver(getContext());

            // tongzhi also creates mikeServiceConn and serviceIntent, which startMic and stopMic use.
            tongzhi();
        } else if (listView != mContentView.findViewById(R.id.listView_music)) {
            // A new view of the page gets its listeners and song list bound again.
            initView();
            InitListView();
        }
    }

    private void quanxian() {
        // Each request starts only after the previous one is granted, so init runs only when all
        // three permissions are granted; a denial at any step ends the chain with nothing set up.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(permissions -> {
                    // Storage permission are allowed.
                    AndPermission.with(this)
                            .runtime()
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onGranted(permissions1 -> {
                                AndPermission.with(this)
                                        .runtime()
                                        .permission(Manifest.permission.RECORD_AUDIO)
                                        .onGranted(permissions2 -> {


                                            init();


                                        })
                                        .onDenied(permissions2 -> {
                                            // Audio permission is not allowed.
                                        })
                                        .start();
                            })
                            .onDenied(permissions1 -> {
                                // Storage permission are not allowed.
                            })
                            .start();
                })
                .onDenied(permissions -> {
                    // Storage permission are not allowed.
                })
                .start();
    }

    private View mContentViewStatic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContentView is the view returned and the one that all the lookups use;
        // mContentViewStatic is a second inflation of the same layout.
        mContentView = inflater.inflate(R.layout.fragment_music1, container, false);
        mContentViewStatic = inflater.inflate(R.layout.fragment_music1, container, false);

        // Without the permissions, setup waits for setUserVisibleHint, which requests them.
        if (getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                CheckAudioPermission.isHasPermission(getActivity())
        ) {
            init();
        }
        return mContentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("", "onDestroy: onDestroy");
        // Pausing first stops the mic service as the pause button does.
        MyPause();
        stopTimer();
        // The receiver is null when init never ran, and then there is nothing to unregister.
        if (mVolumeChangeReceiver != null) {
            mVolumeChangeReceiver.unregisterReceiver(getContext());
        }
        // The player is released after the timer is cancelled, because timer ticks query the
        // player.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }


    private void MyOnCreated() {
        // Only the completion listener is attached here; the data source is set for each song in
        // PlayMusicByIndex.
        mMediaPlayer = new MediaPlayer();

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (LocalMusicUtils.list.size() <= 0)
                    return;
                // When a song ends, playback moves on and wraps around. Example: with 3 songs and
                // index 2, the next index is 0.
                if (currentPlaySongIndex + 1 >= LocalMusicUtils.list.size()) {//循环播放所有曲目
                    currentPlaySongIndex = 0;
                } else {
                    currentPlaySongIndex++;
                }

                PlayMusicByIndex(currentPlaySongIndex);
            }
        });

    }


    private int MikeMode = 97;

    private void initView() {
        // Every button except the two link buttons goes through onClick, which dispatches on the
        // view id.
        mContentView.findViewById(R.id.miscAndMicMode1).setOnClickListener(music1.this);
        mContentView.findViewById(R.id.miscAndMicMode2).setOnClickListener(music1.this);
        mContentView.findViewById(R.id.miscAndMicMode3).setOnClickListener(music1.this);
        mContentView.findViewById(R.id.miscAndMicMode4).setOnClickListener(music1.this);

        mContentView.findViewById(R.id.music_btn_last).setOnClickListener(music1.this);
        playOrPause = mContentView.findViewById(R.id.music_playOrPause);
        playOrPause.setOnClickListener(music1.this);
        mContentView.findViewById(R.id.music_btn_next).setOnClickListener(music1.this);
        music_end_tipTextView = mContentView.findViewById(R.id.music_end_text);
        // The end label's initial layout text is kept; while the label still shows it, the volume
        // listener treats no song as loaded yet.
        eddtxt = music_end_tipTextView.getText().toString();
        music_start_tipTextView = mContentView.findViewById(R.id.music_start_text);
        music_seekbar = mContentView.findViewById(R.id.musci_seekbar);
        musicPopView = new MusicPopView(mContentView.getContext());
        song_info_text = mContentView.findViewById(R.id.song_info_text);


        //pdf
        mContentView.findViewById(R.id.id_goto_pdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setClass(mContentView.getContext(), InstrucationActivity.class);
                startActivity(intent);

            }
        });

        //视频
        mContentView.findViewById(R.id.id_goto_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://youtu.be/2Y-S-cRbSaQ");
                intent.setData(content_url);
                startActivity(intent);

            }
        });


        music_sound_seekBar = mContentView.findViewById(R.id.musci_sound_seekBar);

        AudioManager mAudioManager = (AudioManager) mContentView.getContext().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int progress = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // This raw stream volume is replaced at once by updateVolume, which rescales it to a
        // percentage of the maximum.
        music_sound_seekBar.setProgress(progress);
        updateVolume();

        music_sound_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


                // The seekbar holds a percentage, so the progress is turned into a fraction.
                // Example: progress 50 gives prog 0.5, and with a stream maximum of 15 the target
                // is (int) 7.5 = 7.
                float prog = ((float) seekBar.getProgress() / 100);
                Log.e("'播放1'", "" + seekBar.getProgress());
                Log.e("'播放2'", "" + prog);
                // The system volume changes only after a song has filled the end label. The
                // player's own volume is also scaled by the same fraction.
                if (mMediaPlayer != null && !eddtxt.equals(music_end_tipTextView.getText().toString())) {
                    int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int target = (int) (maxVolume * prog);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, AudioManager.FLAG_SHOW_UI);
                    mMediaPlayer.setVolume(prog, prog);
                }


            }
        });

        music_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The timer is stopped while the thumb is dragged, so ticks don't move the thumb
                // under the finger.
                stopTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Progress is in milliseconds because PlayMusicByIndex sets the maximum to the
                // song duration, so it goes straight to seekTo; getProgress then restarts the
                // ticks.
                mMediaPlayer.seekTo(seekBar.getProgress());
                getProgress();

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stays true until PlayOrPause first starts playback, which then begins at index 0 whatever
     * currentPlaySongIndex holds.
     */
    boolean isFirest = true;

    /**
     * Toggles playback. A playing song is paused with the mic service stopped. Otherwise the first
     * play starts at index 0, and later plays reload the current song and seek back to where the
     * seekbar was. An empty list returns at once, and any exception is swallowed.
     */
    public void PlayOrPause() {
        if (LocalMusicUtils.list.size() <= 0) {
            Log.i("music1", "LocalMusicUtils");

            return;
        }
        try {
            Log.i("music1", "mMediaPlayer");

            if (mMediaPlayer != null) {
                Log.i("music1", "mMediaPlayer!=null");
                if (mMediaPlayer.isPlaying()) {
                    Log.i("music1", "mMediaPlayer.isPlaying()");
                    this.stopMic();
                    MyApplication.getInstance().mainItme = 1;
                    mMediaPlayer.pause();
                    playOrPause.setBackground(getResources().getDrawable(R.mipmap.play));
                } else {
                    Log.i("music1", "no.isPlaying()");
                    isMusicRhy = true;
                    if (isFirest) {
                        Log.i("music1", "isFirest.isFirest()");

                        isFirest = false;
                        PlayMusicByIndex(0);

                    } else {
                        // The position is read before PlayMusicByIndex, which reloads the song
                        // from its start and resets the progress shown.
                        int current = music_seekbar.getProgress();
                        PlayMusicByIndex(currentPlaySongIndex);
                        mMediaPlayer.seekTo(current);
                        getProgress();
                    }
                }
            }
        } catch (Exception e) {
        }


    }

    /**
     * Does only the pause half of PlayOrPause, and nothing when the list is empty or nothing
     * plays; onDestroy and init call it.
     */
    public void MyPause() {
        if (LocalMusicUtils.list.size() <= 0) {
            return;
        }

        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {

                this.stopMic();
                MyApplication.getInstance().mainItme = 1;
                mMediaPlayer.pause();
                playOrPause.setBackground(getResources().getDrawable(R.mipmap.play));
            }
        }

    }

    public void sedMikeData(int a, int b) {
        // Builds a 20-byte frame with a in byte 1 and b in byte 2, the rest fixed as shown, and
        // writes it to the device at index ui of userDeviceList.
        MyApplication.getInstance().writeByteToMacLight(MyApplication.getInstance().userDeviceList.get(MyApplication.getInstance().ui).getDeviceMac(), new byte[]{(byte) 0xCD, (byte) a, (byte) b, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x12});
    }

    @Override
    public void onClick(View view) {
        // The four mode buttons share mode_but, and the list-navigation buttons wrap around at
        // either end before playing.
        switch (view.getId()) {
            case R.id.miscAndMicMode1:
                mode_but(view.getId());

                break;
            case R.id.miscAndMicMode2:
                mode_but(view.getId());
                break;

            case R.id.miscAndMicMode3:
                mode_but(view.getId());
                break;

            case R.id.miscAndMicMode4:
                mode_but(view.getId());

                break;

            case R.id.music_btn_last:
                if (LocalMusicUtils.list.size() <= 0)
                    return;
                // Example: with 4 songs, going back from index 0 selects index 3.
                if (currentPlaySongIndex - 1 < 0) {//循环播放所有曲目
                    currentPlaySongIndex = LocalMusicUtils.list.size() - 1;
                } else {
                    currentPlaySongIndex--;
                }

                PlayMusicByIndex(currentPlaySongIndex);

                break;
            case R.id.music_playOrPause:
                PlayOrPause();
                break;
            case R.id.music_btn_next:
                if (LocalMusicUtils.list.size() <= 0)
                    return;
                if (currentPlaySongIndex + 1 >= LocalMusicUtils.list.size()) {//循环播放所有曲目
                    currentPlaySongIndex = 0;
                } else {
                    currentPlaySongIndex++;
                }

                PlayMusicByIndex(currentPlaySongIndex);
                break;
        }
    }

    private void mode_but(int viewId) {
        // All four mode buttons are reset to the plain background before the clicked one is
        // highlighted, so only one ever looks selected.
        mContentView.findViewById(R.id.miscAndMicMode1).setBackgroundResource(R.mipmap.touming);
        mContentView.findViewById(R.id.miscAndMicMode2).setBackgroundResource(R.mipmap.touming);
        mContentView.findViewById(R.id.miscAndMicMode3).setBackgroundResource(R.mipmap.touming);
        mContentView.findViewById(R.id.miscAndMicMode4).setBackgroundResource(R.mipmap.touming);

        switch (viewId) {

            case R.id.miscAndMicMode1:
                // MikeMode becomes the first argument of every frame the Handler sends after this.
                MikeMode = 0x60;
                mContentView.findViewById(R.id.miscAndMicMode1).setBackgroundResource(R.drawable.mic_img_but);
                break;
            case R.id.miscAndMicMode2:
                MikeMode = 0x61;
                mContentView.findViewById(R.id.miscAndMicMode2).setBackgroundResource(R.drawable.mic_img_but);
                break;
            case R.id.miscAndMicMode3:
                MikeMode = 0x62;
                mContentView.findViewById(R.id.miscAndMicMode3).setBackgroundResource(R.drawable.mic_img_but);
                break;
            case R.id.miscAndMicMode4:
                MikeMode = 0x63;
                mContentView.findViewById(R.id.miscAndMicMode4).setBackgroundResource(R.drawable.mic_img_but);
                break;
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result is treated as a picked audio URI, whatever the request code. The player is
        // loaded and prepared but not started.
        if (resultCode == Activity.RESULT_OK) {
            Log.e("权限获取成功", "成功");
            Uri uri = data.getData();
            tv_select_music.setText(uri.getPath());
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.reset();
                }
                mMediaPlayer.setDataSource(getContext(), uri);
                mMediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_RECORD_AUDIO) {
            int grantResult = grantResults[0];

        }
        if (requestCode == REQUEST_READ_STORAGE) {
            int grantResult = grantResults[0];

        }

    }


    ListView listView;
    SongAdapter songAdapter;
    private String eddtxt;

    public void InitListView() {


        // An empty list only shows a notice; the adapter is still built, on the empty list.
        if (LocalMusicUtils.list.size() <= 0) {

            AlertView alertView = new AlertView("", getString(R.string.nosong_tip), null, new String[]{getString(R.string.confirm)}, null, getContext(), AlertView.Style.Alert, null);
            alertView.show();
        }
        // The adapter wraps the shared LocalMusicUtils.list itself, so the setPlaying flags
        // changed in PlayMusicByIndex appear after notifyDataSetChanged.
        songAdapter = new SongAdapter(getContext(), R.layout.music_item, LocalMusicUtils.list);

        listView = (ListView) mContentView.findViewById(R.id.listView_music);


        listView.setAdapter(songAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row position maps directly to an index into LocalMusicUtils.list.
                PlayMusicByIndex(position);
            }
        });


    }


    TextView music_end_tipTextView;
    TextView music_start_tipTextView;
    ImageView playOrPause;
    SeekBar music_seekbar;

    MusicPopView musicPopView;

    TextView song_info_text;

    /**
     * Index into LocalMusicUtils.list of the selected song; the navigation buttons and the
     * completion listener wrap it within 0..size-1.
     */
    public int currentPlaySongIndex = 0;

    /**
     * Duration in milliseconds of the current song, used as the seekbar maximum and as the divisor
     * in the progress log.
     */
    public int currentMusicDuring = 0;

    /**
     * Selects song index, updates the list highlight, labels and seekbar, starts the mic service,
     * loads the song into the player and starts it. The index must lie within 0..size-1 of
     * LocalMusicUtils.list.
     */
    public void PlayMusicByIndex(int index) {

        if (LocalMusicUtils.list.size() <= 0 || LocalMusicUtils.list == null) {
            Log.i("music1", "no.return()");

            return;
        }

        // Flags are cleared on every song before one is set, so exactly one row is marked as
        // playing.
        for (int i = 0; i < LocalMusicUtils.list.size(); i++) {
            LocalMusicUtils.list.get(i).setPlaying(false);
        }

        LocalMusicUtils.list.get(index).setPlaying(true);
        songAdapter.notifyDataSetChanged();
        currentPlaySongIndex = index;
        Song CurrentSong = LocalMusicUtils.list.get(index);
        Log.e("歌曲", CurrentSong.getPath() + "--");
        Log.e("歌曲", CurrentSong.getDuration() + "--");
        Uri myUri = Uri.parse(CurrentSong.getPath());

        currentMusicDuring = CurrentSong.getDuration();
        music_end_tipTextView.setText(getDurtingString(CurrentSong.getDuration()));
        // The seekbar works in milliseconds. Example: a 185000 ms song gives a maximum of 185000
        // and an end label of 03:05.
        music_seekbar.setMax(currentMusicDuring);

        song_info_text.setText(CurrentSong.getName());


        // Every song change binds and starts the service again and sets mainItme to 2, so levels
        // are sent even when playback starts from the list or the next/previous buttons.
        this.startMic();

        playOrPause.setBackground(getResources().getDrawable(R.mipmap.pause));

        if (mMediaPlayer == null) {
            Log.i("music1", "no.初始化()");

            MyOnCreated();
            Log.e("初始化", "");
        }


        if (mMediaPlayer.isPlaying()) {
            Log.i("music1", "isPlaying.isPlaying()");
        } else {
            Log.i("music1", "start()");
            mMediaPlayer.start();
        }

        // reset returns a playing player to idle so that setDataSource and prepare can load the
        // new song; an IOException is only logged.
        try {
            if (mMediaPlayer.isPlaying()) {
                Log.i("music1", "reset()");

                mMediaPlayer.reset();
            }
            mMediaPlayer.setDataSource(getContext(), myUri);
            mMediaPlayer.prepare();
        } catch (IOException e) {
            Log.i("music1", "printStackTrace()");

            e.printStackTrace();
        }


        // Right after a successful prepare the player is not playing, so the else branch starts
        // the new song.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                Log.i("music1", "pause()");

                mMediaPlayer.pause();
            } else {
                Log.i("music1", "paeeuse()");
                mMediaPlayer.start();
            }
        }


        // Restarts the progress timer for the new song, then scrolls the list to its row.
        getProgress();

        listView.smoothScrollToPosition(currentPlaySongIndex);


    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.i("wweeew", "wweeew");
        super.onHiddenChanged(hidden);

        // Hiding the page while a song plays goes through PlayOrPause, which takes its pause
        // branch because the player is playing.
        if (isHidden()) {

            if (mMediaPlayer != null) {

                if (mMediaPlayer.isPlaying()) {
                    PlayOrPause();
                    isMusicRhy = false;
                }
            }

        } else {
            isMusicRhy = true;
        }

    }

    /**
     * Turns milliseconds into mm:ss with zero padding. Example: 185000 gives 185 s, minute 3 and
     * sec 5, so "03:05"; 6000000 ms gives "100:00".
     */
    public String getDurtingString(int time) {
        time = time / 1000;
        int minute, sec;
        String minuteStr, secStr;
        minute = time / 60;
        sec = time % 60;
        if (minute < 10) {
            minuteStr = "0" + minute;
        } else {
            minuteStr = "" + minute;
        }
        if (sec < 10) {
            secStr = "0" + sec;
        } else {
            secStr = "" + sec;
        }
        return minuteStr + ":" + secStr;
    }

    Timer timer;
    int currentProgress;

    private void getProgress() {


        // Each tick runs on the Timer's thread. Only the text update is posted to the UI thread.
        // Ticks do nothing while the player is not playing. The previous timer is cancelled first.
        stopTimer();
        timer = new Timer();

        TimerTask task = new TimerTask() {

            @Override

            public void run() {

                // The empty catch also absorbs a null getActivity() once the fragment is detached.
                try {
                    if (mMediaPlayer == null)
                        return;
                    if (!mMediaPlayer.isPlaying())
                        return;
                    // currentProgress is a field, so the UI runnable shows whatever value it holds
                    // when it runs on the UI thread.
                    currentProgress = mMediaPlayer.getCurrentPosition();
                    Log.e("'播放进度'", "" + currentProgress / (float) currentMusicDuring);
                    music_seekbar.setProgress(currentProgress);


                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            music_start_tipTextView.setText(getDurtingString(currentProgress));


                        }
                    });

                } catch (Exception e) {

                }


            }

        };

        // The first tick comes after 1 ms, then one follows every 1000 ms until stopTimer cancels
        // the timer.
        timer.schedule(task, 1, 1000);

    }

    /**
     * Cancels the Timer but keeps the reference; calling cancel again on a cancelled Timer has no
     * effect, so repeated calls are harmless.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }

    }

    boolean isMusicRhy = true;

    SeekBar music_sound_seekBar;


    /**
     * Maps the stream volume to 0..100 for the seekbar. Example: volume 7 of a maximum of 15 gives
     * 7/15*100 = 46.6, stored as 46.
     */
    private void updateVolume() {
        AudioManager mAudioManager = (AudioManager) mContentView.getContext().getSystemService(Context.AUDIO_SERVICE);
        float maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取系统最大音量
        float currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); //获取当前值
        Log.e("dianji6666", "刷新" + currentVolume);
        music_sound_seekBar.setProgress((int) ((currentVolume / maxVolume) * 100));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("dianji 444", "刷新");
        // Only the volume keys refresh the seekbar. The method returns false in every case, so it
        // never reports the key as consumed.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Log.e("dianji 555", "刷新");
            updateVolume();
        }
        return false;
    }


    /**
     * Fires its hook for volume-change broadcasts; init subclasses it to refresh the seekbar and
     * registers it on the fragment's context.
     */
    public static class VolumeChangeReceiver extends BroadcastReceiver {
        public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
        public static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
        public static final String EXTRA_VOLUME_STREAM_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE";
        int mLastReportedVolume = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter holds only this action, so the check passes for every broadcast the
            // filter delivers.
            if (action.equals(VOLUME_CHANGED_ACTION)) {
                onVolumeChanged();
            }
        }


        public void registerReceiver(Context context) {
            context.registerReceiver(this, createIntentFilter());
        }

        public void unregisterReceiver(Context context) {
            context.unregisterReceiver(this);
        }

        public static IntentFilter createIntentFilter() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(VOLUME_CHANGED_ACTION);
            return intentFilter;
        }

        /**
         * Hook with an empty body; the subclass in init overrides it.
         */
        public void onVolumeChanged() {

        }
    }


    /**
     * Reads the OP_POST_NOTIFICATION constant and calls checkOpNoThrow through reflection, and
     * answers true only for MODE_ALLOWED. Any failure along the way gives false.
     */
    private static boolean isEnableV19(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            return false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static boolean isEnableV26(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Method m = mNotificationManager.getClass().getDeclaredMethod("getService");
            m.setAccessible(true);
            Object service = m.invoke(mNotificationManager);
            m = service.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
            m.setAccessible(true);
            return (boolean) m.invoke(service, pkg, uid);
        } catch (Exception e) {
            // Unlike isEnableV19, a reflection failure here counts as enabled, so no settings
            // dialog is shown.
            return true;
        }
    }

    /**
     * Picks the check by SDK level: true below KITKAT, isEnableV19 from KITKAT up to before O,
     * isEnableV26 from O on.
     */
    public static boolean areNotificationsEnabled(@NonNull Context context) {
        NotificationManagerCompat mNotificationManagerCompat = NotificationManagerCompat.from(context);
        boolean isEnableV24 = mNotificationManagerCompat.areNotificationsEnabled();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return isEnableV19(context);
        } else {
            return isEnableV26(context);
        }
    }


    /**
     * Prompts for notification permission when it is off. It then creates the service connection
     * and intent that startMic and stopMic need.
     */
    private void tongzhi() {
        boolean isEnableV24 = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();

        if (!areNotificationsEnabled(getContext())) {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("提示")
                    .setMessage("请在“通知”中打开通知权限")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            dialogInterface.cancel();
                        }
                    })
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            dialogInterface.cancel();
                            Intent intent = new Intent();
                            // The branches run in order, so the ICE_CREAM_SANDWICH branch applies
                            // only to levels below KITKAT. Levels from LOLLIPOP to below O use the
                            // app_package and app_uid extras in place of EXTRA_APP_PACKAGE.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra("app_package", getActivity().getPackageName());
                                intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);

                            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            }

                            startActivity(intent);

                        }
                    })
                    .create();
            dialog.show();
            // The dialog's buttons exist only after show, which is why the text colors are set
            // here.
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTextColor(Color.BLACK);
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextColor(Color.BLACK);
        }
        // Runs whether or not the dialog appeared, so the service fields exist before any song can
        // start.
        mikeServiceConn = new MikeServiceConn();
        serviceIntent = new Intent(getContext(), MikeService.class);
    }

    private Intent serviceIntent;
    MikeService.MyBinder binder = null;
    MikeServiceConn mikeServiceConn;

    /**
     * mainItme 2 is the value that lets the Handler send levels. BIND_AUTO_CREATE lets the bind
     * create the service, and startService keeps it started apart from the binding.
     */
    private void startMic() {
        MyApplication.getInstance().mickSleep = 0;
        MyApplication.getInstance().mainItme = 2;
        Log.i("mike", "mike   startService");
        getContext().bindService(serviceIntent, mikeServiceConn, Context.BIND_AUTO_CREATE);
        getContext().startService(serviceIntent);
    }

    /**
     * Must follow a startMic, since unbindService needs a connection that is still bound.
     */
    private void stopMic() {
        Log.i("mike", "mike   stopService");

        getContext().unbindService(mikeServiceConn);
        getContext().stopService(serviceIntent);
    }

    class MikeServiceConn implements ServiceConnection {


        /**
         * The Handler is created inside init's tongzhi call, on the thread that runs it, so the
         * service callback's levels are handled there rather than on the service's calling thread.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {

                int a = msg.getData().getInt("mike");

                // The raw level is doubled before shaping; mikec keeps this doubled value from the
                // last message.
                a = a * 2;

                // a falling level is damped, a sharp rise jumps to full strength
                int c = mikec - a;
                int b = a;
                // Traces: after mikec 40, a 30 gives 30 - 10*10 = -70, clamped to 0. After mikec
                // 20, a 40 rises by 20 > 10 and gives 100. After mikec 20, a 26 keeps b = 26.
                if (c > 0) {
                    b = a - (mikec - a) * 10;
                } else {
                    if (a - mikec > 10) {
                        b = 100;
                    }
                }

                if (b > 100) {
                    b = 100;
                }

                if (b < 0) {
                    b = 0;
                }

                // The doubled input is stored, not the shaped b, so the next comparison works on
                // raw levels.
                mikec = a;

                // Frames are sent only while playback holds mainItme at 2; pausing or leaving the
                // page changes it and stops them.
                if (MyApplication.getInstance().mainItme == 2) {
                    sedMikeData(MikeMode, b);
                }
            }
        };

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {


            // The cast needs the binder MikeService hands out; the callback is set on the service
            // it returns.
            binder = (MikeService.MyBinder) service;

            binder.getService().setDataCallback(new MikeService.DataCallback() {
                @Override
                public void dataChanged(int a) {
                    Log.d("mike1qq11", String.valueOf(a));
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("mike", a);
                    message.setData(bundle);

                    // Each level is packed under the key "mike" and posted to the Handler, which
                    // reads it back under that key.
                    handler.sendMessage(message);

                }
            });


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Only the binder reference is cleared; the callback set on the service is left as it
            // was.
            binder = null;

        }
    }


    /**
     * The previous doubled level starts at 0, so the first message with a doubled level above 10
     * is sent as 100.
     */
    private int mikec = 0;
}
