/*
 * Shows an order form for the seats held in the static RegionSelectionSeatActivity.seatMarks list
 * and places the order with the server. The seat prices are summed into money, and the coupon
 * price is subtracted to give moneys, the amount to pay. Both are recomputed whenever a seat is
 * removed or a coupon or address arrives through EventBus. When an order succeeds, its details are
 * copied into Constant and PayHelper is started. Later, the WeChat pay broadcasts read those
 * Constant fields to open PayResultActivity. The EventBus and broadcast registrations made in
 * onCreate are undone in onDestroy.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.EventAddress;
import com.jalterel.yanguang.bean.EventCoupon;
import com.jalterel.yanguang.bean.JsonAddress;
import com.jalterel.yanguang.bean.JsonCoupon;
import com.jalterel.yanguang.bean.JsonSelOrder;
import com.jalterel.yanguang.common.Constant;
import com.jalterel.yanguang.common.PayHelper;
import com.jalterel.yanguang.common.TimeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FillinOrderNewActivity extends BaseActivity {

	private TextView tv_name, tv_time, tv_num, tv_type, tv_coupons, tv_money, tv_way, tv_address_tips, tv_area, tv_info;
	private Button btn_buy;
	/**
	 * An empty coupon_id means no coupon is chosen; it is sent as-is in placeSelOrder.
	 */
	private String show_id, coupon_id = "";
	/**
	 * page is never changed here, so both list requests send "0". coupon_price is an integer
	 * because every source truncates the coupon price with an int cast.
	 */
	private int page, coupon_price = 0;
	/**
	 * money is the seat total before the coupon; moneys = money - coupon_price is what is sent and
	 * paid. For example, seats at "180" and "280" give money 460.0; with a 50 coupon, moneys is
	 * 410.0.
	 */
	private float money, moneys;
	private boolean order;
	private String area, city, province, consignee,phone_tel, addressdetail,showname,time;
	private LinearLayout ll_add_zuowei;
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;
	/**
	 * Only initView fills these three lists; ivs is later used to hide the delete icons once an
	 * order succeeds.
	 */
	private ArrayList<TextView> tvs_jiage = new ArrayList<TextView>();
	private ArrayList<TextView> tvs_zuowei = new ArrayList<TextView>();
	private ArrayList<ImageView> ivs = new ArrayList<ImageView>();
	/**
	 * seats holds one String map per seat, built on the first buy press, and stays index-aligned
	 * with seatMarks so a seat removal can drop the same index from both.
	 */
	private List seats = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fillin_order_new);
		EventBus.getDefault().register(this);
		// The receiver must be registered here so that it outlives the PayHelper flow started from
		// onClick, since the pay result arrives as a local broadcast.
		initWetChatPayCallBack();
	}
	private void initWetChatPayCallBack() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_ACTION_WEIXIN_PAY_SUCCESS");
		filter.addAction("BROADCAST_ACTION_WEIXIN_PAY_FAIL");
		filter.addAction("BROADCAST_ACTION_WEIXIN_PAY_CANCEL");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				// The UI thread is used because both branches open an activity.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent resultIntent = new Intent();
						if (intent.getAction().equals("BROADCAST_ACTION_WEIXIN_PAY_SUCCESS")) {
							AppContext.appContext
									.trackEvent("支付统计", "支付成功", "微信", 1L);
							AppContext.appContext
									.trackEvent("支付统计", "支付成功", "微信金额", (long) Constant.moneys);
							resultIntent.setClass(FillinOrderNewActivity.this, PayResultActivity.class);
							resultIntent.putExtra("order_id", Constant.order_id);
							resultIntent.putExtra("paySucceed", true);
							resultIntent.putExtra("show_id", Constant.show_id);
							resultIntent.putExtra("isTick", true);
							resultIntent.putExtra("orderType", 0);
							// The money extra comes from this activity's moneys, while the ids
							// come from the Constant fields stored when the order was placed.
							resultIntent.putExtra("money", moneys + "");
							resultIntent.putExtra("orderNum", Constant.orderNum);
							openActivity(PayResultActivity.class, resultIntent);
						}
						else if (intent.getAction().equals("BROADCAST_ACTION_WEIXIN_PAY_FAIL") || intent.getAction().equals(
								"BROADCAST_ACTION_WEIXIN_PAY_CANCEL")) {
							// Fail and cancel are handled the same way, and only this branch adds
							// order_sn and showname.
							AppContext.appContext
									.trackEvent("支付统计", "支付失败", "微信", 1L);
							AppContext.appContext
									.trackEvent("支付统计", "支付失败", "微信金额", (long) Constant.moneys);
							resultIntent.setClass(FillinOrderNewActivity.this, PayResultActivity.class);
							resultIntent.putExtra("order_id", Constant.order_id);
							resultIntent.putExtra("paySucceed", false);
							resultIntent.putExtra("show_id", Constant.show_id);
							resultIntent.putExtra("order_sn", Constant.orderNum);
							resultIntent.putExtra("showname", Constant.showname);
							resultIntent.putExtra("isTick", true);
							resultIntent.putExtra("orderType", 0);
							resultIntent.putExtra("money", moneys + "");
							resultIntent.putExtra("orderNum", Constant.orderNum);
							openActivity(PayResultActivity.class, resultIntent);
						}
					}
				});
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both registrations made in onCreate are removed here. Without this, the receiver and
		// subscriber would keep this destroyed activity alive and keep getting events.
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void initHeaderView(View headerView) {
		((TextView) headerView.findViewById(R.id.tv_title)).setText(R.string.fillin_order);
	}

	@Override
	protected void initView() {

		Intent intent = getIntent();
		showname = intent.getStringExtra("showname");
		time = intent.getStringExtra("time");
		show_id = intent.getStringExtra("show_id");
		// Every seat price p must parse as a float, or a NumberFormatException stops the screen
		// from being set up.
		for(int i =0;i<RegionSelectionSeatActivity.seatMarks.size();i++){
			money+=Float.parseFloat(RegionSelectionSeatActivity.seatMarks.get(i).seatInfo.p);
		}
		btn_buy = (Button) findViewById(R.id.btn_buy);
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
		ll_add_zuowei = (LinearLayout) findViewById(R.id.ll_add_zuowei);

		tv_name.setText(showname);
		tv_time.setText(TimeHelper.timeStringForDate2(time));
		tv_coupons.setText(coupon_price + " 元");
		// coupon_price is still 0 here, so moneys equals money until getData or an EventCoupon
		// supplies a coupon.
		moneys = money - coupon_price;
		tv_money.setText(String.valueOf(moneys) + " 元");
		tv_way.setText(R.string.buy_send_type);
		// i is the 1-based number shown to the user. The listener gets i-1, which is the seat's
		// index both in seatMarks and among the children of ll_add_zuowei.
		int i = 1;
		for(RegionSelectionSeatActivity.SeatMark seatMark : RegionSelectionSeatActivity.seatMarks){
			View view = View.inflate(this, R.layout.layout_zuowei, null);
			TextView tv_zuowei = (TextView) view.findViewById(R.id.tv_zuowei);
			TextView tv_jiage = (TextView) view.findViewById(R.id.tv_jiage);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			iv.setVisibility(View.VISIBLE);
			iv.setOnClickListener(new ivClickListener(i-1));
			ivs.add(iv);
			tv_zuowei.setText(i + "   "+ seatMark.area_name + " " + seatMark.seatInfo.sn);
			tv_jiage.setText("￥" + seatMark.seatInfo.p);
			ll_add_zuowei.addView(view);
			tvs_jiage.add(tv_jiage);
			tvs_zuowei.add(tv_zuowei);
			i++;
		}
	}

	/**
	 * Rebuilds every seat row from seatMarks, so that after a removal or a sale the numbers and
	 * listener indices line up with the list again.
	 */
	private void updateSeatInfo(){
		ll_add_zuowei.removeAllViews();
		int i = 1;
		for(RegionSelectionSeatActivity.SeatMark seatMark : RegionSelectionSeatActivity.seatMarks){
			View view = View.inflate(this, R.layout.layout_zuowei, null);
			TextView tv_zuowei = (TextView) view.findViewById(R.id.tv_zuowei);
			TextView tv_jiage = (TextView) view.findViewById(R.id.tv_jiage);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			iv.setVisibility(View.VISIBLE);
			iv.setOnClickListener(new ivClickListener(i-1));
			tv_zuowei.setText(i + "   "+ seatMark.area_name + " " + seatMark.seatInfo.sn);
			// Sold seats are drawn in the tab-line colour with a prefix. Both branches format the
			// price through couponMoney with the fraction dropped, so "180.5" shows as 180.
			if(seatMark.issell){
				tv_zuowei.setTextColor(getResources().getColor(R.color.colorTabline));
				tv_jiage.setTextColor(getResources().getColor(R.color.colorTabline));
				String _jiage = getResources().getString(R.string.couponMoney);
				String jiage = String.format(_jiage,(int) Float.parseFloat(seatMark.seatInfo.p));
				tv_jiage.setText("已售出      "+jiage);
			}else {
				String _jiage = getResources().getString(R.string.couponMoney);
				String jiage = String.format(_jiage,(int) Float.parseFloat(seatMark.seatInfo.p));
				tv_jiage.setText(jiage);
			}
			ll_add_zuowei.addView(view);
			i++;
		}
	}
	@Override
	protected void setListener() {
	}
	@Override
	protected void getData() {
		// Makes two independent requests, and each callback closes the load dialog. When an
		// address arrives, hiding tv_address_tips marks that an address is set, and onClick uses
		// that as its flag.
		ApiStart.listAddress(this, String.valueOf(page), new RestCallback<JsonAddress>(this) {

			@Override
			public void onSuccessCallback(BaseJson<JsonAddress> _jsonFromNet, boolean isFromCache) {
				((BaseActivity) mContext).cancelLoadDialog();
				if (_jsonFromNet.rtncode == 1) {
					tv_address_tips.setVisibility(View.GONE);
					tv_area.setText(_jsonFromNet.data.addresslist.get(0).province_name + " " + _jsonFromNet.data.addresslist.get(0).city_name + " "
							+ _jsonFromNet.data.addresslist.get(0).area_name + " " + _jsonFromNet.data.addresslist.get(0).address_detail);
					tv_info.setText(_jsonFromNet.data.addresslist.get(0).consignee + " " + _jsonFromNet.data.addresslist.get(0).mobile);
					area = _jsonFromNet.data.addresslist.get(0).area_name;
					city = _jsonFromNet.data.addresslist.get(0).city_name;
					province = _jsonFromNet.data.addresslist.get(0).province_name;
					addressdetail = _jsonFromNet.data.addresslist.get(0).address_detail;
					consignee = _jsonFromNet.data.addresslist.get(0).consignee;
					phone_tel = _jsonFromNet.data.addresslist.get(0).mobile;
				}
			}
		});
		// The request needs money to be already summed by initView, and it is sent as a float
		// string such as "460.0". Only the first usable coupon in the reply is applied.
		ApiStart.usableCouponList(String.valueOf(page), String.valueOf(money), "1", show_id, new RestCallback<JsonCoupon>(this) {
			@Override
			public void onSuccessCallback(BaseJson<JsonCoupon> _jsonFromNet, boolean isFromCache) {
				((BaseActivity) mContext).cancelLoadDialog();
				if (_jsonFromNet.rtncode == 1) {
					coupon_price = (int) Float.parseFloat(_jsonFromNet.data.usercouponlist.get(0).price);
					coupon_id = _jsonFromNet.data.usercouponlist.get(0).id;
					tv_coupons.setText(coupon_price + " 元");
					moneys = money - coupon_price;
					tv_money.setText(String.valueOf(moneys) + " 元");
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
			// While the tips are visible, no address exists, so the create screen opens; otherwise
			// the picker opens.
			case R.id.rl_address:
				if (tv_address_tips.getVisibility() == View.VISIBLE) {
					intent.setClass(FillinOrderNewActivity.this, AddressDetailActivity.class);
					intent.putExtra("isChoose", true);
					openActivity(AddressDetailActivity.class, intent);
				} else {
					intent.setClass(FillinOrderNewActivity.this, PickUpAddressActivity.class);
					intent.putExtra("isChoose", true);
					openActivity(PickUpAddressActivity.class, intent);
				}
				break;
			case R.id.tv_coupons:
				intent.setClass(FillinOrderNewActivity.this, CouponActivity.class);
				intent.putExtra("isChoose", true);
				// The coupon screen gets the pre-coupon total, so the coupon can be checked
				// against the full price.
				intent.putExtra("order_price", String.valueOf(money));
				intent.putExtra("product_id", show_id);
				openActivity(CouponActivity.class, intent);
				break;

			case R.id.btn_buy:
				// A visible tip means no address has been loaded or chosen, so the order is not
				// sent.
				if (tv_address_tips.getVisibility() == View.VISIBLE) {
					showToast("请填写地址");
				}else {
					// The seat maps are built only once; later presses reuse seats, which
					// ivClickListener keeps in step with seatMarks.
					if(seats.size()==0){
						HashMap<String,String> map;
						for(int i =0 ;i <RegionSelectionSeatActivity.seatMarks.size();i++){
							map = new HashMap<String,String>();
							map.put("area_name",RegionSelectionSeatActivity.seatMarks.get(i).area_name);
							map.put("area_id",RegionSelectionSeatActivity.seatMarks.get(i).areaid);
							map.put("price",RegionSelectionSeatActivity.seatMarks.get(i).seatInfo.p);
							map.put("seatname",RegionSelectionSeatActivity.seatMarks.get(i).seatInfo.sn);
							map.put("seatid",RegionSelectionSeatActivity.seatMarks.get(i).seatInfo.d);
							seats.add(map);
						}
					}
					// The request sends the discounted total and the current seat count.
					ApiStart.placeSelOrder(String.valueOf(moneys),String.valueOf(RegionSelectionSeatActivity.seatMarks.size()),coupon_id, show_id, showname, mAppContext.userInfo.getUuid(), province, city, area, addressdetail, consignee, phone_tel,seats, new RestCallback<JsonSelOrder>(this) {
						@Override
						public void onSuccessCallback(BaseJson<JsonSelOrder> _jsonFromNet, boolean isFromCache) {
							FillinOrderNewActivity.this.cancelLoadDialog();
							if (_jsonFromNet.rtncode == 1) {
								// Once the order exists, seats can no longer be removed, so every
								// delete icon is hidden.
								for(int i = 0 ;i<ivs.size();i++){
									ivs.get(i).setVisibility(View.GONE);
								}
								mAppContext.trackEvent("订单统计", "订单状态", "下单成功", 1L);
								mAppContext.trackEvent("订单统计", "订单状态", "订单总额", (long) moneys);
								// The shared seat list is emptied once the order exists, so the
								// next seat selection starts empty (the same list, which the chosen-seat
								// list of the seat screens shows).
								RegionSelectionSeatActivity.seatMarks.clear();
								// These Constant fields are what the pay receiver in
								// initWetChatPayCallBack reads once the payment result arrives.
								Constant.creattime = System.currentTimeMillis();
								Constant.order_id = _jsonFromNet.data.order_id;
								Constant.show_id = show_id;
								Constant.moneys = moneys;
								Constant.orderNum = _jsonFromNet.data.order_sn;
								Constant.showname = showname;
								PayHelper payHelper = new PayHelper(FillinOrderNewActivity.this, showname,
										moneys + "", _jsonFromNet.data.order_sn, show_id, _jsonFromNet.data.order_id, findViewById(R.id.rl),0);
								Message msg = new Message();
								msg.what = 0;
								payHelper.payHandler.sendMessage(msg);
							} else if (_jsonFromNet.rtncode == 1003) {
								showBuyDialog(_jsonFromNet);
							} else if(_jsonFromNet.rtncode == 1005) {
								// rtnmsg lists the ids of already sold seats, comma separated
								btn_buy.setEnabled(false);
								btn_buy.setBackgroundColor(getResources().getColor(R.color.colorTabline));
								String num = "";
								String[] sourceStrArray = _jsonFromNet.rtnmsg.split(",");
								for (int i = 0; i < sourceStrArray.length; i++) {
									for(int j = 0;j<RegionSelectionSeatActivity.seatMarks.size();j++) {
										if(RegionSelectionSeatActivity.seatMarks.get(j).seatInfo.d.equals(sourceStrArray[i])){
											num += (j + 1) +"、";
											RegionSelectionSeatActivity.seatMarks.get(j).issell = true;
											updateSeatInfo();
										}
									}
								}
								// This drops the trailing separator, so the toast reads
								// "1、3号座位已售出".
								num = num.substring(0,num.length()-1);
								showToast(num+"号座位已售出");
							}else showToast(_jsonFromNet.rtnmsg);
						}
					});
				}
				break;
			default:
				break;
		}
	}
	@Subscribe
	public void onEvent(EventAddress _address) {
		// A null address makes getData reload the default address from the server, and it also
		// reloads the coupon.
		if (_address.getAddress() == null) {
			getData();
		}else {
			JsonAddress.Addresslist address = _address.getAddress();
			tv_area.setText(address.province_name + " " + address.city_name + " " + address.area_name + " " + address.address_detail);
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
	public void onEvent(EventCoupon _coupon) {
		// A chosen coupon replaces the current one, and its price is truncated to an int before
		// the total is recomputed.
		coupon_id = _coupon.getId();
		coupon_price = (int) Float.parseFloat(_coupon.getPrice());
		tv_coupons.setText(coupon_price + " 元");
		moneys = money - coupon_price;
		tv_money.setText(String.valueOf(moneys) + " 元");
	}

	private void showBuyDialog(final BaseJson<JsonSelOrder> json) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown first so its window exists before the custom layout replaces the
		// content.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_choose);
		((TextView) window.findViewById(R.id.tv_content)).setText(R.string.buy_dialog_tips);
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
				// rtnmsg has the form "order_id#create_time"
				int i = json.rtnmsg.indexOf('#');
				String order_id = json.rtnmsg.substring(0, i);
				long create_time = Long.valueOf(json.rtnmsg.substring(i + 1, json.rtnmsg.length()));
				Intent intent = new Intent();
				intent.setClass(FillinOrderNewActivity.this, ShowOrderDetailActivity.class);
				intent.putExtra("order_id", order_id);
				intent.putExtra("create_time", create_time);
				openActivity(ShowOrderDetailActivity.class, intent);
			}
		});
	}

	/**
	 * Removes one seat from the order. The index is fixed when the listener is made, and it stays
	 * valid because updateSeatInfo rebuilds every row with fresh indices after each removal.
	 */
	class ivClickListener implements View.OnClickListener{

		int index ;

		public ivClickListener(int index){
			this.index = index;
		}

		@Override
		public void onClick(View v) {

			if(RegionSelectionSeatActivity.seatMarks==null||RegionSelectionSeatActivity.seatMarks.size()==0) return;
			// The removed seat's price is subtracted before the list changes, and the coupon stays
			// applied. For example, from money 460 with a 50 coupon, removing the 180 seat gives
			// money 280 and moneys 230.0.
			money = money - Float.parseFloat(RegionSelectionSeatActivity.seatMarks.get(index).seatInfo.p);
			moneys = money-coupon_price;
			tv_money.setText(String.valueOf(moneys) + " 元");
			RegionSelectionSeatActivity.seatMarks.remove(index);
			// seats is empty until the first buy press, so it is shrunk only when it has been
			// built.
			if(seats.size()!=0) {
				seats.remove(index);
			}
			// The row goes first, and then updateSeatInfo renumbers the remaining rows.
			ll_add_zuowei.removeViewAt(index);
			updateSeatInfo();
			if(RegionSelectionSeatActivity.seatMarks.size()==0) {
				btn_buy.setEnabled(false);
				btn_buy.setBackgroundColor(getResources().getColor(R.color.colorTabline));
			}
			// Buying is allowed only if no remaining seat is sold: the first sold seat disables
			// the button and returns. The button is re-enabled only while every seat checked so
			// far is unsold.
			for(int k = 0;k<RegionSelectionSeatActivity.seatMarks.size();k++){
				if(RegionSelectionSeatActivity.seatMarks.get(k).issell){
					btn_buy.setEnabled(false);
					btn_buy.setBackgroundColor(getResources().getColor(R.color.colorTabline));
					return;
				}else {
					btn_buy.setEnabled(true);
					btn_buy.setBackgroundColor(getResources().getColor(R.color.colorDarkOrange));
				}
			}
		}
	}
}
