/*
 * Loads one product order by order_id and shows its item, amount, status and delivery details,
 * letting the user pay, cancel, follow delivery or pick a collection address. Each onResume hides
 * the pay bar and refetches through getData(true), whose callback sets the status text, the size
 * of the coloured strip view and which actions are live, and caches the order fields later used
 * for payment. An unpaid order (status "1") starts a TimeCount that writes the remaining time into
 * tv_mark and, on finish, switches the page to the status-5 look; onStop and onDestroy cancel and
 * drop it. Payment outcomes arrive as local broadcasts, registered in onCreate and unregistered in
 * onDestroy, and open PayResultActivity.
 */
package com.jalterel.yanguang.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonProductOrderDetail;
import com.jalterel.yanguang.common.Constant;
import com.jalterel.yanguang.common.DensityUtils;
import com.jalterel.yanguang.common.PayHelper;
import com.jalterel.yanguang.common.SystemBarHelper;
import com.jalterel.yanguang.common.TimeHelper;
import com.facebook.drawee.view.SimpleDraweeView;

public class ProductOrderDetailActivity extends BaseActivity {


    private TextView tv_name;
    private TextView tv_standard_item;
    private TextView tv_info_num;
    private TextView tv_info_money;
    private TextView tv_info_time;
    private TextView tv_mark;
    private TextView tv_num;
    private TextView tv_time;
    private TextView tv_mode;
    private TextView tv_address;
    private TextView tv_info;
    private ImageView iv_back;
    private LinearLayout ll_item;
    private LinearLayout ll_bottom;
    private SimpleDraweeView view_img;
    /**
     * Copied from the last successful order response and handed to PayHelper and
     * PayResultActivity, so they stay null until the first fetch succeeds.
     */
    private String moneys, showname, orderNum, show_id, order_id;
    private View view;
    /**
     * At most one live timer: it is created only when null, and onStop and onDestroy set it back
     * to null, so the next resume after a stop builds a fresh one.
     */
    private TimeCount timeCount;
    /**
     * Remaining payment time in milliseconds, taken from the server's order_countdown and used as
     * the TimeCount length.
     */
    private long countdown = 0;
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mReceiver;
    private ImageView iv_arrow, iv_address, iv_mode;
    /**
     * Delivery-tracking URL from the response's waybill; tv_mode opens it only when it is
     * non-empty.
     */
    private String urlSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_orderdetail, false);
        SystemBarHelper.immersiveStatusBar(this, 0);
        // The receiver is registered once per instance here and removed in onDestroy, so payment
        // results still reach the page while it is stopped.
        initWetChatPayCallBack();
    }

    @Override
    protected void initHeaderView(View view) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the id is swapped; Android calls onResume after onNewIntent, so the getData(true)
        // there loads the new order.
        order_id = intent.getStringExtra("order_id");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden before every fetch; the callback shows it again only for status "1", so the pay
        // bar does not linger once the order changes state.
        ll_bottom.setVisibility(View.GONE);
        getData(true);
    }

    @Override
    protected void initView() {
        order_id = getIntent().getStringExtra("order_id");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        SystemBarHelper.setHeightAndPadding(this, iv_back);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        iv_mode = (ImageView) findViewById(R.id.iv_mode);
        view_img = (SimpleDraweeView) findViewById(R.id.view_img);
        view = findViewById(R.id.view);
        tv_name = (TextView) findViewById(R.id.tv_name_item);
        tv_standard_item = (TextView) findViewById(R.id.tv_standard_item);
        tv_info_num = (TextView) findViewById(R.id.tv_num_item);
        tv_info_money = (TextView) findViewById(R.id.tv_money_item);
        tv_info_time = (TextView) findViewById(R.id.tv_time_item);
        tv_name.setTextColor(getResources().getColor(android.R.color.white));
        tv_standard_item.setTextColor(getResources().getColor(android.R.color.white));
        tv_info_num.setTextColor(getResources().getColor(android.R.color.white));
        tv_info_money.setTextColor(getResources().getColor(android.R.color.white));
        tv_info_time.setTextColor(getResources().getColor(android.R.color.white));
        tv_mark = (TextView) findViewById(R.id.tv_mark_item);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_mode = (TextView) findViewById(R.id.tv_mode);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_info = (TextView) findViewById(R.id.tv_info);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ll_item.getLayoutParams();
        // Fixed aspect ratio: height is width / 1.87, truncated, so a 1080 px wide screen gives
        // 577 px.
        linearParams.height = (int) (mAppContext.phoneInfo.getScreenWidth() / 1.87);
        linearParams.width = mAppContext.phoneInfo.getScreenWidth();
        ll_item.setLayoutParams(linearParams);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        // Both arrows start hidden; the callback reveals iv_address only for status "2" and
        // iv_mode only for statuses "3" and "4".
        iv_arrow.setVisibility(View.GONE);
        iv_address = (ImageView) findViewById(R.id.iv_address);
        iv_address.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {


    }

    @Override
    protected void getData() {

    }

    /**
     * Rebuilds the whole page from the response; it runs on every onResume, so each status branch
     * must set every value it relies on rather than assume an earlier state.
     */
    protected void getData(boolean mark) {
        ApiStart.getOrderDetail(order_id, new RestCallback<JsonProductOrderDetail>(this) {
            @Override
            public void onSuccessCallback(BaseJson<JsonProductOrderDetail> response, boolean isFromCache) {
                super.onSuccessCallback(response, isFromCache);
                iv_address.setVisibility(View.GONE);
                // Only the first entry of itemorderLists is displayed, and the list must hold at
                // least one entry.
                final JsonProductOrderDetail.Itemorder itemorder = response.data.itemorderLists.get(0);
                // Written into shared static fields of Constant, where other screens can read
                // them.
                Constant.creattime = response.data.create_time_mill;
                countdown = response.data.order_countdown;
                urlSend = response.data.waybill;
                Uri uri = Uri.parse(itemorder.productimage);
                view_img.setImageURI(uri);
                ll_item.setBackgroundColor(Color.parseColor("#004da1"));
                tv_name.setText(itemorder.productname);
                tv_standard_item.setText(itemorder.morestardardname);
                String _num = mContext.getResources().getString(R.string.product_orderNum);
                String num = String.format(_num, itemorder.quantity);
                tv_info_num.setText(num);
                String _money = mContext.getResources().getString(R.string.product_orderMoney);
                // The total is parsed as a float and truncated for display, so "99.90" shows as
                // 99; the raw string is kept in moneys for payment.
                int total = (int) Float.parseFloat(response.data.ordertotalmoney);
                String money = String.format(_money, total);
                tv_info_money.setText(money);
                String _time = mContext.getResources().getString(R.string.product_orderTime);
                String time = String.format(_time, TimeHelper.timeStringForDate(response.data.addtime));
                tv_info_time.setText(time);
                view.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                RelativeLayout.LayoutParams linearParams_1 = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Strip defaults are 40 dp high and full screen width; the branches below may
                // override them, and the params are applied once after the branches.
                linearParams_1.height = DensityUtils.dp2px(mAppContext, 40);
                linearParams_1.width = mAppContext.phoneInfo.getScreenWidth();
                // Handled statuses: "1" unpaid with pay bar and countdown; "2" one-third strip
                // with pickup address enabled; "3" two-thirds strip with delivery link; "4" full
                // strip with delivery link; anything else shows the status-5 text with a
                // zero-width strip.
                if (response.data.status.equals("1")) {
                    view.setBackgroundColor(getResources().getColor(R.color.colorOrange));
                    ll_bottom.setVisibility(View.VISIBLE);

                    tv_mark.setText(R.string.product_order_status_1);
                    tv_mode.setEnabled(false);
                    iv_mode.setVisibility(View.GONE);
                    // The guard keeps a resume without a prior stop from starting a second timer;
                    // after onStop the field is null, so a new timer starts from the fresh
                    // countdown.
                    if (timeCount == null) {
                        timeCount = new TimeCount(countdown, 1000);
                        timeCount.start();
                    }
                } else if (response.data.status.equals("2")) {
                    linearParams_1.height = DensityUtils.dp2px(mAppContext, 40);
                    // On a 1080 px wide screen this gives 360 px, against 720 px for status "3".
                    linearParams_1.width = mAppContext.phoneInfo.getScreenWidth() / 3;
                    tv_mark.setText(R.string.product_order_status_2);
                    tv_mode.setEnabled(false);
                    iv_mode.setVisibility(View.GONE);
                    iv_address.setVisibility(View.VISIBLE);
                } else if (response.data.status.equals("3")) {
                    linearParams_1.height = DensityUtils.dp2px(mAppContext, 36);
                    linearParams_1.width = mAppContext.phoneInfo.getScreenWidth() / 3 * 2;
                    tv_mark.setText(R.string.product_order_status_3);
                    tv_mode.setEnabled(true);
                    iv_mode.setVisibility(View.VISIBLE);
                } else if (response.data.status.equals("4")) {
                    tv_mark.setText(R.string.product_order_status_4);
                    tv_mode.setEnabled(true);
                    iv_mode.setVisibility(View.VISIBLE);
                } else {
                    linearParams_1.height = DensityUtils.dp2px(mAppContext, 36);
                    linearParams_1.width = 0;
                    tv_mark.setText(R.string.product_order_status_5);
                    tv_mode.setEnabled(false);
                    iv_mode.setVisibility(View.GONE);
                }
                view.setLayoutParams(linearParams_1);
                tv_num.setText(response.data.ordersn);
                tv_time.setText(TimeHelper.timeStringForDate2(response.data.addtime));
                tv_mode.setText(R.string.order_mode_2);
                tv_address.setText(response.data.address);
                tv_info.setText(response.data.consignee + " " + response.data.telephone);
                moneys = response.data.ordertotalmoney;
                showname = response.data.ordername;
                orderNum = response.data.ordersn;
                show_id = response.data.showid;
                // order_id is replaced by the server's orderid, so later cancel, pay and address
                // calls use the id the server returned.
                order_id = response.data.orderid;

            }
        });
    }

    @Override
    public void onClick(View v) {
        // One Intent is built up front and filled only by the branches that need it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_address:
                // Visibility stands in for the state check: iv_address is shown only for status
                // "2", so taps in other states do nothing.
                if (iv_address.getVisibility() != View.GONE) {
                    intent.setClass(ProductOrderDetailActivity.this, PickUpAddressActivity.class);
                    intent.putExtra("isOrder", true);
                    intent.putExtra("zhouBian", true);
                    intent.putExtra("order_id", order_id);
                    openActivity(PickUpAddressActivity.class, intent);
                }
                break;
            case R.id.tv_cancle:
                showCancleDialog();
                break;
            case R.id.tv_buy:
                // Built from the fields cached by the last successful fetch; before that they are
                // null.
                PayHelper payHelper = new PayHelper(this, showname,
                        "" + moneys, orderNum, show_id, order_id, findViewById(R.id
                        .rl), 1);
                Message msg = new Message();
                msg.what = 0;
                // Payment is triggered by sending a message with what = 0 to the helper's
                // payHandler.
                payHelper.payHandler.sendMessage(msg);
                break;
            case R.id.tv_mode:
                // Opens the tracking page only when iv_mode is visible (status "3" or "4") and a
                // waybill URL came back.
                if (iv_mode.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(urlSend)) {
                    intent.setClass(ProductOrderDetailActivity.this, CommonWebActivity.class);
                    intent.putExtra("url", urlSend);
                    intent.putExtra("title", "配送信息");
                    openActivity(CommonWebActivity.class, intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the right button calls the cancel API; the left one just closes the dialog.
     */
    private void showCancleDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_choose);
        TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
        tv_content.setText(R.string.product_buy_cancle_tips);
        TextView tv_left = (TextView) window.findViewById(R.id.tv_left);
        tv_left.setText(R.string.cancle);
        TextView tv_right = (TextView) window.findViewById(R.id.tv_right);
        tv_right.setText(R.string.confirm);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showLoadDialog();
                ApiStart.orderCancle2(order_id, new RestCallback(ProductOrderDetailActivity.this) {
                    @Override
                    public void onSuccessCallback(BaseJson response, boolean isFromCache) {
                        super.onSuccessCallback(response, isFromCache);
                        // rtncode 1 means the cancel worked: the countdown stops and the page
                        // switches to the status-5 text without a refetch; any other code shows
                        // rtnmsg and leaves the page as it was.
                        if (response.rtncode == 1) {
                            if (timeCount != null) // onStop may have dropped it already
                                timeCount.cancel();
                            ll_bottom.setVisibility(View.GONE);
                            tv_mark.setText(R.string.product_order_status_5);
                            // Unlike TimeCount.onFinish, which shrinks the strip to zero width, a
                            // cancel hides the strip view entirely.
                            view.setVisibility(View.GONE);
                        } else {
                            showToast(response.rtnmsg);
                        }

                    }
                });
            }
        });

    }

    private void initWetChatPayCallBack() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_ACTION_WEIXIN_PAY_SUCCESS");
        filter.addAction("BROADCAST_ACTION_WEIXIN_PAY_FAIL");
        filter.addAction("BROADCAST_ACTION_WEIXIN_PAY_CANCEL");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both outcomes log two tracking events and open PayResultActivity with paySucceed
                // set to match; fail and cancel share the second branch.
                if (intent.getAction().equals("BROADCAST_ACTION_WEIXIN_PAY_SUCCESS")) {
                    AppContext.appContext.trackEvent("支付统计", "支付成功", "微信", 1L);
                    // The amount event reads Constant.moneys, cast to long, not this page's moneys
                    // string.
                    AppContext.appContext.trackEvent("支付统计", "支付成功", "微信金额", (long) Constant.moneys);
                    Intent resultIntent = new Intent();
                    resultIntent.setClass(ProductOrderDetailActivity.this,
                            PayResultActivity.class);
                    resultIntent.putExtra("order_id", order_id);
                    resultIntent.putExtra("paySucceed", true);
                    // show_id comes from Constant rather than this page's show_id field.
                    resultIntent.putExtra("show_id", Constant.show_id);
                    resultIntent.putExtra("orderType", 1);
                    resultIntent.putExtra("money", moneys);
                    resultIntent.putExtra("orderNum", orderNum);
                    openActivity(PayResultActivity.class, resultIntent);
                } else if (intent.getAction().equals(
                        "BROADCAST_ACTION_WEIXIN_PAY_FAIL")
                        || intent
                        .getAction()
                        .equals(
                                "BROADCAST_ACTION_WEIXIN_PAY_CANCEL")) {
                    AppContext.appContext.trackEvent("支付统计", "支付失败", "微信", 1L);
                    AppContext.appContext.trackEvent("支付统计", "支付失败", "微信金额", (long) Constant.moneys);
                    Intent resultIntent = new Intent();
                    resultIntent.setClass(ProductOrderDetailActivity.this,
                            PayResultActivity.class);
                    resultIntent.putExtra("order_id", order_id);
                    resultIntent.putExtra("paySucceed", false);
                    resultIntent.putExtra("show_id", Constant.show_id);
                    // Only the failure intent adds order_sn and showname, both read from Constant.
                    resultIntent.putExtra("order_sn",
                            Constant.orderNum);
                    resultIntent.putExtra("orderType", 1);
                    resultIntent.putExtra("showname", Constant.showname);
                    resultIntent.putExtra("money", moneys);
                    resultIntent.putExtra("orderNum", orderNum);
                    openActivity(PayResultActivity.class, resultIntent);
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate through initWetChatPayCallBack.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops ticks while the page is not visible; the next onResume refetches and restarts from
        // the server's countdown.
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    /**
     * 内部类，继承CountDownTimer
     * 重写父类的方法 onTick() , onFinish()
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕
            timeCount.cancel();
            // Applies the same look as an unknown status in the fetch callback: status-5 text, no
            // pay bar, delivery link off and a zero-width strip.
            ll_bottom.setVisibility(View.GONE);
            tv_mark.setText(R.string.product_order_status_5);
            tv_mode.setEnabled(false);
            iv_mode.setVisibility(View.GONE);
            RelativeLayout.LayoutParams linearParams_1 = (RelativeLayout.LayoutParams) view
                    .getLayoutParams();
            linearParams_1.height = DensityUtils.dp2px(mAppContext, 36);
            linearParams_1.width = 0;
            view.setLayoutParams(linearParams_1);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Rewritten once per second, the interval passed at creation; with 125000 ms left it
            // shows 等待付款 2分 5 秒.
            tv_mark.setText("等待付款 " + time(millisUntilFinished));
        }

    }

    /**
     * Splits milliseconds into whole minutes and seconds and drops any fraction: 125999 ms gives
     * ss = 125, then mm = 2 and ss = 5.
     */
    public String time(long time) {
        // The cast applies to time before the division, so the long is narrowed to int first.
        int ss = (int) time / 1000;
        int mm = ss / 60;
        ss = ss % 60;
        return String.valueOf(mm + "分 " + ss + " 秒");
    }
}
