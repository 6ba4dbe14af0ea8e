/*
 * Wraps a PLVideoView live stream in a FrameLayout that also holds cover, loading, error, top and
 * bottom control, danmu, right-side and gift containers, and leaves filling those containers to
 * subclasses through abstract init hooks and addErrorView. Playback is set up by preparePlay,
 * which builds a fresh video view with AVOptions and listeners, and is started by start or by a
 * lifecycle call once a path is stored. Player callbacks feed setPalyerState, which switches the
 * overlay views for each state. Orientation changes go through quitFullScreen or setFullScreen:
 * changePlayLayout rebuilds the control containers and status bar padding, then setOrientation
 * requests the Activity orientation and resizes this view from the sizes made in initLayoutParams.
 * A 5-second Timer hides the controls while playing or paused, and a tap on the surface container
 * toggles them. The Context must be an Activity, since init casts it to get the Window.
 */
package com.jalterel.yanguang.live;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalterel.yanguang.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 封装的直播播放器
 */

public abstract class LivePlayer extends FrameLayout implements View.OnClickListener, ISplayer {
    private static final String TAG = LivePlayer.class.getSimpleName();
    //视频内容控件(必须有)
    protected PLVideoView mVideoView;
    //音频管理器
    protected AudioManager mAudioManager;
    //当前播放器状态(必须有)
    public int CURRENT_STATE = -1;
    /**
     * CURRENT_STATE starts at -1, which matches none of these constants, so setPalyerState's
     * switch changes no views for it; preparePlay moves to NORMAL and then PREPAREING, and the
     * prepared, completion and error callbacks move to PLAYING, NORMAL and ERROR.
     */
    public static final int CURRENT_STATE_PREPAREING = 0;
    public static final int CURRENT_STATE_PAUSE = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_OVER = 3;
    public static final int CURRENT_STATE_NORMAL = 4;
    public static final int CURRENT_STATE_ERROR = 5;
    //视频path(必须有)
    protected String mVideoPath;
    //是否硬解码(必须有)
    protected int codec = 0;
    /**
     * These values go straight into the "mediacodec" AVOption in initAVOptions; codec starts at
     * SOFTWARE_CODEC and setMediaCodec changes it, taking effect only at the next preparePlay.
     */
    public static final int HARDWARE_CODEC = 1;
    public static final int SOFTWARE_CODEC = 0;
    //屏幕宽高比(必须有)
    protected int defaultWidth = 3;
    /**
     * Ratio used by initLayoutParams for the portrait height: with 3:2, a 1080-pixel-wide portrait
     * player is 1080 * 2 / 3 = 720 pixels tall.
     */
    protected int defaultHeight = 2;
    //竖屏制定宽高
    protected int portraitHeight = 0;
    /**
     * Filled by initLayoutParams; changePlayLayout passes them to LiveInfoManager and the first
     * gift child, and changeLayoutParams applies them to this view.
     */
    protected int portraitWidth = 0;
    //横屏制定宽高
    protected int landscapeHeight = 0;
    /**
     * landscapeWidth includes the navigation bar height, which changePlayLayout subtracts again
     * for the control bar widths.
     */
    protected int landscapeWidth = 0;

    //屏幕朝向状态: 2000 竖屏, 2001 横屏, 2008 反向横屏, 2009 反向竖屏
    protected int screenOrientation = 2000;

    //播放窗口比例
    protected int mDisplayAspectRatio = 2;

    // 几个View
    protected ImageView thumb;//封面
    protected RelativeLayout layout_errorContainer;//错误View
    protected RelativeLayout llBottomControl;//底部ControlView
    protected RelativeLayout llTopContainer;//顶部ControlView
    protected RelativeLayout rlSurfaceContainer;//表面层容器
    /**
     * Shown and hidden by setPalyerState, and also handed to PLVideoView as its buffering
     * indicator in preparePlay.
     */
    private RelativeLayout layout_loading;//loading
    protected float maxVolume = 1.0f;//音量
    protected float currentVolume = 1.0f;//音量
    private RelativeLayout layout_danmuContainer;//弹幕容器
    private RelativeLayout layout_right;//右侧按钮或列表的容器
    private RelativeLayout layout_left;//礼物特效View容器

    /**
     * Window of the host Activity, taken once in init; all the status bar and system UI methods
     * below act on it.
     */
    private Window window;
    /**
     * statusBarPaddingInitialized becomes true after the first full-screen padding pass.
     * statusBarPaddingRemoved is true while a cancel pass has taken that padding off again.
     * Together they gate the padding adds and subtracts.
     */
    private boolean statusBarPaddingInitialized = false;
    private boolean statusBarPaddingRemoved = false;

    /**
     * Colors for the strip view painted behind the status bar: opaque black in portrait, black
     * with alpha 0x99 in landscape and when showSystemUI brings the bars back.
     */
    private int portrait_statusbarcolor = Color.parseColor("#000000");
    private int landscape_statusbarcolor = Color.parseColor("#99000000");

