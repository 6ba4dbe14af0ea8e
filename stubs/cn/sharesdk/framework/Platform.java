// Stand-in for ShareSDK, written for this app: a sign-in and share platform. Signing in
// (showUser) gives the account that the platform's database holds (put it there with
// getDb().put(...)); with no account there the user is taken to have cancelled.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.get("token") != null;
    }

    /** Drops the authorization; the account stays with the sign-in service. */
    public void removeAccount(boolean removeCookie) {
        db.put("token", null);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
    }

    public void showUser(String account) {
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l == null) {
                return;
            }
            if (db.getUserId() == null) {
                l.onCancel(this, ACTION_USER_INFOR);
                return;
            }
            db.put("token", "token-" + db.getUserId());
            HashMap<String, Object> user = new HashMap<String, Object>();
            user.put("id", db.getUserId());
            user.put("nickname", db.getUserName());
            user.put("icon", db.getUserIcon());
            l.onComplete(this, ACTION_USER_INFOR, user);
        });
    }

    /** The parameters of one share; they are handed back as the share's result. */
    public static class ShareParams extends HashMap<String, Object> {
        public void setText(String text) { put("text", text); }
        public void setImageUrl(String imageUrl) { put("imageUrl", imageUrl); }
        public void setTitle(String title) { put("title", title); }
        public void setTitleUrl(String titleUrl) { put("titleUrl", titleUrl); }
        public void setSite(String site) { put("site", site); }
        public void setSiteUrl(String siteUrl) { put("siteUrl", siteUrl); }
        public void setUrl(String url) { put("url", url); }
        public void setShareType(int shareType) { put("shareType", shareType); }
    }
}
