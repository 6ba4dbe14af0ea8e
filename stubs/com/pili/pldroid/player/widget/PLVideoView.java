// Stand-in for PLDroidPlayer's video view, written for this app: a black view over the stand-in
// PLMediaPlayer. setVideoPath prepares a new player, start plays it once prepared; the buffering
// indicator shows until rendering starts or an error is reported. Listeners get the player's reports.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

import java.io.IOException;

/**
 * Keeps one PLMediaPlayer at a time, rebuilt by each setVideoPath, and passes its info and error
 * reports through this view, so the buffering indicator is hidden before the app's listeners hear
 * them.
 */
public class PLVideoView extends FrameLayout implements PLMediaPlayer.OnInfoListener, PLMediaPlayer.OnErrorListener {

    private PLMediaPlayer player;
    private View bufferingIndicator;
    private PLMediaPlayer.OnPreparedListener onPreparedListener;
    private PLMediaPlayer.OnInfoListener onInfoListener;
    private PLMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
    private PLMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private PLMediaPlayer.OnCompletionListener onCompletionListener;
    private PLMediaPlayer.OnErrorListener onErrorListener;

    public PLVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Ignored in this stub, whereas the real view applies these options to its player.
     */
    public void setAVOptions(AVOptions options) {
    }

    /**
     * Aspect ratio and volume are ignored in this stub too; the real view applies both.
     */
    public void setDisplayAspectRatio(int ratio) {
    }

    public void setVolume(float left, float right) {
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setOnPreparedListener(PLMediaPlayer.OnPreparedListener l) { onPreparedListener = l; }
    public void setOnInfoListener(PLMediaPlayer.OnInfoListener l) { onInfoListener = l; }
    public void setOnVideoSizeChangedListener(PLMediaPlayer.OnVideoSizeChangedListener l) { onVideoSizeChangedListener = l; }
    public void setOnBufferingUpdateListener(PLMediaPlayer.OnBufferingUpdateListener l) { onBufferingUpdateListener = l; }
    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener l) { onCompletionListener = l; }
    public void setOnErrorListener(PLMediaPlayer.OnErrorListener l) { onErrorListener = l; }

    private void showIndicator(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setVideoPath(String path) {
        stopPlayback();
        player = new PLMediaPlayer();
        player.setOnPreparedListener(onPreparedListener);
        player.setOnInfoListener(this);
        player.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
        player.setOnBufferingUpdateListener(onBufferingUpdateListener);
        player.setOnCompletionListener(onCompletionListener);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(path);
        } catch (IOException ignored) {
            // The stand-in player checks the path when preparing.
        }
        showIndicator(true);
        player.prepareAsync();
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
        if (what == PLMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            showIndicator(false);
        }
        return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
    }

    @Override
    public boolean onError(PLMediaPlayer mp, int errorCode) {
        showIndicator(false);
        return onErrorListener != null && onErrorListener.onError(mp, errorCode);
    }
}
