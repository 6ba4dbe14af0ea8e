// Stand-in for PLDroidPlayer, written for this app: a player that decodes and renders nothing
// but reports to its listeners, on the main looper, as a player does. prepareAsync: onPrepared,
// or onError for an empty path (-2) or an unreadable local file (-875574520); network urls are
// taken as playable without being read. start: onInfo(3, rendering start), onVideoSizeChanged
// (1280x720) the first time, onBufferingUpdate(100), and onCompletion once the simulated
// duration (10 s) has played. The position advances with the clock while playing.
package com.pili.pldroid.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class PLMediaPlayer {

    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int ERROR_CODE_INVALID_URI = -2;
    public static final int ERROR_CODE_404_NOT_FOUND = -875574520;
    private static final long DURATION = 10000;

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(PLMediaPlayer mp, int width, int height);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(PLMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(PLMediaPlayer mp);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private String path;
    private boolean prepared, startWanted, playing, rendered;
    private long position, startedAt;
    private int width, height;

    private final Runnable completion = () -> {
        position = DURATION;
        playing = false;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    };

    public void setOnPreparedListener(OnPreparedListener l) { onPreparedListener = l; }
    public void setOnInfoListener(OnInfoListener l) { onInfoListener = l; }
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onVideoSizeChangedListener = l; }
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { onBufferingUpdateListener = l; }
    public void setOnCompletionListener(OnCompletionListener l) { onCompletionListener = l; }
    public void setOnErrorListener(OnErrorListener l) { onErrorListener = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekCompleteListener = l; }

    public void setDataSource(String path) throws IOException {
        this.path = path;
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        // The headers are dropped here; the library sends them with the request for the stream.
        setDataSource(uri.toString());
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setSurface(Surface surface) {
    }

    private static int check(String path) {
        if (TextUtils.isEmpty(path)) {
            return ERROR_CODE_INVALID_URI;
        }
        String scheme = Uri.parse(path).getScheme();
        if (scheme != null && !scheme.equals("file")) {
            return 0;
        }
        File file = new File(scheme == null ? path : Uri.parse(path).getPath());
        return file.canRead() && file.length() > 0 ? 0 : ERROR_CODE_404_NOT_FOUND;
    }

    public void prepareAsync() {
        handler.post(() -> {
            int error = check(path);
            if (error != 0) {
                if (onErrorListener != null) {
                    onErrorListener.onError(this, error);
                }
                return;
            }
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
            if (startWanted) {
                start();
            }
        });
    }

    public void start() {
        if (!prepared) {
            startWanted = true;
            return;
        }
        if (playing) {
            return;
        }
        if (position >= DURATION) {
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(completion, DURATION - position);
        handler.post(() -> {
            if (!rendered) {
                rendered = true;
                width = 1280;
                height = 720;
                if (onInfoListener != null) {
                    onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
                }
            }
            if (onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(this, 100);
            }
        });
    }

    public void pause() {
        startWanted = false;
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    public void stop() {
        pause();
        prepared = rendered = false;
        position = 0;
    }

    public void release() {
        stop();
        handler.removeCallbacksAndMessages(null);
    }

    public void seekTo(long msec) {
        position = Math.max(0, Math.min(msec, DURATION));
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(completion);
            handler.postDelayed(completion, DURATION - position);
        }
        handler.post(() -> {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete(this);
            }
        });
    }

    public long getCurrentPosition() {
        return playing ? Math.min(DURATION, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    public long getDuration() {
        return prepared ? DURATION : 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }
}
