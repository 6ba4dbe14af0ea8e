/*
 * Lets the user confirm a ticket order. It reads the show, unit price, quantity and coupon from
 * the launching intent, shows the first saved delivery address, and on the buy button creates the
 * order on the server. Address and coupon choices made in other screens come back as EventBus
 * events that update the fields used to build the request. After a successful create, the order is
 * copied into static Constant fields and a PayHelper is started. The pay result broadcasts later
 * read those fields to open PayResultActivity.
 */
package com.jalterel.yanguang.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.EventAddress;
import com.jalterel.yanguang.bean.EventCoupon;
import com.jalterel.yanguang.bean.JsonAddress;
import com.jalterel.yanguang.bean.JsonOrderCreate;
import com.jalterel.yanguang.common.Constant;
import com.jalterel.yanguang.common.PayHelper;
import com.jalterel.yanguang.common.TimeHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FillinOrderActivity extends BaseActivity {
    private TextView tv_name;
    private TextView tv_num;
    private TextView tv_type;
    private TextView tv_coupons;
    private TextView tv_money;
    private TextView tv_way;
    private TextView tv_address_tips;
    private TextView tv_area;
    private TextView tv_info;
    private TextView tv_time;
    /**
     * Set from the "showid" extra in initView and sent both to the coupon picker and to order
     * creation.
     */
    private String show_id = "";
    private String phone_tel;
    private String consignee;
    private String city;
    private String area;
    private String province;
    private String addressdetail;
    /**
     * Never assigned in this class, so getData always asks for address page "0".
     */
    private int page;
    /**
     * Unit price per ticket, from the "money" extra.
     */
    private float money;
    /**
     * Ticket quantity, from the "mun" extra; multiplied by money to get the pre-coupon price.
     */
    private int mun;
    /**
     * Amount to pay, which is quantity times unit price minus coupon_price, recomputed whenever
     * the coupon changes.
     */
    private float moneys;
    private String type;
    private String time;
    private String showname;
    private String virtual_id;
    private int ticknum;
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mReceiver;
    /**
     * Replaced by the "coupon_id" extra in initView and by each EventCoupon, then passed unchanged
     * to orderCreate.
     */
    private String coupon_id = "";
    /**
     * Whole-yuan discount; a coupon price with a fraction is truncated when stored.
     */
    private int coupon_price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillin_order);
        // Registered in onCreate so that address and coupon events posted while a picker screen is
        // on top still reach this activity.
        EventBus.getDefault().register(this);
        initWetChatPayCallBack();
    }

    /**
     * Registers a local receiver for three pay result actions; the receiver reads the order from
     * Constant, which the buy flow fills in before payment starts.
     */
    private void initWetChatPayCallBack() {

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_ACTION_WEIXIN_PAY_SUCCESS");
        filter.addAction("BROADCAST_ACTION_WEIXIN_PAY_FAIL");
        filter.addAction("BROADCAST_ACTION_WEIXIN_PAY_CANCEL");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The success and failure branches build nearly the same PayResultActivity intent;
                // only the failure one adds order_sn and showname.
                if (intent.getAction().equals("BROADCAST_ACTION_WEIXIN_PAY_SUCCESS")) {
                    AppContext.appContext.trackEvent("支付统计", "支付成功", "微信", 1L);
                    // The float total is cast to long for tracking, so 149.9 is recorded as 149.
                    AppContext.appContext.trackEvent("支付统计", "支付成功", "微信金额", (long) Constant.moneys);
                    Intent intent1 = new Intent();
                    intent1.setClass(FillinOrderActivity.this, PayResultActivity.class);
                    intent1.putExtra("order_id", Constant.order_id);
                    intent1.putExtra("paySucceed", true);
                    intent1.putExtra("show_id", Constant.show_id);
                    intent1.putExtra("isTick", true);
                    intent1.putExtra("orderType", 0);
                    // Uses this activity's own moneys field, while the tracked amount comes from
                    // Constant.moneys.
                    intent1.putExtra("money", moneys + "");
                    intent1.putExtra("orderNum", Constant.orderNum);
                    openActivity(PayResultActivity.class, intent1);

                } else if (intent.getAction().equals("BROADCAST_ACTION_WEIXIN_PAY_FAIL") || intent.getAction().equals("BROADCAST_ACTION_WEIXIN_PAY_CANCEL")) {
                    AppContext.appContext.trackEvent("支付统计", "支付失败", "微信", 1L);
                    AppContext.appContext.trackEvent("支付统计", "支付失败", "微信金额", (long) Constant.moneys);
                    Intent intent2 = new Intent();
                    intent2.setClass(FillinOrderActivity.this, PayResultActivity.class);
                    intent2.putExtra("order_id", Constant.order_id);
                    intent2.putExtra("paySucceed", false);
                    intent2.putExtra("show_id", Constant.show_id);
                    intent2.putExtra("order_sn", Constant.orderNum);
                    intent2.putExtra("isTick", true);
                    intent2.putExtra("showname", Constant.showname);
                    intent2.putExtra("orderType", 0);
                    intent2.putExtra("money", moneys + "");
                    intent2.putExtra("orderNum", Constant.orderNum);
                    openActivity(PayResultActivity.class, intent2);
                }
            }

        };

        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate; without it the receiver and subscriber would
        // keep this destroyed activity reachable.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initHeaderView(View headerView) {
        TextView tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.fillin_order);
    }

    @Override
    protected void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_coupons = (TextView) findViewById(R.id.tv_coupons);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_way = (TextView) findViewById(R.id.tv_way);
        tv_address_tips = (TextView) findViewById(R.id.tv_address_tips);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_info = (TextView) findViewById(R.id.tv_info);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        show_id = intent.getStringExtra("showid");
        // Passing the field as the default leaves it at its initial 0 when the extra is missing.
        money = intent.getFloatExtra("money", money);
        showname = intent.getStringExtra("showname");
        time = intent.getStringExtra("time");
        mun = intent.getIntExtra("mun", mun);
        virtual_id = intent.getStringExtra("virtual_id");
        ticknum = intent.getIntExtra("ticknum", ticknum);
        coupon_id = intent.getStringExtra("coupon_id");
        coupon_price = intent.getIntExtra("coupon_price", 0);

        tv_name.setText(showname);
        tv_time.setText(TimeHelper.timeStringForDate2(time));
        tv_num.setText(String.valueOf(mun));
        tv_type.setText(type);
        tv_coupons.setText(coupon_price + " 元");
        // For example, 2 tickets at 80.0 with a 10 yuan coupon gives 160.0 - 10 = 150.0, shown as
        // "150.0 元".
        moneys = (mun * money) - coupon_price;
        tv_money.setText(String.valueOf(moneys) + " 元");
        tv_way.setText(R.string.buy_send_type);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getData() {
        // Loads the saved address list and shows only its first entry; the loading dialog is
        // cancelled before the result code is checked.
        ApiStart.listAddress(this, String.valueOf(page), new RestCallback<JsonAddress>(this) {
            @Override
            public void onSuccessCallback(BaseJson<JsonAddress> response, boolean isFromCache) {
                // 取消dialog显示
                ((BaseActivity) mContext).cancelLoadDialog();
                // Only a success code hides the address tip. Otherwise the tip stays visible,
                // which makes btn_buy ask for an address instead of ordering.
                if (response.rtncode == 1) {
                    tv_address_tips.setVisibility(View.GONE);
                    tv_area.setText(response.data.addresslist.get(0).province_name + " "
                            + response.data.addresslist.get(0).city_name + " "
                            + response.data.addresslist.get(0).area_name + " "
                            + response.data.addresslist.get(0).address_detail);
                    tv_info.setText(response.data.addresslist.get(0).consignee + " "
                            + response.data.addresslist.get(0).mobile);

                    // These six fields are sent with orderCreate, so they must match what the
                    // address views show.
                    area = response.data.addresslist.get(0).area_name;
                    city = response.data.addresslist.get(0).city_name;
                    province = response.data.addresslist.get(0).province_name;
                    addressdetail = response.data.addresslist.get(0).address_detail;
                    consignee = response.data.addresslist.get(0).consignee;
                    phone_tel = response.data.addresslist.get(0).mobile;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_coupons:
                intent.setClass(this, CouponActivity.class);
                intent.putExtra("isChoose", true);
                // The coupon picker gets the price before any discount, e.g. "160.0" for 2 × 80.0.
                intent.putExtra("order_price", String.valueOf(money * mun));
                intent.putExtra("product_id",show_id);
                openActivity(CouponActivity.class, intent);
                break;
            case R.id.rl_address:
                // A visible tip means no address is loaded yet, so the user goes to create one;
                // otherwise the user picks from saved addresses.
                if (tv_address_tips.getVisibility() == View.VISIBLE) {
                    intent.setClass(this, AddressDetailActivity.class);
                    intent.putExtra("isChoose", true);
                    openActivity(AddressDetailActivity.class, intent);
                } else {
                    intent.setClass(this, PickUpAddressActivity.class);
                    intent.putExtra("isChoose", true);
                    openActivity(PickUpAddressActivity.class, intent);
                }
                break;

            case R.id.btn_buy:
                // The tip's visibility is the only check that an address is set.
                if (tv_address_tips.getVisibility() == View.VISIBLE) {
                    showToast("请填写地址");
                } else {
                    // Sends the discounted total and the unit price as strings, together with
                    // device IP, user uuid and the six address fields.
                    ApiStart.orderCreate(virtual_id, String.valueOf(moneys), String.valueOf(mun), coupon_id, show_id,
                            String.valueOf(money), showname, mAppContext.phoneInfo.getIp(),
                            mAppContext.userInfo.getUuid(), province, city, area, addressdetail, consignee, phone_tel, new RestCallback<JsonOrderCreate>(FillinOrderActivity.this) {
                        @Override
                        public void onSuccessCallback(BaseJson<JsonOrderCreate> response, boolean isFromCache) {
                        // 取消dialog显示
                        ((BaseActivity) mContext).cancelLoadDialog();
                        if (response.rtncode == 1) {
                            mAppContext.trackEvent("订单统计", "订单状态", "下单成功", 1L);
                            mAppContext.trackEvent("订单统计", "订单状态", "订单总额", (long) moneys);
                            // Static fields are used because the pay result receiver runs later
                            // and reads the order from Constant, not from this response.
                            Constant.creattime = System.currentTimeMillis();
                            Constant.order_id = response.data.order_id;
                            Constant.show_id = show_id;
                            Constant.moneys = moneys;
                            Constant.orderNum = response.data.order_sn;
                            Constant.showname = showname;
                            // The last argument 0 matches the orderType 0 that the pay result
                            // intents send to PayResultActivity.
                            PayHelper payHelper = new PayHelper(FillinOrderActivity.this, showname, "" + moneys, response.data.order_sn,
                                    show_id, response.data.order_id, findViewById(R.id.rl), 0);

                            // Message what 0 is posted to PayHelper's handler to start payment
                            // after the order exists.
                            Message msg = new Message();
                            msg.what = 0;
                            payHelper.payHandler.sendMessage(msg);
                        } else if (response.rtncode == 1003) {
                            showBuyDialog(response);
                        } else {
                            Toast.makeText(mContext, response.rtnmsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                });
                }

                break;
        }
    }

    @Subscribe
    public void onEvent(EventAddress event) {
        // A null address makes the activity reload the list from the server, for example after the
        // chosen address was removed elsewhere.
        if (event.getAddress() == null) {
            getData();
        } else {
            JsonAddress.Addresslist address = event.getAddress();
            tv_area.setText(address.province_name + " " + address.city_name + " " + address.area_name + " "
                    + address.address_detail);
            tv_info.setText(address.consignee + " " + address.mobile);
            area = address.area_name;
            city = address.city_name;
            province = address.province_name;
            addressdetail = address.address_detail;
            consignee = address.consignee;
            phone_tel = address.mobile;
        }

    }

    @Subscribe
    public void onEvent(EventCoupon coupon) {
        coupon_id = coupon.getId();
        // The price string is parsed as float and then truncated, so "12.5" becomes 12.
        coupon_price = (int) (Float.parseFloat(coupon.getPrice()));
        tv_coupons.setText(coupon_price + " 元");
        moneys = (mun * money) - coupon_price;
        // With zero tickets the total label is left unchanged, though moneys is still recomputed.
        if (mun != 0) {
            tv_money.setText(String.valueOf(moneys) + " 元");
        }
    }
    /**
     * Builds a two-button dialog by replacing the window content of a shown AlertDialog. The
     * window must be shown before setContentView can replace its layout.
     */
    private void showBuyDialog(final BaseJson<JsonOrderCreate> response){
        final AlertDialog alertDialog = new AlertDialog.Builder(FillinOrderActivity.this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_choose);
        TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
        tv_content.setText(R.string.buy_dialog_tips);
        TextView tv_left = (TextView) window.findViewById(R.id.tv_left);
        tv_left.setText(R.string.cancle);

        TextView tv_right = (TextView) window.findViewById(R.id.tv_right);
        tv_right.setText(R.string.buy_now);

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
                // For code 1003, rtnmsg carries "orderId#createTime", e.g. "A1#1500" gives
                // order_id "A1" and create_time 1500.
                int splitIndex = response.rtnmsg.indexOf('#');
                String order_id = response.rtnmsg.substring(0, splitIndex);
                long create_time = Long.valueOf(response.rtnmsg.substring(splitIndex + 1, response.rtnmsg.length()));
                Intent intent = new Intent();
                intent.setClass(FillinOrderActivity.this, ShowOrderDetailActivity.class);
                intent.putExtra("order_id",order_id);
                intent.putExtra("create_time",create_time);
                openActivity(ShowOrderDetailActivity.class, intent);

            }
        });
    }


}
