/*
 * Runs app-wide startup as the Application subclass and keeps shared state for the rest of the
 * app. attachBaseContext loads secondary dex files first. onCreate then publishes the instance in
 * a static field and initializes, in order: the user profile from stored settings, analytics,
 * crash reporting for non-debuggable builds, file and HTTP helpers, the image pipeline, chat
 * message types, the cache helper, push, and sharing. Other code reads the public fields and calls
 * the tracking helpers, which all use the one APP tracker. The video cache proxy and phone info
 * are built lazily on first request.
 */
package com.jalterel.yanguang.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.danikula.videocache.HttpProxyCacheServer;
import com.jalterel.yanguang.bean.PhoneInfo;
import com.jalterel.yanguang.bean.UserInfo;
import com.jalterel.yanguang.common.FileManager;
import com.jalterel.yanguang.common.InfoConfig;
import com.jalterel.yanguang.common.IpHelper;
import com.jalterel.yanguang.common.LruCacheHelper;
import com.jalterel.yanguang.live.livechat.RongIM;
import com.jalterel.yanguang.live.livechat.message.GiftMessage;
import com.jalterel.yanguang.live.livechat.message.GiftMessageTemplate;
import com.jalterel.yanguang.live.livechat.message.NoneMessage;
import com.jalterel.yanguang.live.livechat.message.NoneMessageTemplate;
import com.jalterel.yanguang.live.livechat.message.PersistMessage;
import com.jalterel.yanguang.live.livechat.message.PersistMessageTemplate;
import com.jalterel.yanguang.player.CacheFileNameGenerator;
import com.jalterel.yanguang.service.AutoUpdateService;
import com.jalterel.yanguang.service.MyPushIntentService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.lzy.okhttputils.OkHttpUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 *
 * 类功能说明: AppContext     Application入口
 *
 */
public class AppContext extends Application {

    /**
     * Set at the start of onCreate, so static access works only once the Application has been
     * created.
     */
    public static AppContext appContext;
    private AutoUpdateService autoUpdateService;
    public static boolean isUpdateing = false;
    public PhoneInfo phoneInfo;
    public UserInfo userInfo;
    public boolean isInvit;
    public LruCacheHelper lruCacheHelper;
    public boolean update = true;
    public PushAgent mPushAgent;

    public int statusBarHeight;

    /**
     * MultiDex.install must run here, right after super, so classes in secondary dex files can
     * load before onCreate or any initializer touches them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the application flags; any exception is swallowed and
     * reported as not debuggable.
     */
    public boolean isApkDebugable() {
        try {
            ApplicationInfo info = getApplicationInfo();
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            } else
                return false;
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before any initializer runs, so code they trigger can reach the instance
        // through the static field.
        appContext = this;
        initUserInfo();
        initAnalytics();
        // Crash reporting is started only in builds that are not debuggable.
        if (!isApkDebugable()) {
            initBugly();
        }
        initFileManager();
        initFresco();
        initRongIM();
        lruCacheHelper = LruCacheHelper.getInstance();
        mPushAgent = PushAgent.getInstance(this);
        // Registration is asynchronous; the callback only logs a non-empty device token and does
        // not store it.
        if (mPushAgent != null) {
            mPushAgent.enable(new IUmengRegisterCallback() {
                @Override
                public void onRegistered(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        Log.e("device_token", s);
                    }
                }
            });
            // Incoming push messages are delivered to MyPushIntentService.
            mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
        }
        ShareSDK.initSDK(this);

