/*
 * Lets a user sign in with an account name (mobile or email) and a password. initView prefills the
 * account field from the stored user info. A single watcher on both fields keeps the sign-in
 * button disabled until the input is complete. signIn sends both fields to the server. On success
 * it either opens registration to finish a first login or copies the returned profile into
 * mAppContext.userInfo and opens the home screen, then closes this screen.
 */
package com.jalterel.yanguang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.JsonLoginNew;

public class SignInActivity extends BaseActivity {

    private EditText et_nike;
    private EditText et_password;
    private CheckBox cb_password;
    private Button btn_signIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signin);
    }

    @Override
    protected void initHeaderView(View headerView) {

        TextView tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.app_name);
    }

    @Override
    protected void initView() {

        et_nike = (EditText) findViewById(R.id.et_nike);
        et_password = (EditText) findViewById(R.id.et_password);
        cb_password = (CheckBox) findViewById(R.id.cb_password);
        btn_signIn = (Button) findViewById(R.id.btn_signIn);
        // Starts disabled; only EditTextWatcher.onTextChanged turns the button on.
        btn_signIn.setEnabled(false);

        // 密码输入框字符监听
        EditTextWatcher editTextWatcher = new EditTextWatcher();
        et_nike.addTextChangedListener(editTextWatcher);
        et_password.addTextChangedListener(editTextWatcher);

        // 判断登陆类型
        if (!TextUtils.isEmpty(mAppContext.userInfo.getMobile())) {
            et_nike.setText(mAppContext.userInfo.getMobile());
        } else {
            et_nike.setText(mAppContext.userInfo.getEmail());
        }
    }

    @Override
    protected void setListener() {

        cb_password.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked) {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end of the text after the transformation is
                // swapped, so typing continues where it left off.
                et_password.setSelection(et_password.length());
            }
        });
    }

    @Override
    protected void getData() {

    }

    class EditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The button is enabled only for a non-empty account and a password of at least 6
            // characters: "abc12" leaves it disabled, "abc123" enables it.
            if (!et_nike.getText().toString().isEmpty()
                    && et_password.length() >= 6) {
                btn_signIn.setEnabled(true);
            } else {
                btn_signIn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            // The button can only be clicked once the watcher has enabled it, so signIn always
            // receives a non-empty account and a password of 6 or more characters.
            case R.id.btn_signIn:
                signIn();
                break;
            case R.id.tv_findPassword:
                openActivity(FindPasswordActivity.class);
                break;
        }
    }

    /**
     * 登录接口
     */
    private void signIn() {
        // Sends the raw field text without trimming. The callback is bound to this activity, and
        // its base onSuccessCallback runs first.
        ApiStart.signIn(et_nike.getText().toString(), et_password.getText().toString(), new RestCallback<JsonLoginNew>(this) {
            @Override
            public void onSuccessCallback(JsonLoginNew response, boolean isFromCache) {
                super.onSuccessCallback(response, isFromCache);
                // Goes on as LoginActivity does after a login: a first login completes the
                // profile, otherwise the profile is stored and the home screen opens.
                if ("true".equals(response.is_first_login)) {
                    // Only the uuid is kept for a first login; the typed account goes to
                    // ActivityReg as the "num" extra.
                    mAppContext.userInfo.setUuid(response.uuid);
                    Intent intent = new Intent();
                    intent.putExtra("num", et_nike.getText().toString());
                    openActivity(ActivityReg.class, intent);
                } else {
                    // The push alias is the user's uuid, registered under the alias type "uuid".
                    mAppContext.mPushAgent.setAlias(response.uuid, "uuid");
                    mAppContext.userInfo.setMobile(response.mobile);
                    mAppContext.userInfo.setEmail(response.email);
                    mAppContext.userInfo.setHead(response.face_url);
                    mAppContext.userInfo.setUuid(response.uuid);
                    mAppContext.userInfo.setNike(response.nick_name);
                    mAppContext.userInfo.setYanyuan(response.fiment_amount);
                    mAppContext.userInfo.setImToken(response.im_token);
                    mAppContext.userInfo.setWeiboid(response.weibo_id);
                    mAppContext.userInfo.setWechatid(response.weixin_id);
                    // Marks the user online only after every profile field has been copied from
                    // the response.
                    mAppContext.userInfo.setOnline(true);
                    openActivity(HomeActivity.class);
                }
                // Runs after either branch, so this screen is never left in the back stack after a
                // successful sign-in.
                finish();
            }
        });
    }
}
