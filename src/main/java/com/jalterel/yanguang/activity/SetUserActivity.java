/*
 * Lets a user who came in through a third-party account bind a phone number, or an email address
 * for overseas users, using a verification code, and then registers the account. The Next button
 * starts a chain of callbacks. First the current avatar is downloaded to a file, then an upload
 * token is fetched and the file is uploaded. Only after that does reg check the inputs and call
 * the registration that matches the weibo flag. The fields absolutePath, token and face_url carry
 * each step's result to the next, and a 60-second TimeCount locks the input while a code is
 * pending and offers voice verification partway through.
 */
package com.jalterel.yanguang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.QiNiuClient;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonQiNiu;
import com.jalterel.yanguang.bean.JsonReg;
import com.jalterel.yanguang.common.DensityUtils;
import com.jalterel.yanguang.common.MoblieUtil;
import com.jalterel.yanguang.download.image.DownLoadImageHelper;
import com.jalterel.yanguang.download.image.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUserActivity extends BaseActivity {
    private EditText et_username, et_identifying;
    private TimeCount timecount;
    private TextView tv_time, tv_userType, tv_voice_time, tv_username, tv_phone_identify, tv_tip;
    private RelativeLayout rl_getIdentifying, rl;
    private LinearLayout ll_voice_verification;
    /**
     * Read from the launching Intent; it decides which registration call reg makes.
     */
    private boolean isweibo;
    /**
     * false means phone entry; changeUserTypeSignUp toggles it and reshapes the input to match.
     */
    private boolean isOverseasUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initHeaderView(View headerView) {
        ((TextView) headerView.findViewById(R.id.tv_title)).setText("设置账户信息");
    }

    @Override
    protected void initView() {
        isweibo = getIntent().getBooleanExtra("weibo", false);
        rl = (RelativeLayout) findViewById(R.id.rl);
        // Hides the rl container for this screen.
        rl.setVisibility(View.GONE);
        et_username = (EditText) findViewById(R.id.et_username);
        et_identifying = (EditText) findViewById(R.id.et_identifying);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_userType = (TextView) findViewById(R.id.tv_userType);
        rl_getIdentifying = (RelativeLayout) findViewById(R.id.rl_getIdentifying);
        tv_voice_time = (TextView) findViewById(R.id.tv_voice_time);
        tv_username = (TextView) findViewById(R.id.tv_username);
        // Matches the 115 dp width that changeUserTypeSignUp sets for phone mode.
        tv_username.setMinWidth(DensityUtils.dp2px(this, 115));
        tv_phone_identify = (TextView) findViewById(R.id.tv_phone_identify);
        ll_voice_verification = (LinearLayout) findViewById(R.id.ll_voice_verification);
        // 60 seconds in total, with one tick per second.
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
        switch (v.getId()) {
            case R.id.btn_next:
                // Starts the download, token, upload and register chain; the entered account and
                // code are checked only at the end, in reg.
                downloadImg();
                break;
            case R.id.tv_userType:
                changeUserTypeSignUp();
                break;
            case R.id.rl_getIdentifying:
                getIdentifying();
                break;
            case R.id.ll_voice_verification:
                // Asks for a voice call to the entered number. The response is read as JSON text,
                // and its call_num is shown in a toast when it is not empty.
                ApiStart.sendnotecall("SMS_2930093", et_username.getText().toString(), new RestCallback(this){
                    @Override
                    public void onSuccessCallback(Object response, boolean isFromCache) {
                        super.onSuccessCallback(response, isFromCache);
                        if (response != null) {
                            String data = response.toString();
                            String voicePhoneNum;
                            try {
                                // A missing call_num key throws JSONException, which is only
                                // printed, so no toast appears.
                                voicePhoneNum = new JSONObject(data).getString("call_num");

                                if (!TextUtils.isEmpty(voicePhoneNum)) {
                                    Toast.makeText(SetUserActivity.this, "即将有" + voicePhoneNum + "电话打入，请注意接听", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            case R.id.tv_protocol:
                // Opens the user agreement page in the in-app web screen, with a localized title.
                Intent intent = new Intent();
                intent.setClass(this, CommonWebActivity.class);
                intent.putExtra("url", "http://app.example/p/app_about/useragreement.html");
                intent.putExtra("title", getResources().getString(R.string.signup_protocol));
                openActivity(CommonWebActivity.class, intent);
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * Runs last in the chain, after face_url holds the uploaded avatar address. Both branches send
     * the same fields from userInfo plus the entered account and code; only the third-party id and
     * the API call differ. If the account or the code is empty, a toast is shown and nothing is
     * sent.
     */
    private void reg() {

        if (isweibo) {
            if (!et_identifying.getText().toString().equals("") && !et_username.getText().toString().equals("")) {
                ApiStart.sinaReg(mAppContext.userInfo.getSex(),
                        et_username.getText().toString(),
                        et_identifying.getText().toString(),
                        face_url, mAppContext.userInfo.getNike(),
                        mAppContext.userInfo.getWeiboid(), new RestCallback<JsonReg>(this) {
                            @Override
                            public void onSuccessCallback(JsonReg response,
                                                          boolean isFromCache) {
                                super.onSuccessCallback(response, isFromCache);
                                // Registers the push alias under the new uuid, copies the server's
                                // account data into the shared userInfo, marks the user online,
                                // then replaces this screen with HomeActivity.
                                mAppContext.mPushAgent.setAlias(response.uuid, "uuid");
                                mAppContext.userInfo.setMobile(response.mobile);
                                mAppContext.userInfo.setEmail(response.email);
                                mAppContext.userInfo.setHead(response.face_url);
                                mAppContext.userInfo.setUuid(response.uuid);
                                mAppContext.userInfo.setNike(response.nick_name);
                                mAppContext.userInfo.setYanyuan(response.fiment_amount);
                                mAppContext.userInfo.setImToken(response.im_token);
                                mAppContext.userInfo.setOnline(true);
                                mAppContext.userInfo.setDontUpdate(mAppContext.userInfo.isDontUpdate());
                                openActivity(HomeActivity.class);
                                finish();
                            }
                        });
            } else
                showToast("手机号或验证码不能为空");
        } else {
            if (!et_identifying.getText().toString().equals("") && !et_username.getText().toString().equals("")) {
                ApiStart.wechatReg(mAppContext.userInfo.getSex(),
                        et_username.getText().toString(),
                        et_identifying.getText().toString(),
                        face_url, mAppContext.userInfo.getNike(),
                        mAppContext.userInfo.getWechatid(), new RestCallback<JsonReg>(this) {
                            @Override
                            public void onSuccessCallback(JsonReg response,
                                                          boolean isFromCache) {
                                super.onSuccessCallback(response, isFromCache);
                                // Same handling as the other branch: push alias, userInfo update,
                                // online flag, then HomeActivity.
                                mAppContext.mPushAgent.setAlias(response.uuid, "uuid");
                                mAppContext.userInfo.setMobile(response.mobile);
                                mAppContext.userInfo.setEmail(response.email);
                                mAppContext.userInfo.setHead(response.face_url);
                                mAppContext.userInfo.setUuid(response.uuid);
                                mAppContext.userInfo.setNike(response.nick_name);
                                mAppContext.userInfo.setImToken(response.im_token);
                                mAppContext.userInfo.setYanyuan(response.fiment_amount);
                                mAppContext.userInfo.setOnline(true);
                                mAppContext.userInfo.setDontUpdate(mAppContext.userInfo.isDontUpdate());
                                openActivity(HomeActivity.class);
                                finish();
                            }
                        });
            } else
                showToast("手机号或验证码不能为空");
        }
    }

    /**
     * Checks the entry as an email or a phone number depending on isOverseasUser. The countdown
     * starts only inside the success callback, so a rejected entry or a request that never
     * succeeds does not lock the field.
     */
    private void getIdentifying() {
        if (isOverseasUser) {
            if (!MoblieUtil.isEmailNO(et_username.getText().toString())) {
                showToast(R.string.toast_11);
            } else {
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
            } else {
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
     * Switches between phone and email entry, clears both fields and resets any running countdown.
     */
    private void changeUserTypeSignUp() {
        isOverseasUser = !isOverseasUser;
        et_username.setText("");
        et_identifying.setText("");
        et_username.requestFocus();

        if (timecount != null) {
            // cancel does not run onFinish by itself, so onFinish is called here to unlock the
            // field and restore the get-code label at once.
            timecount.cancel();
            timecount.onFinish();
        }
        if (isOverseasUser) {
            // Email mode uses a text email keyboard and a 50-character limit; phone mode below
            // uses a number keyboard and 11 characters.
            et_username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            tv_username.setMinWidth(DensityUtils.dp2px(this, 90));
            tv_username.setText(R.string.email);
            et_username.setHint(R.string.email_hint);
            et_username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            // The user-type label names the other mode, the one a tap switches to.
            tv_userType.setText(R.string.china_users);
            tv_phone_identify.setText(R.string.email_identifying);
            tv_tip.setText("无需注册，输入邮箱即可登录");
        } else {
            et_username.setInputType(InputType.TYPE_CLASS_NUMBER);
            tv_username.setMinWidth(DensityUtils.dp2px(this, 115));
            tv_username.setText(R.string.phone);
            et_username.setHint(R.string.phone_hint);
            et_username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            tv_userType.setText(R.string.overseas_users);
            tv_phone_identify.setText(R.string.identifying);
            tv_tip.setText("无需注册，输入手机号即可登录");
        }
    }

    /**
     * Downloads the avatar from userInfo's head address to a local file and keeps its path for the
     * upload step. On failure the chain stops with a toast, so nothing is registered.
     */
    private void downloadImg() {
        DownLoadImageHelper.downloadImageToFile(mAppContext.userInfo.getHead(), new RequestCallBack() {

            @Override
            public void onSuccess(String absolutePath) {
                SetUserActivity.this.absolutePath = absolutePath;
                qiniu();
            }

            @Override
            public void onFailure(Exception e, String error) {
                showToast("头像获取失败，请重试");
            }
        });
    }

    private String face_url;
    private String absolutePath;

    /**
     * Fetches an upload token and keeps it in token before upload runs.
     */
    private void qiniu() {
        ApiStart.qiniu(new RestCallback<JsonQiNiu>(this) {
            @Override
            public void onSuccessCallback(BaseJson<JsonQiNiu> response,
                                          boolean isFromCache) {
                super.onSuccessCallback(response, isFromCache);
                token = response.data.token;
                upload();
            }
        });

    }

    private String token;

    private void upload() {
        // The upload's response string becomes face_url, and only then does registration run.
        QiNiuClient.upload(this, token, absolutePath, new QiNiuClient.QiNiuListener<String>() {
            @Override
            public void onResponse(String response) {
                face_url = response;
                reg();
            }
        });
    }

    /**
     * Countdown that drives the get-code button: onTick locks the input every second, and onFinish
     * unlocks it.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            rl_getIdentifying.setEnabled(true);
            tv_time.setText(R.string.get);
            // Hides the voice option again so that it appears only during a countdown.
            ll_voice_verification.setVisibility(View.GONE);
            tv_time.setVisibility(View.VISIBLE);
            et_username.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Whole seconds left, truncated; for example 39500 ms gives 39.
            long time = millisUntilFinished / 1000;
            rl_getIdentifying.setEnabled(false);
            et_username.setEnabled(false);
            tv_time.setText(time + "s");
            tv_voice_time.setText(time + "s");
            // Phone users only: from 40 seconds left, which is about 20 seconds in, the timer
            // label is hidden and the voice option is shown with its own count in tv_voice_time.
            if (!isOverseasUser && time <= 40) {
                tv_time.setVisibility(View.GONE);
                ll_voice_verification.setVisibility(View.VISIBLE);
            }
        }
    }
}
