/*
 * Settings screen that shows the user's phone, email and whether WeChat and Sina Weibo accounts
 * are bound, and routes taps to edit screens, binding, unbinding or logout. Binding runs onClick →
 * authorize, which asks ShareSDK for the platform user; the listener callbacks store that user id
 * in forumId and post a message through UIHandler to handleMessage, which calls sinaBind or
 * wechatBind to send the id to the server. Unbinding skips authorization and goes from a confirm
 * dialog straight to those bind methods. The bind state is read back from the label text, so the
 * labels must stay in step with the stored ids.
 */
package com.jalterel.yanguang.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.app.AppManager;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements PlatformActionListener, Handler.Callback{

    private TextView tv_phone;
    private TextView tv_email;
    private TextView tv_wechat;
    private TextView tv_sina;
    /**
     * Platform user id for the pending request: set by onComplete before a bind, or copied from
     * user info before an unbind, then read again in the success callback.
     */
    private String forumId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


    }

    @Override
    protected void initHeaderView(View headerView) {
        ((TextView) headerView.findViewById(R.id.tv_title)).setText(R.string.setting);
        ((ImageView) headerView.findViewById(R.id.iv_left)).setImageResource(R.mipmap.ic_close);
    }

    @Override
    protected void initView() {
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_wechat = (TextView) findViewById(R.id.tv_wechat);
        tv_sina = (TextView) findViewById(R.id.tv_sina);
        // An empty or null stored id shows the unbound label; onClick compares against this exact
        // text, so both places must use the same string.
        if (TextUtils.isEmpty(mAppContext.userInfo.getWechatid())){
            tv_wechat.setText("绑定");
        }else{
            tv_wechat.setText("已绑定");
        }

        if (TextUtils.isEmpty(mAppContext.userInfo.getWeiboid())){
            tv_sina.setText("绑定");
        }else{
            tv_sina.setText("已绑定");
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume rather than once in initView, so values changed in the phone
        // or email edit screens appear on return.
        tv_phone.setText(mAppContext.userInfo.getMobile());
        tv_email.setText(mAppContext.userInfo.getEmail());
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.iv_left:
            finish();
            break;

        case R.id.ll_phone:
            openActivity(RevisePhoneActivity.class);
            break;

        case R.id.ll_email:
            openActivity(ReviseEmailActivity.class);
            break;

        case R.id.btn_wechat: {
            // The label text alone decides the action: the unbound label starts authorization, any
            // other text offers to unbind.
            if (tv_wechat.getText().toString().equals("绑定")) {
                Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                authorize(plat);
            } else {
                // The custom layout is put into the dialog's window after show(); cancel only
                // dismisses, confirm dismisses and then sends the unbind request.
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.dialog_choose);
                TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
                tv_content.setText("解除微信绑定");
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
                        wechatBind("unbind");
                    }
                });
            }
            break;
        }

        case R.id.btn_sina:{
            // Same flow as the WeChat button, using the Weibo platform, label and unbind call.
            if (tv_sina.getText().toString().equals("绑定")) {
                Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
                authorize(plat);
            } else {
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.dialog_choose);
                TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
                tv_content.setText("解除微博绑定");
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
                        sinaBind("unbind");
                    }
                });
            }
            break;
        }

        case R.id.ll_address:
            openActivity(PickUpAddressActivity.class);
            break;

        case R.id.btn_logout:
            // Marked offline first; alias removal is wrapped so a push failure is only logged and
            // logout still disables push, closes HomeActivity and returns to MainActivity.
            mAppContext.userInfo.setOnline(false);
            try {
                mAppContext.mPushAgent.deleteAlias(mAppContext.userInfo.getUuid(), "uuid");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAppContext.mPushAgent.disable();
            AppManager.getAppManager().finishActivity(HomeActivity.class);
            openActivity(MainActivity.class);
            finish();
            break;

        }
    }

    /**
     * For "unbind" the id is taken from user info; for "bind" it relies on forumId already filled
     * by onComplete.
     */
    private void sinaBind(final String bind){
        if (bind.equals("unbind")){
            forumId = mAppContext.userInfo.getWeiboid();
        }
        ApiStart.wbBind(bind, forumId, new RestCallback(this){
            @Override
            public void onSuccessCallback(Object response, boolean isFromCache) {
                super.onSuccessCallback(response, isFromCache);
                // On success a bind stores forumId and shows the bound label, an unbind clears the
                // stored id to null and restores the unbound label; on failure nothing here
                // changes.
                if (bind.equals("bind")) {
                    mAppContext.userInfo.setWeiboid(forumId);
                    tv_sina.setText("已绑定");
                }else{
                    mAppContext.userInfo.setWeiboid(null);
                    tv_sina.setText("绑定");
                }
            }
        });
    }

    /**
     * Mirrors sinaBind for WeChat, using wxBind and the WeChat id field.
     */
    private void wechatBind(final String bind) {
        if (bind.equals("unbind")) {
            forumId = mAppContext.userInfo.getWechatid();
        }
        // forumId is read again inside the callback, so a second request started before this one
        // answers would change the id that gets stored.
        ApiStart.wxBind(bind, forumId, new RestCallback(this) {
            @Override
            public void onSuccessCallback(Object response, boolean isFromCache) {
                super.onSuccessCallback(response, isFromCache);
                if (bind.equals("bind")) {
                    mAppContext.userInfo.setWechatid(forumId);
                    tv_wechat.setText("已绑定");
                } else {
                    mAppContext.userInfo.setWechatid(null);
                    tv_wechat.setText("绑定");
                }
            }
        });
    }

    /**
     * Message codes for handleMessage; the listener callbacks post them through UIHandler.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR= 4;
    private static final int MSG_AUTH_COMPLETE = 5;
    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj carries the platform name: "SinaWeibo" binds Weibo and any other name binds
        // WeChat.
        switch (msg.what) {
            case MSG_USERID_FOUND: {
                if (msg.obj.equals("SinaWeibo"))
                    sinaBind("bind");
                else
                    wechatBind("bind");
            }
            break;

            case MSG_AUTH_COMPLETE: {
                showToast("授权成功");
                if (msg.obj.equals("SinaWeibo"))
                    sinaBind("bind");
                else
                    wechatBind("bind");
            }
            break;
            // Error and cancel messages are sent empty, so these branches only show a toast and
            // never read msg.obj.
            case MSG_AUTH_ERROR: {
                showToast("授权出错");
            }
            break;
            case MSG_AUTH_CANCEL: {
                showToast("授权取消");
            }
            break;
        }
        // Returns false for every code, including ones this switch does not handle.
        return false;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Only the user-info request started by showUser in authorize is handled; forumId is set
        // before posting so the later bind call sends this platform's user id.
        if(action == Platform.ACTION_USER_INFOR) {
            forumId = platform.getDb().getUserId();
            // Views are not touched here; the work is handed to handleMessage through UIHandler
            // instead.
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = platform.getName();
            UIHandler.sendMessage(msg, this);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Only a user-info failure is reported to the user, but the stack trace is printed for
        // errors from any action.
        if(action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // A cancelled user-info request shows a toast; other cancelled actions are ignored.
        if(action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }
    //--------------第三方授权--------------------
    // 执行授权,获取用户信息
    private void authorize(Platform plat) {
        // A null platform is ignored, so the tap does nothing.
        if (plat == null) {
            return;
        }

        // An existing valid authorization is removed first, so the user signs in again and a fresh
        // user id is fetched.
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        // The listener must be set before showUser so that onComplete, onError and onCancel reach
        // this activity.
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(false);
        // 获取用户资料
        plat.showUser(null);
    }

}
