/*
 * Plays a live stream and runs the chat room that goes with it, joining the two through a
 * SkinLivePlayer view, an InputChat fragment and a chat-room conversation on the IM client.
 * onCreate registers for IM bus events, records the starting network type, registers a
 * connectivity receiver, sets the layout and calls startLive. startLive reads the show id and
 * title from the intent, registers on the global EventBus and calls joinChatRoom. joinChatRoom
 * fetches live info from the server, configures the input fragment and the player, starts
 * playback, joins the chat room and loads the member count. Outgoing text and gift messages go out
 * through addTextMessage and addGiftMessage, incoming ones arrive through onEventMainThread, and
 * onDestroy undoes every registration and leaves the room.
 */
package com.jalterel.yanguang.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonLiveInfo;
import com.jalterel.yanguang.common.NetworkUtils;
import com.jalterel.yanguang.live.LiveInfoManager;
import com.jalterel.yanguang.live.LivePlayer;
import com.jalterel.yanguang.live.NumberUtils;
import com.jalterel.yanguang.live.SkinLivePlayer;
import com.jalterel.yanguang.live.gift.ReceiverGiftNotice;
import com.jalterel.yanguang.live.gift.SenderGiftNotice;
import com.jalterel.yanguang.live.livechat.InputChat;
import com.jalterel.yanguang.live.livechat.KeyboardDetectorRelativeLayout;
import com.jalterel.yanguang.live.livechat.LiveChatListAdapter;
import com.jalterel.yanguang.live.livechat.RongIM;
import com.jalterel.yanguang.live.livechat.message.GiftMessage;
import com.jalterel.yanguang.live.livechat.model.BusEvent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Forwards each lifecycle callback to the player when it exists, and owns the chat-room id, the
 * network state and the watcher count that the callbacks below share.
 */
public class LiveRoomActivity extends BaseActivity {

    private static final String TAG = LiveRoomActivity.class.getSimpleName();



    private static final String DEFAULT_TEST_URL = "rtmp://live.hkstv.hk.lxdns.com/live/hks";

    /**
     * Fixed to CHATROOM; every message built here uses it, and the received and sent handlers drop
     * events whose type does not match.
     */
    private Conversation.ConversationType conversationType = Conversation.ConversationType.CHATROOM;
    /**
     * Stays null until the live-info response carries a non-empty chat-room id, so messages built
     * before that have a null target and the received-message filter rejects everything.
     */
    private String roomId = null;

    private LiveChatListAdapter liveChatListAdapter;
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired, or the
     * context leaks the receiver.
     */
    private ConnectionChangeReceiver connectionChangeReceiver;
    private ListView liveChatListView;

    private SkinLivePlayer player;
    /**
     * Filled from the server response in joinChatRoom and passed straight to player.start; nothing
     * else in this class reads it.
     */
    private String liveUrl = null;

    //网络状态标识符
    private static final int TYPE_NO = -1;
    private static final int TYPE_MOBILE = 0;
    private static final int TYPE_WIFI = 1;
    /**
     * Last seen network type, one of the three TYPE_ constants; the receiver compares the new
     * state with it to decide whether to reload the stream.
     */
    private int NET_STATUS = TYPE_NO;

    /**
     * Set true only after a successful join, in joinChatRoom or onEvent; onEvent reads it so that
     * a CONNECTED event does not join the same room twice.
     */
    private boolean isJoinChatRoom = false;

    private NewMessageHint newMessage;

    private InputChat inputChat;
    private static final String INPUT_CHAT_TAG = "input_chat";

