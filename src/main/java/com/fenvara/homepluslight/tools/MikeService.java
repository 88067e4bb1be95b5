/*
 * Foreground service that samples the microphone and turns each buffer into a loudness level from
 * 0 to 50. onStartCommand posts the notification, opens an AudioRecord at 8000 Hz with 16-bit PCM
 * and starts a worker thread. That thread reads a buffer, computes the level, hands it to the
 * DataCallback, then sleeps for a delay taken from MyApplication. A bound client gets the service
 * through MyBinder and installs the callback. The volatile isRun flag is shared by the worker and
 * onDestroy.
 */
package com.fenvara.homepluslight.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.fenvara.homepluslight.R;
import com.fenvara.homepluslight.activity.MainActivity;
import com.fenvara.homepluslight.application.MyApplication;

public class MikeService extends Service {

    private AudioRecord audioRecord;
    /**
     * The same id goes to notify and startForeground, so there is one notification, not two.
     */
    private int NOTIFICATION = 110;
    private static int SAMPLE_RATE_IN_HZ = 8000;
    private NotificationManager notificationManager;
    /**
     * Comes from getMinBufferSize in bytes, but the worker also uses it as a count of shorts.
     */
    private int bufferSize;
    private DataCallback dataCallback;
    /**
     * Written by the worker and by onDestroy on another thread; volatile lets the loop see the
     * change on its next check.
     */
    private volatile boolean isRun;
    private int data;

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification();
        // 根据音频采样率，音频通道数，采样深度来表示
        // 音频采样率是指将模拟音频信号转换成数字音频信号时的转换速率，采样率越大，精度越高
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, 
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // 指定麦克风采集音频，音频采样率，音频通道数，音频编码精度，buffer的大小
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, 
                AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // 开始录音
        audioRecord.startRecording();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("mike", "mike server 开启" );
                short[] rawDataBuf = new short[bufferSize];
                isRun =true;
                while(isRun){
                    try {
                        //界面切换mike要停止
                        if(MyApplication.getInstance().mainItme!=3&&MyApplication.getInstance().mainItme!=2){
                            Log.i("mike", "界面切换 mike server 关闭" );
                            // The loop ends, the recorder stops and the notification goes here. The
                            // system destroys the service on the main thread once no page is bound to it.
                            isRun = false;
                            audioRecord.stop();
                            stopForeground(true);
                            stopSelf();
                        }

                        // 读取采样的数据
                        int shortsRead = audioRecord.read(rawDataBuf, 0, bufferSize);
                        // Each square is at most 32768², which fits an int, but the sum over the
                        // buffer can exceed int range, so it goes in a long.
                        long v = 0;
                        for (int i = 0; i < bufferSize; i++) {
                            v+=rawDataBuf[i]*rawDataBuf[i];
                        }
                        // 平方和除以数据总长度，得到音量大小。
                        double mean = v/(double) shortsRead;
                        // 公式 10*log(mean,10) 获取分贝
                        double volume = 10 * Math.log10(mean)-30;

                        // Example: samples all at ±1000 give mean 1,000,000, log10 6, so 60-30 =
                        // 30; ±100 gives 10. The cap of 50 is reached at a mean of 10^8. A silent
                        // buffer gives log10(0), which is negative infinity, so it is clamped to
                        // 0.
                        if(volume<0){
                            volume =0;
                        }
                        if(volume>50){
                            volume=50;
                        }
                        // dataChanged runs on this worker thread, not the main thread.
                        if(dataCallback!=null){
                            dataCallback.dataChanged((int)volume);
                        }
                        // The delay is mickSleep*10 ms plus 10 ms, so a mickSleep of 5 waits 60 ms
                        // between reads.
                        Thread.sleep(MyApplication.getInstance().mickSleep*10);
                        Thread.sleep(10);
                        // A mickSleep of 90 pauses reading: after the 910 ms sleep above, the
                        // thread polls every 100 ms until the value changes or isRun is cleared.
                        if(MyApplication.getInstance().mickSleep==90){
                            boolean paused = true;
                            while(paused && isRun){
                                Thread.sleep(100);
                                if(MyApplication.getInstance().mickSleep!=90){
                                    paused=false;
                                }
                            }

                        }


                    } catch (InterruptedException e) {
                        // An interrupt during a sleep is only logged, and the loop goes on while
                        // isRun stays true.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        // Asks the system to restart the service with the last intent if its process is killed.
        return Service.START_REDELIVER_INTENT;
    }



    /**
     * Posts the notification and makes the service foreground only on API 26 and above; on older
     * versions neither happens.
     */
    private void showNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id and name are both the app name, and the builder below passes the same
            // string as its channel id.
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.app_name),
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setDescription("notication channel");
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);

            Intent intent = new Intent(MikeService.this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(MikeService.this, 0, intent, 0);
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            Notification notification = new Notification.Builder(MikeService.this, getString(R.string.app_name))
                    .setContentTitle("麦克风使用中")
                    .setContentText("打开应用")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingIntent)
                    .build();
            notificationManager.notify(NOTIFICATION, notification);
            startForeground(NOTIFICATION, notification);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // 断开绑定
        System.out.println("--onUnbind()--");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.i("mike", "mieke Server 停止" );
        // 服务销毁
        isRun = false;

        // audioRecord is only created in onStartCommand, so this relies on that having run.
        audioRecord.stop();
        audioRecord.release();
        stopForeground(true);
        super.onDestroy();


    }

    @Override
    public void onCreate() {
        Log.i("mike", "mieke Server 创建" );

        // 服务创建
        super.onCreate();
    }

    /**
     * Returned by onBind; getService gives the client this service so it can call setDataCallback.
     */
    public class MyBinder extends Binder {
        public void setData(int data) {
            MikeService.this.data = data;
        }
        public MikeService getService() {
            return MikeService.this;
        }
    }

    public DataCallback getDataCallback() {
        return dataCallback;
    }

    /**
     * Replaces any earlier callback; null stops level reports but not recording.
     */
    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    public interface DataCallback {
        void dataChanged(int newData);
    }
    
    
}
