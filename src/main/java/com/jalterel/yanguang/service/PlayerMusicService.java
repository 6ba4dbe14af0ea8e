/*
 * Plays one audio URL at a time for bound clients through MsgBinder, streaming it with
 * prepareAsync and starting it in onPrepared, optionally at a given offset. While a chain of
 * handler messages runs, it reports per-mille progress, duration and position once a second to up
 * to two listeners, and completion calls onComplate on both. playStatus and isManuallyStop are
 * shared between binder calls and player callbacks. stop() marks a manual stop, so resume()
 * prepares the player again instead of calling start().
 */
package com.jalterel.yanguang.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import java.io.Serializable;

public class PlayerMusicService extends Service {

    private MediaPlayer mediaPlayer = new MediaPlayer();//播放音乐的对象
    /**
     * play() sets 1 before preparation ends, and onPrepared sets 8, which holds while playing
     * until pause, stop or completion changes it.
     */
    private int playStatus = 3;//播放状态 //1:播放中 2:暂停中 3:停止中 8:准备开始播放

    private MsgBinder mControl;
    public PlayerProgressListener playerProgressListener;
    public PlayerProgressListener2 playerProgressListener2;

    public boolean isManuallyStop = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        mControl = new MsgBinder();
        return mControl;
    }

    /**
     * Each message re-posts itself one second later. removeMessages(1) is called only in
     * onCompletion. If the player throws before the re-post, the chain ends.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            try {
                if (what == 1) {
                    int currentTime = mediaPlayer.getCurrentPosition();
                    int totalTime = mediaPlayer.getDuration();
                    // For example, 30000 ms played of 120000 ms gives 30000*1000/120000 = 250. A
                    // zero or negative duration reports 0.
                    int progress = totalTime <= 0 ? 0 : (currentTime * 1000 / totalTime);
                    if (playerProgressListener != null) {
                        playerProgressListener.onProgress(progress, totalTime, currentTime);
                    }
                    if(playerProgressListener2 != null) {
                        playerProgressListener2.onProgress(progress, totalTime, currentTime);
                    }
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            } catch (Exception ignored) {

            }
        }
    };


    // The binder goes to other screens as a Serializable extra: only this token is written, and it
    // reads back as the same binder.
    private static MsgBinder handed;
    /**
     * handed is static, so readResolve returns whichever binder was serialized last.
     */
    private static class Handed implements Serializable { Object readResolve() { return handed; } }

    /**
     * 播放和暂停controller
     */
    public class MsgBinder extends Binder implements Serializable {
        Object writeReplace() { handed = this; return new Handed(); }

        /**
         * 开始播放音乐
         *
         * @param musicUrl 音乐播放地址
         */
        public void play(int positon, String musicUrl) {
            // reset() lets a new source be set whatever state the player is in. The listeners
            // attached after prepareAsync replace those from any earlier call, and positon is the
            // start offset in milliseconds.
            try {
                playStatus = 1;
                mediaPlayer.reset();
                mediaPlayer.setDataSource(musicUrl);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new PreparedListener(positon));
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playStatus = 3;
                        handler.removeMessages(1);
                        if(playerProgressListener != null) {
                            playerProgressListener.onComplate();
                        }
                        if(playerProgressListener2 != null) {
                            playerProgressListener2.onComplate();
                        }
                        // Also reported after an error: the player is then not a stopped one
                        // that resume() could prepare again.
                        isManuallyStop = false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //跳转到指定进度(千分比)
        public void seekTo(int progress) {
            if (mediaPlayer != null) {
                // Progress is in thousandths of the duration. For example, a duration of 200000 ms
                // and progress 500 seek to 100000 ms.
                int seekToProgress = mediaPlayer.getDuration() * progress / 1000;
                mediaPlayer.seekTo(seekToProgress);
            }
        }

        /**
         * 暂停播放音乐
         */
        public void pause() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // The status becomes 2 even when nothing was playing, which lets resume() call start()
            // afterwards.
            playStatus = 2;
        }

        /**
         * 继续播放音乐
         */
        public void resume() {
            // Does nothing while the status is playing (1) or just prepared (8). After stop() the
            // player is prepared again, and onPrepared starts it.
            if (playStatus != 1 && playStatus != 8) {
                if (isManuallyStop) {
                    mediaPlayer.prepareAsync();
                } else {
                    mediaPlayer.start();
                }
                playStatus = 1;
            }
        }

        /**
         * 停止播放音乐
         */
        public void stop() {
            // The progress messages are not removed here, so they keep reporting after a stop.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                playStatus = 3;
                // Separates a user stop from natural completion. onPrepared, or a completion once
                // its listeners have run, clears it again.
                isManuallyStop = true;
            }
        }

        //获取播放状态
        public int getStatus() {
            return playStatus;
        }

        public void setPlayerProgressListener(PlayerProgressListener listener) {
            playerProgressListener = listener;
        }

        public void setPlayerProgressListener2(PlayerProgressListener2 listener) {
            playerProgressListener2 = listener;
        }

        public boolean isSetListener1() {
            return playerProgressListener != null;
        }

        public boolean manuallyStop() {
            return isManuallyStop;
        }
    }

    //监听音乐进度的监听器
    public interface PlayerProgressListener {

        public void onProgress(int progress, int duration, int curr);

        public void onComplate();
    }

    public interface PlayerProgressListener2 {

        public void onProgress(int progress, int duration, int curr);

        public void onComplate();
    }

    private final class PreparedListener implements MediaPlayer.OnPreparedListener {
        private int positon;

        public PreparedListener(int positon) {
            this.positon = positon;
        }

        /**
         * Status 8 tells resume() that the player is already running. Clearing isManuallyStop
         * means a later resume() after pause uses start().
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            playStatus = 8;
            isManuallyStop = false;
            handler.sendEmptyMessage(1);
            mediaPlayer.start();    //开始播放
            // An offset of 0 or less plays from the beginning.
            if (positon > 0) {
                mediaPlayer.seekTo(positon);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops and releases the player. The null check keeps a repeated destroy from touching a
        // released player.
        if (mediaPlayer != null) {
            playStatus = 3;
            mediaPlayer.stop();
            mediaPlayer.release();//释放资源
            mediaPlayer = null;
        }
    }
}
