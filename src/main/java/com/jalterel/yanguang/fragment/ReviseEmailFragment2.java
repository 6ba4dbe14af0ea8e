/*
 * Second step of changing the account email: the user types a new address, asks for a code to be
 * sent to it, and then submits that code. Asking for a code first checks the address locally. Once
 * that request succeeds, the send button is locked for a 60-second countdown. Submitting asks the
 * server to check the code against the address. Only when that check returns rtncode 1 does
 * reviseEmail send the address and code to modifyloginid, which updates the cached user email and
 * closes the host activity.
 */
package com.jalterel.yanguang.fragment;

import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.BaseActivity;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.common.MoblieUtil;

/**
 * 设定新邮箱并校验邮箱验证码
 */
public class ReviseEmailFragment2 extends BaseFragment {

    private RelativeLayout rl_getIdentifying;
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
        rl_getIdentifying = (RelativeLayout) view.findViewById(R.id.rl_getIdentifying);
        // The shared layout offers two ways to request a code. This screen hides the panel and
        // uses the plain button, which TimeCount relabels while it counts down.
        rl_getIdentifying.setVisibility(View.GONE);
        btn_getIdentifying.setVisibility(View.VISIBLE);
        btn_getIdentifying.setOnClickListener(this);
        et_username = (EditText) view.findViewById(R.id.et_username);
        et_identifying = (EditText) view.findViewById(R.id.et_identifying);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_identify = (TextView) view.findViewById(R.id.tv_identify);
        et_identifying = (EditText) view.findViewById(R.id.et_identifying);
        tv_username.setText(R.string.newEmail);
        tv_identify.setText(R.string.email_identifying);
        et_username.setHint(R.string.newemailnum);
        // Sets an email keyboard and text input, because the same layout field holds a phone
        // number on the new-phone screen.
        et_username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);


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
                // An empty code stops here with a toast. No other format check is made before the
                // server call.
                if (et_identifying.getText().toString().equals("")) {
                    ((BaseActivity) context).showToast(R.string.toast_8);
                    return;
                } else {
                    // The arguments are the typed code, the same fixed code string used when the
                    // code was requested, and the address as it is now in the field.
                    ApiStart.checkEmailIdentifying(et_identifying.getText().toString(),"SMS_2930090", et_username.getText().toString(), new RestCallback(context) {
                        @Override
                        public void onSuccessCallback(BaseJson response, boolean isFromCache) {
                            ((BaseActivity) mContext).cancelLoadDialog();
                            // Only a passing check leads on to the change. Any other rtncode shows
                            // the server's message and leaves the user on this screen.
                            if (response.rtncode == 1) {
                                reviseEmail();
                            } else {
                                ((BaseActivity) context).showToast(response.rtnmsg);
                            }
                        }
                    });
                }

                break;
            case R.id.btn_getIdentifying:
                // A rejected address gets a toast and never reaches the server.
                if (!MoblieUtil.isEmailNO(et_username.getText().toString())) {
                    ((BaseActivity) context).showToast(R.string.toast_11);
                    return;
                }
                ApiStart.getEmailIdentifying("SMS_2930090", et_username.getText().toString(), new RestCallback(context) {
                    @Override
                    public void onSuccessCallback(BaseJson response, boolean isFromCache) {
                        super.onSuccessCallback(response, isFromCache);
                        // A fresh timer is made on each successful request. The button stays
                        // enabled until that timer's first tick.
                        new TimeCount(60000, 1000).start();
                    }
                });
                break;
        }
    }

    /**
     * Reads both fields again at call time rather than keeping the values that were checked.
     */
    private void reviseEmail() {
        ApiStart.modifyloginid(et_username.getText().toString(), et_identifying.getText().toString(), new RestCallback(context) {
            @Override
            public void onSuccessCallback(BaseJson response, boolean isFromCache) {
                super.onSuccessCallback(response, isFromCache);
                // On success the cached user record takes the new address, a toast confirms the
                // change, and the host activity closes.
                if (response.rtncode == 1) {
                    ((BaseActivity) context).mAppContext.userInfo.setEmail(et_username.getText().toString());
                    ((BaseActivity) context).showToast(R.string.succeed_revise);
                    ((BaseActivity) context).finish();
                } else {
                    ((BaseActivity) context).showToast(response.rtnmsg);
                }
            }
        });
    }


    /**
     * Drives the send button through a countdown: it is disabled with a seconds label while
     * running, then re-enabled with the get label when done.
     */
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
            // Integer division truncates, so 59,400 ms left shows as 59s.
            btn_getIdentifying.setText(millisUntilFinished / 1000 + "s");
        }
    }

}
