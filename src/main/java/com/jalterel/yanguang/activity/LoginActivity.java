/*
 * Signs a user in with a phone number or email plus a verification code, or through WeChat or Sina
 * Weibo authorization via ShareSDK. Clicks go through onClick: getIdentifying requests a code and
 * starts the shared 60-second TimeCount, login() submits the code, and authorize() starts a
 * platform login whose SDK callbacks post messages that handleMessage turns into login(String).
 * All three login paths branch on is_first_login in JsonLoginNew: "true" opens a
 * profile-completion screen, otherwise the response is copied into mAppContext.userInfo, a push
 * alias is set and HomeActivity opens. The isOverseasUser flag is shared by getIdentifying,
 * changeUserTypeSignUp and TimeCount and switches between email and phone mode.
 */
package com.jalterel.yanguang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.JsonLoginNew;
import com.jalterel.yanguang.common.DensityUtils;
import com.jalterel.yanguang.common.MoblieUtil;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlatformActionListener to receive ShareSDK authorization results, and
 * Handler.Callback so those results can be handed back to handleMessage through UIHandler.
 */
public class LoginActivity extends BaseActivity implements PlatformActionListener, Handler.Callback {

    /**
     * Holds the phone number or email, depending on the current mode; getIdentifying, login() and
     * the voice-code request all read it.
     */
    private EditText et_username;
    private EditText et_identifying;
    private TextView tv_time;
    private TextView tv_userType;

    /**
     * Tappable area for requesting a code; TimeCount disables it while counting down and enables
     * it again in onFinish, so a new code cannot be requested mid-countdown.
     */
    private RelativeLayout rl_getIdentifying;

    /**
     * One countdown shared by the email and phone paths; it is created in initView, and
     * changeUserTypeSignUp checks it for null before using it.
     */
    private TimeCount timecount;

