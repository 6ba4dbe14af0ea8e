/*
 * Shows the wallet screen with a title, a balance line and taps that open the coupon, recharge or
 * code screens or close the page.
 */
package com.jalterel.yanguang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalterel.yanguang.R;

public class PocketActivity extends BaseActivity {

    /**
     * Balance label, filled in onResume, so each return to the foreground re-reads the figure from
     * mAppContext.userInfo, for example after coming back from RechargeActivity.
     */
    private TextView tv_yanyuan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pocket);
    }

    @Override
    protected void initHeaderView(View view) {
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("我的钱包");
    }

    @Override
    protected void initView() {
        tv_yanyuan = (TextView) findViewById(R.id.tv_yanyuan);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getData() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; any id not listed here does nothing.
        switch (v.getId()) {
            case R.id.ll_youhuiquan:
                openActivity(CouponActivity.class);
                break;
            case R.id.ll_yanyuan:
                openActivity(RechargeActivity.class);
                break;
            case R.id.ll_code:
                openActivity(CodeActivity.class);
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        tv_yanyuan.setText("剩余" + mAppContext.userInfo.getYanyuan() + "演元");
    }
}