    private String mTitle = null;
    private TextView tv_liveTitle;
    private TextView tv_watcher_num;
    private String show_id;
    private JsonLiveInfo jsonLiveInfo;
    private Uri headUri;
    /**
     * Starts at 1 and is overwritten by the room's total member count after a join, or by the
     * player's watcher callback; each incoming information notification adds one to it.
     */
    private int watcher_num = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set on the window before super.onCreate and before any layout is inflated.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持不息屏
        super.onCreate(savedInstanceState);
        //注册融云事件总线
        RongIM.getInstance().getEventBus().register(this);
        // 判断初始状态
        NetworkUtils.NetType type = NetworkUtils.getConnectedType(this);
        if (type == NetworkUtils.NetType.Mobile) {
            NET_STATUS = TYPE_MOBILE;
        } else if (type == NetworkUtils.NetType.Wifi) {
            NET_STATUS = TYPE_WIFI;
        } else {
            NET_STATUS = TYPE_NO;
        }
        // 注册网络变化广播
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionChangeReceiver = new ConnectionChangeReceiver();
        registerReceiver(connectionChangeReceiver, filter);
        // The layout must be set before the findViewById below, which assumes chat_root exists and
        // is a KeyboardDetectorRelativeLayout.
        setContentView_old(R.layout.activity_live_player);
        // 跟随手机键盘展开
        KeyboardDetectorRelativeLayout layout = findViewById(R.id.chat_root);
        // Passes keyboard show and hide events, with the keyboard height, to the input fragment so
        // it can move its panel; onMeasureFinished is left empty on purpose.
        layout.setOnSoftKeyboardListener(new KeyboardDetectorRelativeLayout.OnSoftKeyboardListener() {
            @Override
            public void onShown(int keyboardHeight) {
                inputChat.onKeyboardShow(keyboardHeight);
            }

            @Override
            public void onHidden() {
                inputChat.onKeyboardDismiss();
            }
            @Override
            public void onMeasureFinished() {
            }
        });
        // Runs last so the receiver, the IM bus registration and the layout are all in place
        // before the network request starts.
        startLive();
    }

    /**
     * Does nothing when show_id is empty. On a success code it stores the returned live info,
     * feeds balance and gift data to the input fragment, records room id and IM token, starts
     * playback and joins the chat room; any other code shows the player's network-error view. Its
     * success path calls inputChat, player and tv_liveTitle without null checks, so initView must
     * have run before the response arrives.
     */
    public void joinChatRoom(){
        if(!TextUtils.isEmpty(show_id)) {
            ApiStart.startlive(show_id, new RestCallback<JsonLiveInfo>(this) {
                @Override
                public void onSuccessCallback(BaseJson<JsonLiveInfo> rtn, boolean hasCache) {
                    super.onSuccessCallback(rtn, hasCache);
                    // An rtncode of 1 is the only value treated as success; a null data body with
                    // that code skips all setup silently.
                    if (rtn.rtncode == 1) {
                        jsonLiveInfo = rtn.data;
                        if (jsonLiveInfo != null) {
                            LiveInfoManager mManager = LiveInfoManager.getInstance();
                            // The balance is stored through LiveInfoManager first, and only then
                            // does the fragment reload it, so refreshYanYuan reads the new value.
                            if (!TextUtils.isEmpty(jsonLiveInfo.getFiment_amount())) {
                                mManager.setYanYuan(LiveRoomActivity.this, jsonLiveInfo.getFiment_amount());
                                inputChat.refreshYanYuan();
                            }
                            inputChat.setShow_id(show_id);
                            if (jsonLiveInfo.getGiftlist() != null) {
                                // Numbers gifts from 1 in list order, so a three-gift list gets
                                // types 1, 2 and 3; addGiftMessage limits type 1 gifts separately,
                                // so the first gift in the list is the one throttled.
                                for (int i = 0; i < jsonLiveInfo.getGiftlist().size(); i++) {
                                    jsonLiveInfo.getGiftlist().get(i).setType(i + 1);
                                }
                                mManager.setListGiftData(jsonLiveInfo.getGiftlist());
                                inputChat.refreshData();
                            }
                            if(jsonLiveInfo.getShare()!=null){
                                player.setShare(jsonLiveInfo.getShare());
                            }
                            // An empty room id keeps the previous roomId, which stays null on the
                            // first call.
                            if (!TextUtils.isEmpty(jsonLiveInfo.getIm_chatroom_id())) {
                                roomId = jsonLiveInfo.getIm_chatroom_id();
                            }
                            if (!TextUtils.isEmpty(jsonLiveInfo.getIm_token())) {
                                // The IM token is saved on the shared user info in the app
                                // context.
                                mAppContext.userInfo.setImToken(jsonLiveInfo.getIm_token());
                            }
                            liveUrl = jsonLiveInfo.getLive_url();
                            tv_liveTitle.setText(mTitle);
                            player.setShow_id(show_id);
                            // Playback starts before the chat-room join, so the stream can play
                            // even when the join fails.
                            player.start(liveUrl, mTitle);
                            // The join callback marks the room joined, tells the player the room
                            // id, sends a join notice built from the current user's name, and then
                            // asks the IM client for room info to show the member count.
                            RongIMClient.getInstance().joinExistChatRoom(roomId, -1, new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    player.setCurrentRoomId(roomId);
                                    isJoinChatRoom = true;
                                    UserInfo mUser = RongIM.getInstance().getCurrentUserInfo();
                                    String infoText = String.format(getResources().getString(R.string.live_join_chatroom), mUser.getName());
                                    addInformationNotificationMessage(infoText);
                                    // 获取聊天室人数
                                    RongIMClient.getInstance().getChatRoomInfo(roomId, 1, ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC, new RongIMClient.ResultCallback<ChatRoomInfo>() {
                                        @Override
                                        public void onSuccess(ChatRoomInfo chatRoomInfo) {
                                            // Replaces the local count with the server's total,
                                            // dropping any increments made by notifications
                                            // received before this result.
                                            watcher_num = chatRoomInfo.getTotalMemberCount();
                                            tv_watcher_num.setText(NumberUtils.simpleCharacter(watcher_num) + "人正在参与直播");
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {

                                        }
                                    });
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    if (LiveInfoManager.IS_EXCEPTION_WARN) {
                                        Toast.makeText(LiveRoomActivity.this, "加入房间失败," + errorCode, Toast.LENGTH_SHORT).show();
                                    }
                                    player.setCurrentRoomId(null);
                                }
                            });
                        }
                    }
                    else {
                        // A failed response only changes the player view; roomId and the input
                        // fragment stay as they were.
                        if(player != null){
                            player.setNetErrorView();
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads the show id and title from the intent, registers on the global EventBus so onEvent
     * receives connection status, reports the IM connection status passed in the intent, and then
     * starts the join. The title is applied here only if the view already exists; joinChatRoom
     * sets it again once the response arrives.
     */
    private void startLive(){
        show_id = getIntent().getStringExtra("show_id");
        mTitle = getIntent().getStringExtra("live_title");
        if(tv_liveTitle != null && mTitle != null){
            tv_liveTitle.setText(mTitle);
        }
         // Registration comes before joinChatRoom, so a status change during the request still
         // reaches onEvent.
         EventBus.getDefault().register(this);
        // The extra may be absent; a null status matches none of the branches and only the join
        // runs.
        RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus = (RongIMClient.ConnectionStatusListener.ConnectionStatus)getIntent().getSerializableExtra("connectionStatus");
        if(connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT){
            Toast.makeText(LiveRoomActivity.this, "用户账户在其他设备登录", Toast.LENGTH_SHORT).show();
        }else if(connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED){
            Log.e(TAG,"连接成功");
        }else if(connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED){
            if(LiveInfoManager.IS_EXCEPTION_WARN) {
                Toast.makeText(LiveRoomActivity.this, "弹幕服务器断开连接", Toast.LENGTH_SHORT).show();
            }
        }else if(connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING){
            if(LiveInfoManager.IS_EXCEPTION_WARN) {
                Toast.makeText(LiveRoomActivity.this, "弹幕服务器连接中", Toast.LENGTH_SHORT).show();
            }
        }else if(connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE){
            if(LiveInfoManager.IS_EXCEPTION_WARN) {
                Toast.makeText(LiveRoomActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
            // A network-unavailable status shows the error view at once, but joinChatRoom still
            // runs and may replace it when the request succeeds.
            if(player != null){
                player.setNetErrorView();
            }
        }
        joinChatRoom();
    }

    // 重写onRestart方法实现继续直播
    @Override
    public void onRestart() {
        super.onRestart();
        if (player != null) {
            player.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            player.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Checked first because EventBus throws when asked to unregister a subscriber that is not
        // registered.
        boolean isRegist = EventBus.getDefault().isRegistered(this);
        if (isRegist) {
            EventBus.getDefault().unregister(this);
        }
        RongIM.getInstance().getEventBus().unregister(this);
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(connectionChangeReceiver);

        if (!TextUtils.isEmpty(roomId)) {
            // Leaves the room only when an id was received; a null callback means the result of
            // leaving is ignored.
            RongIMClient.getInstance().quitChatRoom(roomId, null);
        }

        super.onDestroy();
        // The player is told to release its resources only after super.onDestroy has run.
        if (player != null) {
            player.onDestory();
        }
    }

    //****************************网络状态变化重连*************************************************
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is present but not available counts as no network, the same as a null
            // active network.
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                // 注意一般连接上WIFI 之类的需要一定的时间，所以可能这里还是WIFI的时候,已经变成无网状态
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // Compared before NET_STATUS is overwritten on the next line; swapping the two
                    // would stop the reload from ever running.
                    if (NET_STATUS == TYPE_NO) {
                        reconnect();
                    }
                    // 现在是WIFI网络
                    NET_STATUS = TYPE_WIFI;
                } else {
                    // 现在是手机网络
                    NET_STATUS = TYPE_MOBILE;
                }
            } else {
                Log.d("ConnectionChange", "没有可用网络");
                // 现在是无网络
                NET_STATUS = TYPE_NO;
            }
        }
    }

    /**
     * Called only from the connectivity receiver; it reloads the player and does not rejoin the
     * chat room, which is left to the IM connection events in onEvent.
     */
    public void reconnect() {
        // 重新加载直播
        player.reLoad();
    }

    @Override
    protected void initHeaderView(View headerView) {

    }

    /**
     * Builds the chat UI and connects the player to it. The input fragment is attached with
     * replace under INPUT_CHAT_TAG, the list gets its adapter and new-message hint, and the
     * fragment's and player's listeners both send text and gifts through addTextMessage and
     * addGiftMessage. Every balance-change path refreshes both the fragment and the player so
     * their displays stay in step. preparePlay runs last, after all listeners are set.
     */
    @Override
    protected void initView() {
        // 初始化聊天输入Fragment

        inputChat = new InputChat();
        this.getSupportFragmentManager().beginTransaction().replace(R.id.input_container, inputChat, INPUT_CHAT_TAG).commit();

        liveChatListView  = (ListView) findViewById(R.id.live_chatlist);

        tv_liveTitle = (TextView) findViewById(R.id.tv_liveTitle);
        tv_watcher_num = (TextView) findViewById(R.id.tv_watcher_num);

        // NewMessageHint must be built after the list view is found, because it installs its own
        // scroll listener on that list.
        newMessage = new NewMessageHint(liveChatListView);

        liveChatListAdapter = new LiveChatListAdapter();
        liveChatListView.setAdapter(liveChatListAdapter);

        inputChat.setInputChatListener(new InputChat.InputChatListener() {
            @Override
            public void onSendMessage(String msg) {
                addTextMessage(msg);
            }

            @Override
            public void onSendGiftMessage(ReceiverGiftNotice msg) {
                addGiftMessage(msg);
            }

            @Override
            public void onShowSendGift(SenderGiftNotice vo) {
                //塞入队列显示
                if (player.giftManger != null) {
                    player.giftManger.initToQueue(vo);
                }
            }

            @Override
            public void onRefreshYanYuan() {
                if(inputChat != null) {
                    inputChat.refreshYanYuan();
                }
                if(player != null){
                    player.refreshYanYuan();
                }
            }
        });

        // Returning true consumes the touch when the input box was open, so the first tap on the
        // list only closes the box and does not scroll the list.
        liveChatListView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean isBoxShow = false;
                if (inputChat != null && inputChat.isBoxShow()) {
                    inputChat.hideAll();//不对动画效果做其他处理
                    isBoxShow = true;
                }
                return isBoxShow;
            }
        });

        player = (SkinLivePlayer) findViewById(R.id.player);
        player.setAddMessageListener(new SkinLivePlayer.AddMessageListener() {
            @Override
            public void onAddMessage(String msg) {
                addTextMessage(msg);
            }

            @Override
            public void onAddGiftMessage(ReceiverGiftNotice msg) {
                addGiftMessage(msg);
            }

            @Override
            public void onRefreshYanYuan() {
                if(inputChat != null) {
                    inputChat.refreshYanYuan();
                }
                if(player != null){
                    player.refreshYanYuan();
                }
            }

        });

        // A screen orientation change only refreshes the balance shown in the fragment and in the
        // player; the screenInt value is not read.
        player.setOnScreenChangeListener(new LivePlayer.OnScreenChangeListener() {

            @Override
            public void onChange(int screenInt) {
                if(inputChat != null) {
                    inputChat.refreshYanYuan();
                }
                if(player != null){
                    player.refreshYanYuan();
                }
            }
        });

        // Lets the player push a new total member count, which replaces watcher_num and the label
        // text.
        player.addOnWatcherChangeListener(new SkinLivePlayer.OnWatcherChangeListener() {
            @Override
            public void changeWatcher(int totalMember) {
                watcher_num = totalMember;
                if(tv_watcher_num != null){
                    tv_watcher_num.setText(NumberUtils.simpleCharacter(totalMember) + "人正在参与直播");
                }
            }
        });

        if (player != null && inputChat != null) {
            // The player gets a reference to the same input fragment that is attached above, so
            // both sides act on one instance.
            player.setInputChat(inputChat);
        }

        player.preparePlay();
    }

    /**
     * Starts 101 threads (i runs from 0 to 100 inclusive); each loops without end, building a text
     * message with its index and the current time, adding it to the list on the UI thread and
     * sending it to the room.
     */
    public void addTestTextMessage() {
        for (int i = 0; i <= 100; i++) {
            final int finalI = i;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        final Message message = Message.obtain(roomId, conversationType, TextMessage.obtain("用户" + finalI + "发送时间-->" + System.currentTimeMillis()));
                        UserInfo mUser = RongIM.getInstance().getCurrentUserInfo();
                        message.getContent().setUserInfo(mUser);
                        message.setMessageDirection(Message.MessageDirection.SEND);
                        // Adapter changes and danmaku calls must run on the UI thread, so each
                        // message is posted there while the send call runs on the worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                liveChatListAdapter.addMessage(message);
                                liveChatListAdapter.notifyDataSetChanged();
                                newMessage.messageArrived();

                                if (player.isLandscape() && player != null && player.danmuHelper != null) {
                                    player.danmuHelper.addOneSelfDanmaku(message.getContent().toString(), true);
                                }
                            }
                        });
                        RongIM.getInstance().sendMessage(message);
                    }
                }
            }).start();
        }
    }

    /**
     * 添加文本消息
     */
    public void addTextMessage(String msg) {
        if (msg.equals("演光君我要屏蔽礼物")) {
            if (player != null) {
                player.setShowHidenGiftLayout(false);
            }
        } else if (msg.equals("演光君我要显示礼物") && player != null) {
            player.setShowHidenGiftLayout(true);
        } else {
            final io.rong.imlib.model.Message message = Message.obtain(roomId, conversationType, TextMessage.obtain(msg));
            UserInfo mUser = RongIM.getInstance().getCurrentUserInfo();
            message.getContent().setUserInfo(mUser);
            message.setMessageDirection(Message.MessageDirection.SEND);
            // The message is listed locally before the rate check, so a message the throttle drops
            // is still shown to the sender even though the room never gets it.
            liveChatListAdapter.addMessage(message);
            liveChatListAdapter.notifyDataSetChanged();
            newMessage.messageArrived();

            if (player.isLandscape() && player != null && player.danmuHelper != null) {
                player.danmuHelper.addOneSelfDanmaku(msg, true);
            }
            if (LiveInfoManager.IM_STRATEGY) {
                long now_time = System.currentTimeMillis();
                if (now_time - LiveInfoManager.lastTextTime > LiveInfoManager.MAX_INTERVAL_TIME) {
                    RongIM.getInstance().sendMessage(message);
                    LiveInfoManager.lastTextTime = System.currentTimeMillis();
                }
            } else {
                RongIM.getInstance().sendMessage(message);
            }
        }
    }

    /**
     * 添加礼物消息
     */
    public void addGiftMessage(ReceiverGiftNotice msg) {
        // Gift types come from the list numbering in joinChatRoom, so type 1 is the first gift of
        // the list returned by the server.
        if (msg.getType() == 1 && LiveInfoManager.IM_STRATEGY) {
            long now_time = System.currentTimeMillis();
            if (now_time - LiveInfoManager.lastGift1Time > LiveInfoManager.MAX_INTERVAL_TIME) {
                GiftMessage giftMessage = new GiftMessage(msg.getType(), msg.getGift_count());
                final io.rong.imlib.model.Message message = Message.obtain(roomId, conversationType, giftMessage);
                UserInfo mUser = RongIM.getInstance().getCurrentUserInfo();
                message.getContent().setUserInfo(mUser);
                message.setMessageDirection(Message.MessageDirection.SEND);
                RongIM.getInstance().sendMessage(message);
                LiveInfoManager.lastGift1Time = System.currentTimeMillis();
            }
        } else {
            GiftMessage giftMessage = new GiftMessage(msg.getType(), msg.getGift_count());
            final io.rong.imlib.model.Message message = Message.obtain(roomId, conversationType, giftMessage);
            UserInfo mUser = RongIM.getInstance().getCurrentUserInfo();
            message.getContent().setUserInfo(mUser);
            message.setMessageDirection(Message.MessageDirection.SEND);
            RongIM.getInstance().sendMessage(message);
        }
    }

    // 加入聊天室消息
    public void addInformationNotificationMessage(String infoText) {
        // The information notice sent after a successful join; other clients count each received
        // notice as one new viewer in onEventMainThread.
        InformationNotificationMessage content = InformationNotificationMessage.obtain(infoText);
        final io.rong.imlib.model.Message msg = Message.obtain(roomId, conversationType, content);
        RongIM.getInstance().sendMessage(msg);
    }

    public void sendGift() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getData() {

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Handles back in a fixed order: leave landscape first, then close the input box, and only
     * then finish the activity; one press does at most one of these.
     */
    @Override
    public void onBackPressed() {
        if (player != null) {
            // 全屏设置
            if (player.isLandscape()) {
                player.quitFullScreen();
            } else if (inputChat != null && inputChat.isBoxShow()) {
                inputChat.hideAll();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with RESULT_OK, whatever the request code, refreshes the balance in both the
        // fragment and the player; the data intent is not read.
        if (resultCode == Activity.RESULT_OK) {
            if(inputChat != null) {
                inputChat.refreshYanYuan();
            }
            if(player != null){
                player.refreshYanYuan();
            }
        }
    }

    //****************************************EventBus消息监听-start**********************************************************//
    public void onEventMainThread(BusEvent.MessageReceived messageReceivedEvent) {
        Log.d(TAG, "BusEvent.MessageReceived left = " + messageReceivedEvent.left);
        final io.rong.imlib.model.Message message = messageReceivedEvent.message;
        // A null roomId, before the join response, drops every incoming message.
        if (roomId != null && roomId.equals(message.getTargetId()) && conversationType == Conversation.ConversationType.CHATROOM) {
            // Compares exact classes, so a subclass of TextMessage or GiftMessage matches no
            // branch and is ignored.
            if (message.getContent().getClass() == TextMessage.class) {
                liveChatListAdapter.addMessage(message);
                liveChatListAdapter.notifyDataSetChanged();
                newMessage.messageArrived();
                if (player.isLandscape() && player != null && player.danmuHelper != null) {
                    TextMessage mMsg = (TextMessage) message.getContent();
                    player.danmuHelper.addDanmaku(mMsg.getContent(), true);
                }
            } else if (message.getContent().getClass() == GiftMessage.class) {
                if (player != null && player.giftManger != null) {
                    GiftMessage mcontent = (GiftMessage) message.getContent();
                    UserInfo mUser = mcontent.getUserInfo();
                    ReceiverGiftNotice giftVo = LiveInfoManager.getInstance().makeReceiverGiftNotice(mcontent.getType(), mcontent.getCount(), mUser);
                    player.giftManger.addToQueue(giftVo);
                }
            } else if(message.getContent().getClass() == InformationNotificationMessage.class){
                watcher_num += 1;
                if(tv_watcher_num != null){
                    tv_watcher_num.setText(NumberUtils.simpleCharacter(watcher_num) + "人" + "正在参与直播");
                }
                if(player != null){
                    player.refreshWatchNum(watcher_num);
                }

            }
        }
    }

    /**
     * Handles the IM bus send result for messages to the current room; a code of 0 with an
     * information notice is checked, and that branch does nothing further.
     */
    public void onEventMainThread(BusEvent.MessageSent messageSentEvent) {
        Log.d(TAG, "BusEvent.MessageSent");
        final io.rong.imlib.model.Message message = messageSentEvent.message;
        if(roomId != null && roomId.equals(message.getTargetId()) && conversationType == Conversation.ConversationType.CHATROOM) {
            int tag = messageSentEvent.code;//发送成功标志
            if(tag == 0){
                if(message.getContent().getClass() == InformationNotificationMessage.class){
                }
            }
        }
    }

    /**
     * Handles connection status posted on the global EventBus. Delivery may be on the posting
     * thread, so all the work, including the toasts and the join calls, is moved to the UI thread.
     */
    @Subscribe
    public void onEvent(final RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        final Context mContext = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                    Toast.makeText(mContext, "用户账户在其他设备登录", Toast.LENGTH_SHORT).show();
                } else if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    // With no room id yet, the live info has never been loaded, so the whole
                    // fetch-and-join path runs again; with an id, only the chat-room join is
                    // retried, and only if no join has succeeded.
                    if (TextUtils.isEmpty(roomId)) {
                        joinChatRoom();
                    } else {
                        if (!isJoinChatRoom) {
                            // Same steps as the join in joinChatRoom: on success the player gets
                            // the room id, the join notice is sent and the member count is loaded;
                            // on failure the player's room id is cleared.
                            RongIMClient.getInstance().joinExistChatRoom(roomId, -1, new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    player.setCurrentRoomId(roomId);
                                    isJoinChatRoom = true;
                                    UserInfo mUser = RongIM.getInstance().getCurrentUserInfo();
                                    String infoText = String.format(getResources().getString(R.string.live_join_chatroom), mUser.getName());
                                    addInformationNotificationMessage(infoText);
                                    // 获取聊天室人数
                                    RongIMClient.getInstance().getChatRoomInfo(roomId, 1, ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC, new RongIMClient.ResultCallback<ChatRoomInfo>() {
                                        @Override
                                        public void onSuccess(ChatRoomInfo chatRoomInfo) {
                                            watcher_num = chatRoomInfo.getTotalMemberCount();
                                            tv_watcher_num.setText(NumberUtils.simpleCharacter(watcher_num) + "人正在参与直播");
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {

                                        }
                                    });
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    if (LiveInfoManager.IS_EXCEPTION_WARN) {
                                        Toast.makeText(LiveRoomActivity.this, "加入房间失败," + errorCode, Toast.LENGTH_SHORT).show();
                                    }
                                    player.setCurrentRoomId(null);
                                }
                            });
                        }
                    }
                } else if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
                    if (LiveInfoManager.IS_EXCEPTION_WARN) {
                        Toast.makeText(LiveRoomActivity.this, "弹幕服务器断开连接", Toast.LENGTH_SHORT).show();
                    }
                } else if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING) {

                } else if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
                    if (LiveInfoManager.IS_EXCEPTION_WARN) {
                        Toast.makeText(mContext, "网络不可用", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Shows the new-message hint when messages arrive while the user is scrolled up, and keeps the
     * list pinned to the bottom while the user is there. Its scroll listener sets isActive and the
     * list's transcript mode, and messageArrived reads isActive to decide whether to show the
     * hint.
     */
    private class NewMessageHint {
        private boolean isActive;
        private ListView listView;
        private TextView hint;

        public NewMessageHint(ListView bondView) {
            listView = bondView;
            // Looks up the hint view through the activity, so it must be built after the layout is
            // set, as initView does.
            hint = (TextView) findViewById(R.id.new_message);
            hint.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Jumps to the last row; the onScroll callback that follows finds the list at
                    // the bottom and hides the hint.
                    listView.setSelection(listView.getCount() - 1);
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // At the bottom when the visible rows reach the last one, for example 10 + 5
                    // == 15 for 15 rows. Always-scroll mode then makes the list follow new rows;
                    // normal mode keeps the user's position while they read older ones.
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        hint.setVisibility(View.GONE);
                        isActive = false;
                        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    } else {
                        isActive = true;
                        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                    }

                }
            });
        }

        /**
         * Called after each row added through the adapter; it only shows the hint, and hiding it
         * is left to the scroll listener.
         */
        public void messageArrived() {
            if (isActive) {
                hint.setVisibility(View.VISIBLE);
            }
        }
    }
}
