/*
 * Runs the home screen: a paged list of shows, a side drawer that opens the app's other screens,
 * the chat connection, the app update check and the music services. onCreate connects to chat,
 * initView binds the player service, and getData loads page 1 and checks for a newer version. A
 * successful page 1 load sets the page count ps that scrolling uses to fetch later pages through
 * the int overload of getData, and may turn on the music icon and its service. When a newer
 * version exists, a connectivity receiver binds AutoUpdateService on Wi-Fi and stops a running
 * download on other networks. onDestroy releases only the bindings and receivers that were made.
 */
package com.jalterel.yanguang.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.app.AppManager;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.EventHomeStatus;
import com.jalterel.yanguang.bean.EventHomeUpdate;
import com.jalterel.yanguang.bean.EventUpdate;
import com.jalterel.yanguang.bean.EventUpdateNum;
import com.jalterel.yanguang.bean.JsonShow;
import com.jalterel.yanguang.bean.JsonUpdate;
import com.jalterel.yanguang.common.DialogUtil;
import com.jalterel.yanguang.common.InfoConfig;
import com.jalterel.yanguang.common.SystemBarHelper;
import com.jalterel.yanguang.live.livechat.RongIM;
import com.jalterel.yanguang.service.AutoUpdateService;
import com.jalterel.yanguang.service.PlayMusicService;
import com.jalterel.yanguang.service.PlayerMusicService;
import com.jalterel.yanguang.view.ShowListView;
import com.facebook.drawee.view.SimpleDraweeView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.io.Serializable;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeActivity extends BaseActivity {

    /**
     * Log tag used by the chat connection callbacks.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Binder of PlayerMusicService, set in playerConn once the service connects and cleared when
     * it disconnects; handed to MusicActivity from the drawer.
     */
    private PlayerMusicService.MsgBinder msgBinder;
    private MusicReceiver musicReceiver;
    private String h5_url;
    private String shop_top_bk;
    private LinearLayout ll_slidemenu;
    private DrawerLayout drawerLayout;
    private ShowListView mShowListView;
    private long exitTime;
    /**
     * Current 1-based page of the show list; raised before each page request and lowered again
     * when that request fails.
     */
    private int p = 1;
    /**
     * True when a new page may be requested; set after the first page arrives and after each page
     * request ends.
     */
    private boolean loadfinish;
    private SimpleDraweeView iv_head;
    private TextView tv_name;
    /**
     * Total number of pages, worked out from totalCount whenever page 1 loads.
     */
    private int ps;
    /**
     * Control binder of PlayMusicService, present only after setSpecialActivities bound that
     * service and it connected.
     */
    private PlayMusicService.MyMusicControl myControl;
    /**
     * Set by the first request for past shows, so later taps only show a toast.
     */
    private boolean old = false;
    private ConnectionChangeReceiver connectionChangeReceiver;
    /**
     * The three bind flags keep bindService results, so onDestroy unbinds only connections that
     * were really bound.
     */
    private boolean isUpdateBind = false;
    private boolean isMusicBind = false;
    private boolean isPlayerBind = false;
    private ImageView iv_right_music;
    private RelativeLayout rl_headView;
    private Animation operatingAnim;
    public AutoUpdateService autoUpdateService;
    private TextView tv_copyright;
    private Uri headUri;

    /**
     * Retry handler for the error view: hides it and loads page 1 again.
     */
    View.OnClickListener errorOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelErrorView();
            getData("1");
        }
    };
    /**
     * Limits onTokenIncorrect to a single new token request per activity instance, so a token the
     * server keeps rejecting cannot cause endless retries.
     */
    private boolean isGetTokened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already false while the base class runs its
        // own onCreate.
        isBaseFitsSystemWindows = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home, false);
        // Closes MainActivity through AppManager once the home screen is created.
        AppManager.getAppManager().finishActivity(MainActivity.class);
        // Registers the @Subscribe onEvent methods; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        setRongIMUserInfor();

    }

    /**
     * Sets up chat for the signed-in user: installs the user info provider, connects with the
     * stored token or fetches a new one, and listens to connection changes. Any exception here is
     * only printed, so the home screen still opens without chat.
     */
    private void setRongIMUserInfor() {
        try {
            // An empty head value leaves headUri null instead of parsing it, so the chat user has
            // no avatar.
            if (TextUtils.isEmpty(mAppContext.userInfo.getHead())) {
                headUri = null;
            } else {
                headUri = Uri.parse(mAppContext.userInfo.getHead());
            }
            // A lookup of the connected user returns the signed-in user's uuid, nickname and the
            // head Uri captured when this method ran; other users are not known here.
            RongIM.getInstance().setUserInfoProvider(new RongIM.UserInfoProvider() {
                                                         @Override
                                                         public UserInfo getUserInfo(String userId) {
                                                             if (!TextUtils.equals(userId, RongIMClient.getInstance().getCurrentUserId())) {
                                                                 return null;
                                                             }
                                                             return new UserInfo(mAppContext.userInfo.getUuid(), mAppContext.userInfo.getNike(), headUri);
                                                         }
                                                     });
            // A saved token is used directly. Without one, getIm_Token asks the server first and
            // connects when the answer comes.
            if (!TextUtils.isEmpty(mAppContext.userInfo.getImToken())) {
                connectServer(mAppContext.userInfo.getImToken());
            } else {
                getIm_Token();
            }

            RongIM.getInstance().setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
                @Override
                public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
                    // Each status change is posted on EventBus, so other subscribers can react to
                    // it; the switch below only logs it.
                    EventBus.getDefault().post(connectionStatus);
                    switch (connectionStatus) {

                        case CONNECTED:
                            Log.e(TAG, "连接成功");
                            break;
                        case DISCONNECTED:
                            Log.e(TAG, "断开连接");
                            break;
                        case CONNECTING:
                            Log.e(TAG, "连接中");
                            break;
                        case NETWORK_UNAVAILABLE:
                            Log.e(TAG, "网络异常");
                            break;
                        case KICKED_OFFLINE_BY_OTHER_CLIENT:
                            Log.e(TAG, "用户账户在其他设备登录，本机会被踢掉线");
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects the chat client with the given token. Only a rejected token leads to a retry, and
     * only once. Success and other errors are only logged.
     */
    private void connectServer(String token) {
        RongIM.getInstance().connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Log.d(TAG, "——onTokenIncorrect—-");
                if (!isGetTokened) {
                    isGetTokened = true;
                    getIm_Token();
                }
            }

            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "——onSuccess—-" + s);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e(TAG, "——onError—-" + errorCode);
            }
        });
    }

    /**
     * Requests a chat token from the server, sending the user's head and nickname. If the reply
     * map has a "token" entry, it is saved under "im_token" and used to connect at once. A null
     * reply or a missing entry does nothing.
     */
    public void getIm_Token() {
        ApiStart.gettoken(mAppContext.userInfo.getHead(), mAppContext.userInfo.getNike(), new RestCallback<Map>(this) {
            @Override
            public void onSuccessCallback(Map response, boolean isFromCache) {
                super.onSuccessCallback(response, isFromCache);
                if (response != null) {
                    Object object = response.get("token");
                    if (object != null) {
                        String token = (String) object;
                        InfoConfig.setData(HomeActivity.this, "im_token", token);
                        connectServer(token);
                    }
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so a nickname or avatar changed on another screen shows when
        // the user returns.
        tv_name.setText(mAppContext.userInfo.getNike());
        Uri uri = null;
        // Uri.parse throws on a null head. The empty catch then leaves uri null, and the avatar
        // view is given null.
        try {
            uri = Uri.parse(mAppContext.userInfo.getHead());
        } catch (Exception e) {
        }
        iv_head.setImageURI(uri);
    }

    @Override
    protected void initHeaderView(View headerView) {
    }

    @Override
    protected void initView() {
        ll_slidemenu = (LinearLayout) findViewById(R.id.ll_slidemenu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mShowListView = (ShowListView) findViewById(R.id.showListView);
        rl_headView = (RelativeLayout) findViewById(R.id.rl_headView);
        int color = getResources().getColor(R.color.colorGrayCommon);
        SystemBarHelper.tintStatusBarForDrawer(this, drawerLayout, color, 0.0f);
        // The drawer fills the screen height and two thirds of its width. Integer division runs
        // first, so a 1080-pixel-wide screen gives 1080 / 3 * 2 = 720.
        DrawerLayout.LayoutParams linearParams = (DrawerLayout.LayoutParams) ll_slidemenu.getLayoutParams();
        linearParams.height = mAppContext.phoneInfo.getScreenHight();
        linearParams.width = mAppContext.phoneInfo.getScreenWidth() / 3 * 2;
        ll_slidemenu.setLayoutParams(linearParams);
        //侧边栏
        iv_head = (SimpleDraweeView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.app_name);
        ((ImageView) findViewById(R.id.iv_left)).setImageResource(R.mipmap.ic_menu);
        //音乐logo
        iv_right_music = (ImageView) findViewById(R.id.iv_right_music);
        // Hidden until setSpecialActivities finds an event with h5_url and play_bk_url.
        iv_right_music.setVisibility(View.GONE);
        SystemBarHelper.setPadding(this, rl_headView);
        tv_copyright = (TextView) findViewById(R.id.tv_copyright);
        tv_copyright.setText("Copyright © 2015 - 2016\nAcme Studio");
        Intent intent = new Intent(this, PlayerMusicService.class);
        // The player service is bound for the whole life of the activity, so msgBinder is usually
        // ready before the music button is tapped.
        isPlayerBind = bindService(intent, playerConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns the installed versionName, or an empty string if the package lookup fails.
     */
    public String getVersion() {
        String VersionNum = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            VersionNum = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return VersionNum;
    }

    /**
     * Turns on the special event entry when the loaded data carries h5_url and play_bk_url. It
     * shows the music icon, registers MusicReceiver, binds PlayMusicService and makes the icon
     * open GoodsHtmlActivity with the event's page, color and music control. Data without either
     * value leaves the icon hidden.
     */
    private void setSpecialActivities(final JsonShow data) {
        if (data != null && data.h5_url != null && data.play_bk_url != null) {
            this.h5_url = data.h5_url;
            this.shop_top_bk = data.shop_top_bk;
            iv_right_music.setVisibility(View.VISIBLE);
            musicReceiver = new MusicReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("RECEIVER.MUSIC.STATE");
            registerReceiver(musicReceiver, intentFilter);
            Intent intent = new Intent(this, PlayMusicService.class);
            isMusicBind = bindService(intent, musicConn, Context.BIND_AUTO_CREATE);
            operatingAnim = AnimationUtils.loadAnimation(this, R.anim.set_tip_music);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            operatingAnim.setInterpolator(linearInterpolator);
            iv_right_music.setImageURI(Uri.parse(data.play_bk_url));
            iv_right_music.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("color", data.shop_top_bk);
                    intent.putExtra("url", data.h5_url);
                    // myControl is still null if PlayMusicService has not connected yet.
                    intent.putExtra("myControl", (Serializable) myControl);
                    openActivity(GoodsHtmlActivity.class, intent);
                }
            });
            // The shake plays only while "firstloginin" is unset. The value then stored is always
            // true, because this branch runs only when noFirst was false, so later loads skip the
            // shake.
            boolean noFirst = InfoConfig.getData(this, "firstloginin");
            if (!noFirst && iv_right_music.getVisibility() == View.VISIBLE) {
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                iv_right_music.startAnimation(shake);
                InfoConfig.setData(this, "firstloginin", !noFirst ? true : false);
            }
        }
    }

    @Override
    protected void setListener() {
        // Drawer and header clicks go to onClick, which dispatches by view id.
        ll_slidemenu.setOnClickListener(this);

        mShowListView.setClickListener(new ShowListView.ClickCallback() {
            @Override
            public void onClick(String show_id, String islive) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, ShowActivity.class);
                // Sends the chat connection state as it stands at the tap, so ShowActivity knows
                // whether chat is already connected.
                RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus = RongIMClient.getInstance().getCurrentConnectionStatus();
                intent.putExtra("connectionStatus", connectionStatus);
                intent.putExtra("show_id", show_id);
                intent.putExtra("is_live", islive);
                openActivity(ShowActivity.class, intent);
            }
        });

        // The footer action asks once for past shows; getData("2") blocks later attempts.
        mShowListView.setShowOldClickListener(new ShowListView.ClickShowOldCallback() {
            @Override
            public void onClick(View v) {
                getData("2");
            }
        });

        mShowListView.setClickFollowCallback(new ShowListView.ClickFollowCallback() {
            @Override
            public void onClick(CheckBox checkBox, String show_id) {
                fovrite(checkBox, show_id);
            }
        });

        mShowListView.setListViewListener(new ShowListView.ListViewListener() {
            @Override
            public void onListView() {
                // loadfinish is cleared before the request and set again when its answer or
                // failure comes, so repeated scroll callbacks send at most one page request at a
                // time.
                if (loadfinish) {
                    loadfinish = false;
                    // Once p reaches ps, nothing more is requested.
                    if (p < ps) {
                        p++;
                        getData(p);
                    }
                }
            }
        });
    }


    /**
     * Loads one further page of current shows (type "1") and adds it to the list. The parameter
     * hides the field p, so p - 1 below lowers the field to one before the failed page. For
     * example, if page 3 fails, the field becomes 2 and the next scroll asks for page 3 again.
     */
    protected void getData(int p) {
        ApiStart.showList("1", String.valueOf(p), mAppContext.userInfo.getUuid(), new RestCallback<JsonShow>(this) {
            @Override
            public void onSuccessCallback(BaseJson<JsonShow> response, boolean isFromCache) {
                ((BaseActivity) mContext).cancelLoadDialog();
                if (response.rtncode == 1) {
                    mShowListView.dataUpdate(response.data.showList);
                } else {
                    // The page did not come, so it is asked again at the next end of the list.
                    HomeActivity.this.p = p - 1;
                }
                loadfinish = true;
            }

            @Override
            public void onFailureCallback(Throwable t) {
                super.onFailureCallback(t);
                HomeActivity.this.p = p - 1;
                loadfinish = true;
            }
        });
    }

    @Override
    protected void getData() {
        getData("1");
        ApiStart.upDate(mAppContext.userInfo.getUuid(), mAppContext.phoneInfo.getApp_os(), new RestCallback<JsonUpdate>(this) {
            @Override
            public void onSuccessCallback(JsonUpdate response, boolean isFromCache) {
                super.onSuccessCallback(response, isFromCache);
                //存储最新版本号URL
                InfoConfig.setData(HomeActivity.this, "latest_version", response.version);
                InfoConfig.setData(HomeActivity.this, "latest_version_url", response.download_url);
                InfoConfig.setData(HomeActivity.this, "latest_version_CONTENT", response.content);
                // Both sides are parsed as integers and compared. A non-numeric value throws
                // NumberFormatException inside this callback.
                if (Integer.parseInt(response.version) > Integer.parseInt(mAppContext.phoneInfo.getApp_os())) {
                    // is_forced 1 always shows the mandatory dialog. Otherwise a dialog shows only
                    // when the app's update flag is set or the saved "version" differs from the
                    // server's, so a dismissed version is not offered again.
                    if (response.is_forced == 1) {
                        AppContext.isUpdateing = true;
                        DialogUtil.getInstance().upDateMustDialog(HomeActivity.this, response);
                    } else {
                        if (mAppContext.update || !InfoConfig.getData(HomeActivity.this, "version", "").equals(response.version)) {
                            AppContext.isUpdateing = true;
                            DialogUtil.getInstance().upDateDialog(HomeActivity.this, response);
                        }
                    }
                    // The connectivity receiver is registered only when a newer version exists.
                    // From then on, network changes decide whether the update downloads.
                    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                    connectionChangeReceiver = new ConnectionChangeReceiver();
                    registerReceiver(connectionChangeReceiver, filter);
                }
            }
        });
    }

    /**
     * Loads the first page of current shows ("1") or the list of past shows ("2"). Both use the
     * current value of p. Type "1" also sets ps, the special event entry and the adapter, and
     * allows paging. Type "2" adds the past shows through adapterOldlist.
     */
    private void getData(String type) {
        if (type.equals("2")) {
            // old is set before the request goes out, so past shows are requested at most once,
            // even when that request fails.
            if (old) {
                showToast("没有过去的演出了");
                return;
            }
            old = true;
        }
        ApiStart.showList(type, String.valueOf(p), mAppContext.userInfo.getUuid(), new RestCallback<JsonShow>(this) {
            @Override
            public void onSuccessCallback(BaseJson<JsonShow> response, boolean isFromCache) {
                ((BaseActivity) mContext).cancelLoadDialog();
                if (response.rtncode == 1) {
                    if (type.equals("1")) {
                        // Pages hold the 15 shows showList asks for, rounded up: totalCount 23
                        // gives 23 / 15 = 1 with remainder 8, so ps = 2.
                        ps = Integer.parseInt(response.data.totalCount) / 15;
                        if (Integer.parseInt(response.data.totalCount) % 15 > 0) {
                            ps++;
                        }
                        setSpecialActivities(response.data);
                        mShowListView.dataAdatper(response.data.showList);
                        loadfinish = true;
                    } else {
                        mShowListView.adapterOldlist(response.data.showList);
                    }
                } else if (response.rtncode == 2) {
                    if (type.equals("1")) {
                        showEmptyView(R.string.show);
                    } else {
                        showToast("没有过去的演出了");
                    }
                } else {
                    showToast(response.rtnmsg);
                }
            }

            @Override
            public void onFailureCallback(Throwable t) {
                super.onFailureCallback(t);
                // The error view offers errorOnClick, which retries page 1. An exception while
                // showing it is ignored.
                try {
                    ((BaseActivity) mContext).showErrorView(errorOnClick);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            //个人中心
            case R.id.iv_head:
                openActivity(MemberCenterActivity.class);
                break;
            //订单
            case R.id.btn_order:
                openActivity(OrderNewActivity.class);
                break;
            //票据管理
            case R.id.btn_ticket:
                intent.setClass(this, FollowActivity.class);
                // FollowActivity is shared by two entries: type "1" opens tickets, type "2" opens
                // follows.
                intent.putExtra("type", "1");
                openActivity(FollowActivity.class, intent);
                break;
            //关注
            case R.id.btn_follow:
                intent.setClass(this, FollowActivity.class);
                intent.putExtra("type", "2");
                openActivity(FollowActivity.class, intent);
                break;
            //设置
            case R.id.btn_settings:
                openActivity(SettingActivity.class);
                break;
            //消息
            case R.id.btn_message:
                openActivity(MessageActivity.class);
                break;
            //券包
            case R.id.btn_coupon:
                openActivity(PocketActivity.class);
                break;
            //音乐
            case R.id.btn_music:
                // msgBinder comes from the player service binding made in initView.
                intent.putExtra("msgBinder", (Serializable) msgBinder);
                openActivity(MusicActivity.class, intent);
                break;
            //特殊活动
            case R.id.btn_specialactivity:
                intent.putExtra("myControl", (Serializable) myControl);
                openActivity(SpecialEventActivity.class, intent);
                break;
            //关于
            case R.id.btn_about:
                openActivity(AboutActivity.class);
                break;
            //侧边栏
            case R.id.iv_left:
                slidemenuToggle();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the drawer if it is closed and closes it otherwise.
     */
    private void slidemenuToggle() {
        if (!drawerLayout.isDrawerOpen(ll_slidemenu)) {
            drawerLayout.openDrawer(ll_slidemenu);
        } else {
            drawerLayout.closeDrawer(ll_slidemenu);
        }
    }

    /**
     * Starts a download when the saved latest version is greater than the app_os version. It needs
     * a saved download URL and a connected AutoUpdateService; without either, nothing happens.
     */
    private void updateVersion() {
        String latest_version = InfoConfig.getData(this, "latest_version", null);
        if (!TextUtils.isEmpty(latest_version) && Integer.parseInt(latest_version) > Integer.parseInt(mAppContext.phoneInfo.getApp_os())) {
            String downloadUrl = InfoConfig.getData(this, "latest_version_url", null);
            String content = InfoConfig.getData(this, "latest_version_CONTENT", null);
            if (autoUpdateService != null && !TextUtils.isEmpty(downloadUrl)) {
                autoUpdateService.startDownload(downloadUrl, latest_version, content);
            }
        }
    }

    /**
     * Binds AutoUpdateService the first time; the download then starts in
     * updateConn.onServiceConnected. Once the service is already known, it is handed to the app
     * context and updateVersion runs directly.
     */
    public void startUpdateService() {
        if (autoUpdateService == null) {
            Intent intent = new Intent(HomeActivity.this, AutoUpdateService.class);
            isUpdateBind = bindService(intent, updateConn, Context.BIND_AUTO_CREATE);
        } else {
            mAppContext.setAutoUpdateService(autoUpdateService);
            updateVersion();
        }
    }

    /**
     * Keeps msgBinder in step with the PlayerMusicService connection.
     */
    public ServiceConnection playerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            msgBinder = (PlayerMusicService.MsgBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            msgBinder = null;
        }
    };
    /**
     * Keeps myControl in step with the PlayMusicService connection.
     */
    public ServiceConnection musicConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            myControl = (PlayMusicService.MyMusicControl) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            myControl = null;
        }
    };

    /**
     * When AutoUpdateService connects, its install prompt callback is set, the service is shared
     * through the app context, and updateVersion starts the download.
     */
    public ServiceConnection updateConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            autoUpdateService = ((AutoUpdateService.IBinderImple) service).getAutoUpdateService();
            if (autoUpdateService != null) {
                if (service != null) {
                    ((AutoUpdateService.IBinderImple) service).setAutoUpdateCallBack(new AutoUpdateService.AutoUpdateCallBack() {
                        @Override
                        public void noticeInstallApk(String version, String content, final AutoUpdateService.NoticeCallBack noticeCallBack) {
                            // The service may call from another thread, so the dialog is built on
                            // the UI thread. It is skipped if the activity is finishing, since a
                            // dialog cannot be shown on a window that is closing.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        final AlertDialog alertDialog = new AlertDialog.Builder(
                                                HomeActivity.this).create();
                                        // show() must come before getWindow().setContentView. The
                                        // custom layout replaces the dialog's own content only
                                        // once the dialog has been shown.
                                        alertDialog.show();
                                        Window window = alertDialog.getWindow();
                                        window.setContentView(R.layout.dialog_choose_notice);
                                        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
                                        tv_title.setVisibility(View.VISIBLE);
                                        tv_title.setText("是否升级到最新版本？");
                                        TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
                                        tv_content.setText(content);
                                        TextView tv_left = (TextView) window.findViewById(R.id.tv_left);
                                        tv_left.setText("取消");
                                        TextView tv_right = (TextView) window.findViewById(R.id.tv_right);
                                        tv_right.setText("安装");
                                        tv_left.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View arg0) {
                                                alertDialog.dismiss();
                                                // Cancel and install each close the dialog and then
                                                // tell the service the user's choice, if a callback
                                                // was supplied.
                                                if (noticeCallBack != null)
                                                    noticeCallBack.noinstallApk();
                                            }
                                        });
                                        tv_right
                                                .setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View arg0) {
                                                        alertDialog.dismiss();
                                                        if (noticeCallBack != null)
                                                            noticeCallBack.installApk();
                                                    }
                                                });
                                    }
                                }
                            });
                        }
                    });
                }
                mAppContext.setAutoUpdateService(autoUpdateService);
                updateVersion();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            autoUpdateService = null;
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the drawer on stop means the user finds it closed when coming back to this
        // screen.
        drawerLayout.closeDrawer(ll_slidemenu);
    }

    @Override
    protected void onDestroy() {
        // Events are unregistered first, so no EventBus delivery reaches views while the activity
        // is being torn down. The chat session is also logged out.
        EventBus.getDefault().unregister(this);
        RongIM.getInstance().logout();
        super.onDestroy();
        // The update service is unbound only inside this check, that is only when the connectivity
        // receiver was registered.
        if (connectionChangeReceiver != null) {
            if (isUpdateBind) {
                unbindService(updateConn);
                isUpdateBind = false;
            }
            unregisterReceiver(connectionChangeReceiver);
        }
        if (musicReceiver != null) {
            if (isMusicBind) {
                unbindService(musicConn);
                isMusicBind = false;
            }
            unregisterReceiver(musicReceiver);
        }
        if (isPlayerBind) {
            unbindService(playerConn);
        }
        myControl = null;
        msgBinder = null;
    }

    /**
     * Stores the top of the visible window frame, which is the status bar height, in the app
     * context for other screens to use.
     */
    private void getStatusBarHeight() {
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        mAppContext.statusBarHeight = outRect.top;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measured each time the window gains focus, because the frame is laid out by then.
        if (hasFocus) {
            getStatusBarHeight();
        }
    }

    /**
     * Reacts to network changes while a newer version exists. On Wi-Fi it starts the update
     * service if no update notice has been given yet. On any other network it stops a running
     * download. With no network it only logs.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                String name = activeNetInfo.getTypeName();
                Log.d("ConnectionChange", "当前网络：" + name);
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // Runs when there is no service yet or its noticeUpdateTime is below 1. The
                    // saved version is compared with app_os again, as in getData.
                    if ((autoUpdateService == null || autoUpdateService.noticeUpdateTime < 1)) {
                        String latest_version = InfoConfig.getData(context, "latest_version", null);
                        if (!TextUtils.isEmpty(latest_version) && Integer.parseInt(latest_version) > Integer.parseInt(((AppContext) context.getApplicationContext()).phoneInfo.getApp_os())) {
                            startUpdateService();
                        }
                    }
                } else {
                    if (autoUpdateService != null) {
                        // A download is stopped only if an update is in progress and the service
                        // reports that it is running.
                        if (AppContext.isUpdateing && autoUpdateService.isRunning) {
                            autoUpdateService.stopDownload();
                        }
                    }
                }
            } else {
                Log.d("ConnectionChange", "没有可用网络");
            }
        }
    }


    public class MusicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("Music.State", -1);
        }
    }

    /**
     * A checked box sends unfollow and an unchecked one sends follow, both as type "1" for this
     * show. On success a toast is shown and the list's like state is refreshed with updateLike.
     */
    private void fovrite(CheckBox checkBox, String show_id) {
        if (checkBox.isChecked()) {
            ApiStart.unfollow("1", show_id, mAppContext.userInfo.getUuid(), new RestCallback(HomeActivity.this) {
                @Override
                public void onSuccessCallback(Object response, boolean isFromCache) {
                    super.onSuccessCallback(response, isFromCache);
                    showToast(R.string.unfollow_succeed);
                    mShowListView.updateLike();
                }
            });
        } else {
            ApiStart.follow("1", show_id, mAppContext.userInfo.getUuid(), new RestCallback(HomeActivity.this) {
                @Override
                public void onSuccessCallback(Object response, boolean isFromCache) {
                    super.onSuccessCallback(response, isFromCache);
                    showToast(R.string.follow_succeed);
                    mShowListView.updateLike();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                showToast(R.string.exitagain);
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Like count changes posted from other screens update the list in place.
     */
    @Subscribe
    public void onEvent(EventHomeUpdate event) {
        mShowListView.updateLike(event.getNum());
    }

    /**
     * Show status changes posted from other screens update the list in place.
     */
    @Subscribe
    public void onEvent(EventHomeStatus event) {
        mShowListView.updateStatus(event.getShowStatus());
    }

    /**
     * Count changes posted from other screens update the list in place.
     */
    @Subscribe
    public void onEvent(EventUpdateNum event) {
        mShowListView.updateNum(event.getNum());
    }

    /**
     * Reloads page 1 and replaces the list contents with upDateAdapter, resetting p to 1 and ps
     * from the new totalCount with the same rounding as getData. Unlike getData("1"), it does not
     * call setSpecialActivities, so the music receiver and binding are not registered again. A
     * failure or any rtncode other than 1 leaves the list and loadfinish as they are.
     */
    @Subscribe
    public void onEvent(EventUpdate event) {
        p = 1;
        ApiStart.showList("1", String.valueOf(p), mAppContext.userInfo.getUuid(), new RestCallback<JsonShow>(this) {
            @Override
            public void onSuccessCallback(BaseJson<JsonShow> response, boolean isFromCache) {
                ((BaseActivity) mContext).cancelLoadDialog();
                if (response.rtncode == 1) {
                    ps = Integer.parseInt(response.data.totalCount) / 15;
                    if (Integer.parseInt(response.data.totalCount) % 15 > 0) {
                        ps++;
                    }
                    mShowListView.upDateAdapter(response.data.showList);
                    loadfinish = true;
                }
            }
        });
    }
}
