/*
 * Reads the text in et_nike when the next button is tapped and uses MoblieUtil to check whether it
 * is a phone number or an email address. A phone number is stored on the host FindPasswordActivity
 * with type 0, an email with type 1, and then selectTab(true) is called; other text only shows a
 * toast.
 */
package com.jalterel.yanguang.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.BaseActivity;
import com.jalterel.yanguang.activity.FindPasswordActivity;
import com.jalterel.yanguang.common.MoblieUtil;

/**
 * The host context must be a FindPasswordActivity, or the casts in onClick throw
 * ClassCastException.
 */
public class FindPasswordFragment1 extends BaseFragment {
    private EditText et_nike;

    @Override
    public void initView() {
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        et_nike = (EditText) view.findViewById(R.id.et_nike);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void getData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_findpassword_1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Text that is neither a phone number nor an email skips both branches, so nothing
                // is stored on the host.
                if (MoblieUtil.isMobileNO(et_nike.getText().toString()) || MoblieUtil.isEmailNO(et_nike.getText().toString())) {
                    // The phone check runs first, so text that passes both checks is taken as a
                    // phone number with type 0.
                    if (MoblieUtil.isMobileNO(et_nike.getText().toString())) {
                        ((FindPasswordActivity) context).setPhone(et_nike.getText().toString());
                        ((FindPasswordActivity) context).setType(0);
                        ((FindPasswordActivity) context).selectTab(true);
                    } else if (MoblieUtil.isEmailNO(et_nike.getText().toString())) {
                        ((FindPasswordActivity) context).setEmail(et_nike.getText().toString());
                        ((FindPasswordActivity) context).setType(1);
                        ((FindPasswordActivity) context).selectTab(true);
                    }
                } else {
                    ((BaseActivity) context).showToast(R.string.toast_12);
                }
                break;
        }
    }

}
