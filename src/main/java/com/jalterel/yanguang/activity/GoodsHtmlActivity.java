/*
 * Shows a product web page in a WebView under a native top bar and connects that page to native
 * music playback, full-screen video, sharing and payment. The page sends requests through handlers
 * that MyWebViewClient registers on the bridge, and it reports its share data through the
 * getShareData JavaScript interface after each load. Play requests set productid and
 * productitemid, and then playMusicAndMV either reuses media URLs cached for that product pair or
 * fetches them through ApiStart before passing them to the music control or the video player.
 * Payment results, from H5PayHelper callbacks or from local WeChat pay broadcasts, go back into
 * the page through payResultResponse. A music-state broadcast with state 0 becomes a
 * musicPlayFinish call into the page.
 */
package com.jalterel.yanguang.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.danikula.videocache.HttpProxyCacheServer;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonAblumInfor;
import com.jalterel.yanguang.common.DensityUtils;
import com.jalterel.yanguang.common.H5PayHelper;
import com.jalterel.yanguang.common.PayCallBack;
import com.jalterel.yanguang.common.SystemBarHelper;
import com.jalterel.yanguang.dialog.PayDialog;
import com.jalterel.yanguang.jsbridge.MusicState;
import com.jalterel.yanguang.jsbridge.WVJBWebViewClient;
import com.jalterel.yanguang.player.PlayerFullScreenActivity;
import com.jalterel.yanguang.player.VideoPlayerStandard;
import com.jalterel.yanguang.service.PlayMusicService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsHtmlActivity extends BaseActivity {

    private static final String TAG = GoodsHtmlActivity.class.getSimpleName();

    private WebView webView;
    /**
     * Stays empty until initView reads it from the user info, and is sent to the page as the
     * userid query parameter and to both album APIs.
     */
    private String userid = "";
    /**
     * Set by the musicPlayState and videoStartPlay bridge messages just before playMusicAndMV
     * runs, so each play request uses the product the page last named.
     */
    private String productid="";
    /**
     * An empty value selects the try* URL pair in playMusicAndMV, and a non-empty value selects
     * the full musicUrl and watchMVUrl pair.
     */
    private String productitemid="";
    /**
     * Read from the intent extra "url". initWebView appends the query string to it, and
     * playMusicAndMV compares it to choose which album API to call.
     */
    private String url = null;
    /**
     * Parsed by Color.parseColor for the top bar, and a null value falls back to the colorRed
     * resource.
     */
    private String titleColor;
    private TextView tv_title;
    private LinearLayout ll_topbar;
    private TextView tv_back;
    private ImageView iv_share;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * A new dialog is created on every payOrder call, and the back key and the WeChat broadcast
     * receiver check whether it is showing before they dismiss it.
     */
    private PayDialog mPayDialog;
    private CheckBox cb_fovrite;
    /**
     * Share fields are filled by OnGetPageInfor after each page load and used by the top-bar share
     * button, which does nothing while shareUrl is null.
     */
    String shareImageUrl=null;
    String shareText="";
    String shareTitle = "";
    String shareUrl=null;
    private MyWebViewClient webViewClient;
    /**
     * Maps a page URL to the title the page reported, so onPageStarted can show the right title at
     * once when the user returns to a page that was seen before.
     */
    private Map<String,Object> title_map=new HashMap<>();
    private boolean isOnReceivedTitle;
    private MusicReceiver musicReceiver;
    /**
     * Taken from the intent and may be null, so every music call checks for null first and does
     * nothing when no control was passed.
     */
    private PlayMusicService.MyMusicControl myControl;
    private JsonAblumInfor ablumInfor;
    /**
     * Media URLs cached for the product pair named in urlsProduct: the try* pair is used when
     * productitemid is empty, and the other pair when it is set.
     */
    private String tryWatchMVUrl=null;
    private String tryMusicUrl=null;
    private String watchMVUrl=null;
    /**
     * currentPayTotalPrice is recorded only when the WeChat option is chosen, and h5PayHelper is
     * replaced each time a payment option is tapped.
     */
    private String musicUrl=null;    private String currentPayTotalPrice;    private H5PayHelper h5PayHelper;
    private String urlsProduct=null; // productid|productitemid the four URLs above belong to

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_html,false);
        // The pay receiver is registered here, before any view setup, and onDestroy unregisters
        // it, so onDestroy relies on mLocalBroadcastManager having been set in this call.
        SystemBarHelper.immersiveStatusBar(this,0);        initWetChatPayCallBack();
    }

    /**
     * Success and failure both dismiss the pay dialog, show a toast and report the result to the
     * page, while cancel only dismisses the dialog and shows a toast, so the page is not told
     * about a cancel.
     */
    private void initWetChatPayCallBack() {
        //注册本地广播监听，接收微信支付结果
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_ACTION_WEIXIN_PAY_SUCCESS");
        filter.addAction("BROADCAST_ACTION_WEIXIN_PAY_FAIL");
        filter.addAction("BROADCAST_ACTION_WEIXIN_PAY_CANCEL");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // runOnUiThread runs the block immediately when called on the main thread and
                // otherwise posts it there, so the dialog and the toasts are always touched on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The filter admits only the three actions, so getAction is one of them
                        // here.
                        if (intent.getAction().equals("BROADCAST_ACTION_WEIXIN_PAY_SUCCESS")) {
                            if (mPayDialog != null && mPayDialog.isShowing()) {
                                mPayDialog.dismiss();
                            }
                            Toast.makeText(GoodsHtmlActivity.this,"微信支付成功",Toast.LENGTH_SHORT).show();
                            payResultResponse(true);
                        } else if (intent.getAction().equals("BROADCAST_ACTION_WEIXIN_PAY_FAIL")) {
                            if (mPayDialog != null && mPayDialog.isShowing()) {
                                mPayDialog.dismiss();
                            }
                            Toast.makeText(GoodsHtmlActivity.this,"微信支付失败",Toast.LENGTH_SHORT).show();
                            payResultResponse(false);
                        } else if (intent.getAction().equals("BROADCAST_ACTION_WEIXIN_PAY_CANCEL")) {
                            if (mPayDialog != null && mPayDialog.isShowing()) {
                                mPayDialog.dismiss();
                            }
                            Toast.makeText(GoodsHtmlActivity.this,"支付已取消",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initHeaderView(View headerView) {

    }

    @Override
    protected void initView() {
        ll_topbar = (LinearLayout) findViewById(R.id.ll_topbar);
        webView = (WebView) findViewById(R.id.webView);
        ll_topbar.setVisibility(View.VISIBLE);

        // The font is loaded from the assets folder each time the view is built, and
        // createFromAsset throws if the file is missing.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/DINCond-Bold.otf");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setTypeface(typeFace);
        tv_back = (TextView) findViewById(R.id.tv_back);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_arrow_left_white);
        // setCompoundDrawables draws the drawable at its own bounds, so without these bounds the
        // back arrow would not be drawn at all.
        drawable.setBounds(0,0, DensityUtils.dp2px(mAppContext,26),DensityUtils.dp2px(mAppContext,26));
        tv_back.setCompoundDrawables(drawable,null,null,null);
        titleColor=getIntent().getStringExtra("color");
        url=getIntent().getStringExtra("url");
        // Color.parseColor accepts forms such as "#FF0000" and throws on text it cannot parse, so
        // the caller must pass a valid color or none.
        if (titleColor != null){
            ll_topbar.setBackgroundColor(Color.parseColor(titleColor));
        }else {
            ll_topbar.setBackgroundColor(getResources().getColor(R.color.colorRed));
        }
        tv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        SystemBarHelper.setHeightAndPadding(this, ll_topbar);
        myControl=(PlayMusicService.MyMusicControl)getIntent().getSerializableExtra("myControl");
        // Requires mAppContext.userInfo to be present when the view is built.
        userid=mAppContext.userInfo.getUuid();}

    /**
     * Uses the url and userid that initView sets, so initView must run before this method.
     */
    protected void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load fetch the page again, so prices and play state are never
        // shown from a cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, final String title) {
                super.onReceivedTitle(view, title);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_title.setText(title);
                        // The title is stored only when the WebView already has a URL, because a
                        // null key would not match any page in onPageStarted.
                        if (webView.getUrl()!=null){
                            title_map.put(webView.getUrl(),title);
                        }
                    }
                });

            }
        });

        // The client registers all bridge handlers in its constructor, so it must exist before
        // loadUrl, or early messages from the page would have no handler.
        webViewClient = new MyWebViewClient(webView);
        webViewClient.enableLogging();

        webView.setWebViewClient(webViewClient);
        // The name "getShareData" must match the window.getShareData call that onPageFinished
        // injects, otherwise the share fields are never filled.
        webView.addJavascriptInterface(new GetShareDataInterface(), "getShareData");

        // For example, userid "u1" with MusicState.state 1 gives
        // "?userid=u1&isplaying=1&from=android", which is appended directly to url.
        String postData="?userid="+userid+"&isplaying="+ MusicState.state+"&from=android";
        webView.loadUrl(url+postData);
    }


    /**
     * Tells the page that native music has ended, sending no data and expecting no reply. It is
     * called by MusicReceiver and before video playback.
     */
    public void callMusicFinish(){
        if (webViewClient!=null){
            webViewClient.callHandler("musicPlayFinish", null, null);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    public void setMusicUrl(String url) {
        if (myControl!=null){
            myControl.setMusicUrl(url);
        }

    }
    /**
     * A what value of 0 plays music, and any other value plays the video. Cached URLs are used
     * when present, and otherwise a network lookup fills the cache and then plays.
     */
    private void playMusicAndMV(final int what) {
            // For example, when the key moves from "p1|" to "p1|i2", all four cached URLs are
            // cleared, so URLs from one product are never played for another.
            if (!(productid+"|"+productitemid).equals(urlsProduct)){
                tryWatchMVUrl=tryMusicUrl=watchMVUrl=musicUrl=null;
                urlsProduct=productid+"|"+productitemid;
            }
            // When the needed URL is already cached, the method returns here without calling the
            // network. An empty cached value falls through to a new lookup.
            if (TextUtils.isEmpty(productitemid)){
                if(what==0){
                    if (!TextUtils.isEmpty(tryMusicUrl)){
                        setMusicUrl(tryMusicUrl);
                        playMusic();
                        return;
                    }
                }else{
                    if (!TextUtils.isEmpty(tryWatchMVUrl)){
                        playMV(tryWatchMVUrl);
                        return;
                    }}}
            else{
                if(what==0){
                    if (!TextUtils.isEmpty(musicUrl)){
                        setMusicUrl(musicUrl);
                        playMusic();
                        return;
                    }
            }else{
                if (!TextUtils.isEmpty(watchMVUrl)){
                    playMV(watchMVUrl);
                    return;
                }}}

        // A url equal to this exact address uses the v1 album API, and every other page uses
        // getAblumInfo, with the same arguments and the same handling of the result.
        if ("http://shop.example/product".equals(url)){
            ApiStart.getAblumInfo_v1(userid,productitemid,productid,new RestCallback<JsonAblumInfor>(this) {
                @Override
                public void onSuccessCallback(BaseJson<JsonAblumInfor> response, boolean isFromCache) {
                    super.onSuccessCallback(response, isFromCache);
                    // Only rtncode 1 is handled, so any other code leaves the cache untouched and
                    // plays nothing.
                    if (response.rtncode==1){
                        ablumInfor=response.data;
                        String music_url=ablumInfor.music_url;
                        String ablum_url=ablumInfor.ablum_url;
                        // The response fills whichever pair matches productitemid, so the next
                        // request for the same product is served from the cache.
                        if(TextUtils.isEmpty(productitemid)){
                            tryWatchMVUrl=ablum_url;
                            tryMusicUrl=music_url;
                            if(what==0){
                                setMusicUrl(tryMusicUrl);
                                playMusic();
                            }else{
                                playMV(tryWatchMVUrl);
                            }
                        }else{
                            watchMVUrl=ablum_url;
                            musicUrl=music_url;
                            if(what==0){
                                setMusicUrl(musicUrl);
                                playMusic();
                            }else{
                                playMV(watchMVUrl);
                            }
                        }
                    }
                }
            });
        }else {
            ApiStart.getAblumInfo(userid,productitemid,productid,new RestCallback<JsonAblumInfor>(this) {
                @Override
                public void onSuccessCallback(BaseJson<JsonAblumInfor> response, boolean isFromCache) {
                    super.onSuccessCallback(response, isFromCache);
                    // Same handling as the v1 branch: only rtncode 1 fills the cache and starts
                    // playback.
                    if (response.rtncode==1){
                        ablumInfor=response.data;
                        String music_url=ablumInfor.music_url;
                        String ablum_url=ablumInfor.ablum_url;
                        if(TextUtils.isEmpty(productitemid)){
                            tryWatchMVUrl=ablum_url;
                            tryMusicUrl=music_url;
                            if(what==0){
                                setMusicUrl(tryMusicUrl);
                                playMusic();
                            }else{
                                playMV(tryWatchMVUrl);
                            }
                        }else{
                            watchMVUrl=ablum_url;
                            musicUrl=music_url;
                            if(what==0){
                                setMusicUrl(musicUrl);
                                playMusic();
                            }else{
                                playMV(watchMVUrl);
                            }
                        }
                    }
                }
            });
        }

    }
    public void playMusic() {
        if (myControl!=null){
            myControl.play();
        }


    }
    public void pauseMusic() {
        if (myControl!=null){
            myControl.pause();
        }

    }
    /**
     * Tells the page that music has finished and pauses native music before anything else, so
     * audio and video never play together, even if the user then cancels the prompt.
     */
    private  void playMV(final String mvUrl) {
        callMusicFinish();
        pauseMusic();
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no active network, and the player is still opened through
        // the caching proxy, which can serve a copy cached earlier.
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        if (info != null) {
            // Any active connection other than WiFi, such as mobile data, asks for confirmation
            // before the large video plays.
            if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                // The custom layout is set after show(), because the dialog builds its own content
                // when it is shown, and that would replace a layout set earlier.
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.dialog_choose);
                TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
                tv_content.setText("该视频较大，建议 WiFi 下观看，是否继续播放？");
                TextView tv_left = (TextView) window.findViewById(R.id.tv_left);
                tv_left.setText(R.string.cancle);
                TextView tv_right = (TextView) window.findViewById(R.id.tv_right);
                tv_right.setText(R.string.confirm);

                tv_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                tv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // An empty URL only closes the prompt and opens no player.
                        if(!TextUtils.isEmpty(mvUrl)){
                            httpProxyCacheServer=getProxy();
                            // The player receives the proxy URL rather than the source URL, so the
                            // video is cached as it streams.
                            String proxyUrl=httpProxyCacheServer.getProxyUrl(mvUrl);
                            PlayerFullScreenActivity.toActivity(GoodsHtmlActivity.this, proxyUrl, VideoPlayerStandard.class,  "");
                        }
                    }
                });
            }else{
                if(!TextUtils.isEmpty(mvUrl)){
                    httpProxyCacheServer=getProxy();
                    String proxyUrl=httpProxyCacheServer.getProxyUrl(mvUrl);
                    PlayerFullScreenActivity.toActivity(this, proxyUrl, VideoPlayerStandard.class,  "");
                }

            }
        } else {
            // 无网络
            if(!TextUtils.isEmpty(mvUrl)){
                httpProxyCacheServer=getProxy();
                String proxyUrl=httpProxyCacheServer.getProxyUrl(mvUrl);
                PlayerFullScreenActivity.toActivity(this, proxyUrl, VideoPlayerStandard.class,  "");
            }
        }

    }
    /**
     * Stores the shared proxy from AppContext each time a video starts. Reading it again each time
     * returns the same application-wide server.
     */
    private HttpProxyCacheServer httpProxyCacheServer;
    private HttpProxyCacheServer getProxy() {
        return AppContext.getProxy(getApplicationContext());
    }

    /**
     * Registers a global receiver, not a local one, for music state broadcasts, and onDestroy
     * unregisters it.
     */
    @Override
    protected void setListener() {
        musicReceiver =new MusicReceiver();

        IntentFilter intentFilter =new IntentFilter();
        intentFilter.addAction("RECEIVER.MUSIC.STATE");
        registerReceiver(musicReceiver,intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        // The null check covers the case where the activity is destroyed before setListener has
        // registered the receiver.
        if (musicReceiver != null) {
            unregisterReceiver(musicReceiver);}
    }

    @Override
    protected void getData() {
        initWebView();
    }
    /**
     * Back goes through the web history first and closes the activity only when there is no page
     * to return to.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_back:

                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.iv_share:
                // Uses the share values that the current page last reported, and nothing happens
                // when the page gave no URL.
                showShare(shareTitle,shareText,shareImageUrl, shareUrl);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the pay dialog is showing, any key press only dismisses it and is consumed, so
        // even the back key does not navigate.
        if(mPayDialog != null && mPayDialog.isShowing()){
            mPayDialog.dismiss();
        }else{
            // Back with web history goes back a page, and every other key goes to the default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }


    /**
     * A null shareUrl means nothing is shown. Each platform named below gets its own parameter
     * set, and any other platform gets nothing from this callback.
     */
    private void showShare(final String title, final String text, final String imageUrl, final String shareUrl) {
        if(shareUrl!=null){
            // 初始化shareSDK
            ShareSDK.initSDK(this);
            ShareSDK.stopSDK(this);
            final OnekeyShare oks = new OnekeyShare();
            // 关闭sso授权
            oks.disableSSOWhenAuthorize();
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                    if (platform == ShareSDK.getPlatform("SinaWeibo")) {
                        // Weibo gets no separate link field, so its text becomes the title, a
                        // space and then the share URL.
                        paramsToShare.setText(title +" "+shareUrl);
                        paramsToShare.setImageUrl(imageUrl);
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

                    }else if(platform== ShareSDK.getPlatform("QQ")){
                        paramsToShare.setTitle(title);
                        paramsToShare.setTitleUrl(shareUrl);
                        paramsToShare.setText(text);
                        paramsToShare.setImageUrl(imageUrl);
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

                    }
                    else if(platform==ShareSDK.getPlatform("QZone")){
                        paramsToShare.setTitle(title);
                        paramsToShare.setTitleUrl(shareUrl);
                        paramsToShare.setText(text);
                        paramsToShare.setImageUrl(imageUrl);
                        // QZone also needs a site name and site URL, which are taken from the app
                        // name and the share URL.
                        paramsToShare.setSite(getResources().getString(R.string.app_name));
                        paramsToShare.setSiteUrl(shareUrl);
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);


                    }else if(platform==ShareSDK.getPlatform("Wechat")){
                        paramsToShare.setTitle(title);
                        paramsToShare.setText(text);
                        paramsToShare.setImageUrl(imageUrl);
                        // Both WeChat targets carry the link in setUrl instead of setTitleUrl.
                        paramsToShare.setUrl(shareUrl);
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

                    }
                    else if(platform==ShareSDK.getPlatform("WechatMoments")){
                        paramsToShare.setTitle(title);
                        paramsToShare.setText(text);
                        paramsToShare.setImageUrl(imageUrl);
                        paramsToShare.setUrl(shareUrl);
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

                    }
                }
            });

