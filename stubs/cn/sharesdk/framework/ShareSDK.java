// Stand-in for ShareSDK, written for this app: hands out one Platform per name, so the app's
// identity checks (platform == ShareSDK.getPlatform("QQ")) hold.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = Wechat.NAME.equals(name) ? new Wechat() : SinaWeibo.NAME.equals(name) ? new SinaWeibo() : new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
