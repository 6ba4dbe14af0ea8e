/*
 * Second sign-up step: collects a phone number (or, in overseas mode, an email address), a
 * verification code and a password, then registers the account. One flag, isOverseasUser, decides
 * the validation, the input type, the labels and which ApiStart calls are made;
 * changeUserTypeSignUp flips it and clears the form. Asking for a code starts a 60-second
 * TimeCount that locks the request button and the username field. For phone users, a voice-call
 * option appears after 20 seconds. Registration runs three server calls in a chain, each started
 * from the previous one's success callback. The last call stores the returned profile in the
 * shared app context and moves to the next tab.
 */
package com.jalterel.yanguang.fragment;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.BaseActivity;
import com.jalterel.yanguang.activity.CommonWebActivity;
import com.jalterel.yanguang.activity.SignUpActivity;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.JsonRegist;
import com.jalterel.yanguang.common.DensityUtils;
import com.jalterel.yanguang.common.MoblieUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二页面
 * 输入用户名，密码
 * 获取验证码
 */
public class SignUpFragment2 extends BaseFragment {
    private EditText et_username;
    private EditText et_identifying;
    private EditText et_password;
    private TextView tv_time;
    private CheckBox cb_password;
    private RelativeLayout rl_getIdentifying;
    private LinearLayout ll_voice_verification;
    /**
     * One timer, created in initView, is reused for every code request. Calling start() again
     * restarts it.
     */
    private TimeCount timecount;

    private TextView tv_username;
    private TextView tv_phone_identify;
    private TextView tv_userType;
    /**
     * Starts false, so the form opens in phone mode. initView sets up the 11-digit number field to
     * match.
     */
    private boolean isOverseasUser = false;

    private TextView tv_voice_time;
    private TextView tv_voice_verification;

