/*
 * Shows the outcome of a payment and routes the user onward from it. The result flag and order
 * type arrive as Intent extras; initView reads them, and onNewIntent refreshes them when the
 * activity is reused. onResume then fills in the status text, icon, tips and button styling from
 * them. onClick opens the matching order detail screen, fetches the e-ticket through
 * ApiStart.getTick before opening TickActivity, or starts a new payment through PayHelper when the
 * first one failed.
 */
package com.jalterel.yanguang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.JsonTick;
import com.jalterel.yanguang.common.PayHelper;

/**
 * 付款结果界面
 *
 */
public class PayResultActivity extends BaseActivity {

    private Button btn_order, btn_ticket, btn_home;
    private TextView tv_status, tv_tips;
    private ImageView iv;

    /**
     * Order values copied from the launching Intent. They are kept so that a retry can rebuild a
     * PayHelper and the follow-up screens can be opened with the same order_id and show_id.
     */
    private String money, orderNum, order_id, show_id;
    private boolean paySucceed;//付款结果
    private int orderType;//订单类型：0 演出票，1 商品，2 音乐、mv
    private String showname,order_sn;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result, false);

    }

    @Override
    protected void initHeaderView(View headerView) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Android calls onNewIntent before onResume on a reused instance, so updating the fields
        // here lets onResume redraw the screen for the new result. order_sn is not read on this
        // path.
        order_id = intent.getStringExtra("order_id");
        show_id = intent.getStringExtra("show_id");
        paySucceed = intent.getBooleanExtra("paySucceed", false);
        orderType = intent.getIntExtra("orderType", 0);
        money = intent.getStringExtra("money");
        orderNum = intent.getStringExtra("orderNum");
        showname = intent.getStringExtra("showname");

    }

    @Override
    protected void initView() {

        Intent intent = getIntent();
        money = intent.getStringExtra("money");
        orderNum = intent.getStringExtra("orderNum");
        order_id = intent.getStringExtra("order_id");
        show_id = intent.getStringExtra("show_id");
        paySucceed = intent.getBooleanExtra("paySucceed", false);
        orderType = intent.getIntExtra("orderType", 0);//0为票的立即支付，1为商品，2为音乐
        // showname and order_sn are only needed for a retry, so they are read only when the
        // payment failed.
        if(!paySucceed){
            showname = intent.getStringExtra("showname");
            order_sn = intent.getStringExtra("order_sn");
        }


        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_tips = (TextView) findViewById(R.id.tv_tips);

        iv = (ImageView) findViewById(R.id.iv);

        btn_ticket = (Button) findViewById(R.id.btn_ticket);
        btn_order = (Button) findViewById(R.id.btn_order);
        btn_home = (Button) findViewById(R.id.btn_home);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The whole result display is rebuilt on every resume from paySucceed and orderType. For
        // example, paySucceed=false shows a red status, the retry label on btn_ticket and the
        // 10-minute hold message, whatever orderType is.
        if(!paySucceed){
            btn_order.setBackgroundResource(R.drawable.corners_btn_red);
            btn_ticket.setVisibility(View.VISIBLE);
            btn_ticket.setText("重新付款");
            tv_status.setText("付款失败");
            tv_status.setTextColor(getResources().getColor(R.color.colorRed));
            iv.setImageResource(R.mipmap.ic_buy_unsucceed);
            tv_tips.setText("不过没什么，订单将会为您保留 10 分钟，您可以选择重新付款。");
        }else{
            btn_order.setBackgroundResource(R.drawable.corners_btn_green);
            // Only ticket orders (type 0) keep the e-ticket button after success. Products (1) and
            // music/MV (2) hide it.
            if(orderType!=0){
                btn_ticket.setVisibility(View.GONE);
            }
            btn_ticket.setText(R.string.pay_ticket);
            tv_status.setText(R.string.pay_succeed);
            tv_status.setTextColor(getResources().getColor(R.color.colorGreen));
            iv.setImageResource(R.mipmap.ic_buy_succeed);
            // Any orderType other than 0 or 1 gets the music/MV tip.
            if(orderType == 0){
                tv_tips.setText("在前往现场观看演出之前，您也可以通过演光应用关注独家资讯。");
            }else if(orderType == 1){
                tv_tips.setText("可在「我的订单」中查看订单详情，发货后将第一时间推送通知");
            }else{
                tv_tips.setText("已购买的音乐、MV 可在「我的音乐&MV」中离线缓存，收听、观看更方便");
            }
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getData() {

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_order://查看订单
                // Each order type has its own detail screen: 0 goes to ShowOrderDetailActivity, 1
                // to ProductOrderDetailActivity, and anything else to MusicOrderActivity. All of
                // them receive the same order_id extra.
                if(orderType==0){
                    intent.setClass(this, ShowOrderDetailActivity.class);
                    intent.putExtra("order_id",order_id);
                    openActivity(ShowOrderDetailActivity.class,intent);
                }else if(orderType==1){
                    intent.setClass(this, ProductOrderDetailActivity.class);
                    intent.putExtra("order_id",order_id);
                    openActivity(ProductOrderDetailActivity.class,intent);
                }else{
                    intent.setClass(this, MusicOrderActivity.class);
                    intent.putExtra("order_id",order_id);
                    openActivity(MusicOrderActivity.class,intent);
                }
                // The result screen is closed once the detail screen has been opened.
                finish();
                break;
            case R.id.btn_ticket://电子票、重新付款
                // The same button has two roles. After success it loads the e-ticket; after
                // failure it starts payment again.
                if(paySucceed){
                    intent.setClass(this,TickActivity.class);
                    getTickDataAndReturn(show_id,intent);
                }else{
                    // A new PayHelper is built from the stored order values and the R.id.ll view.
                    // Message what=0 is then posted to its payHandler to start the payment flow.
                    PayHelper payHelper = new PayHelper(this,showname,money,orderNum,show_id,order_id, findViewById(R.id.ll),orderType);
                    Message msg = new Message();
                    msg.what = 0;
                    payHelper.payHandler.sendMessage(msg);
                }
                break;
            case R.id.btn_home:
                openActivity(HomeActivity.class,null);
                finish();
                break;
        }
    }

    /**
     * 获取演出电子票详情
     * @param show_id 演出ID
     * @param intent intent
     */
    private void getTickDataAndReturn(String show_id,final Intent intent) {
        ApiStart.getTick(show_id, new RestCallback<JsonTick>(this) {
            @Override
            public void onSuccessCallback(JsonTick response, boolean isFromCache) {
                super.onSuccessCallback(response, isFromCache);
                // TickActivity is only opened when a ticket came back. A null response leaves the
                // user on this screen.
                if(response!=null){
                    intent.putExtra("jsonTick", response);
                    openActivity(TickActivity.class, intent);
                }
            }
        });
    }

}
