/*
 * Extends LivePlayer with a live-show skin: the overridden init hooks inflate a small and a large
 * pair of top and bottom control bars and attach a danmaku layer, a gift animation overlay and a
 * side curtain panel. Typed danmaku text, gifts sent from the curtain and curtain refresh requests
 * go out through AddMessageListener. The watcher count goes out through OnWatcherChangeListener
 * and into the large bar label. AUDIO_STATE, DANMU_STATE and the base CURRENT_STATE carry mute,
 * danmaku visibility and pause state across bar re-inflation. roomId and mVideoTitle are read when
 * the top bars are built, so they must be set before then. The lifecycle overrides call the base
 * class first and then the danmaku helper and the gift manager.
 */
package com.jalterel.yanguang.live;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.bean.JsonLiveInfo;
import com.jalterel.yanguang.common.KeyBoardUtils;
import com.jalterel.yanguang.common.NetworkUtils;
import com.jalterel.yanguang.live.danmaku.DanmuHelper;
import com.jalterel.yanguang.live.danmaku.DanmuUtils;
import com.jalterel.yanguang.live.gift.CurtainView;
import com.jalterel.yanguang.live.gift.GiftContainerLayout;
import com.jalterel.yanguang.live.gift.GiftManager;
import com.jalterel.yanguang.live.gift.ReceiverGiftNotice;
import com.jalterel.yanguang.live.gift.SenderGiftNotice;
import com.jalterel.yanguang.live.livechat.InputChat;
import com.pili.pldroid.player.PLMediaPlayer;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.ChatRoomInfo;

import java.util.HashMap;

