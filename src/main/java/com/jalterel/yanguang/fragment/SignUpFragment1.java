/*
 * First sign-up step: the user enters an invitation code, and the server checks it before the flow
 * moves on. On success, the code is handed to SignUpActivity and the activity moves to the next
 * tab. An empty field only shows a toast.
 */
package com.jalterel.yanguang.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.BaseActivity;
import com.jalterel.yanguang.activity.SignUpActivity;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;

public class SignUpFragment1 extends BaseFragment {

    /**
     * The invitation code entered by the user.
     */
    private EditText et_invite;

    @Override
    public void initView() {
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        // The button listener is set here rather than in setListener, which stays empty.
        btn_next.setOnClickListener(this);
        et_invite = (EditText) view.findViewById(R.id.et_invite);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void getData() {

    }

    @Override
    public int getLayoutId() {

        return R.layout.fragment_signup_1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Only a fully empty field is rejected. Text of spaces passes and is sent as is.
                if (!et_invite.getText().toString().equals("")) {
                    // The code sent for the check is the one stored when it passes.
                    final String invite = et_invite.getText().toString();
                    //check邀请码是否有效
                    ApiStart.checkInvite(invite, new RestCallback(context) {
                        @Override
                        public void onSuccessCallback(Object response, boolean isFromCache) {
                            // The base callback runs first, then this override hands the code on
                            // to the activity.
                            super.onSuccessCallback(response, isFromCache);
                            //传递邀请码到Activity中
                            ((SignUpActivity) context).setInviteCode(invite);
                            ((SignUpActivity) context).selectTab(true);
                        }
                    });
                } else {
                    //请您输入邀请码
                    ((BaseActivity) context).showToast(R.string.toast_10);
                }
                break;
        }
    }
}
