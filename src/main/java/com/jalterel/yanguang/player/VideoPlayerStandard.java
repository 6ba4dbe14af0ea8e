/*
 * Player view that drives the shared MediaManager player. prepare claims the manager's listener
 * slot and moves to preparing. The manager then calls back here for prepared, buffering,
 * completion, error and size changes, and setState keeps the button, spinner, bar and ticker in
 * step with each new state. release stops the shared player only while this view still holds the
 * listener slot, so one view cannot stop a player another view has taken.
 */
package com.jalterel.yanguang.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalterel.yanguang.R;

import java.util.Locale;

/**
 * Video player view over the shared MediaManager: start/pause button, progress bar with times,
 * a tap on the picture shows or hides the bars. Its events go to buriedPoint when one is set.
 */
public class VideoPlayerStandard extends FrameLayout implements MediaManager.PLMediaPlayerListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener {

    /**
     * State goes from NORMAL to PREPARING on prepare, then to PLAYING on onPrepared. The button
     * switches it between PLAYING and PAUSE. The player moves it to COMPLETE or ERROR, and
     * onCompletion or release returns it to NORMAL.
     */
    static final int STATE_NORMAL = 0, STATE_PREPARING = 1, STATE_PLAYING = 2,
            STATE_PAUSE = 3, STATE_COMPLETE = 4, STATE_ERROR = 5;

    /** 埋点 receiver; nothing is reported while it is null. */
    public static BuriedPointStandard buriedPoint;

    private int state = STATE_NORMAL;
    private String url;
    private Object[] objects;

    private TextureView textureView;
    private Surface surface;
    private ImageView start;
    private ProgressBar loading;
    private SeekBar progress;
    private TextView current, total, title;
    private View layoutTop, layoutBottom;
    /**
     * True while the seek bar is held, so the ticker does not pull the thumb away from the user's
     * finger.
     */
    private boolean touching;