        // update is the inverse of the stored "dontupdate" flag, while userInfo.setDontUpdate receives
        // the flag itself, not inverted.
        update = !InfoConfig.getData(this, "dontupdate");
    }

    /**
     * 集成Bugly
     */
    private void initBugly() {
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Created on the first getProxy call and reused afterwards.
     */
    private HttpProxyCacheServer proxy;
    /**
     * Casts the application context, so the caller's context must belong to this app. The first
     * call builds the proxy and stores it; later calls return that same instance.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        AppContext app = (AppContext) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer proxyVideo;

    /**
     * Registers the service whose download requestUpdate can stop; passing null clears it.
     */
    public void setAutoUpdateService(AutoUpdateService autoUpdateService) {
        this.autoUpdateService = autoUpdateService;
    }

    /**
     * Stops the registered service's download, or does nothing if no service is registered.
     */
    public void requestUpdate() {
        if (autoUpdateService != null) {
            autoUpdateService.stopDownload();
        }
    }

    /**
     * Builds a new cache server on each call, with CacheFileNameGenerator naming the cached files;
     * getProxy keeps a single one.
     */
    public HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .fileNameGenerator(new CacheFileNameGenerator())
                .build();
    }



    /**
     * Fills phoneInfo only on the first call; later calls keep the first values even if the screen
     * or network has changed since.
     */
    public void initPhoneInfo() {
        if (phoneInfo == null) {
            phoneInfo = new PhoneInfo();
            // 获取屏幕信息
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Pixel sizes of the current display, following the orientation at the time of the
            // call.
            phoneInfo.setScreenWidth(dm.widthPixels);
            phoneInfo.setScreenHight(dm.heightPixels);
            // 获取imei
            TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            phoneInfo.setImei(mTm.getDeviceId());
            // 获取手机厂商品牌
            phoneInfo.setPhone_brand(Build.MODEL + Build.BRAND);
            // 得到sdk的版本信息
            phoneInfo.setPhone_os(Build.VERSION.RELEASE);
            // 获取Ip
            phoneInfo.setIp(IpHelper.ipHelper.getIp(this));
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            try {
                // Version code and name come from this package's own info; if the lookup fails,
                // both stay unset and only the stack trace is printed.
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                phoneInfo.setApp_os(String.valueOf(info.versionCode));
                phoneInfo.setApp_os_name(String.valueOf(info.versionName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * 获取当前用户信息
     */
    public void initUserInfo() {
        // Builds a fresh UserInfo on each call, replacing the previous one. String fields default
        // to null when nothing is stored. dontupdate and online use the two-argument lookup, the
        // same form onCreate negates as a boolean.
        userInfo = new UserInfo(this);
        userInfo.setHead(InfoConfig.getData(this, "head", null));
        userInfo.setMobile(InfoConfig.getData(this, "mobile", null));
        userInfo.setEmail(InfoConfig.getData(this, "email", null));
        userInfo.setNike(InfoConfig.getData(this, "nike", null));
        userInfo.setUuid(InfoConfig.getData(this, "uuid", null));
        userInfo.setDontUpdate(InfoConfig.getData(this, "dontupdate"));
        userInfo.setOnline(InfoConfig.getData(this, "online"));
        userInfo.setImToken(InfoConfig.getData(this, "im_token", null));
        userInfo.setYanyuan(InfoConfig.getData(this, "yanyuan", null));
        userInfo.setWechatid(InfoConfig.getData(this, "wechat", null));
        userInfo.setWeiboid(InfoConfig.getData(this,"weibo",null));
        userInfo.setSex(InfoConfig.getData(this,"sex",null));
    }

    /**
     * Initializes the trackers and fetches the APP tracker once, so it exists before the first hit
     * is sent.
     */
    private void initAnalytics() {
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }

    /**
     * Synchronized on this instance; every tracking helper goes through it to reach the shared APP
     * tracker.
     */
    public synchronized Tracker getGoogleAnalyticsTracker() {
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance();
        return analyticsTrackers.get(AnalyticsTrackers.Target.APP);
    }

    /**
     * 初始化文件管理
     */
    private void initFileManager() {
        // Both helpers receive the Application itself rather than an activity context.
        FileManager.init(this);
        OkHttpUtils.init(this);
    }

    /**
     * 初始化Fresco
     */
    private void initFresco() {
        // ARGB_4444 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000x1000 decode takes
        // about 2 MB rather than 4 MB. Downsampling is also enabled, and decoding may go through a
        // memory file.
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .setBitmapsConfig(Bitmap.Config.ARGB_4444)
                .setDecodeMemoryFileEnabled(true)
                .build();
        // Runs in onCreate so the pipeline is ready before any view requests an image.
        Fresco.initialize(this, imagePipelineConfig);
    }

    /**
     * 初始化RongIM
     */
    private void initRongIM() {
        // Registration happens only in the main process, whose name equals the package name, or in
        // the io.rong.push process; any other process skips it.
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))
                || "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
            // init must come before the registrations, which all go through getInstance. A failure
            // while registering is printed and does not stop onCreate.
            RongIM.init(this);
            try {
                RongIM.getInstance().registerMessageType(GiftMessage.class);
                RongIM.getInstance().registerMessageTemplate(new GiftMessageTemplate());
                RongIM.getInstance().registerMessageType(PersistMessage.class);
                RongIM.getInstance().registerMessageTemplate(new PersistMessageTemplate());
                RongIM.getInstance().registerMessageType(NoneMessage.class);
                RongIM.getInstance().registerMessageTemplate(new NoneMessageTemplate());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans the running processes for the one whose pid matches this process and returns its name,
     * or null if none matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * The screen name stays set on the shared tracker for later hits. dispatchLocalHits sends
     * queued hits now instead of waiting for periodic dispatch.
     */
    public void trackScreenView(String screenName) {
        Tracker t = getGoogleAnalyticsTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    /**
     * A null exception is ignored. Otherwise a non-fatal exception hit is sent, its description
     * built from the current thread name and the exception.
     */
    public void trackException(Exception e) {
        if (e != null) {
            Tracker t = getGoogleAnalyticsTracker();
            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(this, null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build()
            );
        }
    }

    /**
     * Category, action and label are passed as given; only value is optional.
     */
    public void trackEvent(String category, String action, String label, Long value) {
        Tracker t = getGoogleAnalyticsTracker();
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label);
        // An event without a value (null) is sent without one.
        if (value != null) {
            event.setValue(value);
        }
        t.send(event.build());
    }
}
