/*
 * Lets a signed-in user change their password with three fields: current, new and confirm, each
 * paired with a checkbox that shows or masks its text. One shared watcher enables the done button
 * only once all three fields hold at least 6 characters. On click, the lengths are checked against
 * 6–16 and the new and confirm values must match. After that, ApiStart.revisePassword sends the
 * current and new password, and an rtncode of 1 shows a success toast and closes the screen, while
 * any other code shows the server's message.
 */
package com.jalterel.yanguang.activity;

import android.os.Bundle;
import android.text.Editable;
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
import com.jalterel.yanguang.bean.BaseJson;

public class RevisePasswordActivity extends BaseActivity {
    private Button btn_done;
    private EditText et_nowPassword, et_newPassword, et_finalPassword;
    private CheckBox cb_nowPassword, cb_newPassword, cb_finalPassword;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revisepassword);
    }

    @Override
    protected void initHeaderView(View headerView) {
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.RevisePassword);
    }

    @Override
    protected void initView() {
        btn_done = (Button) findViewById(R.id.btn_done);
        // Starts disabled and is only turned on by EditTextWatcher.
        btn_done.setEnabled(false);//btn 不可点击
        et_nowPassword = (EditText) findViewById(R.id.et_nowPassword);
        et_newPassword = (EditText) findViewById(R.id.et_newPassword);
        et_finalPassword = (EditText) findViewById(R.id.et_finalPassword);
        // A single watcher serves all three fields; it rereads every field on each change, so it
        // does not matter which one was edited.
        EditTextWatcher watcher = new EditTextWatcher();
        et_finalPassword.addTextChangedListener(watcher);
        et_newPassword.addTextChangedListener(watcher);
        et_nowPassword.addTextChangedListener(watcher);
        cb_nowPassword = (CheckBox) findViewById(R.id.cb_nowPassword);
        cb_newPassword = (CheckBox) findViewById(R.id.cb_newPassword);
        cb_finalPassword = (CheckBox) findViewById(R.id.cb_finalPassword);
    }

    @Override
    protected void setListener() {
        // Checked shows the text in plain form and unchecked masks it again.
        cb_nowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //显示密码
                    et_nowPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //隐藏密码
                    et_nowPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor after the last character so typing carries on at the end once
                // the display mode changes.
                et_nowPassword.setSelection(et_nowPassword.length());
            }
        });
        cb_newPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //显示密码
                    et_newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //隐藏密码
                    et_newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Same cursor placement as for the current-password field.
                et_newPassword.setSelection(et_newPassword.length());
            }
        });
        cb_finalPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //显示密码
                    et_finalPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //隐藏密码
                    et_finalPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Same cursor placement as for the other two fields.
                et_finalPassword.setSelection(et_finalPassword.length());
            }
        });
    }

    @Override
    protected void getData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_done://点击完成
                // An empty field skips this check, and any other length must be 6–16; for example
                // 5 or 17 characters show toast_5. The watcher already requires at least 6, so in
                // practice this check catches overlong input.
                if (et_nowPassword.length() != 0 && (et_nowPassword.length() < 6 || et_nowPassword.length() > 16)) {
                    showToast(R.string.toast_5);
                } else if (et_newPassword.length() != 0 && (et_newPassword.length() < 6 || et_newPassword.length() > 16)) {
                    showToast(R.string.toast_6);
                } else if (!et_finalPassword.getText().toString().equals(et_newPassword.getText().toString())) {
                    showToast(R.string.toast_7);
                } else {
                    // Sends the current and the new password; the confirm field is used only for
                    // the match check above.
                    ApiStart.revisePassword(et_nowPassword.getText().toString(), et_newPassword.getText().toString(), new RestCallback(this) {
                        @Override
                        public void onSuccessCallback(BaseJson t, boolean isFromCache) {
                            super.onSuccessCallback(t, isFromCache);
                            // Only rtncode 1 counts as success; any other code shows rtnmsg and
                            // keeps the screen open.
                            if (t.rtncode == 1) //密码修改成功
                            {
                                showToast(R.string.toast_9);
                                finish();
                            } else {
                                showToast(t.rtnmsg);
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Drives the done button from the three lengths, reacting in onTextChanged; the other two
     * callbacks do nothing.
     */
    class EditTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //三个密码都至少6位时 完成按钮可点
            if (et_nowPassword.length() >= 6 && et_finalPassword.length() >= 6 && et_newPassword.length() >= 6) {
                btn_done.setEnabled(true);
            } else {
                btn_done.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