    private OnScreenChangeListener screenChangeListener;//屏幕朝向改变监听器
    private OnLayoutChangeListener layoutChangeListener;//布局改变监听器
    /**
     * Measured once in init, in the orientation the device had then; changePlayLayout subtracts it
     * from landscapeWidth for the landscape control bars.
     */
    protected int mNavigationBarHeight = 0;//底部navigationBarheight
    // 错误次数，开始正常渲染时清零
    protected int errorNum = 0;
    //自动隐藏控制栏的计时器
    public Timer mUpdateProgressTimer;

    /**
     * Because initAVOptions sets start-on-prepared to 1, the stream begins as soon as preparation
     * ends, so preparation is treated as playing; PLAYING hides the cover and error view and
     * starts the hide timer.
     */
    private PLMediaPlayer.OnPreparedListener mOnPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer plMediaPlayer) {
            setPalyerState(CURRENT_STATE_PLAYING);
        }
    };
    /**
     * Only the render-start event is handled; it resets errorNum, so the counter holds errors
     * since frames last appeared. Returning false leaves the event marked as not handled here.
     */
    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
            Log.d(TAG, "onInfo: " + what + ", " + extra);
            switch (what) {
                case PLMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START://播放器已经开始渲染正常就会走到这个分支
                    errorNum = 0;
                    break;
            }
            return false;
        }
    };

    /**
     * Only logs the new frame size; this view's layout is not changed here.
     */
    private PLMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(PLMediaPlayer mp, int width, int height) {
            Log.d(TAG, "onVideoSizeChanged: " + width + "," + height);
        }
    };

    private PLMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer mp, int percent) {
            Log.d(TAG, "onBufferingUpdate: " + percent);
        }
    };

    /**
     * End of stream goes to NORMAL, which empties and shows the error container, and then the
     * subclass fills it using PLAY_CODE_COMPLETION, which lets it tell a normal end apart from an
     * error code.
     */
    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer mp) {
            setPalyerState(CURRENT_STATE_NORMAL);
            Log.d(TAG, "Play Completed !");
            addErrorView(layout_errorContainer, mp, PLAY_CODE_COMPLETION);
        }
    };

    /**
     * ERROR shows the cover, hides loading and shows the error container, and the subclass adds a
     * view for the code; returning true reports the error as handled.
     */
    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            Log.e(TAG, "Error happened, errorCode = " + errorCode);
            setPalyerState(CURRENT_STATE_ERROR);
            addErrorView(layout_errorContainer, mp, errorCode);

            return true;
        }
    };
    /**
     * Code passed to addErrorView by the completion listener; setNetErrorView passes -5 with a
     * null player.
     */
    public static final int PLAY_CODE_COMPLETION = 827;//播放完毕

    /**
     * Every constructor ends in init, so the child containers, sizes and window are ready
     * whichever inflation path built the view.
     */
    public LivePlayer(Context context) {
        super(context);
        init(context);
    }

    public LivePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LivePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * The four-argument FrameLayout constructor only exists from API 21, hence the annotation.
     */
    @TargetApi(21)
    public LivePlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {

        // Inflates the layout into this view itself, so the lookups below search its own children;
        // each container id must exist in that layout, or the later calls on the field throw.
        View.inflate(context, R.layout.layout_live_player, this);
        thumb = (ImageView) findViewById(R.id.thumb);
        layout_errorContainer = (RelativeLayout) findViewById(R.id.layout_errorContainer);
        llBottomControl = (RelativeLayout) findViewById(R.id.layout_bottom);
        llTopContainer = (RelativeLayout) findViewById(R.id.layout_top);
        rlSurfaceContainer = (RelativeLayout) findViewById(R.id.surface_container);
        layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
        layout_danmuContainer = (RelativeLayout) findViewById(R.id.layout_danmuContainer);
        layout_right = (RelativeLayout) findViewById(R.id.layout_right);
        layout_left = (RelativeLayout) findViewById(R.id.layout_left);

        // Computes portrait and landscape sizes with the default ratio before any orientation
        // switch reads them.
        initLayoutParams(defaultWidth, defaultHeight);

        //获取window
        window = ((Activity) getContext()).getWindow();
        // Shares the measurement with initLayoutParams, so the subtraction in changePlayLayout
        // cancels the addition made there when both run in the same orientation.
        mNavigationBarHeight = getNavigationBarHeight(getContext());
        // This hook runs inside the superclass constructor, before any subclass field initializers
        // have run, so a subclass must not rely on its own initialized fields here.
        initDanMuView();
    }

    /**
     * 准备播放
     */
    @Override
    public void preparePlay() {
        //重置为初始状态
        setPalyerState(CURRENT_STATE_NORMAL);
        //创建视频控件
        createLivePlayer();
        // createLivePlayer ends in quitFullScreen, which restarts the hide timer and lays out
        // portrait; entering PREPAREING after it shows cover and loading and hides the error
        // container that NORMAL had emptied and shown.
        setPalyerState(CURRENT_STATE_PREPAREING);
        // Options and listeners must be set on the new PLVideoView before start is called, since
        // each preparePlay builds a fresh instance that has none of them.
        initAVOptions();
        // Set some listeners
        initListener();
        //设置播放窗口比例
        mVideoView.setDisplayAspectRatio(mDisplayAspectRatio);
        //加载时候的背景
        mVideoView.setBufferingIndicator(layout_loading);
        //设置音量
        mVideoView.setVolume(1.0f, 1.0f);
    }

    /**
     * 创建直播播放器
     */
    private void createLivePlayer() {
        // Drops any earlier PLVideoView so the surface container holds a single video view.
        if (rlSurfaceContainer.getChildCount() > 0) {
            rlSurfaceContainer.removeAllViews();
        }
        mVideoView = new PLVideoView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlSurfaceContainer.addView(mVideoView, layoutParams);

        // Must come after mVideoView is assigned, because setOrientation does nothing while
        // mVideoView is null and the portrait size would then not be applied.
        quitFullScreen();
        // Gift views are rebuilt with each new player, so old ones are removed before the subclass
        // adds fresh ones.
        if (layout_left.getChildCount() > 0) {
            layout_left.removeAllViews();
        }
        initGiftView(layout_left);
    }

    /**
     * 初始化播放器相关参数
     */
    private void initAVOptions() {
        // 解码方式由 codec 指定
        AVOptions options = new AVOptions();
        options.setInteger("timeout", 10 * 1000);//设置连接超时时长（单位 : ms）
        options.setInteger("get-av-frame-timeout", 10 * 1000);//设置音视频数据读取超时时长（单位 : ms）
        //直播
        options.setInteger("live-streaming", 1);
        options.setInteger("cache-buffer-duration", 2000);//设置起播 buffer 时长
        options.setInteger("max-cache-buffer-duration", 4000);//设置 buffer 缓冲区最大时长
        // 0 selects software decoding and 1 hardware decoding, matching SOFTWARE_CODEC and
        // HARDWARE_CODEC.
        options.setInteger("mediacodec", codec);
        // Makes playback begin right after prepare, which is why onPrepared sets PLAYING directly.
        options.setInteger("start-on-prepared", 1);
        mVideoView.setAVOptions(options);
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
    }


    /**
     * 切换布局格式子类实现并传递给父类Activity
     */
    @Override
    public void changePlayLayout(int orientation) {
        // Returns with no change when either control container is missing; the danmu and right
        // containers are not checked.
        if (llTopContainer == null || llBottomControl == null) {
            return;
        }
        //移除顶部容器内容
        if (llTopContainer.getChildCount() > 0) {
            llTopContainer.removeAllViews();
        }
        //移除底部容器内容
        if (llBottomControl.getChildCount() > 0) {
            llBottomControl.removeAllViews();
        }
        //移除弹幕容器内容
        if (layout_danmuContainer.getChildCount() > 0) {
            layout_danmuContainer.removeAllViews();
        }
        //移除右侧容器的内容
        if (layout_right.getChildCount() > 0) {
            layout_right.removeAllViews();
        }
        //如果当前朝向是竖屏
        if (orientation == 2000) {
            //1.View
            //顶部的容器
            initSmallTopView(llTopContainer);
            //底部的容器
            initSmallBottomView(llBottomControl);
            // Portrait: paints the status bar strip black and takes the status bar height back off
            // the top container's padding, but only if a landscape pass had added it, so the first
            // portrait call changes no padding.
            cancleFullScreenStatusBar(window, llTopContainer, portrait_statusbarcolor);
            //2.修改Player参数
            LiveInfoManager.getInstance().setPlayerParameter(portraitWidth, portraitHeight);

            // Only the first child of layout_left is resized; any further gift views keep their
            // own params.
            if (layout_left != null && layout_left.getChildCount() > 0) {
                View childAt = layout_left.getChildAt(0);
                childAt.setLayoutParams(new RelativeLayout.LayoutParams(portraitWidth, portraitHeight));
            }

        } else {
            //1.View
            //顶部的容器
            ViewGroup.LayoutParams params = llTopContainer.getLayoutParams();
            // Example: a 1920-long side plus a 126-pixel navigation bar gives landscapeWidth 2046,
            // and subtracting 126 again sizes both bars to 1920.
            params.width = landscapeWidth - mNavigationBarHeight;
            llTopContainer.setLayoutParams(params);

            //底部的容器
            ViewGroup.LayoutParams bottomParams = llBottomControl.getLayoutParams();
            bottomParams.width = landscapeWidth - mNavigationBarHeight;
            llBottomControl.setLayoutParams(bottomParams);

            initLargeTopView(llTopContainer);
            initLargeBottomView(llBottomControl);
            // The danmu container was emptied above, so the subclass reattaches its danmu view
            // here; the portrait branch does not call it, leaving that container empty in
            // portrait.
            initDanMuView();
            initLargeRightView(layout_right);
            // Landscape: paints the strip translucent black and adds the status bar height to the
            // top container's top padding, as tracked by the statusBarPadding flags.
            setFullScreenStatusBar(window, llTopContainer, landscape_statusbarcolor);
            //2.修改Player参数
            LiveInfoManager.getInstance().setPlayerParameter(landscapeWidth, landscapeHeight);

            if (layout_left != null && layout_left.getChildCount() > 0) {
                View childAt = layout_left.getChildAt(0);
                childAt.setLayoutParams(new RelativeLayout.LayoutParams(landscapeWidth, landscapeHeight));
            }

        }
        // Both listeners get the orientation exactly as passed in, after the new views and sizes
        // are in place.
        if (screenChangeListener != null) {
            screenChangeListener.onChange(orientation);
        }
        if (layoutChangeListener != null) {
            layoutChangeListener.onChange(orientation);
        }

        // After every layout change the surface container gets the tap handler again, and all
        // controls are shown with a fresh 5-second hide timer.
        rlSurfaceContainer.setOnClickListener(this);
        llBottomControl.setVisibility(VISIBLE);
        llTopContainer.setVisibility(VISIBLE);
        layout_right.setVisibility(VISIBLE);
        startTimer();
    }


    /**
     * 布局改变监听器
     */
    public interface OnLayoutChangeListener {
        void onChange(int screenOrientation);
    }

    /**
     * 设置布局改变监听器
     *
     * @param layoutChangeListener
     */
    public void setOnlayoutChangeListener(OnLayoutChangeListener layoutChangeListener) {
        this.layoutChangeListener = layoutChangeListener;
    }

    /**
     * 屏幕朝向改变监听器
     */
    public interface OnScreenChangeListener {
        void onChange(int screenOrientation);
    }

    /**
     * 设置屏幕朝向改变监听器
     *
     * @param screenChangeListener
     */
    public void setOnScreenChangeListener(OnScreenChangeListener screenChangeListener) {
        this.screenChangeListener = screenChangeListener;
    }

    /**
     * 实例化存放礼物动画容器
     *
     * @param parent
     */
    protected abstract void initGiftView(ViewGroup parent);

    /**
     * 设置是否显示隐藏礼物框
     *
     * @param isShow
     */
    public void setShowHidenGiftLayout(boolean isShow) {
        if (layout_left != null) {
            if (isShow) {
                layout_left.setVisibility(VISIBLE);
            } else {
                layout_left.setVisibility(GONE);
            }
        }
    }

    /**
     * 添加礼物动画View到容器
     *
     * @param view
     */
    public void attachGiftView(View view) {
        // Gift views fill layout_left; changePlayLayout later resizes only child 0, so the first
        // attached view is the one that follows orientation changes.
        if (view != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layout_left.addView(view, lp);
        }
    }

    /**
     * 实例化小屏底部View容器
     *
     * @param parent
     */
    protected abstract void initSmallBottomView(ViewGroup parent);

    /**
     * 实例化大屏幕底部View容器
     *
     * @param parent
     */
    protected abstract void initLargeBottomView(ViewGroup parent);

    /**
     * 实例化小屏幕顶部容器View
     *
     * @param parent
     */
    protected abstract void initSmallTopView(ViewGroup parent);

    /**
     * 实例化大屏幕顶部View容器
     *
     * @param parent
     */
    protected abstract void initLargeTopView(ViewGroup parent);

    /**
     * 实例化大屏幕右侧固定Layout
     *
     * @param parent
     */
    protected abstract void initLargeRightView(ViewGroup parent);

    /**
     * 给大屏幕添加右侧View，宽高为WRAP_CONTENT并垂直居中
     *
     * @param view
     */
    public void attachRightView(View view) {
        // Views added here are removed again by the next changePlayLayout, which empties
        // layout_right before initLargeRightView runs.
        if (view != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            layout_right.addView(view, lp);
        }
    }

    /**
     * 实例化弹幕View
     */
    protected abstract void initDanMuView();

    /**
     * 添加弹幕view到Layout容器
     *
     * @param view
     */
    public void attachDanMuView(View view) {
        // Also makes the danmu container visible; changePlayLayout empties it but never hides it.
        if (view != null) {
            layout_danmuContainer.setVisibility(VISIBLE);
            layout_danmuContainer.addView(view);
        }
    }

    /**
     * 是否是横屏状态
     *
     * @return
     */
    public boolean isLandscape() {
        // Compares the raw code, so only 2000 is portrait here, while getScreenOrientation also
        // groups 2009 and 2012 with portrait.
        return screenOrientation != 2000;
    }

    /**
     * Subclass hook that fills the error container; player is null when called from
     * setNetErrorView, and errorCode is PLAY_CODE_COMPLETION on a normal end.
     */
    protected abstract void addErrorView(ViewGroup parent, PLMediaPlayer player, int errorCode);

    /**
     * 设置播放器播放状态
     */
    @Override
    public void setPalyerState(int state) {
        // The state is stored before the switch; the hide timer reads it when it fires, not when
        // scheduled. A value outside the five constants is stored with no view change.
        CURRENT_STATE = state;
        switch (CURRENT_STATE) {
            //播放准备
            case CURRENT_STATE_PREPAREING:
                // Preparing shows the cover and the loading view and hides any error view.
                thumb.setVisibility(VISIBLE);
                layout_loading.setVisibility(VISIBLE);
                layout_errorContainer.setVisibility(GONE);
                break;
            //播放暂停
            case CURRENT_STATE_PAUSE:
                layout_errorContainer.setVisibility(GONE);
                thumb.setVisibility(INVISIBLE);
                // Pause and play both restart the hide timer, and its task only hides controls in
                // these two states.
                startTimer();
                break;
            //播放开始
            case CURRENT_STATE_PLAYING:
                layout_errorContainer.setVisibility(GONE);
                thumb.setVisibility(INVISIBLE);
                startTimer();
                break;
            //播放正常结束
            case CURRENT_STATE_NORMAL:
                thumb.setVisibility(VISIBLE);
                // NORMAL removes earlier error views and shows the empty container, ready for
                // addErrorView to fill.
                layout_errorContainer.removeAllViews();
                layout_errorContainer.setVisibility(VISIBLE);
                break;
            //播放错误停止
            case CURRENT_STATE_ERROR:
                thumb.setVisibility(VISIBLE);
                // Hides loading so the error view is not covered by the spinner.
                layout_loading.setVisibility(GONE);
                layout_errorContainer.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * 开始计时器，5秒后自动隐藏控制栏
     */
    protected void startTimer() {
        // Each call replaces the pending hide: the old Timer is cancelled and a new one created,
        // since a cancelled java.util.Timer cannot schedule again.
        cancelTimer();
        mUpdateProgressTimer = new Timer();
        mUpdateProgressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the view changes are posted to
                // the UI thread; with a non-Activity context nothing is hidden.
                if (getContext() != null && getContext() instanceof Activity) {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the state has moved to preparing, normal or error by the time the
                            // task runs, the controls stay visible. System bars are hidden only
                            // for code 2001, not for 2008 or 2011.
                            if (CURRENT_STATE == CURRENT_STATE_PLAYING || CURRENT_STATE == CURRENT_STATE_PAUSE) {
                                llBottomControl.setVisibility(GONE);
                                llTopContainer.setVisibility(GONE);
                                layout_right.setVisibility(GONE);
                                if (screenOrientation == 2001) {
                                    hideSystemUI();
                                }
                            }

                        }
                    });
                }
            }
        }, 5000);
    }

    /**
     * 取消计时器
     */
    protected void cancelTimer() {
        // The field keeps pointing at the cancelled Timer; startTimer replaces it with a new one.
        if (mUpdateProgressTimer != null) {
            mUpdateProgressTimer.cancel();
        }
    }

    /**
     * 设置播放失败的View
     */
    public void setNetErrorView() {
        // Shows the error state and asks the subclass for a view with code -5 and no player, so
        // subclasses must accept a null player.
        setPalyerState(CURRENT_STATE_ERROR);
        addErrorView(layout_errorContainer, null, -5);
    }

    /**
     * Activity执行生命周期的方法
     */
    @Override
    public void onDestory() {
        // Cancels the timer so no pending hide runs after destroy; nulling mVideoView makes the
        // later lifecycle methods skip playback until preparePlay builds a new view.
        cancelTimer();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }
    }

    @Override
    public void onPause() {
        if (mVideoView != null) {
            // Only pauses the view; CURRENT_STATE is left as it was, unlike playOnPause.
            mVideoView.pause();
        }
    }

    @Override
    public void onStop() {
        // Stops playback but keeps the view, so onStart, onRestart or onResume can set the path
        // and start again on the same instance.
        cancelTimer();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    public void onStart() {
        // Posting defers setVideoPath and start to the view's message queue, after the current
        // call returns. Unlike reLoad, the state is not set to preparing here.
        startTimer();
        if ((mVideoView != null) && (mVideoPath != null)) {
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    mVideoView.setVideoPath(mVideoPath);
                    mVideoView.start();
                }
            });
        }
    }

    @Override
    public void onRestart() {
        // Delegates to reLoad, which shows the preparing state before the posted restart.
        reLoad();
    }

    /**
     * 重新加载播放
     */
    public void reLoad() {
        // Needs both a view and a non-empty stored path; otherwise nothing happens.
        if ((mVideoView != null) && (!TextUtils.isEmpty(mVideoPath))) {
            setPalyerState(CURRENT_STATE_PREPAREING);
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    mVideoView.setVideoPath(mVideoPath);
                    mVideoView.start();
                }
            });
        }
    }

    @Override
    public void start(String videoPath, Object... objects) {
        // The path is stored even when there is no view yet or it is empty, so later reLoad,
        // onStart or onResume calls can use it; the extra objects are not read.
        this.mVideoPath = videoPath;
        if ((mVideoView != null) && (!TextUtils.isEmpty(videoPath))) {
            setPalyerState(CURRENT_STATE_PREPAREING);
            mVideoView.setVideoPath(videoPath);
            mVideoView.start();
        }
    }

    @Override
    public void onResume() {
        // Restarts synchronously with the stored path, unlike onStart and reLoad, which post to
        // the view.
        if ((mVideoView != null) && (!TextUtils.isEmpty(mVideoPath))) {
            setPalyerState(CURRENT_STATE_PREPAREING);
            mVideoView.setVideoPath(mVideoPath);
            mVideoView.start();
        }
    }

    @Override
    public void onClick(View view) {
        // Only surface_container is handled; changePlayLayout registers this listener on it.
        switch (view.getId()) {
            case R.id.surface_container:
                // The bottom bar's visibility stands for all controls: visible means hide them now
                // and cancel the timer, otherwise show them and restart the 5-second timer.
                if (llBottomControl.getVisibility() == View.VISIBLE) {
                    cancelTimer();
                    llBottomControl.setVisibility(GONE);
                    llTopContainer.setVisibility(GONE);
                    layout_right.setVisibility(GONE);
                    if (screenOrientation == 2001) {
                        hideSystemUI();
                    }
                } else {
                    llBottomControl.setVisibility(VISIBLE);
                    if (screenOrientation == 2001) {
                        showSystemUI();
                    }
                    llTopContainer.setVisibility(VISIBLE);
                    layout_right.setVisibility(VISIBLE);
                    startTimer();
                }
                break;


        }
    }

    /**
     * Shows the controls without starting the hide timer, so they stay until a tap or another
     * timer start.
     */
    public void showUI() {
        llBottomControl.setVisibility(VISIBLE);
        llTopContainer.setVisibility(VISIBLE);
        layout_right.setVisibility(VISIBLE);
        if (screenOrientation == 2001) {
            showSystemUI();
        }
    }

    /**
     * 隐藏除右侧容器外的控件
     */
    public void hidenUIExceptRight() {
        // Keeps the right container visible while the other controls and, in 2001 landscape, the
        // system bars are hidden.
        llBottomControl.setVisibility(GONE);
        llTopContainer.setVisibility(GONE);
        layout_right.setVisibility(VISIBLE);
        if (screenOrientation == 2001) {
            hideSystemUI();
        }
    }

    /**
     * 生命周期
     */
    protected void playOnResume(PlayCallBack callBaseFragment) {
        // Resumes only from PAUSE, as set by playOnPause; the callback runs only when a reload
        // happened, and must be non-null then.
        if (CURRENT_STATE == CURRENT_STATE_PAUSE) {
            reLoad();
            callBaseFragment.setPlayCallBack();
        }
    }

    /**
     * 生命周期
     */
    protected void playOnPause(PlayCallBack callBaseFragment) {
        // Needs mVideoView when the state is PLAYING; PAUSE also restarts the hide timer through
        // setPalyerState.
        if (CURRENT_STATE == CURRENT_STATE_PLAYING) {
            mVideoView.pause();
            setPalyerState(CURRENT_STATE_PAUSE);
            callBaseFragment.setPlayCallBack();
        }
    }

    /**
     * 设置回到小屏效果
     */
    public void quitFullScreen() {
        // Layout first, then orientation: setOrientation's initWindow stores 2000 in
        // screenOrientation and then resizes this view from it.
        changePlayLayout(2000);
        setOrientation(2000);
    }

    /**
     * 全屏播放效果
     */
    public void setFullScreen() {
        // Same order as quitFullScreen, with the landscape code 2001.
        changePlayLayout(2001);
        setOrientation(2001);
    }

    /**
     * 是否硬解码
     *
     * @param codec
     */
    public void setMediaCodec(int codec) {
        // Read by initAVOptions, so a change only applies at the next preparePlay.
        this.codec = codec;
    }

    /**
     * 设置视频path
     *
     * @param videoPath
     */
    public void setVideoPath(String videoPath) {
        // Only stores the path; playback starts through start, reLoad, onStart or onResume.
        this.mVideoPath = videoPath;
    }


    /**
     * 判断是否是直播
     *
     * @param uri
     * @return
     */
    private boolean isLiveStreaming(String uri) {
        return (uri.startsWith("rtmp://")
                || (uri.startsWith("http://") && uri.endsWith(".m3u8")
                || (uri.startsWith("http://") && uri.endsWith(".flv"))));
    }

    private void setOrientation(int state) {
        // Does nothing while mVideoView is null, so neither the requested orientation nor
        // screenOrientation nor this view's size changes before preparePlay. 2012 and 2011 are
        // handled like 2000 and 2001, and any other code is ignored.
        if (mVideoView != null) {
            switch (state) {
                case 2000://切换为竖屏状态
                case 2012:
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // initWindow stores the raw code, so screenOrientation becomes 2012 rather
                    // than 2000 for that input.
                    initWindow(state);
                    break;
                case 2001://切换为横屏状态
                case 2011:
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    initWindow(state);
                    break;
                case 2008://切换为反向横屏状态
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    initWindow(state);
                    break;
                case 2009://切换为反向竖屏状态
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    initWindow(state);
                    break;
            }
        }
    }

    /**
     * 将当前朝向归为竖屏(2000)或横屏(2001)
     *
     * @return
     */
    public int getScreenOrientation() {
        // Example: 2008, reverse landscape, returns 2001, and 2009, reverse portrait, returns
        // 2000; any unknown code also falls back to 2000.
        switch (screenOrientation) {
            case 2000:
            case 2009:
            case 2012:
                return 2000;
            case 2001:
            case 2008:
            case 2011:
                return 2001;
        }
        return 2000;
    }

    /**
     * 设置屏幕朝向
     *
     * @param screenOrientation
     */
    public void setScreenOrientation(int screenOrientation) {
        // Only stores the code without changing layout; initWindow calls it before
        // changeLayoutParams reads it.
        this.screenOrientation = screenOrientation;
    }

    /**
     * 初始化一些全局变量
     *
     * @param defaultWidth
     * @param defaultHeight
     */
    @Override
    public void initLayoutParams(int defaultWidth, int defaultHeight) {
        //宽和高是根据屏幕旋转动态变化的
        int screenWight = ScreenUtils.getWight(getContext());
        int screenHeight = ScreenUtils.getHeight(getContext());
        //遵循小的为宽，大的为高
        if (screenHeight > screenWight) {
            // The parameters shadow the fields, so the stored defaultWidth and defaultHeight stay
            // unchanged. After the swap screenWight holds the longer side whatever the current
            // rotation.
            int tp = screenWight;
            screenWight = screenHeight;
            screenHeight = tp;
        }
        // Example: a 1080x1920 screen, 126-pixel navigation bar and 3:2 ratio give portrait
        // 1080x720 and landscape 2046x1080. Division rounds down, and a zero width argument throws
        // ArithmeticException.
        portraitWidth = screenHeight;
        portraitHeight = portraitWidth * defaultHeight / defaultWidth;
        landscapeWidth = screenWight + getNavigationBarHeight(getContext());
        landscapeHeight = screenHeight;
    }


    /**
     * 修改播放器窗口模式下的配置
     */
    private void changeLayoutParams() {
        // Folds reverse codes into landscape or portrait, and assumes this view already has layout
        // params from its parent.
        if (getScreenOrientation() == 2001) {
            getLayoutParams().width = (landscapeWidth);
            getLayoutParams().height = (landscapeHeight);
        } else {
            getLayoutParams().width = (portraitWidth);
            getLayoutParams().height = (portraitHeight);
        }
        // The new width and height only take effect after this layout pass.
        requestLayout();
    }

    /**
     * 切换为全屏或窗口模式
     *
     * @param state
     */
    private void initWindow(int state) {
        // Stores the code before resizing, because changeLayoutParams picks the sizes from
        // screenOrientation.
        setScreenOrientation(state);
        changeLayoutParams();
    }

    /**
     * 此方法可切换为全屏显示状态,横竖屏都适用
     *
     * @param window
     */
    public void setFullScreenStatusBar(Window window, ViewGroup topView, int color) {
        // Below API 19 the window simply goes fullscreen; no strip view is added and the padding
        // flags are not touched on that path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// 19以下，设置成全屏即可
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            // API 21 and up: transparent status and navigation bars, with content laid out behind
            // the navigation bar using a stable layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21以上
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//取消状态栏透明
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);//设置状态栏颜色
                window.setNavigationBarColor(Color.TRANSPARENT);//设置导航栏颜色
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//getWindow对象, 这个可以保持Activity不跳动
            } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {//只有5.0以上才能给NavigationBar设置颜色
                // API 19 and 20 can only make the status bar translucent.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            //设置顶部填充
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // A single strip view with id translucent_view, as tall as the status bar, is
                // added to the decor view once and reused by later calls, which only change its
                // color.
                ViewGroup mDecorView = (ViewGroup) window.getDecorView();
                View statusBarView = mDecorView.findViewById(R.id.translucent_view);
                if (statusBarView == null) {
                    statusBarView = new View(getContext());
                    statusBarView.setId(R.id.translucent_view);
                    ViewGroup.LayoutParams layoutParams
                            = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(getContext()));
                    mDecorView.addView(statusBarView, layoutParams);
                }
                statusBarView.setBackgroundColor(color);
                // Top padding is adjusted by adding to the current value, not set outright. The
                // first full-screen call always adds the status bar height. Later calls add it
                // only while cancleFullScreenStatusBar has subtracted it, so adds and subtracts
                // stay paired.
                if (statusBarPaddingInitialized) {
                    if (statusBarPaddingRemoved) {
                        topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + getStatusBarHeight(getContext()), topView.getPaddingRight(), topView.getPaddingBottom());
                        statusBarPaddingRemoved = false;
                    }
                } else {
                    topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + getStatusBarHeight(getContext()), topView.getPaddingRight(), topView.getPaddingBottom());
                }
                statusBarPaddingInitialized = true;
            }
        }
    }

    /**
     * 取消系统全屏显示状态,切换到竖值状态，横竖屏都适用
     */
    public void cancleFullScreenStatusBar(Window window, ViewGroup topView, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// 19以下，取消全屏即可
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(params);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21以上
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//取消状态栏透明
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);//设置状态栏颜色
                // Portrait gives the navigation bar a black background, and
                // setSystemUiVisibility(0) clears the layout flags set by setFullScreenStatusBar.
                window.setNavigationBarColor(Color.BLACK);//设置导航栏颜色
                window.getDecorView().setSystemUiVisibility(0);
            } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {//只有5.0以上才能给NavigationBar设置颜色
                // API 19 and 20 clear the translucent status flag that setFullScreenStatusBar had
                // set.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(0);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            //设置顶部填充
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ViewGroup mDecorView = (ViewGroup) window.getDecorView();
                // Reuses or creates the same strip as the full-screen pass, so the status bar
                // color stays in one view across switches.
                View statusBarView = mDecorView.findViewById(R.id.translucent_view);
                if (statusBarView == null) {
                    statusBarView = new View(getContext());
                    statusBarView.setId(R.id.translucent_view);
                    ViewGroup.LayoutParams layoutParams
                            = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(getContext()));
                    mDecorView.addView(statusBarView, layoutParams);
                }
                statusBarView.setBackgroundColor(color);
                // The status bar height is subtracted only while setFullScreenStatusBar's add is
                // in place. That keeps a portrait switch from pushing the padding below its
                // starting value.
                if (statusBarPaddingInitialized && !statusBarPaddingRemoved) {
                    topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() - getStatusBarHeight(getContext()), topView.getPaddingRight(), topView.getPaddingBottom());
                    statusBarPaddingRemoved = true;
                }
            }
        }
    }

    /**
     * Hides both system bars; with SYSTEM_UI_FLAG_IMMERSIVE they stay hidden until the user swipes
     * from an edge. In the shown code it is called only when screenOrientation is 2001.
     */
    public void hideSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21以上
                ViewGroup mDecorView = (ViewGroup) window.getDecorView();
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
                window.setNavigationBarColor(Color.TRANSPARENT);//设置导航栏颜色
                View statusBarView = mDecorView.findViewById(R.id.translucent_view);
                if (statusBarView != null) {
                    statusBarView.setBackgroundColor(Color.TRANSPARENT);
                }

            } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {//只有5.0以上才能给NavigationBar设置颜色
                ViewGroup mDecorView = (ViewGroup) window.getDecorView();
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
                View statusBarView = mDecorView.findViewById(R.id.translucent_view);
                if (statusBarView != null) {
                    statusBarView.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Keeps the layout-behind flags so content does not shift, drops the hide flags, and gives the
     * strip the landscape color again.
     */
    public void showSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21以上
                ViewGroup mDecorView = (ViewGroup) window.getDecorView();
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                window.setStatusBarColor(Color.TRANSPARENT);//设置状态栏颜色
                window.setNavigationBarColor(Color.TRANSPARENT);//设置导航栏颜色
                View statusBarView = mDecorView.findViewById(R.id.translucent_view);
                if (statusBarView != null) {
                    statusBarView.setBackgroundColor(landscape_statusbarcolor);
                }
            } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {//只有5.0以上才能给NavigationBar设置颜色
                ViewGroup mDecorView = (ViewGroup) window.getDecorView();
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                View statusBarView = mDecorView.findViewById(R.id.translucent_view);
                if (statusBarView != null) {
                    statusBarView.setBackgroundColor(landscape_statusbarcolor);
                }
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /*-------------------和测量mNavigationBarHeight相关的代码--------------------*/
    public int getStatusBarHeight(Context context) {
        // Looks up the platform dimen status_bar_height by name; the result is 0 when that
        // resource is missing.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public int getNavigationBarHeight(Context c) {
        int result = 0;
        // A permanent menu key or a hardware back key is taken to mean there is no on-screen
        // navigation bar, giving 0.
        boolean hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (!hasMenuKey && !hasBackKey) {
            // 没有实体按键时存在虚拟导航栏
            Resources resources = getContext().getResources();
            // Orientation at call time picks the dimen: portrait uses navigation_bar_height,
            // landscape uses navigation_bar_height_landscape on large screens and
            // navigation_bar_width otherwise; a missing resource leaves 0.
            int orientation = getResources().getConfiguration().orientation;
            int resourceId;
            if (isTablet(c)) {
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
            } else {
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
            }
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    private boolean isTablet(Context c) {
        // Large and xlarge screen layouts count as tablets.
        return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
