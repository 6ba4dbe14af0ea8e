/*
 * Lets the user type an exchange code and send its trimmed form to ApiStart.exchangeCode. The text
 * watcher enables the next button only once the field holds at least six characters. code() checks
 * the trimmed text again before making the request. A successful reply that carries an exchange
 * type opens a non-cancellable dialog showing the reply's remark. Pressing the dialog's button
 * clears the input and routes by exchange_type to the recharge, coupon or order detail screen.
 */
package com.jalterel.yanguang.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonCode;
import com.jalterel.yanguang.common.InfoConfig;

public class CodeActivity extends BaseActivity {

    private TextView tv_content;
    private TextView tv_update;
    private EditText et_code;
    private Button btn_next;
    private android.app.AlertDialog alertDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
    }

    @Override
    protected void initHeaderView(View headerView) {
        ((TextView)headerView.findViewById(R.id.tv_title)).setText("神秘口令");
    }

    @Override
    protected void initView() {
        et_code= (EditText) findViewById(R.id.et_code);
        btn_next= (Button) findViewById(R.id.btn_next);
        // The field starts empty, so the button starts disabled; mTextWatcher is the only thing
        // that turns it back on.
        btn_next.setEnabled(false);
        btn_next.setClickable(false);
        // mTextWatcher is a field initializer, so it already exists by the time initView runs.
        et_code.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getData() {

    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the next button are handled; clicks from any other view fall
        // through and do nothing.
        switch (v.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_next:
                code();
                break;
        }
    }

    private void code() {
        // The watcher counts raw characters but this check trims first, so "  abc12 " enables the
        // button (length 8) yet reaches the short-code toast below (trimmed length 5).
        if (TextUtils.isEmpty(et_code.getText().toString().trim())){
            Toast.makeText(this,"输入不能为空",Toast.LENGTH_SHORT).show();
        }else if (et_code.getText().toString().trim().length()<6){
            Toast.makeText(this,"请输入正确口令",Toast.LENGTH_SHORT).show();
        }else {
            // Reaching this branch means the trimmed code has at least six characters.
            ApiStart.exchangeCode(et_code.getText().toString().trim(), new RestCallback<JsonCode>(this){
                @Override
                public void onSuccessCallback(final BaseJson<JsonCode> response, boolean isFromCache) {
                    super.onSuccessCallback(response, isFromCache);
                    // exchange_type must be non-null because the button handler switches on it,
                    // and a switch on a null String throws NullPointerException.
                    if (response.rtncode==1&&response.data!=null&&response.data.exchange_type!=null) {
                        //并在其中的置入布局文件
                        alertDialog=new android.app.AlertDialog.Builder(CodeActivity.this).create();
                        alertDialog.show();
                        // With cancel disabled, the back key cannot close the dialog, so the
                        // button below is the only way out.
                        alertDialog.setCancelable(false);
                        Window window = alertDialog.getWindow();
                        // The custom layout is set on the window after show(), so it replaces the
                        // default dialog body; tv_content and tv_update are looked up inside that
                        // layout.
                        window.setContentView(R.layout.dialog_update);
                        tv_content= (TextView) window.findViewById(R.id.tv_content);
                        tv_update= (TextView) window.findViewById(R.id.tv_update);
                        tv_content.setText(response.data.exchange_remark);
                        tv_update.setText("好的");
                        tv_update.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                // Clearing the text fires mTextWatcher, which disables the next
                                // button again.
                                et_code.setText("");
                                // The intent starts empty; only the "2003" branch adds an extra.
                                Intent intent = new Intent();
                                // A type matching none of the three cases just closes the dialog
                                // and clears the field.
                                switch (response.data.exchange_type){
                                    case "2001":
                                        // fiment_amount is stored under the "yanyuan" key before
                                        // RechargeActivity opens.
                                        InfoConfig.setData(CodeActivity.this, "yanyuan", response.data.fiment_amount);
                                        openActivity(RechargeActivity.class, intent);
                                        break;
                                    case "2002":
                                        openActivity(CouponActivity.class,intent);
                                        break;
                                    case "2003":
                                        // exchange_id is handed to the order detail screen as its
                                        // "order_id" extra.
                                        intent.putExtra("order_id",response.data.exchange_id);
                                        openActivity(ShowOrderDetailActivity.class, intent);
                                        break;
                                }
                            }
                        });

                    }
                }
            });
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses the untrimmed length, so spaces count toward the six-character minimum.
            if(et_code.getText().length() >=6){
                btn_next.setEnabled(true);
                btn_next.setClickable(true);
            }else{
                btn_next.setEnabled(false);
                btn_next.setClickable(false);
            }
        }
    };
}
