/*
 * Takes a new password and sends it to the phone or email reset call chosen by the host
 * FindPasswordActivity's type, together with the account and the code stored there earlier. A
 * checkbox switches the field between plain and masked text. The length must be 6 to 16
 * characters. On success a toast is shown and the host activity is finished.
 */
package com.jalterel.yanguang.fragment;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.BaseActivity;
import com.jalterel.yanguang.activity.FindPasswordActivity;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;

public class FindPasswordFragment3 extends BaseFragment {
    private EditText et_password;
    private CheckBox cb_password;

    @Override
    public void initView() {
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        et_password = (EditText) view.findViewById(R.id.et_password);
        cb_password = (CheckBox) view.findViewById(R.id.cb_password);
    }

    @Override
    public void setListener() {
        // setListener must run after initView, because cb_password and et_password are assigned
        // there.
        cb_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked shows the characters in plain text, and unchecked masks them again.
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the display mode changes.
                et_password.setSelection(et_password.length());
            }
        });
    }

    @Override
    public void getData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_findpassword_3;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Lengths 6 to 16 pass. For example, 5 or 17 characters show the toast and send
                // nothing.
                if (et_password.length() < 6 || et_password.length() > 16) {
                    ((BaseActivity) context).showToast(R.string.toast_6);
                } else {
                    // Type 0 resets by phone and type 1 by email; the code comes from the value
                    // FindPasswordFragment2 stored on the host.
                    if (((FindPasswordActivity) context).getType() == 0) {
                        ApiStart.setPassword(((FindPasswordActivity) context).getPhone(), ((FindPasswordActivity) context).getIdentifying(), et_password.getText().toString(), new RestCallback(context) {
                            @Override
                            public void onSuccessCallback(Object response, boolean isFromCache) {
                                super.onSuccessCallback(response, isFromCache);
                                ((BaseActivity) context).showToast(R.string.toast_9);
                                ((FindPasswordActivity) context).finish();
                            }
                        });
                    } else if (((FindPasswordActivity) context).getType() == 1) {
                        ApiStart.setEmailPassword(((FindPasswordActivity) context).getEmail(), ((FindPasswordActivity) context).getIdentifying(), et_password.getText().toString(), new RestCallback(context) {
                            @Override
                            public void onSuccessCallback(Object response, boolean isFromCache) {
                                super.onSuccessCallback(response, isFromCache);
                                ((BaseActivity) context).showToast(R.string.toast_9);
                                ((FindPasswordActivity) context).finish();
                            }
                        });
                    }

                }
                break;
        }
    }

}
