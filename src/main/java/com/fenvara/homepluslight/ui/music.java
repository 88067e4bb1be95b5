/*
 * Plays songs from a local list through a MediaPlayer, shows their progress and the system volume,
 * and drives lights with colors taken from the audio being played. A Visualizer attached to the
 * player's audio session turns each waveform capture into a decibel value in currentVolume. Each
 * FFT capture picks a color from the strongest frequency bin, which converArgbToRgb scales by that
 * loudness and changColorRGB forwards to MyApplication. The flags Musicbk and isMusicRhy decide
 * whether colors are sent, and a Timer copies the player position to the seekbar. init() needs the
 * storage and audio permissions; onDestroy releases the player and visualizer, stops the timer and
 * unregisters the volume receiver.
 */
package com.fenvara.homepluslight.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bigkoo.alertview.AlertView;
import com.fenvara.homepluslight.R;
import com.fenvara.homepluslight.activity.InstrucationActivity;
import com.fenvara.homepluslight.application.MyApplication;
import com.fenvara.homepluslight.customView.MusicPopView;
import com.fenvara.homepluslight.rec.LocalMusicUtils;
import com.fenvara.homepluslight.tools.CheckAudioPermission;
import com.fenvara.homepluslight.tools.ColorUtils;
import com.fenvara.homepluslight.tools.Song;
import com.fenvara.homepluslight.tools.SongAdapter;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener for the previous, play/pause and next buttons, and
 * FragmentOnKeyListener so volume keys refresh the volume bar.
 */
public class music extends Fragment implements View.OnClickListener, FragmentOnKeyListener {
    /**
     * Both request codes are 1, so a permission result with code 1 enters both branches of
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_RECORD_AUDIO = 1;
    private static final int REQUEST_READ_STORAGE = 1;
    private static final int FREQUENCY_LINE = 0;
    private View mContentView;
    private View mContentViewStatic;
    private LinearLayout ll_main;
    /**
     * Frequency estimate of the strongest FFT bin, rewritten on every FFT capture.
     */
    private int currentFrequency;
    private long lastChangeTime;

    private TextView tv_currentFrequency;

    private Button btn_start, btn_select_music;

    private TextView tv_select_music;

    private String[] data = {"1", "2", "3", "4"};


    /**
     * Created in MyOnCreated and null until init has run its one-time block, which is why several
     * methods check it for null.
     */
    private MediaPlayer mMediaPlayer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView has run there is no view yet; onCreateView then calls init() itself.
        if (isVisibleToUser && mContentView != null) {
            // All three permissions must be held; if any is missing, quanxian() requests them one
            // after another.
            if (getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && CheckAudioPermission.isHasPermission(getActivity())
            ) {
                init();
            } else {
                quanxian();
            }
        } else {
            Log.i("robin", "222" + "setUserVisibleHint2");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views from this inflation are returned, and every findViewById call in the class
        // reads from them.
        mContentView = inflater.inflate(R.layout.fragment_music, container, false);
        mContentViewStatic = inflater.inflate(R.layout.fragment_music, container, false);
        // Without the permissions, init is left to setUserVisibleHint, which also starts the
        // requests.
        if (getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && CheckAudioPermission.isHasPermission(getActivity())) {
            init();
        }
        return mContentView;
    }