    //是否是海外用户
    private boolean isOverseasUser = false;
    //手机号或邮箱文字控件
    private TextView tv_username;
    //获取验证码控件
    private TextView tv_phone_identify;
    //语音验证码
    private LinearLayout ll_voice_verification;
    //语音验证码时间控件
    private TextView tv_voice_time;
    //登录或注册的提示
    private TextView tv_tip;
    /**
     * Message codes passed through UIHandler to handleMessage; for MSG_USERID_FOUND and
     * MSG_AUTH_COMPLETE, msg.obj carries the platform name that login(String) uses to pick the
     * endpoint.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    /**
     * These profile fields are filled by onComplete before it posts MSG_AUTH_COMPLETE, so they are
     * already set when login(String) sends forumId and, on a first login, copies nikename and
     * headurl into userInfo.
     */
    private String forumId;//第三方id
    private String nikename;//昵称
    private String headurl;//头像
    private String sex;//性别

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initHeaderView(View headerView) {
        TextView tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.signIn);

    }

    /**
     * Binds the views in their starting phone-number mode: the 115dp label width here matches the
     * value changeUserTypeSignUp restores when it switches back to phone mode.
     */
    @Override
    protected void initView() {

        et_username = (EditText) findViewById(R.id.et_username);
        et_identifying = (EditText) findViewById(R.id.et_identifying);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_userType = (TextView) findViewById(R.id.tv_userType);
        rl_getIdentifying = (RelativeLayout) findViewById(R.id.rl_getIdentifying);
        tv_voice_time = (TextView) findViewById(R.id.tv_voice_time);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_username.setMinWidth(DensityUtils.dp2px(this,115));
        tv_phone_identify = (TextView) findViewById(R.id.tv_phone_identify);
        ll_voice_verification = (LinearLayout) findViewById(R.id.ll_voice_verification);
        // A 60000 ms countdown that ticks every 1000 ms, so the labels count down from about 60s
        // to 0s before onFinish resets the controls.
        timecount = new TimeCount(60000, 1000);

        tv_tip = (TextView) findViewById(R.id.tv_tip);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void getData() {

    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id; any id not listed falls through to default and does
        // nothing.
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_userType://点击切换海外用户和中国用户
                changeUserTypeSignUp();
                break;
            //点击获取验证码
            case R.id.rl_getIdentifying:
                getIdentifying();
                break;
            case R.id.btn_next:
                login();
                break;
            //点击语音验证码
            case R.id.ll_voice_verification:
                // Requests a voice call carrying the code for the number typed in. The response is
                // parsed as JSON, and the user sees the caller number from "call_num" in a toast.
                // A missing key throws JSONException, which is only printed, so no toast appears.
                ApiStart.sendnotecall("SMS_2930093", et_username.getText().toString(), new RestCallback(this) {
                    @Override
                    public void onSuccessCallback(Object response, boolean isFromCache) {
                        super.onSuccessCallback(response,isFromCache);
                        if (response!=null){
                            String data=response.toString();
                            try {
                                JSONObject jsonObject=new JSONObject(data);
                                String voicePhoneNum=jsonObject.getString("call_num");
                                if (!TextUtils.isEmpty(voicePhoneNum)){
                                    Toast.makeText(LoginActivity.this,"即将有"+voicePhoneNum+"电话打入，请注意接听",Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            break;
            case R.id.tv_protocol:
                // Opens the user agreement in CommonWebActivity, passing the page address and the
                // localized title as the "url" and "title" extras.
                Intent intent =new Intent();
                intent.setClass(this,CommonWebActivity.class);
                intent.putExtra("url","http://agreement.example/p/app_about/useragreement.html");
                intent.putExtra("title",getResources().getString(R.string.signup_protocol));
                openActivity(CommonWebActivity.class,intent);
            break;
            // Each platform icon starts the same authorize flow with the matching ShareSDK
            // platform object.
            case R.id.iv_wechat:
                //第三方账号授权
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                authorize(wechat);
                break;
            case R.id.iv_sina:
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                authorize(sina);
                break;
            default:
                break;
        }
    }

    //第三方账号授权
    private void authorize(Platform plat) {
        // A null platform ends the flow quietly, with no callback and no toast.
        if (plat == null) {
            return;
        }
        // Removing a still-valid authorization forces a fresh authorization, so showUser below
        // fetches the current account's user info again instead of reusing a stored session.
        if (plat.isAuthValid()) {
            //如果授权就删除授权资料
            plat.removeAccount(true);
        }
        //回调信息，可以在这里获取基本的授权返回的信息，但是注意如果做提示和UI操作要传到主线程handler里去执行
        plat.setPlatformActionListener(this);
        //关闭SSO授权
        plat.SSOSetting(false);
        // Triggers the ACTION_USER_INFOR callbacks, which are the only action onComplete, onError
        // and onCancel react to.
        plat.showUser(null);//授权并获取用户信息
    }

    /**
     * 请求的回调方法
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Only the user-info action is handled: the platform's stored id, name and icon are saved
        // into fields, then the platform name is posted as MSG_AUTH_COMPLETE so that login(String)
        // runs through handleMessage.
        if (i == Platform.ACTION_USER_INFOR) {
            forumId = platform.getDb().getUserId();//用户不同平台的唯一id
            nikename = platform.getDb().getUserName();//用户名
            headurl = platform.getDb().getUserIcon();//用户头像
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = platform.getName();
            UIHandler.sendMessage(msg, this);
        }

    }

    /**
     * 错误的回调方法
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Posts the error message only for the user-info action, but prints the stack trace for
        // every action.
        if (i == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        throwable.printStackTrace();
    }

    /**
     * 取消授权的回调方法
     */
    @Override
    public void onCancel(Platform platform, int i) {
        if (i == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);

        }
    }

    /**
     * 回调中使用handler展示消息
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Shows a toast for cancel and error. For found and complete it calls login with the
        // platform name in msg.obj, so those two messages must carry a String there.
        switch (msg.what) {
            case MSG_USERID_FOUND: {
                login((String) msg.obj);
            }
            break;
            case MSG_AUTH_CANCEL: {
                showToast("授权取消");
            }
            break;
            case MSG_AUTH_ERROR: {
                showToast("授权出错");
            }
            break;
            case MSG_AUTH_COMPLETE: {
                showToast("授权成功");
                login((String) msg.obj);//注意，如果这里的展示有UI操作，则要使用主线程来执行
            }
            break;
        }
        // Returns false for every message, including the ones handled above.
        return false;
    }

    /**
     * 微信或者微博
     */
    private void login(String flag) {
        // The name "SinaWeibo" goes to the Weibo login endpoint and any other name to the WeChat
        // endpoint, both keyed by forumId. Both branches differ only in which id field they store
        // and in the "weibo" extra, true or false, that tells SetUserActivity which platform was
        // used.
        if (flag.equals("SinaWeibo")) {
            ApiStart.sinaLogin(this, forumId, new RestCallback<JsonLoginNew>(this) {
                @Override
                public void onSuccessCallback(JsonLoginNew response, boolean isFromCache) {
                    super.onSuccessCallback(response, isFromCache);
                    // On a first login the server supplies only the uuid; nickname and avatar come
                    // from the platform data saved in onComplete, so SetUserActivity can show them
                    // for completion.
                    if(response.is_first_login.equals("true"))
                    {//第一次登陆没有设置昵称或者密码 跳转到完善资料
                        mAppContext.userInfo.setUuid(response.uuid);
                        mAppContext.userInfo.setHead(headurl);
                        mAppContext.userInfo.setNike(nikename);
                        mAppContext.userInfo.setWeiboid(forumId);
                        mAppContext.userInfo.setSex(sex);
                        Intent intent = new Intent();
                        intent.putExtra("weibo",true);
                        openActivity(SetUserActivity.class, intent);
                        finish();
                    }else{//第二次登录直接跳转首页
                        /***推送***/
                        mAppContext.mPushAgent.setAlias(response.uuid,"uuid");

                        mAppContext.userInfo.setMobile(response.mobile);
                        mAppContext.userInfo.setEmail(response.email);
                        mAppContext.userInfo.setHead(response.face_url);
                        mAppContext.userInfo.setUuid(response.uuid);
                        mAppContext.userInfo.setNike(response.nick_name);
                        mAppContext.userInfo.setImToken(response.im_token);
                        mAppContext.userInfo.setYanyuan(response.fiment_amount);
                        mAppContext.userInfo.setWeiboid(response.weibo_id);
                        mAppContext.userInfo.setWechatid(response.weixin_id);
                        mAppContext.userInfo.setOnline(true);
                        mAppContext.userInfo.setDontUpdate(mAppContext.userInfo.isDontUpdate());
                        openActivity(HomeActivity.class);
                        finish();
                    }

                }
            });
        } else {
            ApiStart.wechatLogin(this, forumId, new RestCallback<JsonLoginNew>(this) {
                @Override
                public void onSuccessCallback(JsonLoginNew response, boolean isFromCache) {
                    super.onSuccessCallback(response, isFromCache);
                    if (response.is_first_login.equals("true"))

                    {//第一次登陆没有设置昵称或者密码 跳转到完善资料
                        mAppContext.userInfo.setUuid(response.uuid);
                        mAppContext.userInfo.setHead(headurl);
                        mAppContext.userInfo.setNike(nikename);
                        mAppContext.userInfo.setWechatid(forumId);
                        mAppContext.userInfo.setSex(sex);
                        Intent intent = new Intent();
                        intent.putExtra("weibo", false);
                        openActivity(SetUserActivity.class, intent);
                        finish();
                    } else {//第二次登录直接跳转首页
                        /***推送***/
                        mAppContext.mPushAgent.setAlias(response.uuid,"uuid");

                        mAppContext.userInfo.setMobile(response.mobile);
                        mAppContext.userInfo.setEmail(response.email);
                        mAppContext.userInfo.setHead(response.face_url);
                        mAppContext.userInfo.setUuid(response.uuid);
                        mAppContext.userInfo.setNike(response.nick_name);
                        mAppContext.userInfo.setImToken(response.im_token);
                        mAppContext.userInfo.setYanyuan(response.fiment_amount);
                        mAppContext.userInfo.setWeiboid(response.weibo_id);
                        mAppContext.userInfo.setWechatid(response.weixin_id);
                        mAppContext.userInfo.setOnline(true);
                        mAppContext.userInfo.setDontUpdate(mAppContext.userInfo.isDontUpdate());
                        openActivity(HomeActivity.class);
                        finish();
                    }
                }
            });
        }

    }



    /**
     * 登录
     */
//      手机号登录
    private void login() {
        // Only emptiness is checked here; the number or email format is validated in
        // getIdentifying when a code is requested.
        if (et_identifying.getText().toString().equals("") || et_username.getText().toString().equals("")) {
            showToast("手机号或验证码不能为空");
        } else {
            ApiStart.login(this, et_username.getText().toString(), et_identifying.getText().toString(), new RestCallback<JsonLoginNew>(this) {
                @Override
                public void onSuccessCallback(JsonLoginNew response, boolean isFromCache) {
                    super.onSuccessCallback(response, isFromCache);
                    // Unlike the social paths, a first phone login stores only the uuid and passes
                    // the typed number as the "num" extra to ActivityReg.
                    if (response.is_first_login.equals("true")) {//第一次登陆没有设置昵称或者密码 跳转到完善资料
                        mAppContext.userInfo.setUuid(response.uuid);
                        Intent intent = new Intent();
                        intent.putExtra("num", et_username.getText().toString());
                        openActivity(ActivityReg.class, intent);
                        finish();
                    } else {//第二次登录直接跳转首页
                        /***推送***/
                        mAppContext.mPushAgent.setAlias(response.uuid,"uuid");

                        mAppContext.userInfo.setMobile(response.mobile);
                        mAppContext.userInfo.setEmail(response.email);
                        mAppContext.userInfo.setHead(response.face_url);
                        mAppContext.userInfo.setUuid(response.uuid);
                        mAppContext.userInfo.setNike(response.nick_name);
                        mAppContext.userInfo.setYanyuan(response.fiment_amount);
                        mAppContext.userInfo.setImToken(response.im_token);
                        mAppContext.userInfo.setWeiboid(response.weibo_id);
                        mAppContext.userInfo.setWechatid(response.weixin_id);
                        mAppContext.userInfo.setOnline(true);
                        mAppContext.userInfo.setDontUpdate(mAppContext.userInfo.isDontUpdate());
                        openActivity(HomeActivity.class);
                        finish();
                    }

                }
            });
        }
    }

    /**
     * 点击获取验证码
     */
    private void getIdentifying() {
        // Email mode checks the text with isEmailNO and shows toast_11 on failure; phone mode
        // checks with isMobileNO and shows toast_1. The countdown starts only in the success
        // callback, so a failed request leaves the button usable.
        if (isOverseasUser) {//如果是邮箱登录
            if (!MoblieUtil.isEmailNO(et_username.getText().toString()))
            {
                showToast(R.string.toast_11);
            }
            else {//邮箱验证码
                ApiStart.getEmailIdentifying("SMS_2930093", et_username.getText().toString(), new RestCallback(this) {
                    @Override
                    public void onSuccessCallback(Object response, boolean isFromCache) {
                        super.onSuccessCallback(response, isFromCache);
                        timecount.start();
                    }
                });
            }

        } else {
            if (!MoblieUtil.isMobileNO(et_username.getText().toString())) {
                showToast(R.string.toast_1);
            } else {//手机验证码
                ApiStart.getIdentifying("SMS_2930093", et_username.getText().toString(), new RestCallback(this) {
                    @Override
                    public void onSuccessCallback(Object response, boolean isFromCache) {
                        super.onSuccessCallback(response, isFromCache);
                        timecount.start();
                    }
                });
            }
        }
    }

    /**
     * 切换用户注册类型
     */
    private void changeUserTypeSignUp() {
        // Flipping the mode first clears both inputs. The timer is cancelled and then onFinish is
        // called directly, because cancel alone does not run onFinish, so the button and username
        // field would stay disabled.
        isOverseasUser = !isOverseasUser;
        et_username.setText("");
        et_identifying.setText("");
        et_username.requestFocus();
        if (timecount != null) {
            timecount.cancel();
            timecount.onFinish();
        }
        if (isOverseasUser) {
            // Email mode uses an email keyboard, a 50-character limit and a narrower 90dp label;
            // the phone branch restores a numeric keyboard, an 11-character limit and 115dp.
            et_username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            tv_username.setMinWidth(DensityUtils.dp2px(this,90));
            tv_username.setText(R.string.email);
            et_username.setHint(R.string.email_hint);
            et_username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            tv_userType.setText(R.string.china_users);
            tv_phone_identify.setText(R.string.email_identifying);
            tv_tip.setText("无需注册，输入邮箱即可登录");
        } else {
            et_username.setInputType(InputType.TYPE_CLASS_NUMBER);
            tv_username.setMinWidth(DensityUtils.dp2px(this,115));
            tv_username.setText(R.string.phone);
            et_username.setHint(R.string.phone_hint);
            et_username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            tv_userType.setText(R.string.overseas_users);
            tv_phone_identify.setText(R.string.identifying);
            tv_tip.setText("无需注册，输入手机号即可登录");
        }
    }

    /**
     * Drives the code button during the countdown: onTick locks the username field and the button
     * and updates both time labels, and onFinish unlocks them and hides the voice-code option.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            rl_getIdentifying.setEnabled(true);
            tv_time.setText(R.string.get);
            ll_voice_verification.setVisibility(View.GONE);
            tv_time.setVisibility(View.VISIBLE);
            et_username.setEnabled(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds remaining; for example, 40999 ms gives 40, so the labels show "40s".
            long time = millisUntilFinished / 1000;
            rl_getIdentifying.setEnabled(false);
            et_username.setEnabled(false);
            tv_time.setText(time + "s");
            tv_voice_time.setText(time + "s");
            // Only in phone mode, once 40 or fewer seconds remain (about 20 seconds after a code
            // was sent), is the text timer swapped for the voice-code option, which keeps counting
            // in tv_voice_time.
            if (!isOverseasUser && time <= 40) {//如果在剩余40秒才显示语音验证码
                tv_time.setVisibility(View.GONE);
                ll_voice_verification.setVisibility(View.VISIBLE);
            }
        }
    }

}
