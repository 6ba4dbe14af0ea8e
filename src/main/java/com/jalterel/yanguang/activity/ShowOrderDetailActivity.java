/*
 * Shows one ticket order fetched by its order id, and lets the user pay, cancel, change the pickup
 * address, open the show, or view delivery tracking. onCreate registers a local broadcast receiver
 * for WeChat pay results, which forwards each outcome to PayResultActivity. Every onResume resets
 * the bottom bar, the order-info block and the seat rows, then getData(true) refills them from the
 * server response. For unpaid orders a TimeCount counts down the payment window. The timer is
 * shared through the timeCount field and is stopped in onStop, onDestroy and after a successful
 * cancel.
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
import com.jalterel.yanguang.app.AppManager;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonOrderDetail;
import com.jalterel.yanguang.common.Constant;
import com.jalterel.yanguang.common.DensityUtils;
import com.jalterel.yanguang.common.PayHelper;
import com.jalterel.yanguang.common.SystemBarHelper;
import com.jalterel.yanguang.common.TimeHelper;
import com.facebook.drawee.view.SimpleDraweeView;

public class ShowOrderDetailActivity extends BaseActivity {

    private ImageView iv_back;
    private LinearLayout ll_item;

    private TextView tv_info_address, tv_info_num, tv_info_money, tv_info_time;

    private TextView tv_name, tv_mark;
    private ImageView iv_address;
    private TextView tv_num;
    private TextView tv_time;
    private TextView tv_mode;
    private TextView tv_address;
    private TextView tv_info;
    private View view;
    private SimpleDraweeView view_img;
    private ImageView iv_mode;
    private ImageView iv_arrow;

    /**
     * Comes from the launching intent in initView and is replaced in onNewIntent. It keys the
     * detail request, the cancel request, the payment and both result screens.
     */
    private String order_id;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    private LinearLayout ll_bottom;
    private String show_id;
    private LinearLayout ll_add_zuowei;
    private LinearLayout ll_add_orderinfo;
    /**
     * moneys, showname and orderNum are copied from the latest detail response for the pay button
     * and the result screens. They stay null until the first response succeeds.
     */
    private String moneys;
    private String showname;
    private String orderNum;
    /**
     * Waybill URL from the response. tv_mode opens it in CommonWebActivity only when it is
     * non-empty.
     */
    private String urlSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_orderdetail, false);
        SystemBarHelper.immersiveStatusBar(this, 0f);
        // The receiver is registered here and unregistered only in onDestroy, so pay results are
        // still received while the activity is stopped.
        initWetChatPayCallBack();
    }

    //微信支付结果的接收处理
    private void initWetChatPayCallBack() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_ACTION_WEIXIN_PAY_SUCCESS");
        filter.addAction("BROADCAST_ACTION_WEIXIN_PAY_FAIL");
        filter.addAction("BROADCAST_ACTION_WEIXIN_PAY_CANCEL");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only the three pay actions, so every broadcast reaching this
                // receiver falls into one of the two branches.
                if (intent.getAction().equals("BROADCAST_ACTION_WEIXIN_PAY_SUCCESS")) {

                    //统计埋点
                    AppContext.appContext.trackEvent("支付统计", "支付成功", "微信", 1L);
                    AppContext.appContext.trackEvent("支付统计", "支付成功", "微信金额", (long) Constant.moneys);

                    Intent _intent = new Intent();
                    _intent.setClass(ShowOrderDetailActivity.this, PayResultActivity.class);
                    _intent.putExtra("order_id", order_id);
                    _intent.putExtra("paySucceed", true);
                    _intent.putExtra("isTick", true);
                    // The result screen takes show_id from the shared Constant, not from the field
                    // that getData sets.
                    _intent.putExtra("show_id", Constant.show_id);
                    _intent.putExtra("orderType", 0);
                    _intent.putExtra("money", moneys);
                    _intent.putExtra("orderNum", orderNum);
                    openActivity(PayResultActivity.class, _intent);

                } else if (intent.getAction().equals("BROADCAST_ACTION_WEIXIN_PAY_FAIL") || intent.getAction().equals("BROADCAST_ACTION_WEIXIN_PAY_CANCEL")) {
                    //统计埋点
                    AppContext.appContext.trackEvent("支付统计", "支付失败", "微信", 1L);
                    AppContext.appContext.trackEvent("支付统计", "支付失败", "微信金额", (long) Constant.moneys);

                    Intent _intent = new Intent();
                    _intent.setClass(ShowOrderDetailActivity.this, PayResultActivity.class);
                    _intent.putExtra("order_id", order_id);
                    _intent.putExtra("paySucceed", false);
                    _intent.putExtra("show_id", Constant.show_id);
                    _intent.putExtra("order_sn", Constant.orderNum);
                    _intent.putExtra("isTick", true);
                    _intent.putExtra("showname", Constant.showname);
                    _intent.putExtra("orderType",0);
                    _intent.putExtra("money", moneys);
                    _intent.putExtra("orderNum", orderNum);
                    openActivity(PayResultActivity.class, _intent);
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initHeaderView(View view) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the id is swapped here. The onResume that follows calls getData, which reloads the
        // screen for the new order.
        order_id = intent.getStringExtra("order_id");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Seat rows are appended in getData, so clearing them first keeps them from doubling on
        // every resume. The two blocks are hidden until the new status decides whether to show
        // them.
        ll_bottom.setVisibility(View.GONE);
        ll_add_orderinfo.setVisibility(View.GONE);
        ll_add_zuowei.removeAllViews();
        getData(true);
    }

    @Override
    protected void initView() {
        order_id = getIntent().getStringExtra("order_id");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        SystemBarHelper.setHeightAndPadding(this, iv_back);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);

        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_add_orderinfo = (LinearLayout) findViewById(R.id.ll_add_orderinfo);
        ll_add_zuowei = (LinearLayout) findViewById(R.id.ll_add_zuowei);
        iv_mode = (ImageView) findViewById(R.id.iv_mode);

        view_img = (SimpleDraweeView) findViewById(R.id.view_img);
        view = findViewById(R.id.view);
        tv_name = (TextView) findViewById(R.id.tv_name_item);
        tv_info_address = (TextView) findViewById(R.id.tv_address_item);
        tv_info_num = (TextView) findViewById(R.id.tv_num_item);
        tv_info_money = (TextView) findViewById(R.id.tv_money_item);
        tv_info_time = (TextView) findViewById(R.id.tv_time_item);

        tv_name.setTextColor(getResources().getColor(android.R.color.white));
        tv_info_address.setTextColor(getResources().getColor(android.R.color.white));
        tv_info_num.setTextColor(getResources().getColor(android.R.color.white));
        tv_info_money.setTextColor(getResources().getColor(android.R.color.white));
        tv_info_time.setTextColor(getResources().getColor(android.R.color.white));

        tv_mark = (TextView) findViewById(R.id.tv_mark_item);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_mode = (TextView) findViewById(R.id.tv_mode);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_info = (TextView) findViewById(R.id.tv_info);

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ll_item.getLayoutParams(); //取控件当前的布局参数
        // The card height follows a 1.87 width-to-height ratio. For example, a 1080 px wide screen
        // gives (int)(1080 / 1.87) = 577 px.
        linearParams.height = (int) (mAppContext.phoneInfo.getScreenWidth() / 1.87);// 高按屏幕宽度比例计算
        linearParams.width = mAppContext.phoneInfo.getScreenWidth();// 宽设为屏幕宽度
        ll_item.setLayoutParams(linearParams); //使设置好的布局参数应用到控件

        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        iv_arrow.setVisibility(View.GONE);//隐藏箭头
        iv_address = (ImageView) findViewById(R.id.iv_address);
        // The address icon stays hidden unless getData sees status "2". Its visibility is what
        // enables the rl_address click.
        iv_address.setVisibility(View.GONE);

    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void getData() {
    }

    /**
     * Remaining payment time in milliseconds, as sent by the server. It seeds TimeCount for unpaid
     * orders.
     */
    private long countdown = 0;

    /**
     * Requests the order detail and, on success, fills every view. The status string picks the
     * state. "1" is unpaid: bottom bar and countdown. "2" shows the address icon. "3" and "4"
     * enable the delivery link. Any other value shows the cancelled text. The status strip's width
     * encodes progress: full width for "1" and "4", one third for "2", two thirds for "3", and 0
     * for others.
     */
    protected void getData(boolean mark) {
        ApiStart.orderDetail(order_id, new RestCallback<JsonOrderDetail>(this) {
            @Override
            public void onSuccessCallback(BaseJson<JsonOrderDetail> response, boolean isFromCache) {
                super.onSuccessCallback(response, isFromCache);
                iv_address.setVisibility(View.GONE);
                // Stored in the shared Constant so other screens can read the order's creation
                // time.
                Constant.creattime = response.data.create_time_mill;
                countdown = response.data.order_countdown;
                urlSend = response.data.waybill;
                show_id = response.data.show_id;
                Uri uri = Uri.parse(response.data.show_url);
                view_img.setImageURI(uri);

                tv_num.setText(response.data.order_sn);//订单号
                tv_time.setText(TimeHelper.timeStringForDate2(response.data.create_time));
                // bk_color must be a string Color.parseColor accepts, such as #RRGGBB; otherwise
                // it throws IllegalArgumentException.
                ll_item.setBackgroundColor(Color.parseColor(response.data.bk_color));
                // "0" selects the first delivery-mode text. Any other value selects the second.
                if (response.data.expresstype.equals("0")) {
                    tv_mode.setText(R.string.order_mode_1);
                } else {
                    tv_mode.setText(R.string.order_mode_2);
                }
                tv_address.setText(response.data.express_address);


                // Green is the default strip color. Only status "1" switches it to orange. These
                // defaults of 40dp height and full width remain for statuses "1" and "4".
                view.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                RelativeLayout.LayoutParams linearParams_1 = (RelativeLayout.LayoutParams) view.getLayoutParams(); //取控件view当前的布局参数

                linearParams_1.height = DensityUtils.dp2px(mAppContext, 40);// 控件的高设成40dp
                linearParams_1.width = mAppContext.phoneInfo.getScreenWidth();// 控件的宽设为屏幕宽度

                if (response.data.status.equals("1")) {//待支付
                    view.setBackgroundColor(getResources().getColor(R.color.colorOrange));
                    ll_bottom.setVisibility(View.VISIBLE);
                    tv_mark.setText(R.string.show_order_status_1);
                    tv_mode.setEnabled(false);//是否点击模式
                    iv_mode.setVisibility(View.GONE);//隐藏箭头
                    // The null check keeps a reload from starting a second timer. onStop clears
                    // the field, so coming back creates a fresh timer from the newly fetched
                    // countdown.
                    if (timeCount == null) {
                        timeCount = new TimeCount(countdown, 1000);
                        timeCount.start();
                    }
                } else if (response.data.status.equals("2")) {
                    linearParams_1.height = DensityUtils.dp2px(mAppContext, 40);// 控件的高设成40dp
                    // The integer division happens first. For example, a 1080 px screen gives 360
                    // px, and a 1000 px screen gives 333.
                    linearParams_1.width = mAppContext.phoneInfo.getScreenWidth() / 3;// 控件的宽设为屏幕宽度的1/3
                    tv_mark.setText(R.string.show_order_status_2);
                    tv_mode.setEnabled(false);//是否点击模式
                    iv_mode.setVisibility(View.GONE);//隐藏箭头
                    iv_address.setVisibility(View.VISIBLE);
                } else if (response.data.status.equals("3")) {
                    linearParams_1.height = DensityUtils.dp2px(mAppContext, 36);// 控件的高设成36dp
                    // Dividing before multiplying: 1080 px gives 360 * 2 = 720, and 1000 px gives
                    // 333 * 2 = 666.
                    linearParams_1.width = mAppContext.phoneInfo.getScreenWidth() / 3 * 2;// 控件的宽设为屏幕宽度的2/3
                    tv_mark.setText(R.string.show_order_status_3);
                    tv_mode.setEnabled(true);//是否点击模式
                    iv_mode.setVisibility(View.VISIBLE);
                } else if (response.data.status.equals("4")) {
                    tv_mark.setText(R.string.show_order_status_4);
                    tv_mode.setEnabled(true);//是否点击模式
                    iv_mode.setVisibility(View.VISIBLE);
                } else {
                    linearParams_1.height = DensityUtils.dp2px(mAppContext, 36);// 控件的高设成36dp
                    linearParams_1.width = 0;// 控件的宽设成0
                    tv_mark.setText(R.string.show_order_status_5);
                    tv_mode.setEnabled(false);//是否点击模式
                    iv_mode.setVisibility(View.GONE);//隐藏箭头
                }
                view.setLayoutParams(linearParams_1); //使设置好的布局参数应用到控件view

                tv_name.setText(response.data.show_people);
                tv_info.setText(response.data.consignee + " " + response.data.phone_tel);
                tv_info_address.setText(response.data.show_place + " " + response.data.show_name);
                String _num = mContext.getResources().getString(R.string.orderNum);
                String num = String.format(_num, response.data.tick_count);
                tv_info_num.setText(num);
                tv_num.setText(response.data.order_sn);//订单号
                tv_info_money.setText("订单金额：" + response.data.total_price + " 元");
                String _time = mContext.getResources().getString(R.string.orderTime);
                String time = String.format(_time, TimeHelper.timeStringForDate(response.data.show_time));
                tv_info_time.setText(time);
                moneys = response.data.total_price;
                showname = response.data.show_name;
                orderNum = response.data.order_sn;
                // The order-info block shows for every status except unpaid and cancelled. The
                // seat_sel_mode check below shows it for mode "2" whatever the status.
                if (!response.data.status.equals("1") && !response.data.status.equals("5")) {//不是待支付和已取消
                    ll_add_orderinfo.setVisibility(View.VISIBLE);
                }
                if (response.data.seat_sel_mode.equals("2")) {
                    ll_add_orderinfo.setVisibility(View.VISIBLE);
                }

                // Rows are numbered from 1 in response order. Each row reads as the number, the
                // area name and the seat name, with the price prefixed by ￥.
                int i = 1;
                for (JsonOrderDetail.Orderitems orderitems : response.data.orderitems) {
                    // This local view shadows the status-strip field of the same name inside the
                    // loop.
                    View view = View.inflate(ShowOrderDetailActivity.this, R.layout.layout_zuowei, null);
                    TextView tv_zuowei = (TextView) view.findViewById(R.id.tv_zuowei);
                    TextView tv_jiage = (TextView) view.findViewById(R.id.tv_jiage);
                    tv_zuowei.setText(i + "   " + orderitems.area_name + " " + orderitems.seat_name);
                    tv_jiage.setText("￥" + orderitems.price);
                    ll_add_zuowei.addView(view);
                    i++;
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            //返回
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_address:
                // The pickup-address screen opens only while the address icon is visible, which
                // happens for status "2" only.
                if (iv_address.getVisibility() != View.GONE) {
                    intent.setClass(this, PickUpAddressActivity.class);
                    intent.putExtra("isOrder", true);
                    intent.putExtra("order_id", order_id);
                    openActivity(PickUpAddressActivity.class, intent);
                }
                break;
            case R.id.ll_info:
                // Any ShowActivity already open is finished through AppManager before a new one is
                // opened for this show.
                AppManager.getAppManager().finishActivity(ShowActivity.class);
                intent.setClass(this, ShowActivity.class);
                intent.putExtra("show_id", show_id);
                openActivity(ShowActivity.class, intent);
                break;
            case R.id.tv_cancle://取消订单
                showCancleDialog();
                break;
            case R.id.tv_buy://去支付
                // Payment uses the values saved by the last detail response. Sending a message
                // with what = 0 to the helper's handler is what starts the payment.
                PayHelper payHelper = new PayHelper(ShowOrderDetailActivity.this, showname, moneys + "", orderNum, show_id, order_id, findViewById(R.id.rl), 0);
                Message msg = new Message();
                msg.what = 0;
                payHelper.payHandler.sendMessage(msg);
                break;
            case R.id.tv_mode://查看配送信息
                // The link works only when the arrow is shown (statuses "3" and "4") and the
                // response carried a waybill URL.
                if (iv_mode.getVisibility() == View.VISIBLE) {
                    if (!TextUtils.isEmpty(urlSend)) {
                        intent.setClass(this, CommonWebActivity.class);
                        intent.putExtra("url", urlSend);
                        intent.putExtra("title", "配送信息");
                        openActivity(CommonWebActivity.class, intent);
                    }
                }
                break;
        }
    }

    /**
     * Asks for confirmation, then cancels the order on the server. show() runs before the window's
     * content is replaced with dialog_choose, so the window exists when findViewById looks up its
     * buttons.
     */
    private void showCancleDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_choose);
        TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
        tv_content.setText(R.string.buy_cancle_tips);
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
                // The loading dialog is shown before the request. On rtncode 1 the screen switches
                // to the cancelled state without reloading. Any other code only shows the server's
                // message.
                ApiStart.orderCancle(order_id, new RestCallback(ShowOrderDetailActivity.this) {
                    @Override
                    public void onSuccessCallback(BaseJson response, boolean isFromCache) {
                        super.onSuccessCallback(response, isFromCache);
                        if (response.rtncode == 1) {
                            if (timeCount != null) // onStop may have dropped it already
                                timeCount.cancel();
                            ll_bottom.setVisibility(View.GONE);
                            tv_mark.setText(R.string.show_order_status_5);
                            view.setVisibility(View.GONE);
                        } else {
                            showToast(response.rtnmsg);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initWetChatPayCallBack, so the receiver cannot outlive the
        // activity.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer stops while the screen is hidden. Clearing the field lets the next getData
        // start a new one from the server's current countdown.
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    /**
     * 倒计时计时器
     */
    class TimeCount extends CountDownTimer {
        /**
         * Inner class, so its callbacks update this activity's views directly. getData creates it
         * with the server countdown and a 1000 ms tick.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // An expired payment window puts the screen into the same cancelled state that any
            // unrecognised status produces: no bottom bar, no order info or seat rows, the
            // cancelled text, and a zero-width strip.
            timeCount.cancel();
            ll_bottom.setVisibility(View.GONE);
            ll_add_orderinfo.setVisibility(View.GONE);
            ll_add_zuowei.removeAllViews();
            tv_mark.setText(R.string.show_order_status_5);
            tv_mode.setEnabled(false);//是否点击模式
            iv_mode.setVisibility(View.GONE);//隐藏箭头
            RelativeLayout.LayoutParams linearParams_1 = (RelativeLayout.LayoutParams) view.getLayoutParams();
            linearParams_1.height = DensityUtils.dp2px(mAppContext, 36);// 控件的高设成36dp
            linearParams_1.width = 0;// 控件的宽设成0
            view.setLayoutParams(linearParams_1); //使设置好的布局参数应用到控件view

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Replaces the status text each second. For example, 125000 ms remaining shows as 2分 5
            // 秒.
            tv_mark.setText("等待付款 " + time(millisUntilFinished));
        }
    }

    /**
     * Converts milliseconds to whole minutes and leftover seconds, dropping any partial second.
     * For example, 125000 gives ss = 125, then mm = 2 and ss = 5.
     */
    public String time(long time) {
        int ss = (int) time / 1000;
        int mm = ss / 60;
        ss = ss % 60;
        return String.valueOf(mm + "分 " + ss + " 秒");
    }

    /**
     * The one running payment timer, or null when none is running. getData, the cancel callback,
     * onStop and onDestroy all check this field before touching it.
     */
    private TimeCount timeCount;

}