    @Override
    public void initView() {
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        TextView tv_protocol = (TextView) view.findViewById(R.id.tv_protocol);
        tv_protocol.setOnClickListener(this);
        et_username = (EditText) view.findViewById(R.id.et_username);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_userType = (TextView) view.findViewById(R.id.tv_userType);
        tv_phone_identify = (TextView) view.findViewById(R.id.tv_phone_identify);
        et_identifying = (EditText) view.findViewById(R.id.et_identifying);
        et_password = (EditText) view.findViewById(R.id.et_password);
        cb_password = (CheckBox) view.findViewById(R.id.cb_password);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        rl_getIdentifying = (RelativeLayout) view.findViewById(R.id.rl_getIdentifying);
        ll_voice_verification = (LinearLayout) view.findViewById(R.id.ll_voice_verification);
        tv_voice_time = (TextView) view.findViewById(R.id.tv_voice_time);
        tv_voice_verification = (TextView) view.findViewById(R.id.tv_voice_verification);
        rl_getIdentifying.setOnClickListener(this);

        tv_userType.setOnClickListener(this);
        ll_voice_verification.setOnClickListener(this);
        // The 115 dp width and the 11-character limit below match the phone branch of
        // changeUserTypeSignUp. Both places must stay in step.
        tv_username.setMinWidth(DensityUtils.dp2px(getActivity(), 115));
        et_username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});//限制长度
        // Runs for 60000 ms in total and ticks every 1000 ms.
        timecount = new TimeCount(60000, 1000);
        et_username.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public void setListener() {
        // While the box is checked, the password shows as plain text. When it is unchecked, the
        // password is masked.
        cb_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the text.
                et_password.setSelection(et_password.length());
            }
        });
    }

    @Override
    public void getData() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public int getLayoutId() {

        return R.layout.fragment_signup_2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                signUp();
                break;
            case R.id.tv_userType:
                changeUserTypeSignUp();
                break;
            case R.id.rl_getIdentifying:
                getIdentifying();
                break;
            case R.id.ll_voice_verification:
                // Sends the username text without checking its format. The voice-call row only
                // shows during a phone-mode countdown. The response is read as JSON and its
                // "call_num" value goes into a toast. If that key is missing, getString throws
                // JSONException, which is caught and printed, and no toast is shown.
                ApiStart.sendnotecall("SMS_2930093", et_username.getText().toString(), new RestCallback(context) {

                    @Override
                    public void onSuccessCallback(Object response, boolean isFromCache) {
                        super.onSuccessCallback(response, isFromCache);
                        // A null response skips parsing, so nothing is shown.
                        if (response != null) {
                            String data = response.toString();
                            try {
                                String voicePhoneNum = new JSONObject(data).getString("call_num");
                                if (!TextUtils.isEmpty(voicePhoneNum)) {
                                    Toast.makeText(getActivity(), "即将有" + voicePhoneNum + "电话打入，请注意接听", Toast.LENGTH_LONG).show();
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
                // title as extras.
                Intent intent = new Intent();
                intent.setClass(context, CommonWebActivity.class);
                intent.putExtra("url", "http://app.example/p/app_about/useragreement.html");
                intent.putExtra("title", getResources().getString(R.string.signup_protocol));
                ((SignUpActivity) context).openActivity(CommonWebActivity.class, intent);
                break;
        }

    }

    /**
     * Checks the username with the rule for the current mode, then asks the server to send a code.
     * The countdown starts only on a success callback, so a request that fails leaves the button
     * usable.
     */
    private void getIdentifying() {
        if (isOverseasUser) {//海外用户注册
            if (MoblieUtil.isEmailNO(et_username.getText().toString())) {
                // Email codes go through a separate endpoint from SMS codes, but take the same
                // template argument.
                ApiStart.getEmailIdentifying("SMS_2930093", et_username.getText().toString(),
                        new RestCallback(context) {
                            @Override
                            public void onSuccessCallback(Object response, boolean isFromCache) {
                                super.onSuccessCallback(response, isFromCache);
                                timecount.start();
                            }
                        });
            } else {//请输入正确的邮箱
                ((BaseActivity) context).showToast(R.string.toast_11);
            }
        } else {//国内用户注册
            if (MoblieUtil.isMobileNO(et_username.getText().toString())) {
                ApiStart.getIdentifying(
                        "SMS_2930093",
                        et_username.getText().toString(),
                        new RestCallback(context) {
                            @Override
                            public void onSuccessCallback(Object response, boolean isFromCache) {
                                super.onSuccessCallback(response, isFromCache);
                                timecount.start();
                            }
                        });
            } else {
                ((BaseActivity) context).showToast(R.string.toast_1);
            }
        }
    }

    private void changeUserTypeSignUp() {
        // Switching mode clears all three fields, so no value entered in one mode is sent in the
        // other.
        isOverseasUser = !isOverseasUser;

        et_username.setText("");
        et_identifying.setText("");
        et_password.setText("");
        et_username.requestFocus();
        // cancel() stops the ticks but does not call onFinish. onFinish is therefore called
        // directly, which re-enables the request button and username field, restores the label and
        // hides the voice option.
        if (timecount != null) {
            timecount.cancel();
            timecount.onFinish();
        }

        if (isOverseasUser) {
            // Email mode uses an email keyboard, a 50-character limit and a narrower 90 dp label.
            et_username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);//EditText将要输入邮箱
            tv_username.setMinWidth(DensityUtils.dp2px(getActivity(), 90));
            tv_username.setText(R.string.email);
            et_username.setHint(R.string.email_hint);
            et_username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});//限制长度
            tv_userType.setText(R.string.china_users);
            tv_phone_identify.setText(R.string.email_identifying);
        } else {
            // Back in phone mode, the number keyboard, the 11-character limit and the 115 dp width
            // set in initView are restored.
            et_username.setInputType(InputType.TYPE_CLASS_NUMBER);//EditText将要输入数字
            tv_username.setMinWidth(DensityUtils.dp2px(getActivity(), 115));
            tv_username.setText(R.string.phone);
            et_username.setHint(R.string.phone_hint);
            et_username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});//限制长度
            tv_userType.setText(R.string.overseas_users);
            tv_phone_identify.setText(R.string.identifying);
        }
    }

    /**
     * 注册
     */
    private void signUp() {
        // Checks run in this order: username format, then a non-empty code, then password length.
        // The first check that fails shows its toast and no request is sent.
        if (isOverseasUser) {
            if (MoblieUtil.isEmailNO(et_username.getText().toString())) {
            } else {
                ((BaseActivity) context).showToast(R.string.toast_11);
                return;
            }
        } else {
            if (MoblieUtil.isMobileNO(et_username.getText().toString())) {
            } else {
                ((BaseActivity) context).showToast(R.string.toast_1);
                return;
            }
        }

        if (et_identifying.getText().toString().equals("")) {
            ((BaseActivity) context).showToast(R.string.toast_8);
        } else {
            // Both bounds are inclusive, so 6 and 16 characters pass and 5 or 17 do not.
            if (et_password.length() >= 6 && et_password.length() <= 16) {
                if (isOverseasUser) {
                    // Email chain: check the email, then check the code, then register. Each step
                    // is started only from the previous one's success callback.
                    ApiStart.checkEmail(et_username.getText().toString(), new RestCallback(context) {
                        @Override
                        public void onSuccessCallback(Object response, boolean isFromCache) {
                            super.onSuccessCallback(response, isFromCache);
                            // The form fields are read again when each callback runs, so the
                            // values sent are whatever the fields hold at that moment.
                            ApiStart.checkEmailIdentifying(
                                    et_identifying.getText().toString(),
                                    "SMS_2930093",
                                    et_username.getText().toString(),
                                    new RestCallback(context) {
                                        @Override
                                        public void onSuccessCallback(Object response, boolean isFromCache) {
                                            super.onSuccessCallback(response, isFromCache);
                                            // The invitation code comes from SignUpActivity, where
                                            // the first sign-up step stored it.
                                            ApiStart.emailSignUp(getActivity(),
                                                    ((SignUpActivity) context).getInviteCode(),
                                                    et_password.getText().toString(),
                                                    et_username.getText().toString(),
                                                    et_identifying.getText().toString(),
                                                    new RestCallback<JsonRegist>(context) {
                                                        @Override
                                                        public void onSuccessCallback(JsonRegist response, boolean isFromCache) {
                                                            // After the base handling runs, the returned profile
                                                            // is copied into the shared userInfo and the user is
                                                            // marked online, before the activity moves to the
                                                            // next tab.
                                                            super.onSuccessCallback(response, isFromCache);
                                                            //注册成功
                                                            ((BaseActivity) context).mAppContext.userInfo.setMobile(response.mobile);
                                                            ((BaseActivity) context).mAppContext.userInfo.setEmail(response.email);
                                                            ((BaseActivity) context).mAppContext.userInfo.setHead(response.face_url);
                                                            ((BaseActivity) context).mAppContext.userInfo.setUuid(response.uuid);
                                                            ((BaseActivity) context).mAppContext.userInfo.setNike(response.nick_name);
                                                            ((BaseActivity) context).mAppContext.userInfo.setOnline(true);
                                                            ((BaseActivity) context).mAppContext.userInfo.setDontUpdate(
                                                                    ((BaseActivity) context).mAppContext.userInfo.isDontUpdate());
                                                            ((SignUpActivity) context).selectTab(true);
                                                        }
                                                    });
                                        }
                                    });
                        }
                    });
                } else {
                    //检测手机号码是否已经被注册
                    ApiStart.checkMobile(et_username.getText().toString(), new RestCallback(context) {
                        @Override
                        public void onSuccessCallback(Object response, boolean isFromCache) {
                            super.onSuccessCallback(response, isFromCache);
                            // Phone chain: check that the number is free, then check the SMS code,
                            // then register. Each step runs only from the previous one's success
                            // callback.
                            ApiStart.checkIdentifying(
                                    et_identifying.getText().toString(),
                                    "SMS_2930093",
                                    et_username.getText().toString(),
                                    new RestCallback(context) {
                                        @Override
                                        public void onSuccessCallback(Object response, boolean isFromCache) {
                                            super.onSuccessCallback(response, isFromCache);
                                            // Takes the same arguments as emailSignUp. Here the
                                            // password comes before the phone number and the code.
                                            ApiStart.signUp(context,
                                                    ((SignUpActivity) context).getInviteCode(),
                                                    et_password.getText().toString(),
                                                    et_username.getText().toString(),
                                                    et_identifying.getText().toString(),
                                                    new RestCallback<JsonRegist>(context) {
                                                        @Override
                                                        public void onSuccessCallback(JsonRegist response, boolean isFromCache) {
                                                            // Fills the shared userInfo exactly as in the email
                                                            // branch, then moves to the next tab.
                                                            super.onSuccessCallback(response, isFromCache);
                                                            //注册成功
                                                            ((BaseActivity) context).mAppContext.userInfo.setMobile(response.mobile);
                                                            ((BaseActivity) context).mAppContext.userInfo.setEmail(response.email);
                                                            ((BaseActivity) context).mAppContext.userInfo.setHead(response.face_url);
                                                            ((BaseActivity) context).mAppContext.userInfo.setUuid(response.uuid);
                                                            ((BaseActivity) context).mAppContext.userInfo.setNike(response.nick_name);
                                                            ((BaseActivity) context).mAppContext.userInfo.setOnline(true);
                                                            ((BaseActivity) context).mAppContext.userInfo.setDontUpdate(
                                                                    ((BaseActivity) context).mAppContext.userInfo.isDontUpdate());
                                                            ((SignUpActivity) context).selectTab(true);
                                                        }
                                                    });
                                        }
                                    });
                        }
                    });
                }
            } else {
                ((BaseActivity) context).showToast(R.string.toast_4);
            }
        }
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * The first argument is the total time in ms and the second is the tick interval in ms.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        /**
         * Runs when the 60 seconds run out, and is also called directly on a mode switch. It
         * resets the request button, label and username field, and hides the voice option.
         */
        @Override
        public void onFinish() {//计时完毕时触发
            rl_getIdentifying.setEnabled(true);
            tv_time.setText(R.string.get);
            ll_voice_verification.setVisibility(View.GONE);
            tv_time.setVisibility(View.VISIBLE);
            et_username.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division drops the milliseconds: 59400 ms left shows as 59s.
            long time = millisUntilFinished / 1000;
            // The button and username field are disabled again on each tick. This keeps the number
            // from changing, or a second request being made, while a code is pending.
            rl_getIdentifying.setEnabled(false);
            et_username.setEnabled(false);
            tv_time.setText(time + "s");
            tv_voice_time.setText(time + "s");
            // In phone mode only, once 40 or fewer seconds are left (20 seconds in), the text
            // countdown is hidden and the voice-call row is shown. That row keeps counting down in
            // tv_voice_time.
            if (!isOverseasUser && time <= 40) {
                tv_time.setVisibility(View.GONE);
                ll_voice_verification.setVisibility(View.VISIBLE);
            }
        }
    }
}