//分享的回调事件
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Toast.makeText(GoodsHtmlActivity.this,"分享失败啦",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    Toast.makeText(GoodsHtmlActivity.this,"分享已取消",Toast.LENGTH_SHORT).show();

                }
            });


            oks.show(this);
        }
    }

    /**
     * The three values come from the htmlMobilePay message, which has already checked that they
     * are non-empty. Each payment option creates a fresh H5PayHelper whose callbacks report to the
     * page.
     */
    private void payOrder(final String order_sn, final String show_name, final String total_price) {
        mPayDialog=new PayDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_alipay) {
                    h5PayHelper = new H5PayHelper(GoodsHtmlActivity.this, mPayDialog, new PayCallBack() {
                        @Override
                        public void paySuccess() {
                            payResultResponse(true);
                        }

                        @Override
                        public void payFail() {
                            payResultResponse(false);
                        }
                    });
                    h5PayHelper.aliPay(order_sn, show_name, total_price);
                } else if (v.getId() == R.id.tv_wechat) {
                    h5PayHelper = new H5PayHelper(GoodsHtmlActivity.this, mPayDialog, new PayCallBack() {
                        @Override
                        public void paySuccess() {
                            payResultResponse(true);
                        }

                        @Override
                        public void payFail() {
                            payResultResponse(false);
                        }
                    });
                    // A WeChat result can also arrive as a local broadcast, which the receiver
                    // from onCreate handles.
                    currentPayTotalPrice = total_price;
                    h5PayHelper.wetChatPay(order_sn, show_name, total_price);
                } else if (v.getId() == R.id.tv_cancle) {
                    mPayDialog.dismiss();
                }
            }
        });
        // The dialog is anchored to the bottom of the view with id ll, so the layout must contain
        // that view.
        mPayDialog.showAtLocation((View) findViewById(R.id.ll), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends {"result": "1"} for success or {"result": "0"} for failure to the page's
     * payResultResponse handler. The strings are constant, so the try only satisfies the checked
     * JSONException.
     */
    public void payResultResponse(boolean isSuccess){

        if (webViewClient!=null){
            String result;
            if (isSuccess) {
                result = "{\"result\": \"1\" }";
            } else {
                result = "{\"result\": \"0\" }";
            }
            try {
                webViewClient.callHandler("payResultResponse", new JSONObject(result), null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     *  js传值
     */

   private class GetShareDataInterface {

        /**
         * The annotation is needed for the page to see this method. The WebView calls it on its
         * own background thread, not on the UI thread.
         */
        @JavascriptInterface
        public void OnGetPageInfor(String title, String description, String imageUrl, String pageUrl) {
            // Empty titles and page URLs keep the previous values, while description and imageUrl
            // are taken even when empty and are skipped only when null, which is what getAttribute
            // returns for a missing attribute.
            if (!TextUtils.isEmpty(title)) {
                shareTitle = title;
            }
            if(description!=null){
                shareText=description;
            }

            if(imageUrl!=null){
                shareImageUrl=imageUrl;
            }

            if (!TextUtils.isEmpty(pageUrl)) {
                shareUrl = pageUrl;
             }

        }
}


    /**
     * A bridge client whose default handler ignores untagged messages. Every handler reads the
     * message by calling toString on the data and parsing the result as JSON.
     */
    class MyWebViewClient extends WVJBWebViewClient {
         /**
          * The time of the last payment dialog opened, in milliseconds. It starts at 0, so the
          * first payment request always passes the throttle.
          */
         long lastTime = 0;

        public MyWebViewClient(WebView webView) {
            super(webView,new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback callback) {
                }
            });
            enableLogging();
            // Expects isplaying, productid and productitemid. The keys are read in that order, so
            // a message without productitemid has already overwritten productid when getString
            // throws.
            registerHandler("musicPlayState", new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object object, WVJBWebViewClient.WVJBResponseCallback callback) {
                    if(object!=null){
                        String data=object.toString();
                        try {
                            JSONObject jsonObject=new JSONObject(data);
                            String result=jsonObject.getString("isplaying");
                            productid=jsonObject.getString("productid");
                            productitemid=jsonObject.getString("productitemid");
                            if (!TextUtils.isEmpty(productid)){
                                // Only "1" starts music. Any other value pauses it, and an empty
                                // productid ignores the message entirely.
                                if(result.equals("1")){
                                    playMusicAndMV(0);
                                }else{
                                    pauseMusic();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            registerHandler("videoStartPlay", new WVJBHandler() {
                @Override
                public void request(Object object, WVJBResponseCallback callback) {
                    if(object!=null){
                        String data=object.toString();
                        try {
                            JSONObject jsonObject=new JSONObject(data);
                            if (jsonObject!=null){
                                productid=jsonObject.getString("productid");
                                productitemid=jsonObject.getString("productitemid");
                                if (!TextUtils.isEmpty(productid)){
                                    // Uses the same product fields as music playback, so a video
                                    // request also decides which cached URL pair is valid.
                                    playMusicAndMV(1);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Shares the values given in the message rather than the stored page share fields.
            registerHandler("shareOperation", new WVJBHandler() {
                @Override
                public void request(Object object, WVJBResponseCallback callback) {
                    if(object!=null){
                        String data=object.toString();
                        try {
                            JSONObject jsonObject=new JSONObject(data);
                            if (jsonObject!=null){
                                String url=jsonObject.getString("url");
                                String title=jsonObject.getString("title");
                                String text=jsonObject.getString("text");
                                String share_img_url=jsonObject.getString("share_img_url");
                                if (url != null) {
                                    showShare(title,text,share_img_url,url);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            registerHandler("isNeedNavigationShare", new WVJBHandler() {
                @Override
                public void request(Object object, WVJBResponseCallback callback) {
                    if(object!=null){
                        String data=object.toString();
                        try {
                            JSONObject jsonObject=new JSONObject(data);
                            // Only "0" hides the share icon, and any other value shows it.
                            // onPageStarted hides it on every load, so the page must send this
                            // message again after each load.
                            if (jsonObject.getString("isneed").equals("0")){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_share.setVisibility(View.GONE);
                                    }
                                });
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_share.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            registerHandler("htmlMobilePay", new WVJBHandler() {
                @Override
                public void request(Object object, WVJBResponseCallback callback) {
                    long currentTime=System.currentTimeMillis();
                    // Example: with lastTime at 10,000 ms, a request at 10,600 is dropped (600 <
                    // 1000), while one at 11,200 goes on.
                    if (currentTime-lastTime<1*1000){
                        return;
                    }
                    if(object!=null){
                        String data=object.toString();
                        try {
                            JSONObject jsonObject=new JSONObject(data);
                            String order_sn=jsonObject.getString("order_sn");
                            String show_name=jsonObject.getString("show_name");
                            String total_price=jsonObject.getString("total_price");
                            if (!TextUtils.isEmpty(order_sn)&&!TextUtils.isEmpty(show_name)&&!TextUtils.isEmpty(total_price)){
                                payOrder(order_sn, show_name, total_price);
                                // lastTime is updated only after a dialog actually opens, so a
                                // rejected or malformed request does not start the one-second
                                // window.
                                lastTime=System.currentTimeMillis();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page hides the share icon and clears the image, so values from the previous
            // page cannot leak into a share from the new one.
            iv_share.setVisibility(View.GONE);
            shareImageUrl=null;
            if (title_map.get(url)!=null){
                tv_title.setText(title_map.get(url).toString());
            }

        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Reads the value attribute of four #product elements and passes them to the
            // getShareData interface. If an element is missing, the script throws and the share
            // fields keep their old values.
            view.loadUrl("javascript:window.getShareData.OnGetPageInfor(" +
                    "document.querySelector('#productName').getAttribute('value')," +
                    "document.querySelector('#productDesc').getAttribute('value')," +
                    "document.querySelector('#productImg').getAttribute('value')," +
                    "document.querySelector('#productUrl').getAttribute('value')" +
                    ");");
             // Called both here and in onReceivedError, so the loading indicator is closed whether
             // the page loads or fails.
             cancelLoadDialog();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only this older callback is overridden, so it reports errors with the error-code
            // signature.
            cancelLoadDialog();
            Toast.makeText(GoodsHtmlActivity.this,"网页加载出错！",Toast.LENGTH_LONG).show();
        }
    }




    public class MusicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as -1 and is ignored, and of the other values only 0, which
            // means playback ended, is passed to the page.
            int state= intent.getIntExtra("Music.State", -1);
            if (state != -1) {
                if (state==0){
                    callMusicFinish();
                }
            }
        }
    }
}
