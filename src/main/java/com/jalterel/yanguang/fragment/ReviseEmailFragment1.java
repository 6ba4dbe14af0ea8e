/*
 * Verifies the email typed into et_username (labelled from the oldEmail strings) with a code sent
 * to it. The code button checks the email's format, asks the server to send a code and, after that
 * succeeds, starts a 60-second TimeCount that locks the button and shows the seconds left. The
 * next button requires a non-empty code and checks it with the server against the typed email. On
 * rtncode 1 it stores the code in the host ReviseEmailActivity and calls selectTab(true) on it, so
 * the host context must be that activity.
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
import com.jalterel.yanguang.activity.ReviseEmailActivity;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.common.MoblieUtil;

public class ReviseEmailFragment1 extends BaseFragment{
    private TextView tv_username;
    private TextView tv_identify;
    private Button btn_getIdentifying;
    private EditText et_username;
    private EditText et_identifying;

    @Override
    public void initView() {
        Button btn_next=(Button)view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        btn_getIdentifying=(Button)view.findViewById(R.id.btn_getIdentifying);
        btn_getIdentifying.setOnClickListener(this);

        et_username=(EditText)view.findViewById(R.id.et_username);
        tv_username=(TextView)view.findViewById(R.id.tv_username);
        tv_identify=(TextView)view.findViewById(R.id.tv_identify);
        et_identifying=(EditText)view.findViewById(R.id.et_identifying);

        // The fragment_reviseusername_1 layout is relabelled here for email: these labels, the
        // hint and the email input type replace what the layout declares.
        tv_username.setText(R.string.oldEmail);
        tv_identify.setText(R.string.email_identifying);
        et_username.setHint(R.string.oldemailnum);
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
        return R.layout.fragment_reviseusername_1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
                // Only an empty code is rejected locally; whether the code is correct is decided
                // by the server check below.
                if(et_identifying.getText().toString().equals("")){
                    ((BaseActivity)context).showToast(R.string.toast_8);
                    return;
                }
                // Passes the typed code, the same fixed template string used when requesting it,
                // and the email as currently typed.
                ApiStart.checkEmailIdentifying(et_identifying.getText().toString(),"SMS_2930090",et_username.getText().toString(),new RestCallback(context){
                    @Override
                    public void onSuccessCallback(BaseJson response,boolean isFromCache) {
                        super.onSuccessCallback(response,isFromCache);
                        if(response.rtncode==1){
                            ((ReviseEmailActivity)context).setOld_auth_code(et_identifying.getText().toString());
                            ((ReviseEmailActivity)context).selectTab(true);
                        }
                    }
                });
                break;
            case R.id.btn_getIdentifying:
                // A malformed email shows toast_11 and sends no request.
                if(!MoblieUtil.isEmailNO(et_username.getText().toString())){
                    ((BaseActivity)context).showToast(R.string.toast_11);
                    return;
                }
                ApiStart.getEmailIdentifying("SMS_2930090",et_username.getText().toString(),new RestCallback(context){
                    @Override
                    public void onSuccessCallback(BaseJson response,boolean isFromCache) {
                        super.onSuccessCallback(response,isFromCache);
                        // The countdown starts only after the send request succeeds: 1 * 60 * 1000
                        // = 60000 ms, ticking every 1000 ms.
                        new TimeCount(1 * 60 * 1000, 1000).start();
                    }
                });
                break;
        }
    }
    //获取验证码计时处理
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            btn_getIdentifying.setEnabled(true);
            btn_getIdentifying.setText(R.string.get);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_getIdentifying.setEnabled(false);
            // Shows whole seconds left, truncated: 59400 ms displays "59s".
            btn_getIdentifying.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
