// Stand-in for ShareSDK's OnekeyShare, written for this app: show() lists the platforms, the
// picked one gets its parameters from the customize callback and the share is reported done
// (onComplete with ACTION_SHARE and the parameters); backing out reports onCancel.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "SinaWeibo", "QQ", "QZone"};
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        new AlertDialog.Builder(context).setItems(PLATFORMS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Platform platform = ShareSDK.getPlatform(PLATFORMS[which]);
                Platform.ShareParams params = new Platform.ShareParams();
                if (customizeCallback != null) {
                    customizeCallback.onShare(platform, params);
                }
                if (callback != null) {
                    callback.onComplete(platform, Platform.ACTION_SHARE, params);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel(null, Platform.ACTION_SHARE);
                }
            }
        }).show();
    }
}