import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class SkinLivePlayer extends LivePlayer {

    private static final String TAG = SkinLivePlayer.class.getSimpleName();
    /**
     * Taken from the first extra argument of start and copied into whichever top bar title is
     * built afterwards.
     */
    protected String mVideoTitle;
    /**
     * Starts at 1 and is overwritten by the chat room's total member count whenever either top
     * view's query succeeds.
     */
    protected int watcher_num = 1;
    /**
     * Built in initskin; it owns danmakuView, which the toggle and attach calls use directly.
     */
    public DanmuHelper danmuHelper;
    private DanmakuView danmakuView;
    private CurtainView curtainView;
    private GiftContainerLayout giftContainerLayout;
    /**
     * Created and started in initGiftView, fed by the curtain's showSendGift callback, and
     * cancelled in onDestory.
     */
    public GiftManager giftManger;
    //用于btn_reload重新启动弹幕
    private BaseDanmakuParser mParser;
    /**
     * Chat input panel supplied from outside; only used to hide it before switching to fullscreen.
     */
    private InputChat inputChat;
    /**
     * roomId is only read when a top view is inflated; show_id is forwarded to the curtain, now or
     * when it is created.
     */
    private String roomId = null, show_id = null;
    /**
     * Each have/no pair shows one icon at a time, and which one is visible is what the audio click
     * handlers test to decide whether to mute.
     */
    private ImageView live_audio_have, live_audio_no, iv_large_share, small_live_audio_have,
            small_live_audio_no, iv_small_share, iv_send;
    /**
     * Survive re-inflation of the bars: the bottom views read them to restore the toggle and the
     * audio icons, and the click handlers write them.
     */
    private boolean DANMU_STATE = true, AUDIO_STATE = true;
    private LayoutTransition mTransitioner;
    private ToggleButton danmu_tooglebtn;
    private LinearLayout ll_edit_danmu;
    private EditText edt_danmu;
    private RelativeLayout rl_live_audio, small_rl_live_audio, rl_play, rl_smallBottom_play;

    private View smallTopView;
    private TextView smallTopView_title;
    private ImageView smallTopView_mBack;
    private View smallBottomView;
    private ImageView smallBottomView_resume;
    private ImageView smallBottomView_pause;
    private ImageView smallBottomView_fullscreen;
    private View largeTopView;
    private TextView largeTopView_title;
    private ImageView largeTopView_mBack;
    private View largeBottomView;
    private ImageView largeBottomView_quitscreen;
    private ImageView largeBottomView_resume;
    private ImageView largeBottomView_pause;
    private View largeRightView;
    private TextView tv_watch_people;
    /**
     * Share payload; clicking a share icon does nothing while this is null.
     */
    private JsonLiveInfo.Share share;

    private AddMessageListener addMessageListener;
    private OnWatcherChangeListener onWatcherChangeListener;

    /**
     * Each constructor runs initskin only after the superclass constructor returns, so the danmaku
     * helper, view and parser exist from then on.
     */
    public SkinLivePlayer(Context context) {
        super(context);
        initskin();
    }

    public SkinLivePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initskin();
    }

    public SkinLivePlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initskin();
    }

    /**
     * The parser is created with a null argument and kept so that initDanMuView and the reload
     * button can restart the danmaku with the same parser.
     */
    private void initskin() {
        mParser = DanmuUtils.createParser(null);
        danmuHelper = new DanmuHelper(getContext());
        danmakuView = danmuHelper.getDanmakuView();
    }

    /**
     * A non-null first extra argument is cast to String, so any other type throws
     * ClassCastException. The small title is refreshed at once if that bar exists; the large title
     * only picks up the new value the next time initLargeTopView runs. super.start gets the path
     * without the extra arguments.
     */
    @Override
    public void start(String mVideoPath, Object... objects) {
        if (objects != null && objects.length > 0) {
            mVideoTitle = (String) objects[0];
            if (smallTopView != null && smallTopView_title != null) {
                smallTopView_title.setText(mVideoTitle);
            }
        }
        super.start(mVideoPath);
    }

    @Override
    public void addErrorView(ViewGroup vg_parent, PLMediaPlayer mediaPlayer, int errorCode) {
        if (getContext() != null) {
            // Clearing the parent first means a retry leaves the area blank, and at most one
            // message view is ever shown.
            vg_parent.removeAllViews();
            TextView errorText = new TextView(getContext());
            errorText.setTextColor(Color.WHITE);
            if (NetworkUtils.isConnected(getContext())) {

                if (errorNum >= 3) {
                    errorNum = 0;
                    vg_parent.addView(errorText);
                    // Every branch sets the same text; only the log line differs.
                    switch (errorCode) {
                        case PLMediaPlayer.ERROR_CODE_INVALID_URI:
                            Log.d(TAG, "无效的 URL");
                            errorText.setText("暂无直播...");
                            break;
                        case PLMediaPlayer.ERROR_CODE_404_NOT_FOUND:
                            Log.d(TAG, "播放资源不存在");
                            errorText.setText("暂无直播...");
                            break;
                        case -111:
                            Log.d(TAG, "服务器拒绝连接");
                            errorText.setText("暂无直播...");
                            break;
                        case -110:
                            Log.d(TAG, "连接超时");
                            errorText.setText("暂无直播...");
                            break;
                        case -541478725:
                            Log.d(TAG, "空的播放列表");
                            errorText.setText("暂无直播...");
                            break;
                        case -11:
                            Log.d(TAG, "与服务器连接断开");
                            errorText.setText("暂无直播...");
                            break;
                        case -5:
                            Log.d(TAG, "网络异常");
                            errorText.setText("暂无直播...");
                            break;
                        case PLAY_CODE_COMPLETION:
                            Log.d(TAG, "暂无直播");
                            errorText.setText("暂无直播...");
                            break;
                        default:
                            Log.d(TAG, "未知错误");
                            errorText.setText("暂无直播...");
                            break;
                    }
                } else {
                    errorNum++;
                    reLoad();
                }

            } else {
                errorText.setText("没有网络连接...");
                vg_parent.addView(errorText);
            }
        }
    }

    @Override
    protected void initDanMuView() {
        // Removing existing danmakus before reattaching lets this run more than once without old
        // items staying on screen.
        if (danmuHelper != null) {
            //将弹幕添加到View中
            danmuHelper.removeAllDanmakus();
            attachDanMuView(danmakuView);
            danmuHelper.start(mParser);
        }
    }

    @Override
    protected void initGiftView(ViewGroup vg_parent) {
        giftContainerLayout = new GiftContainerLayout(getContext());
        giftContainerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        giftContainerLayout.setScreenListener(this);
        attachGiftView(giftContainerLayout);
        giftManger = new GiftManager(getContext(), giftContainerLayout);
        giftManger.start();
    }

    @Override
    protected void initLargeRightView(ViewGroup vg_parent) {
        // The curtain and its open/close listener are created once and reused. The gift listener
        // below is installed again on every call.
        if (curtainView == null) {
            curtainView = new CurtainView(getContext());
            curtainView.setScreenHeight(landscapeHeight);
            curtainView.setScreenWidth(landscapeWidth);
            if (show_id != null) {
                curtainView.setShow_id(show_id);
            }
            curtainView.setOnOpenCloseListener(new CurtainView.OnOpenCloseListener() {

                @Override
                public void onBeforeClickChange(boolean isOpen) {
                    // Cancelling the auto-hide timer and hiding everything but the right panel
                    // keeps the bars from reappearing while the curtain moves; the gift layout
                    // switches to changeLayout(false) when isOpen is true.
                    cancelTimer();
                    if (isOpen && giftContainerLayout != null) {
                        giftContainerLayout.changeLayout(false);
                    }
                    hidenUIExceptRight();
                }

                @Override
                public void onAfterClickChange(boolean isOpen) {
                    // Only the not-open case restores the gift layout, shows the UI and restarts
                    // the timer; nothing changes here when isOpen is true.
                    if (!isOpen) {
                        if (giftContainerLayout != null) {
                            giftContainerLayout.changeLayout(true);
                        }
                        showUI();
                        startTimer();
                    }
                }
            });
        }
        curtainView.setOnSendGiftMessageListener(new CurtainView.OnSendGiftMessageListener() {
            @Override
            public void addSendGift(ReceiverGiftNotice giftNotice) {
                if (addMessageListener != null) {
                    addMessageListener.onAddGiftMessage(giftNotice);
                }
            }

            @Override
            public void showSendGift(SenderGiftNotice giftNotice) {
                if (giftManger != null) {
                    giftManger.initToQueue(giftNotice);
                }
            }

            @Override
            public void onRefreshYanYuan() {
                if (addMessageListener != null) {
                    addMessageListener.onRefreshYanYuan();
                }
            }
        });
        attachRightView(curtainView);
    }

    @Override
    protected void initSmallTopView(ViewGroup vg_parent) {
        smallTopView = LayoutInflater.from(getContext()).inflate(R.layout.include_live_small_topview, vg_parent, true);
        smallTopView_title = (TextView) smallTopView.findViewById(R.id.smallTopView_title);
        smallTopView_mBack = (ImageView) smallTopView.findViewById(R.id.smallTopView_back);
        smallTopView_mBack.setOnClickListener(this);
        if (!TextUtils.isEmpty(mVideoTitle)) {
            smallTopView_title.setText(mVideoTitle);
        }

        if (roomId != null) {
            RongIMClient.getInstance().getChatRoomInfo(roomId, 1, ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC, new RongIMClient.ResultCallback<ChatRoomInfo>() {

                @Override
                public void onSuccess(ChatRoomInfo chatRoomInfo) {
                    watcher_num = chatRoomInfo.getTotalMemberCount();
                    String num = NumberUtils.simpleCharacter(watcher_num);
                    if (onWatcherChangeListener != null) {
                        onWatcherChangeListener.changeWatcher(watcher_num);
                    }
                    if (tv_watch_people != null) {
                        tv_watch_people.setText(num + "人正在参与直播");
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }

    /**
     * The parameter shadows the field, so this only rewrites the label and leaves the field
     * watcher_num as it was. It does nothing until the large top view has been inflated.
     */
    public void refreshWatchNum(int watcher_num) {
        if (tv_watch_people != null) {
            String num = NumberUtils.simpleCharacter(watcher_num);
            tv_watch_people.setText(num + "人正在参与直播");
        }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void addOnWatcherChangeListener(OnWatcherChangeListener onWatcherChangeListener) {
        this.onWatcherChangeListener = onWatcherChangeListener;
    }

    @Override
    protected void initSmallBottomView(ViewGroup vg_parent) {
        smallBottomView = LayoutInflater.from(getContext()).inflate(R.layout.include_live_small_bottomview, vg_parent, true);
        rl_smallBottom_play = (RelativeLayout) smallBottomView.findViewById(R.id.rl_smallBottom_play);
        smallBottomView_resume = (ImageView) smallBottomView.findViewById(R.id.smallBottomView_resume);
        smallBottomView_pause = (ImageView) smallBottomView.findViewById(R.id.smallBottomView_pause);
        small_rl_live_audio = (RelativeLayout) smallBottomView.findViewById(R.id.small_rl_live_audio);
        small_live_audio_have = (ImageView) smallBottomView.findViewById(R.id.small_live_audio_have);
        small_live_audio_no = (ImageView) smallBottomView.findViewById(R.id.small_live_audio_no);
        iv_small_share = (ImageView) smallBottomView.findViewById(R.id.iv_small_share);
        smallBottomView_fullscreen = (ImageView) smallBottomView.findViewById(R.id.smallBottomView_fullscreen);
        // When the player is paused, the bar starts by showing resume instead of pause. The large
        // bottom bar applies the same check.
        if (CURRENT_STATE == CURRENT_STATE_PAUSE) {
            smallBottomView_pause.setVisibility(View.GONE);
            smallBottomView_resume.setVisibility(View.VISIBLE);
        }

        // The icons are restored from AUDIO_STATE rather than from the player, so a mute made from
        // the other bar carries over.
        if (AUDIO_STATE) {
            small_live_audio_no.setVisibility(View.GONE);
            small_live_audio_have.setVisibility(View.VISIBLE);
        } else {
            small_live_audio_have.setVisibility(View.GONE);
            small_live_audio_no.setVisibility(View.VISIBLE);
        }

        small_rl_live_audio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible icon, not AUDIO_STATE, decides the direction. setVolume(0, 0)
                // silences both channels and (1, 1) restores full volume. AUDIO_STATE is then
                // written so that the large bar starts from the same state.
                if (SkinLivePlayer.this.small_live_audio_have.getVisibility() == View.VISIBLE) {
                    SkinLivePlayer.this.small_live_audio_have.setVisibility(View.GONE);
                    SkinLivePlayer.this.small_live_audio_no.setVisibility(View.VISIBLE);
                    mVideoView.setVolume(0, 0);
                    AUDIO_STATE = false;
                } else {
                    SkinLivePlayer.this.small_live_audio_no.setVisibility(View.GONE);
                    SkinLivePlayer.this.small_live_audio_have.setVisibility(View.VISIBLE);
                    mVideoView.setVolume(1, 1);
                    AUDIO_STATE = true;
                }
            }
        });

        rl_smallBottom_play.setOnClickListener(this);
        smallBottomView_fullscreen.setOnClickListener(this);
        iv_small_share.setOnClickListener(this);
    }

    @Override
    protected void initLargeTopView(ViewGroup vg_parent) {
        largeTopView = LayoutInflater.from(getContext()).inflate(R.layout.include_live_large_topview, vg_parent, true);
        largeTopView_title = (TextView) largeTopView.findViewById(R.id.largeTopView_title);
        largeTopView_mBack = (ImageView) largeTopView.findViewById(R.id.largeTopView_back);
        tv_watch_people = (TextView) largeTopView.findViewById(R.id.tv_watch_people);
        largeTopView_mBack.setOnClickListener(this);
        if (!TextUtils.isEmpty(mVideoTitle)) {
            largeTopView_title.setText(mVideoTitle);
        }
        if (roomId != null) {
            RongIMClient.getInstance().getChatRoomInfo(roomId, 1, ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC, new RongIMClient.ResultCallback<ChatRoomInfo>() {

                @Override
                public void onSuccess(ChatRoomInfo chatRoomInfo) {
                    watcher_num = chatRoomInfo.getTotalMemberCount();
                    String num = NumberUtils.simpleCharacter(watcher_num);
                    if (tv_watch_people != null) {
                        tv_watch_people.setText(num + "人正在参与直播");
                    }
                    if (onWatcherChangeListener != null) {
                        onWatcherChangeListener.changeWatcher(watcher_num);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }

    @Override
    protected void initLargeBottomView(ViewGroup vg_parent) {
        largeBottomView = LayoutInflater.from(getContext()).inflate(R.layout.include_live_large_bottomview, vg_parent, true);
        largeBottomView_quitscreen = (ImageView) largeBottomView.findViewById(R.id.largeBottomView_quitscreen);
        danmu_tooglebtn = (ToggleButton) largeBottomView.findViewById(R.id.danmu_tooglebtn);
        rl_play = (RelativeLayout) largeBottomView.findViewById(R.id.rl_play);
        largeBottomView_resume = (ImageView) largeBottomView.findViewById(R.id.largeBottomView_resume);
        largeBottomView_pause = (ImageView) largeBottomView.findViewById(R.id.largeBottomView_pause);
        rl_live_audio = (RelativeLayout) largeBottomView.findViewById(R.id.rl_live_audio);
        live_audio_have = (ImageView) largeBottomView.findViewById(R.id.live_audio_have);
        live_audio_no = (ImageView) largeBottomView.findViewById(R.id.live_audio_no);
        iv_large_share = (ImageView) largeBottomView.findViewById(R.id.iv_large_share);
        Button btn_reload = (Button) largeBottomView.findViewById(R.id.btn_reload);
        iv_send = (ImageView) largeBottomView.findViewById(R.id.iv_send);
        ll_edit_danmu = (LinearLayout) largeBottomView.findViewById(R.id.ll_edit_danmu);
        edt_danmu = (EditText) largeBottomView.findViewById(R.id.edt_danmu);
        Button btn_sendDanMu = (Button) largeBottomView.findViewById(R.id.btn_sendDanMu);

        if (AUDIO_STATE) {
            live_audio_no.setVisibility(View.GONE);
            live_audio_have.setVisibility(View.VISIBLE);
        } else {
            live_audio_have.setVisibility(View.GONE);
            live_audio_no.setVisibility(View.VISIBLE);
        }
        rl_live_audio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SkinLivePlayer.this.live_audio_have.getVisibility() == View.VISIBLE) {
                    SkinLivePlayer.this.live_audio_have.setVisibility(View.GONE);
                    SkinLivePlayer.this.live_audio_no.setVisibility(View.VISIBLE);
                    mVideoView.setVolume(0, 0);
                    AUDIO_STATE = false;
                } else {
                    SkinLivePlayer.this.live_audio_no.setVisibility(View.GONE);
                    SkinLivePlayer.this.live_audio_have.setVisibility(View.VISIBLE);
                    mVideoView.setVolume(1, 1);
                    AUDIO_STATE = true;
                }
            }
        });
        iv_large_share.setOnClickListener(this);
        iv_send.setOnClickListener(this);
        edt_danmu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus cancels the auto-hide timer so the bar stays up while typing.
                // Losing focus collapses the input back to the send icon only when the field is
                // empty, so a half-typed message stays visible.
                if (b) {
                    cancelTimer();
                } else {
                    if (TextUtils.isEmpty(edt_danmu.getText())) {
                        ll_edit_danmu.setVisibility(View.GONE);
                        iv_send.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        edt_danmu.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSendMessage = false;
                // True is returned for any non-empty text, even when no listener is set, so the
                // key is consumed. The keyboard is closed and the field cleared only when a
                // listener actually received the message.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String msg = edt_danmu.getText().toString().trim();
                    if (!TextUtils.isEmpty(msg)) {
                        if (addMessageListener != null) {
                            addMessageListener.onAddMessage(msg);
                            KeyBoardUtils.closeKeybord(edt_danmu, getContext());
                            edt_danmu.setText("");
                        }
                        isSendMessage = true;
                    }
                }
                return isSendMessage;
            }
        });
        btn_sendDanMu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same trimming and empty check as the IME send action, but the keyboard stays
                // open here and nothing is returned to consume an event.
                String msg = edt_danmu.getText().toString().trim();
                if (!TextUtils.isEmpty(msg) && addMessageListener != null) {
                    addMessageListener.onAddMessage(msg);
                    edt_danmu.setText("");
                }
            }
        });
        if (CURRENT_STATE == CURRENT_STATE_PAUSE) {
            largeBottomView_pause.setVisibility(View.GONE);
            largeBottomView_resume.setVisibility(View.VISIBLE);
        }
        // setChecked runs before the change listener is attached, so restoring the saved state
        // does not call hide or show on the danmaku view.
        danmu_tooglebtn.setChecked(DANMU_STATE);
        rl_play.setOnClickListener(this);
        largeBottomView_quitscreen.setOnClickListener(this);
        danmu_tooglebtn.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Only here is DANMU_STATE changed, and it follows the toggle so that a
                // re-inflated bar restores the same choice.
                if (arg1 == false) {
                    danmakuView.hide();//隐藏弹幕
                    DANMU_STATE = false;
                } else {
                    danmakuView.show();//显示弹幕
                    DANMU_STATE = true;
                }

            }
        });
        btn_reload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The danmaku is restarted with the kept parser before the video reload.
                danmuHelper.start(mParser);
                reLoad();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (edt_danmu != null) {
            KeyBoardUtils.closeKeybord(edt_danmu, getContext());
        }
        if (v.getId() == R.id.smallTopView_back) {
            // The activity is finished only when the context really is an Activity; otherwise the
            // small back button does nothing.
            if (getContext() != null && getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        } else if (v.getId() == R.id.iv_send) {
            // The send icon and the input row swap visibility, and focus moves to the field, which
            // also cancels the auto-hide timer through its focus listener.
            iv_send.setVisibility(View.GONE);
            ll_edit_danmu.setVisibility(View.VISIBLE);
            edt_danmu.requestFocus();

        } else if (v.getId() == R.id.smallBottomView_fullscreen) {
            // The chat input panel is hidden before the switch so it does not stay over the
            // fullscreen player.
            if (inputChat != null) {
                inputChat.hideAll();
            }
            setFullScreen();
        } else if (v.getId() == R.id.largeTopView_back || v.getId() == R.id.largeBottomView_quitscreen) {
            quitFullScreen();
        } else if (v.getId() == R.id.rl_smallBottom_play) {
            // The visible icon decides between pausing and starting. Because onPause is this
            // class's override, pausing also pauses the danmaku.
            if (smallBottomView_pause.getVisibility() == View.VISIBLE) {
                smallBottomView_pause.setVisibility(View.GONE);
                smallBottomView_resume.setVisibility(View.VISIBLE);
                onPause();
            } else {
                smallBottomView_resume.setVisibility(View.GONE);
                smallBottomView_pause.setVisibility(View.VISIBLE);
                onStart();
            }

        } else if (v.getId() == R.id.rl_play) {
            if (largeBottomView_pause.getVisibility() == View.VISIBLE) {
                largeBottomView_pause.setVisibility(View.GONE);
                largeBottomView_resume.setVisibility(View.VISIBLE);
                onPause();
            } else {
                largeBottomView_resume.setVisibility(View.GONE);
                largeBottomView_pause.setVisibility(View.VISIBLE);
                onStart();
            }
        } else if (v.getId() == R.id.surface_container) {//幕布打开时先收起幕布
            if (curtainView != null) {
                // A tap on the video while the curtain is open only closes the curtain; the base
                // handling runs only when it is closed or absent.
                if (curtainView.isOpen) {
                    curtainView.onRopeClick();
                } else {
                    super.onClick(v);
                }
            } else {
                super.onClick(v);
            }
        } else if (v.getId() == R.id.iv_large_share || v.getId() == R.id.iv_small_share) {
            // showShare also returns early when the share url is null.
            if (share != null) {
                showShare(share.getTitle(), share.getText(), share.getShare_img_url(), share.getUrl());
            }
        }
    }


    public void setInputChat(InputChat inputChat) {
        this.inputChat = inputChat;
    }

    /**
     * Must be called before the top views are inflated, because they only query the member count
     * then.
     */
    public void setCurrentRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * The value is kept for a curtain created later and is also pushed to one that already exists.
     */
    public void setShow_id(String show_id) {
        this.show_id = show_id;
        if (curtainView != null) {
            curtainView.setShow_id(show_id);
        }
    }

    public void setShare(JsonLiveInfo.Share share) {
        this.share = share;
    }

    public void setAddMessageListener(AddMessageListener addMessageListener) {
        this.addMessageListener = addMessageListener;
    }

    /**
     * Does nothing until initLargeRightView has created the curtain.
     */
    public void refreshYanYuan() {
        if (curtainView != null) {
            curtainView.refreshYanYuan();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (danmuHelper != null) {
            danmuHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (danmuHelper != null) {
            danmuHelper.onPause();
        }
    }

    @Override
    public void onDestory() {
        super.onDestory();
        if (danmuHelper != null) {
            danmuHelper.onDestory();
        }
        if (giftManger != null) {
            giftManger.cancel();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * A null url means no share sheet is shown at all. Title, text and image may be null and are
     * passed through unchanged.
     */
    private void showShare(final String title, final String text, final String imgPath,
                           final String url) {
        if (url != null) {
            ShareSDK.initSDK(getContext());
            ShareSDK.stopSDK(getContext());
            OnekeyShare oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                    // Each platform is matched by identity against ShareSDK.getPlatform, and a
                    // platform not listed is left unchanged by this callback. This first branch
                    // sets no title and sends the url inside the text after a space.
                    if (platform == ShareSDK.getPlatform("SinaWeibo")) {
                        paramsToShare.setText(title + " " + url);
                        paramsToShare.setImageUrl(imgPath);
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    } else if (platform == ShareSDK.getPlatform("QQ")) {
                        paramsToShare.setTitle(title);
                        paramsToShare.setTitleUrl(url);
                        paramsToShare.setText(text);
                        paramsToShare.setImageUrl(imgPath);
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    } else if (platform == ShareSDK.getPlatform("QZone")) {
                        paramsToShare.setTitle(title);
                        paramsToShare.setTitleUrl(url);
                        paramsToShare.setText(text);
                        paramsToShare.setImageUrl(imgPath);
                        // This branch alone also sets a site name from the app_name string and
                        // uses the share url as the site url.
                        paramsToShare.setSite(getResources().getString(R.string.app_name));
                        paramsToShare.setSiteUrl(url);
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    } else if (platform == ShareSDK.getPlatform("Wechat")) {
                        paramsToShare.setTitle(title);
                        paramsToShare.setText(text);
                        paramsToShare.setImageUrl(imgPath);
                        paramsToShare.setUrl(url);
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    } else if (platform == ShareSDK.getPlatform("WechatMoments")) {
                        paramsToShare.setTitle(title);
                        paramsToShare.setText(text);
                        paramsToShare.setImageUrl(imgPath);
                        paramsToShare.setUrl(url);
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    }
                }
            });
            oks.setCallback(new PlatformActionListener() {
                // A successful share produces no feedback; only failure and cancel show a toast.
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Toast.makeText(getContext(), "分享失败啦", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    Toast.makeText(getContext(), "分享已取消", Toast.LENGTH_SHORT).show();
                }
            });
            oks.show(getContext());
        }
    }

    /**
     * Receives trimmed, non-empty danmaku text, gift notices passed up from the curtain and
     * curtain refresh requests.
     */
    public interface AddMessageListener {
        void onAddMessage(String msg);

        //礼物消息
        void onAddGiftMessage(ReceiverGiftNotice giftNotice);

        //送礼更新延缘数据
        void onRefreshYanYuan();
    }

    /**
     * Receives the raw total member count, before the number is formatted for the label.
     */
    public interface OnWatcherChangeListener {
        void changeWatcher(int num);
    }
}
