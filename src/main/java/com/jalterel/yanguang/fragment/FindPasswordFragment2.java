/*
 * Handles the verification code. One button asks the server to send a code to the phone or email
 * held by the host FindPasswordActivity, and the other sends the typed code back for checking. The
 * host's type picks the channel, 0 for phone and 1 for email, so it must be set before these
 * buttons are used. After a code is sent, a 60-second countdown disables the send button and shows
 * the seconds left. After a successful check, the typed code is saved on the host and
 * selectTab(true) is called.
 */
package com.jalterel.yanguang.fragment;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.BaseActivity;
import com.jalterel.yanguang.activity.FindPasswordActivity;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;

public class FindPasswordFragment2 extends BaseFragment {
    private EditText et_identifying;
    /**
     * Kept as a field because TimeCount changes its label and enabled state.
     */
    private Button btn_getIdentifying;

    @Override
    public void initView() {
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        btn_getIdentifying = (Button) view.findViewById(R.id.btn_getIdentifying);
        btn_getIdentifying.setOnClickListener(this);
        et_identifying = (EditText) view.findViewById(R.id.et_identifying);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void getData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_findpassword_2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // An empty field is rejected here, and no request is made.
                if (et_identifying.getText().toString().equals("")) {
                    ((BaseActivity) context).showToast(R.string.toast_8);
                } else {
                    // A type other than 0 or 1 matches neither branch, so nothing is sent.
                    if (((FindPasswordActivity) context).getType() == 0) {
                        ApiStart.checkIdentifying(et_identifying.getText().toString(), "SMS_2930091", ((FindPasswordActivity) context).getPhone(), new RestCallback(context) {
                            @Override
                            public void onSuccessCallback(Object response, boolean isFromCache) {
                                // The code is saved on the host because FindPasswordFragment3
                                // later sends it with the new password.
                                super.onSuccessCallback(response, isFromCache);
                                ((FindPasswordActivity) context).setIdentifying(et_identifying.getText().toString());
                                ((FindPasswordActivity) context).selectTab(true);
                            }
                        });
                    } else if (((FindPasswordActivity) context).getType() == 1) {
                        ApiStart.checkEmailIdentifying(et_identifying.getText().toString(), "SMS_2930091", ((FindPasswordActivity) context).getEmail(), new RestCallback(context) {
                            @Override
                            public void onSuccessCallback(Object response, boolean isFromCache) {
                                super.onSuccessCallback(response, isFromCache);
                                ((FindPasswordActivity) context).setIdentifying(et_identifying.getText().toString());
                                ((FindPasswordActivity) context).selectTab(true);
                            }
                        });
                    }
                }
                break;
            case R.id.btn_getIdentifying:
                // As with the next button, a type other than 0 or 1 sends no request and starts no
                // countdown.
                if (((FindPasswordActivity) context).getType() == 0) {
                    ApiStart.getIdentifying("SMS_2930091", ((FindPasswordActivity) context).getPhone(), new RestCallback(context) {
                        @Override
                        public void onSuccessCallback(Object response, boolean isFromCache) {
                            super.onSuccessCallback(response, isFromCache);
                            // Counts 60000 ms in ticks of 1000 ms, and onFinish runs once the time
                            // is up.
                            new TimeCount(60000, 1000).start();
                        }
                    });
                } else if (((FindPasswordActivity) context).getType() == 1) {
                    ApiStart.getEmailIdentifying("SMS_2930091", ((FindPasswordActivity) context).getEmail(), new RestCallback(context) {
                        @Override
                        public void onSuccessCallback(Object response, boolean isFromCache) {
                            super.onSuccessCallback(response, isFromCache);
                            new TimeCount(60000, 1000).start();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Not static, so it can reach btn_getIdentifying of the fragment that created it.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Enables the button again so a new code can be asked for.
            btn_getIdentifying.setEnabled(true);
            btn_getIdentifying.setText(R.string.get);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling it on each tick blocks repeat requests while the countdown runs.
            btn_getIdentifying.setEnabled(false);
            // Integer division drops the remainder, so 59999 ms left shows as 59s and 999 ms shows
            // as 0s.
            btn_getIdentifying.setText(millisUntilFinished / 1000 + "s");
        }
    }

}