    /**
     * Chains three AndPermission requests: read storage, then write storage, then record audio.
     * Each request starts only inside the grant callback of the one before, so init() runs only
     * after all three are granted. A denial at any step only logs and ends the chain. Recording is
     * needed because the Visualizer captures the player's output.
     */
    private void quanxian() {
        AndPermission.with(this).runtime().permission(Manifest.permission.READ_EXTERNAL_STORAGE).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {

                AndPermission.with(music.this).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                Log.e("权限", "录音权限");
                                AndPermission.with(music.this).runtime().permission(Manifest.permission.RECORD_AUDIO)
                                        .onGranted(new Action<List<String>>() {
                                            @Override
                                            public void onAction(List<String> data) {
                                                Log.e("权限", "录音权限");
                                                init();
                                            }
                                        })
                                        .onDenied(new Action<List<String>>() {
                                            @Override
                                            public void onAction(List<String> data) {
                                                Log.e("权限", "拒绝录音权限");
                                            }

                                        })
                                        .start();
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                Log.e("权限", "拒绝录音权限");
                            }

                        }).start();
            }
        })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        Log.e("权限", "拒绝录音权限");
                    }

                }).start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("", "onDestroy: onDestroy");
        if (null != mMediaPlayer)
            mMediaPlayer.release();
        if (null != visualizer)
            visualizer.release();
        stopTimer();
        // The receiver is created and registered only by init, so null here means it was never
        // registered and must not be unregistered.
        if (mVolumeChangeReceiver != null)
            mVolumeChangeReceiver.unregisterReceiver(getContext());
    }


    /**
     * Assigned once in init, and its being non-null also marks that the one-time setup there has
     * already run.
     */
    VolumeChangeReceiver mVolumeChangeReceiver;

    /**
     * initView() runs on every call and rebinds the views and listeners. The rest runs only once
     * per fragment instance, because mVolumeChangeReceiver is assigned only at the end of that
     * block; a new view gets its list bound again by InitListView(). The order matters: the
     * player exists before anything plays, and getmusic fills LocalMusicUtils.list before
     * InitListView builds its adapter from it.
     */
    private void init() {
        initView();
        if (mVolumeChangeReceiver == null) {
            MyOnCreated();
            LocalMusicUtils.getmusic(getContext());
            InitListView();
            MyPause();
            // Overrides the empty hook so that each system volume broadcast moves the volume
            // seekbar to match.
            mVolumeChangeReceiver = new VolumeChangeReceiver() {
                @Override
                public void onVolumeChanged() {
                    super.onVolumeChanged();
                    Log.e("音量变化", "音量变化");
                    updateVolume();
                }
            };
            mVolumeChangeReceiver.registerReceiver(getContext());
        } else if (listView != mContentView.findViewById(R.id.listView_music)) {
            InitListView();
        }

    }

    private Visualizer visualizer;

    /**
     * Creates the player and attaches a Visualizer to its audio session id, so captures reflect
     * what this player outputs. The completion listener moves to the next song and wraps to the
     * first; with 5 songs, finishing index 4 plays index 0.
     */
    private void MyOnCreated() {
        // This version check only logs; no permission is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("申请权限", "开始申请");
        }
        mMediaPlayer = new MediaPlayer();
        visualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]); //捕获一段长度为getCaptureSizeRange()[1]的字节数组
        // Both booleans ask for waveform and FFT callbacks; the rate is a quarter of
        // getMaxCaptureRate, which is given in milliHertz.
        visualizer.setDataCaptureListener(visualListen, Visualizer.getMaxCaptureRate() / 4, true, true);
        visualizer.setEnabled(true);

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            //监听播放完成
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With an empty list there is no song to advance to, so playback just stops.
                if (LocalMusicUtils.list.size() <= 0)
                    return;
                if (currentPlaySongIndex + 1 >= LocalMusicUtils.list.size()) {
                    currentPlaySongIndex = 0;
                } else {
                    currentPlaySongIndex++;
                }
                PlayMusicByIndex(currentPlaySongIndex);
            }
        });

    }

    /**
     * Last decibel value from onWaveFormDataCapture, read by onFftDataCapture when it scales the
     * color; the local of the same name in initView is a different value.
     */
    private int currentVolume;
    Visualizer.OnDataCaptureListener visualListen = new Visualizer.OnDataCaptureListener() {
        // Kept across captures, so an even frequency reuses the color picked by the last odd one.
        private int colorIndex = 0;

        //从上一个方法获取音乐波形数据
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                          int samplingRate) {

            // Sums the squares of the waveform samples, 8-bit unsigned around 128, and converts
            // their mean to decibels with 10*log10. For example, samples all at 128 plus or minus
            // 8 give a mean of 64 and about 18 dB. A silent buffer gives log10(0), which is
            // negative infinity; the int cast turns that into Integer.MIN_VALUE. An empty buffer
            // gives NaN, which casts to 0. Either way converArgbToRgb treats the value as silence.
            long power_sum = 0;
            for (int i = 0; i < bytes.length; i++) {
                power_sum += Math.pow((bytes[i] & 0xff) - 128, 2);
            }
            //获得音量大小 10log(P/Pref)
            double power_average = (double) power_sum / bytes.length;
            double decibels = 10 * Math.log10(power_average);
            currentVolume = (int) decibels;
        }

        //从上一个方法获取傅里叶变换数据
        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft,
                                     int samplingRate) {
            // Each pair of bytes (2i, 2i+1) is treated as real and imaginary parts, and Math.hypot
            // gives the magnitude. Because the comparison is strict, ties keep the lower bin.
            float[] magnitudes = new float[fft.length / 2];
            int max_index = 0;
            for (int i = 0; i < magnitudes.length; i++) {
                magnitudes[i] = (float) Math.hypot(fft[2 * i], fft[2 * i + 1]);
                if (magnitudes[max_index] < magnitudes[i]) {
                    max_index = i;
                }
            }
            // The strongest bin is scaled by the rate in Hz (samplingRate is in milliHertz) over
            // fft.length. For example, bin 10 with a rate of 44100000 mHz and 1024 bytes gives
            // 10*44100/1024 = 430. A negative result is dropped and nothing is sent for that
            // capture.
            currentFrequency = (max_index * (samplingRate / 1000)) / fft.length;
            if (currentFrequency < 0)
                return;
            // A frequency of 0 always maps to the fixed entry 7 of COLOR_LIST24.
            if (currentFrequency == 0) {
                converArgbToRgb(currentVolume, ColorUtils.COLOR_LIST24[7]);
            } else {
                // Only odd frequencies choose a new index in 0 to 23; for example 431 gives 431 %
                // 24 = 23, while an even 430 keeps the previous index.
                if (currentFrequency % 2 == 1) {
                    colorIndex = currentFrequency % 24;
                }
                converArgbToRgb(currentVolume, ColorUtils.COLOR_LIST24[colorIndex]);
            }
        }


    };


    /**
     * Scales the color by the volume and sends it to the lights.
     *
     * @param value volume in decibels
     * @param color color to scale
     */
    public void converArgbToRgb(int value, int color) {
        // isMusicRhy is cleared while the fragment is hidden, so no colors are sent then.
        if (!isMusicRhy)
            return;
        int remainder = value % 125;

        // Musicbk is set by PlayMusicByIndex and cleared on pause, so the lights follow only while
        // a song is playing.
        if (Musicbk) {
            // Silence arrives as Integer.MIN_VALUE or 0, and both turn the lights off.
            if (value <= 0) {
                changColorRGB(0, 0, 0);
            } else {
                // Brightness is decibels over 42; 18 dB gives about 0.43, so a red channel of 255
                // becomes 109. Values above 42 give a factor above 1, and the channels are passed
                // on as computed.
                float brightness = (float) (value / 42.0);
                Log.e("langdu", "" + brightness);
                int r = (int) (Color.red(color) * brightness);
                int g = (int) (Color.green(color) * brightness);
                int b = (int) (brightness * Color.blue(color));
                changColorRGB(r, g, b);
            }
        }
    }

    private void changColorRGB(int r, int g, int b) {
        // Colors reach the lights only when mainItme is 2; any other value drops them.
        if (MyApplication.getInstance().mainItme == 2) {
            MyApplication.getInstance().setRGBToAllLight(r, g, b);
        }
    }

    ListView listView;
    SongAdapter songAdapter;
    TextView song_info_text;

    /**
     * Runs on every init() call and binds the current views again. The end label's text from the
     * layout is saved in eddtxt; PlayMusicByIndex replaces that text with a duration, and the
     * volume bar compares the two to tell whether a song has been loaded.
     */
    private void initView() {
        mContentView.findViewById(R.id.music_btn_last).setOnClickListener(this);
        playOrPause = (ImageView) mContentView.findViewById(R.id.music_playOrPause);
        playOrPause.setOnClickListener(this);
        mContentView.findViewById(R.id.music_btn_next).setOnClickListener(this);
        music_end_tipTextView = (TextView) mContentView.findViewById(R.id.music_end_text);
        eddtxt = music_end_tipTextView.getText().toString();
        music_start_tipTextView = (TextView) mContentView.findViewById(R.id.music_start_text);
        music_seekbar = (SeekBar) mContentView.findViewById(R.id.musci_seekbar);
        // A new MusicPopView is made on each call.
        musicPopView = new MusicPopView(mContentView.getContext());
        song_info_text = (TextView) mContentView.findViewById(R.id.song_info_text);
        mContentView.findViewById(R.id.id_goto_pdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContentView.getContext(), InstrucationActivity.class);
                startActivity(intent);
            }
        });
        // Opens a fixed video address with ACTION_VIEW in whatever app handles it.
        mContentView.findViewById(R.id.id_goto_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://youtu.be/2Y-S-cRbSaQ");
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        music_sound_seekBar = (SeekBar) mContentView.findViewById(R.id.musci_sound_seekBar);
        //音量
        AudioManager mAudioManager = (AudioManager) mContentView.getContext().getSystemService(Context.AUDIO_SERVICE);
        int mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // A stream volume index, not decibels; the progress set from it is replaced at once by
        // updateVolume's 0 to 100 percentage.
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        music_sound_seekBar.setProgress(currentVolume);
        updateVolume();

        music_sound_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar uses a 0 to 100 scale, so progress 50 gives 0.5; with a maximum stream
                // volume of 15 that is 7.5, cast to index 7, and the player volume is also set to
                // 0.5.
                float pro = seekBar.getProgress() / 100f;
                Log.e("'播放1'", seekBar.getProgress() + "");
                Log.e("'播放2'", pro + "");
                // Volume is applied only once the player exists and a song's duration has replaced
                // the layout text of the end label.
                if (mMediaPlayer != null && !eddtxt.equals(music_end_tipTextView.getText().toString())) {
                    float mCurrentVolume = mMaxVolume * pro;
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) mCurrentVolume, AudioManager.FLAG_SHOW_UI);
                    mMediaPlayer.setVolume(pro, pro);
                }
            }
        });
        music_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling stops while the user drags, so the timer does not move the thumb under
                // their finger.
                stopTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The progress is in milliseconds, because PlayMusicByIndex sets the seekbar
                // maximum to the song duration; getProgress then restarts polling.
                int position = seekBar.getProgress();
                mMediaPlayer.seekTo(position);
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

    boolean isPop = false;
    /**
     * While true, the first press of play starts song 0 and not the stored index.
     */
    boolean isFirest = true;

    /**
     * Toggles playback. Pausing clears Musicbk so the lights stop changing. Resuming reloads the
     * current song through PlayMusicByIndex, which starts it from the beginning, then seeks to the
     * seekbar position. Any exception is swallowed.
     */
    public void PlayOrPause() {
        if (LocalMusicUtils.list.size() <= 0)
            return;
        try {
            if (mMediaPlayer != null) {

                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    playOrPause.setBackground(getResources().getDrawable(R.mipmap.play));
                    Musicbk = false;
                } else {
                    // Playing turns the rhythm gate back on in case onHiddenChanged had cleared
                    // it.
                    isMusicRhy = true;
                    if (isFirest) {
                        isFirest = false;
                        PlayMusicByIndex(0);
                    } else {
                        int position = music_seekbar.getProgress();
                        PlayMusicByIndex(currentPlaySongIndex);
                        mMediaPlayer.seekTo(position);
                        getProgress();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Pauses without toggling, and only if the player is playing; init calls it once after setup.
     */
    public void MyPause() {
        if (LocalMusicUtils.list.size() <= 0)
            return;
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                playOrPause.setBackground(getResources().getDrawable(R.mipmap.play));
                Musicbk = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Previous wraps to the last song and next wraps to the first; with 3 songs, previous from
        // index 0 plays index 2.
        switch (v.getId()) {
            case R.id.music_btn_last:
                if (LocalMusicUtils.list.size() <= 0)
                    return;
                if (currentPlaySongIndex - 1 < 0) {
                    currentPlaySongIndex = LocalMusicUtils.list.size() - 1;
                } else {
                    currentPlaySongIndex--;
                }
                PlayMusicByIndex(currentPlaySongIndex);

                break;
            case R.id.music_btn_next:
                if (LocalMusicUtils.list.size() <= 0)
                    return;
                if (currentPlaySongIndex + 1 >= LocalMusicUtils.list.size()) {
                    currentPlaySongIndex = 0;
                } else {
                    currentPlaySongIndex++;
                }
                PlayMusicByIndex(currentPlaySongIndex);
                break;
            case R.id.music_playOrPause:
                PlayOrPause();
                break;
            default:
                break;
        }


    }

    // Loads the audio file returned by the picker
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled and the request code is not checked. The player is reset only
        // when it is playing, before the picked URI is set and prepared.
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

    //请求权限方法回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_RECORD_AUDIO) {
            int recode = grantResults[0];
        }
        if (requestCode == REQUEST_READ_STORAGE) {
            int storage = grantResults[0];
        }
    }


    MusicPopView musicPopView;

    /**
     * With an empty list an alert is shown, but an empty adapter is still bound so the list view
     * is always set up. A tapped row's position is passed straight to PlayMusicByIndex.
     */
    public void InitListView() {
        if (LocalMusicUtils.list.size() <= 0) {
            new AlertView("", getString(R.string.nosong_tip),
                    null, new String[]{getString(R.string.confirm)
                    }, null, getContext(), AlertView.Style.Alert, null)
                    .show();
        }
        songAdapter = new SongAdapter(getContext(), R.layout.music_item, LocalMusicUtils.list);
        listView = (ListView) mContentView.findViewById(R.id.listView_music);
        listView.setAdapter(songAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayMusicByIndex(position);
            }
        });
    }

    /**
     * Marks only the chosen song as playing, refreshes the list, and updates the labels and
     * seekbar from the song's duration before the player loads it. Then it starts the timer and
     * scrolls the list to the song.
     */
    public void PlayMusicByIndex(int index) {
        if (LocalMusicUtils.list.size() > 0) {//播放本地
            if (LocalMusicUtils.list != null && LocalMusicUtils.list.size() > 0) {
                for (int i = 0; i < LocalMusicUtils.list.size(); i++) {
                    LocalMusicUtils.list.get(i).setPlaying(false);
                }
                // The index must be between 0 and size - 1, or get throws; the callers wrap their
                // indices to keep it in range.
                LocalMusicUtils.list.get(index).setPlaying(true);
                songAdapter.notifyDataSetChanged();
                currentPlaySongIndex = index;
                Song song = LocalMusicUtils.list.get(index);
                Log.e("歌曲", song.getPath() + "--");
                Log.e("歌曲", song.getDuration() + "--");
                Uri uri = Uri.parse(song.getPath());
                currentMusicDuring = song.getDuration();
                music_end_tipTextView.setText(getDurtingString(song.getDuration()));
                // The maximum is in milliseconds, the same unit as getCurrentPosition and seekTo.
                music_seekbar.setMax(currentMusicDuring);
                song_info_text.setText(song.getName());

                playOrPause.setBackground(getResources().getDrawable(R.mipmap.pause));
                Musicbk = true;
                // Creates the player again if it is missing.
                if (null == mMediaPlayer) {
                    MyOnCreated();
                    Log.e("xxxx", "cccc MyOnCreated");
                }
                if (null != mMediaPlayer && !mMediaPlayer.isPlaying()) {
                    Log.e("xxxx", "start");
                    mMediaPlayer.start();
                }
                // The player is reset only when it reports playing; setDataSource and prepare run
                // synchronously, and an IOException is only printed, after the labels have already
                // changed.
                try {
                    if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
                        Log.e("xxxx", "xxxstart");
                        mMediaPlayer.reset();
                    }
                    mMediaPlayer.setDataSource(getContext(), uri);
                    mMediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Pauses a playing player and starts any other, whatever state setDataSource and
                // prepare left.
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    } else {
                        mMediaPlayer.start();
                    }
                }
                getProgress();
                listView.smoothScrollToPosition(currentPlaySongIndex);
            }
        }
    }

    TextView music_end_tipTextView, music_start_tipTextView;
    SeekBar music_seekbar, music_sound_seekBar;
    ImageView playOrPause;
    Timer timer;

    /**
     * Written on the timer thread and read inside runOnUiThread to update the start label.
     */
    int currentProgress;
    /**
     * Duration of the current song in milliseconds, taken from Song.getDuration.
     */
    public int currentMusicDuring = 0;// 音乐段落总长度
    private String eddtxt;
    /**
     * Light gate: true from PlayMusicByIndex until a pause.
     */
    boolean Musicbk = false;
    public int currentPlaySongIndex = 0;

    /**
     * Visibility gate for the lights, cleared when hidden and set again when shown.
     */
    boolean isMusicRhy = true;

    /**
     * When hidden while playing, pauses through PlayOrPause, which also clears Musicbk, and turns
     * off the rhythm gate. Being shown again only turns the gate back on and does not resume
     * playback.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.i("wweeew", "wweeew");
        super.onHiddenChanged(hidden);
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
     * Turns milliseconds into mm:ss and drops the fraction of a second: 245900 becomes 245 s,
     * shown as 04:05. Minutes have no upper limit, so 3725000 gives 62:05.
     */
    public String getDurtingString(int m) {
        m = m / 1000;
        int minutes = m / 60;
        int seconds = m % 60;
        String minuteText;
        String secondText;
        if (minutes < 10) {
            minuteText = "0" + minutes;
        } else {
            minuteText = "" + minutes;
        }
        if (seconds < 10) {
            secondText = "0" + seconds;
        } else {
            secondText = seconds + "";
        }
        return minuteText + ":" + secondText;
    }

    /**
     * Polls the player once a second, starting after 1 ms, and skips the tick when it is not
     * playing. An earlier timer is cancelled first, so only one polls. The seekbar is set from
     * the timer thread, while the text label is set through runOnUiThread. Exceptions inside a
     * tick are ignored.
     */
    private void getProgress() {
        // Cancels any earlier timer first, so only one task polls at a time.
        stopTimer();
        timer = new Timer();
        timer.schedule((new TimerTask() {
            @Override
            public void run() {
                try {
                    if (null == mMediaPlayer) {
                        return;
                    }
                    if (!mMediaPlayer.isPlaying()) {
                        return;
                    }
                    currentProgress = mMediaPlayer.getCurrentPosition();
                    Log.e("'播放进度'", currentProgress / currentMusicDuring + "");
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
        }), 1, 1000);
    }

    /**
     * A cancelled Timer cannot be scheduled again, which is why getProgress creates a new one each
     * time.
     */
    public void stopTimer() {
        if (timer != null)
            timer.cancel();
    }

    /**
     * Shows the music stream volume as a percentage of its maximum: 7 of 15 gives 46, truncated.
     */
    private void updateVolume() {
        AudioManager mAudioManager = (AudioManager) mContentView.getContext().getSystemService(Context.AUDIO_SERVICE);
        float volumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.e("dianji6666", "刷新" + volumeCurrent);
        int pro = (int) (volumeCurrent / volumeMax * 100);
        music_sound_seekBar.setProgress(pro);
    }

    /**
     * Always returns false, so the key is never consumed and the system still handles the volume
     * change.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("dianji 444", "刷新");
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Log.e("dianji 555", "刷新");
            updateVolume();
            return false;
        }
        return false;
    }


    /**
     * Static receiver for the system volume-changed broadcast; a subclass overrides
     * onVolumeChanged to react to it. registerReceiver and unregisterReceiver must be called on
     * the same instance and in that order.
     */
    public static class VolumeChangeReceiver extends BroadcastReceiver {
        /**
         * 音量改变Action
         */
        public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

        /**
         * 音量改变类型
         */
        public static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";


        /**
         * 当前音量大小
         */
        public static final String EXTRA_VOLUME_STREAM_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE";

        int mLastReportedVolume = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only this action, so the check matches every broadcast delivered
            // through it.
            if (intent.getAction().equals(VOLUME_CHANGED_ACTION)) {
                onVolumeChanged();
            }
        }

        public void registerReceiver(Context context) {
            context.registerReceiver(this, createIntentFilter());
        }

        public void unregisterReceiver(Context context) {
            context.unregisterReceiver(this);
        }

        /**
         * The filter contains just VOLUME_CHANGED_ACTION.
         */
        public static IntentFilter createIntentFilter() {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(VOLUME_CHANGED_ACTION);
            return iFilter;
        }

        /**
         * Empty hook that onReceive calls on each volume broadcast; subclasses override it.
         */
        public void onVolumeChanged() {

        }
    }
}