    /** Shows the position every 300 ms while playing. */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            showProgress();
            // Reposts itself until removed. setState removes it before posting, so at most one
            // loop runs.
            postDelayed(this, 300);
        }
    };

    public VideoPlayerStandard(Context context) {
        super(context);
        inflate(context, R.layout.video_player_standard, this);
        setBackgroundColor(Color.BLACK);
        textureView = (TextureView) findViewById(R.id.surface);
        start = (ImageView) findViewById(R.id.start);
        loading = (ProgressBar) findViewById(R.id.loading);
        progress = (SeekBar) findViewById(R.id.progress);
        current = (TextView) findViewById(R.id.current);
        total = (TextView) findViewById(R.id.total);
        title = (TextView) findViewById(R.id.title);
        layoutTop = findViewById(R.id.layout_top);
        layoutBottom = findViewById(R.id.layout_bottom);
        textureView.setSurfaceTextureListener(this);
        start.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        setOnClickListener(this);
        progress.setOnSeekBarChangeListener(this);
    }

    /**
     * objects[0], when given, is the title.
     */
    public void setUp(String url, Object... objects) {
        this.url = url;
        // A null varargs array becomes empty, so the title check and the buried point calls never
        // see null.
        this.objects = objects == null ? new Object[0] : objects;
        title.setText(this.objects.length > 0 ? String.valueOf(this.objects[0]) : "");
        setState(STATE_NORMAL);
    }

    /**
     * Prepares the url on the shared player, which starts once prepared.
     */
    public void prepare() {
        // Taking the listener slot detaches whichever view held it. That view then gets no
        // callbacks, and its release will not stop the player.
        MediaManager.instance().listener = this;
        setState(STATE_PREPARING);
        MediaManager.instance().prepareToPlay(getContext(), url, null);
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            MediaManager.instance().mediaPlayer.pause();
            setState(STATE_PAUSE);
        }
    }

    public void resume() {
        MediaManager.instance().mediaPlayer.start();
        setState(STATE_PLAYING);
    }

    /**
     * Stops playback and lets go of the shared player.
     */
    public void release() {
        removeCallbacks(ticker);
        if (MediaManager.instance().listener == this) {
            MediaManager.instance().listener = null;
            MediaManager.instance().mediaPlayer.stop();
        }
        // Set directly rather than through setState, so the button, spinner and bar keep what they
        // showed.
        state = STATE_NORMAL;
    }

    private void setState(int state) {
        this.state = state;
        loading.setVisibility(state == STATE_PREPARING ? VISIBLE : GONE);
        start.setVisibility(state == STATE_PREPARING ? GONE : VISIBLE);
        start.setImageResource(state == STATE_PLAYING ? R.drawable.ic_pause : R.drawable.ic_play);
        // The ticker stops on every change and restarts only for PLAYING. COMPLETE fills the bar
        // and copies the total time, while NORMAL and PREPARING zero both tracks.
        removeCallbacks(ticker);
        if (state == STATE_PLAYING) {
            post(ticker);
        } else if (state == STATE_COMPLETE) {
            progress.setProgress(100);
            current.setText(total.getText());
        } else if (state == STATE_NORMAL || state == STATE_PREPARING) {
            progress.setProgress(0);
            progress.setSecondaryProgress(0);
            current.setText(time(0));
        }
    }

    private void showProgress() {
        long duration = MediaManager.instance().mediaPlayer.getDuration();
        long position = MediaManager.instance().mediaPlayer.getCurrentPosition();
        if (duration > 0 && !touching) {
            // Computed in long, so position*100 cannot overflow: 45000 ms into 180000 ms gives 25.
            progress.setProgress((int) (position * 100 / duration));
            current.setText(time(position));
            total.setText(time(duration));
        }
    }

    /** mm:ss */
    private static String time(long ms) {
        // Minutes are not wrapped into hours: 125000 ms gives 02:05, and 3700000 ms gives 61:40.
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    @Override
    public void onClick(View v) {
        if (v == start) {
            // In PREPARING none of these branches match, so a tap is ignored.
            if (state == STATE_NORMAL || state == STATE_COMPLETE || state == STATE_ERROR) {
                if (buriedPoint != null) {
                    if (state == STATE_ERROR) buriedPoint.onClickStartError(url, objects);
                    else buriedPoint.onClickStartIcon(url, objects);
                }
                prepare();
            } else if (state == STATE_PLAYING) {
                if (buriedPoint != null) buriedPoint.onClickStop(url, objects);
                pause();
            } else if (state == STATE_PAUSE) {
                if (buriedPoint != null) buriedPoint.onClickResume(url, objects);
                resume();
            }
        } else if (v.getId() == R.id.back) {
            onBackFullscreen();
        } else if (state == STATE_NORMAL) {
            // Before the first start a tap on the picture starts it, as the thumb does.
            if (buriedPoint != null) buriedPoint.onClickStartThumb(url, objects);
            prepare();
        } else {
            if (buriedPoint != null) buriedPoint.onClickBlankFullscreen(url, objects);
            // Both bars take the opposite of the bottom bar's visibility, so they show and hide
            // together.
            int visibility = layoutBottom.getVisibility() == VISIBLE ? GONE : VISIBLE;
            layoutTop.setVisibility(visibility);
            layoutBottom.setVisibility(visibility);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        touching = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        touching = false;
        long duration = MediaManager.instance().mediaPlayer.getDuration();
        // Seeks only when playing or paused with a known duration: progress 25 of 180000 ms seeks
        // to 45000 ms.
        if ((state == STATE_PLAYING || state == STATE_PAUSE) && duration > 0) {
            if (buriedPoint != null) buriedPoint.onClickSeekbar(url, objects);
            MediaManager.instance().mediaPlayer.seekTo(duration * seekBar.getProgress() / 100);
        }
    }

    @Override
    public void onBackFullscreen() {
        if (buriedPoint != null) buriedPoint.onQuitFullscreen(url, objects);
        // release runs before finish, so the shared player stops only if this view still holds it.
        release();
        if (getContext() instanceof Activity) ((Activity) getContext()).finish();
    }

    @Override
    public void onPrepared() {
        // The surface may not exist yet. If so, onSurfaceTextureAvailable attaches it later while
        // this view holds the player.
        if (surface != null) MediaManager.instance().mediaPlayer.setSurface(surface);
        MediaManager.instance().mediaPlayer.start();
        setState(STATE_PLAYING);
    }

    @Override
    public void onAutoCompletion() {
        if (buriedPoint != null) buriedPoint.onAutoComplete(url, objects);
        setState(STATE_COMPLETE);
    }

    @Override
    public void onCompletion() {
        // release only resets the state field, so setState follows to reset the button and bars.
        release();
        setState(STATE_NORMAL);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        progress.setSecondaryProgress(percent);
    }

    @Override
    public void onSeekComplete() {
        showProgress();
    }

    @Override
    public void onError(int what) {
        // Stops the ticker and shows the play button. A tap then reports a retry and prepares
        // again.
        setState(STATE_ERROR);
    }

    /**
     * Keeps the picture's aspect ratio inside this view.
     */
    @Override
    public void onVideoSizeChanged() {
        int vw = MediaManager.instance().currentVideoWidth, vh = MediaManager.instance().currentVideoHeight;
        int w = getWidth(), h = getHeight();
        // There is nothing to fit before layout or before the video size is known.
        if (vw <= 0 || vh <= 0 || w <= 0 || h <= 0) return;
        // Compares aspect ratios by cross-multiplying in long. For a 1920x1080 view and a 640x480
        // video, 1920*480 > 1080*640, so the picture fills the height at 1440x1080, centred.
        boolean wide = (long) w * vh > (long) h * vw;
        textureView.setLayoutParams(new LayoutParams(wide ? h * vw / vh : w, wide ? h : w * vh / vw, Gravity.CENTER));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        // Attached now only if this view holds the player; otherwise onPrepared attaches it.
        if (MediaManager.instance().listener == this) MediaManager.instance().mediaPlayer.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        surface = null;
        // Returning true lets the TextureView release the texture. The surface is dropped so
        // onPrepared will not attach a dead one.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
