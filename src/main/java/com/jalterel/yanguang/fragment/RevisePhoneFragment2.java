/*
 * Second step of changing the phone number: the user enters the new number, gets a code for it by
 * text or by voice call, and submits the code. The send panel starts one shared TimeCount, which
 * locks the panel and the number field. After 20 seconds the timer swaps the countdown label for a
 * voice-call link. Submitting asks the server to check the code. Only a passing check calls
 * revisePhone, which sends the number and code to modifyloginid, stores the new mobile in the
 * cached user record and closes the activity.
 */
package com.jalterel.yanguang.fragment;

import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.BaseActivity;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.common.MoblieUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设定新手机号并校验验证码
 */
public class RevisePhoneFragment2 extends BaseFragment {

    private Button btn_getIdentifying;
    private RelativeLayout rl_getIdentifying;
    private EditText et_username;
    private EditText et_identifying;
    private TextView tv_username;
    private TextView tv_identify;
    private LinearLayout ll_voice_verification;
    private TimeCount timecount;
    private TextView tv_time;
    private TextView tv_voice_time;

    @Override
    public void initView() {
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        rl_getIdentifying = (RelativeLayout) view.findViewById(R.id.rl_getIdentifying);
        btn_getIdentifying = (Button) view.findViewById(R.id.btn_getIdentifying);
        // This screen uses the panel rather than the plain button, since the panel holds both the
        // countdown label and the voice-call link.
        rl_getIdentifying.setVisibility(View.VISIBLE);
        btn_getIdentifying.setVisibility(View.GONE);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_voice_time = (TextView) view.findViewById(R.id.tv_voice_time);
        ll_voice_verification = (LinearLayout) view.findViewById(R.id.ll_voice_verification);
        rl_getIdentifying.setOnClickListener(this);
        ll_voice_verification.setOnClickListener(this);
        // One timer serves the fragment's whole life. It is created here so the request callback
        // can start it later.
        timecount = new TimeCount(60000, 1000);
        et_username = (EditText) view.findViewById(R.id.et_username);
        et_identifying = (EditText) view.findViewById(R.id.et_identifying);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_identify = (TextView) view.findViewById(R.id.tv_identify);
        et_identifying = (EditText) view.findViewById(R.id.et_identifying);
        tv_username.setText(R.string.newPhone);
        tv_identify.setText(R.string.identifying);
        et_username.setHint(R.string.newphonenum);
        et_username.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void getData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reviseusername_2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // A blank code stops with a toast before any request is made.
                if (et_identifying.getText().toString().equals("")) {
                    ((BaseActivity) context).showToast(R.string.toast_8);
                    return;
                } else {
                    ApiStart.checkIdentifying(et_identifying.getText().toString(),"SMS_2930090", et_username.getText().toString(), new RestCallback(context) {
                        @Override
                        public void onSuccessCallback(BaseJson response, boolean isFromCache) {
                            ((BaseActivity) mContext).cancelLoadDialog();
                            // rtncode 1 leads on to the change. Otherwise the server's message is
                            // shown and the screen stays.
                            if (response.rtncode == 1) {
                                revisePhone();
                            } else {
                                ((BaseActivity) context).showToast(response.rtnmsg);
                            }
                        }
                    });
                }

                break;
            case R.id.rl_getIdentifying:
                // An invalid number gets a toast and no request is sent.
                if (!MoblieUtil.isMobileNO(et_username.getText().toString())) {
                    ((BaseActivity) context).showToast(R.string.toast_1);
                    return;
                }
                ApiStart.getIdentifying("SMS_2930090", et_username.getText().toString(), new RestCallback(context) {
                    @Override
                    public void onSuccessCallback(BaseJson response, boolean isFromCache) {
                        super.onSuccessCallback(response, isFromCache);
                        // Starts the shared timer. Its first tick disables the panel and the
                        // number field.
                        timecount.start();

                    }
                });
                break;

            // This case is reachable only after onTick has made the link visible. It asks the
            // server to place a voice call to the typed number.
            case R.id.ll_voice_verification:
                // 语音验证
                ApiStart.sendnotecall("SMS_2930090",et_username.getText().toString(),
                        new RestCallback(getActivity()) {
                            @Override
                            public void onSuccessCallback(Object o, boolean isFromCache) {
                                super.onSuccessCallback(o, isFromCache);
                                if (o != null) {
                                    String neirong = o.toString();
                                    try {
                                        JSONObject obj = new JSONObject(neirong);
                                        // getString throws when call_num is missing, and the catch
                                        // below then only logs, so no toast appears. An empty
                                        // value also shows nothing.
                                        String phoneNum = obj.getString("call_num");
                                        if (!TextUtils.isEmpty(phoneNum)) {
                                            Toast.makeText(
                                                    getActivity(),
                                                    "即将有"
                                                            + phoneNum
                                                            + "电话打入，请注意接听",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
                break;
        }
    }

    /**
     * Reads both fields again at call time. The number field is enabled again once the timer ends.
     */
    private void revisePhone() {
        ApiStart.modifyloginid(et_username.getText().toString(), et_identifying.getText().toString(), new RestCallback(context) {
            @Override
            public void onSuccessCallback(BaseJson response, boolean isFromCache) {
                super.onSuccessCallback(response, isFromCache);
                // Success updates the mobile in the cached user record, confirms with a toast, and
                // closes the host activity.
                if (response.rtncode == 1) {
                    ((BaseActivity) context).mAppContext.userInfo.setMobile(et_username.getText().toString());
                    ((BaseActivity) context).showToast(R.string.succeed_revise);
                    ((BaseActivity) context).finish();
                } else {
                    ((BaseActivity) context).showToast(response.rtnmsg);
                }
            }
        });
    }


    /**
     * Counts down the code request on the panel and, part way through, offers the voice call
     * instead.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            rl_getIdentifying.setEnabled(true);
            tv_time.setText(R.string.get);
            // When time runs out, the voice link hides and the label offers a new request.
            ll_voice_verification.setVisibility(View.GONE);
            tv_time.setVisibility(View.VISIBLE);
            et_username.setEnabled(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            long time = millisUntilFinished / 1000;
            rl_getIdentifying.setEnabled(false);
            // Locking the number keeps it equal to the one the code was sent to until the timer
            // ends.
            et_username.setEnabled(false);
            tv_time.setText(time + "s");
            tv_voice_time.setText(time + "s");
            // The switch happens at 40 s left, which is 20 s after the request. At 41 s the label
            // still shows; at 40 s the voice link, with its own seconds label, replaces it.
            if(time <=40){
                tv_time.setVisibility(View.GONE);
                ll_voice_verification.setVisibility(View.VISIBLE);
            }

        }
    }

}
