package com.jalterel.yanguang.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.danikula.videocache.HttpProxyCacheServer;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.jsbridge.MusicState;

import java.io.IOException;
import java.io.Serializable;

/**
 * Plays one URL through the cache proxy. It broadcasts RECEIVER.MUSIC.STATE with Music.State 1
 * when playing and 0 when paused or finished, and mirrors that into MusicState.state as a string.
 */
public class PlayMusicService extends Service implements MediaPlayer.OnCompletionListener{
    private MediaPlayer mPlayer = null;
    private MyMusicControl mControl;
    private boolean isRelease = true;
    private AudioManager mAudioManager;
    /**
     * One Intent is reused for every broadcast, and each putExtra overwrites Music.State.
     */
    private Intent intent = new Intent("RECEIVER.MUSIC.STATE");

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        initPlayer();
    }

    private void initPlayer() {
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnCompletionListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new binder and replaces mControl, which the focus listener calls.
        mControl = new MyMusicControl();
        return mControl;
    }

    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Pausing through mControl also gives up audio focus. Regaining focus restarts
            // playback only if it is stopped.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // Permanent loss of audio focus
                // Pause playback immediately
                if (mPlayer.isPlaying()) {
                    mControl.pause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // Your app has been granted audio focus again
                // Restart playback if necessary
                if (!mPlayer.isPlaying()) {
                    mControl.play();
                }
            }
        }
    };

    // The binder goes to other screens as a Serializable extra: only this token is written, and it
    // reads back as the same binder.
    private static MyMusicControl handed;
    private static class Handed implements Serializable { Object readResolve() { return handed; } }

    public class MyMusicControl extends Binder implements Serializable {
        Object writeReplace() { handed = this; return new Handed(); }

        private String musicUrl = null;

        public void setMusicUrl(String url) {
            // The same URL again is ignored, so play() resumes it; another URL replaces it.
            // prepare() blocks the caller until the stream is ready.
            if (!url.equals(musicUrl)) {
                musicUrl = url;
                try {
                    HttpProxyCacheServer proxy = AppContext.getProxy(getApplicationContext());
                    String proxyUrl = proxy.getProxyUrl(url);
                    mPlayer.reset();
                    mPlayer.setDataSource(proxyUrl);
                    mPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Not prepared: the same URL may be tried again, and play() starts nothing.
                    musicUrl = null;
                }
            }
        }

        public void play() {
            // Nothing is prepared: the page is told at once that no music plays.
            if (musicUrl == null) {
                onCompletion(mPlayer);
                return;
            }
            // Focus is requested on every call with a prepared URL, even when playback is already
            // running.
            mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (mPlayer != null) {
                boolean isPlaying = mPlayer.isPlaying();
                if (isPlaying) {
                    return;
                }
                mPlayer.start();
            }
            MusicState.state = "1";
            intent.putExtra("Music.State", 1);
            sendBroadcast(intent);
        }


        public void pause() {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            if (mPlayer != null) {
                mPlayer.pause();
            }
            MusicState.state = "0";
            intent.putExtra("Music.State", 0);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        MusicState.state = "0";
        intent.putExtra("Music.State", 0);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mPlayer is null afterwards, so nothing may touch it once the service is destroyed.
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
        mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
    }
}
