/*
 * First step of changing the phone number: verifying the current number. The user enters the old
 * number, requests a code, and submits it. A passing check hands the code to the hosting
 * RevisePhoneActivity and calls its selectTab(true). A 60-second TimeCount keeps the send button
 * disabled between requests.
 */
package com.jalterel.yanguang.fragment;

import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.BaseActivity;
import com.jalterel.yanguang.activity.RevisePhoneActivity;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.common.MoblieUtil;

/**
 * 获取手机验证码
 */
public class RevisePhoneFragment1 extends BaseFragment {

    private Button btn_getIdentifying;
    private EditText et_username;
    private EditText et_identifying;
    private TextView tv_username;
    private TextView tv_identify;


    @Override
    public void initView() {
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        btn_getIdentifying = (Button) view.findViewById(R.id.btn_getIdentifying);
        btn_getIdentifying.setOnClickListener(this);
        et_username = (EditText) view.findViewById(R.id.et_username);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_identify = (TextView) view.findViewById(R.id.tv_identify);
        et_identifying = (EditText) view.findViewById(R.id.et_identifying);
        tv_username.setText(R.string.oldPhone);
        tv_identify.setText(R.string.identifying);
        et_username.setHint(R.string.oldphonenum);
        // Numeric keyboard, because this field takes a phone number.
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
        return R.layout.fragment_reviseusername_1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if (et_identifying.getText().toString().equals("")) {
                    ((BaseActivity) context).showToast(R.string.toast_8);
                    return;
                } else {
                    // The check sends the same fixed code string that was used when requesting the
                    // code, along with the number currently in the field.
                    ApiStart.checkIdentifying(et_identifying.getText().toString(),"SMS_2930090", et_username.getText().toString(), new RestCallback(context) {
                        @Override
                        public void onSuccessCallback(BaseJson response, boolean isFromCache) {
                            super.onSuccessCallback(response, isFromCache);
                            // Nothing further is done here when rtncode is not 1, so the user
                            // stays on this step.
                            if (response.rtncode == 1) {
                                ((RevisePhoneActivity) context).setOld_auth_code(et_identifying.getText().toString());
                                ((RevisePhoneActivity) context).selectTab(true);
                            }
                        }
                    });
                }

                break;
            case R.id.btn_getIdentifying:
                // isMobileNO checks the number locally, so an invalid one never triggers a
                // request.
                if (!MoblieUtil.isMobileNO(et_username.getText().toString())) {
                    ((BaseActivity) context).showToast(R.string.toast_1);
                    return;
                }
                ApiStart.getIdentifying("SMS_2930090", et_username.getText().toString(), new RestCallback(context) {
                    @Override
                    public void onSuccessCallback(BaseJson response, boolean isFromCache) {
                        super.onSuccessCallback(response, isFromCache);
                        // Each successful request starts a new 60 s timer that ticks once a
                        // second.
                        new TimeCount(60000, 1000).start();
                    }
                });
                break;
        }
    }


    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            btn_getIdentifying.setEnabled(true);
            btn_getIdentifying.setText(R.string.get);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_getIdentifying.setEnabled(false);
            // Shows the seconds left, truncated, so 45,800 ms shows as 45s.
            btn_getIdentifying.setText(millisUntilFinished / 1000 + "s");

        }
    }

}
