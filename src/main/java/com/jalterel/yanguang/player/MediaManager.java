/*
 * Wraps one PLMediaPlayer behind a lazily created static instance and forwards its events to
 * whichever listener is currently assigned. prepareToPlay releases the old player and builds a
 * fresh one. It points the new player at an http URL with headers or at a plain path, registers
 * this object for every callback and starts asynchronous preparation. Each callback relays to
 * listener only when it is non-null, and the video size callback also records the current width
 * and height.
 */
package com.jalterel.yanguang.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pili.pldroid.player.PLMediaPlayer;

import java.io.IOException;
import java.util.Map;

public class MediaManager implements PLMediaPlayer.OnPreparedListener,
        PLMediaPlayer.OnCompletionListener,
        PLMediaPlayer.OnBufferingUpdateListener,
        PLMediaPlayer.OnSeekCompleteListener,
        PLMediaPlayer.OnErrorListener,
        PLMediaPlayer.OnVideoSizeChangedListener {

    public PLMediaPlayer mediaPlayer;
    private static MediaManager mediaManager;
    public PLMediaPlayerListener listener;
    public PLMediaPlayerListener lastListener;
    public int lastState;

    public int currentVideoWidth = 0;
    public int currentVideoHeight = 0;

    public MediaManager() {
        mediaPlayer = new PLMediaPlayer();
    }

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static MediaManager instance() {
        if (mediaManager == null) {
            mediaManager = new MediaManager();
        }
        return mediaManager;
    }

    public void prepareToPlay(Context context, String url, Map<String, String> mapHeadData) {

        // An empty or null URL returns at once and leaves the current player untouched.
        if (TextUtils.isEmpty(url)) return;
        try {
            // The sizes are reset so the previous video's dimensions do not remain before the new
            // size callback arrives.
            currentVideoWidth = 0;
            currentVideoHeight = 0;
            mediaPlayer.release();
            mediaPlayer = new PLMediaPlayer();
            // URLs starting with "http", which also covers "https", go through the Uri overload so
            // the header map is sent; any other string is passed as a path.
            if (url.startsWith("http")) {
                mediaPlayer.setDataSource(context, Uri.parse(url), mapHeadData);
            } else {
                mediaPlayer.setDataSource(url);
            }

            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // If setDataSource throws, the error is only printed and prepareAsync is not reached.
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int i) {
        if (listener != null) {
            listener.onBufferingUpdate(i);
        }
    }

    @Override
    public void onCompletion(PLMediaPlayer plMediaPlayer) {
        if (listener != null) {
            listener.onAutoCompletion();
        }
    }

    @Override
    public void onPrepared(PLMediaPlayer plMediaPlayer) {
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onSeekComplete(PLMediaPlayer plMediaPlayer) {
        if (listener != null) {
            listener.onSeekComplete();
        }
    }

    @Override
    public boolean onError(PLMediaPlayer plMediaPlayer, int i) {
        if (listener != null) {
            listener.onError(i);
        }
        // Returning true marks the error as handled by this callback.
        return true;
    }

    @Override
    public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int i, int i1) {
        // Width and height are read from the player itself, not taken from the callback's integer
        // arguments.
        currentVideoWidth = plMediaPlayer.getVideoWidth();
        currentVideoHeight = plMediaPlayer.getVideoHeight();
        if (listener != null) {
            listener.onVideoSizeChanged();
        }
    }

    /**
     * Events a playback view implements to receive the relays above; nothing in this class calls
     * onBackFullscreen or onCompletion.
     */
    interface PLMediaPlayerListener {

        void onBackFullscreen();

        void onPrepared();

        void onAutoCompletion();

        void onCompletion();

        void onBufferingUpdate(int percent);

        void onSeekComplete();

        void onError(int what);

        void onVideoSizeChanged();
    }
}
