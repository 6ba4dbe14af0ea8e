/*
 * Shows one order's detail screen, lets the user pay for or cancel the order while it waits for
 * payment, and sends WeChat pay results on to PayResultActivity. onResume hides the pay bar and
 * calls getData(true). Its callback fills the views, caches the order fields that the pay and
 * cancel paths read, and starts a countdown when the status is "1". A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, turns pay success, failure or cancel into a
 * PayResultActivity launch that carries those cached fields. onStop cancels the countdown and
 * drops it, so the next onResume starts a new one from the server's remaining time.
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
import com.jalterel.yanguang.bean.JsonProductOrderDetail;
import com.jalterel.yanguang.common.Constant;
import com.jalterel.yanguang.common.DensityUtils;
import com.jalterel.yanguang.common.PayHelper;
import com.jalterel.yanguang.common.SystemBarHelper;
import com.jalterel.yanguang.common.TimeHelper;
import com.facebook.drawee.view.SimpleDraweeView;

public class MusicOrderActivity extends BaseActivity{
	private String order_id;
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;
	/**
	 * Milliseconds left to pay, as sent by the server in order_countdown. It seeds TimeCount and
	 * is refreshed on each detail load.
	 */
	private long countdown=0;
	private String urlSend;
	/**
	 * Page address from the latest detail load, opened by the ll_info click. It stays null until
	 * the first load succeeds.
	 */
	private String url;


	private LinearLayout ll_item;
	private SimpleDraweeView view_img;
	private  TextView tv_name;
	private TextView tv_info_address;
	private  TextView tv_info_num;
	private  TextView tv_info_money;
	private  TextView tv_info_time;

	private  TextView tv_mark;
	private  LinearLayout ll_bottom;
	private TextView tv_num;
	private TextView tv_time;
	private ImageView iv_back;
	private  View view;
	/**
	 * moneys, showname, orderNum and show_id are filled at the end of each detail load and feed
	 * PayHelper and the result intents. They stay null until the first load succeeds.
	 */
	private String moneys;
	private String showname;
	private String orderNum;
	private String show_id;
	/**
	 * Non-null only while a countdown runs for this screen. getData starts one only when this is
	 * null, and onStop and onDestroy cancel it and reset it to null.
	 */
	private  TimeCount timeCount ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_order,false);
		SystemBarHelper.immersiveStatusBar(this, 0);
		// Registering here pairs with the unregister in onDestroy, so the receiver stays active
		// for the whole life of the activity, even while another screen is in front.
		initWetChatPayCallBack();
	}

	// 初始化微信支付回调方法
	private void initWetChatPayCallBack() {
		// v4包中的广播 LocalBroadcastManager
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		// 微信支付成功
		filter.addAction("BROADCAST_ACTION_WEIXIN_PAY_SUCCESS");
		// 微信支付失败
		filter.addAction("BROADCAST_ACTION_WEIXIN_PAY_FAIL");
		// 微信支付取消
		filter.addAction("BROADCAST_ACTION_WEIXIN_PAY_CANCEL");

		// Both branches open PayResultActivity with orderType 2. The failure branch handles both
		// FAIL and CANCEL and also sends order_sn and showname. The tracked amount comes from
		// Constant.moneys cast to long, which drops any fraction, while the "money" extra is this
		// screen's moneys string.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 微信支付成功
				if (intent.getAction().equals("BROADCAST_ACTION_WEIXIN_PAY_SUCCESS")) {
					AppContext.appContext.trackEvent("支付统计", "支付成功",
							"微信",  1L);
					AppContext.appContext.trackEvent("支付统计", "支付成功",
							"微信金额",  (long) Constant.moneys);
					Intent resultIntent = new Intent();
					resultIntent.setClass(MusicOrderActivity.this, PayResultActivity.class);
					resultIntent.putExtra("order_id", order_id);
					resultIntent.putExtra("paySucceed", true);
					// show_id here is read from Constant, not from the show_id field that getData
					// sets.
					resultIntent.putExtra("show_id", Constant.show_id);
					resultIntent.putExtra("orderType", 2);
					resultIntent.putExtra("money", moneys);
					resultIntent.putExtra("orderNum", orderNum);
					openActivity(PayResultActivity.class,resultIntent);
				}
				// 微信支付失败
				else if (intent.getAction().equals("BROADCAST_ACTION_WEIXIN_PAY_FAIL")
						|| intent.getAction().equals("BROADCAST_ACTION_WEIXIN_PAY_CANCEL")) {
					AppContext.appContext.trackEvent("支付统计", "支付失败",
							"微信", 1L);
					AppContext.appContext.trackEvent("支付统计", "支付失败",
							"微信金额", (long) Constant.moneys);
					Intent resultIntent = new Intent();
					resultIntent.setClass(MusicOrderActivity.this, PayResultActivity.class);
					resultIntent.putExtra("order_id", order_id);
					resultIntent.putExtra("paySucceed", false);
					resultIntent.putExtra("show_id", Constant.show_id);
					resultIntent.putExtra("order_sn", Constant.orderNum);
					resultIntent.putExtra("showname", showname);
					resultIntent.putExtra("orderType", 2);
					resultIntent.putExtra("money", moneys);
					resultIntent.putExtra("orderNum", orderNum);
					openActivity(PayResultActivity.class,resultIntent);
				}
			}
		};
		// 注册接收广播
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	@Override
	protected void initHeaderView(View headerView) {

	}

	@Override
	protected void initView() {
		// This id is read before any load. getData(true) from onResume sends it and later
		// overwrites it with the server's orderid.
		order_id=getIntent().getStringExtra("order_id");
		iv_back=(ImageView)findViewById(R.id.iv_back);
		SystemBarHelper.setHeightAndPadding(this, iv_back);
		ll_item=(LinearLayout)findViewById(R.id.ll_item);
		ll_bottom=(LinearLayout)findViewById(R.id.ll_bottom);
		view_img=(SimpleDraweeView)findViewById(R.id.view_img);
		view=findViewById(R.id.view);
		tv_name=(TextView)findViewById(R.id.tv_name_item);
		tv_info_address=(TextView)findViewById(R.id.tv_address_item);
		tv_info_num=(TextView)findViewById(R.id.tv_num_item);
		tv_info_money=(TextView)findViewById(R.id.tv_money_item);
		tv_info_time=(TextView)findViewById(R.id.tv_time_item);
		tv_name.setTextColor(getResources().getColor(android.R.color.white));
		tv_info_address.setTextColor(getResources().getColor(android.R.color.white));
		tv_info_num.setTextColor(getResources().getColor(android.R.color.white));
		tv_info_money.setTextColor(getResources().getColor(android.R.color.white));
		tv_info_time.setTextColor(getResources().getColor(android.R.color.white));
		tv_mark=(TextView)findViewById(R.id.tv_mark_item);
		tv_num=(TextView)findViewById(R.id.tv_num);
		tv_time=(TextView)findViewById(R.id.tv_time);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ll_item.getLayoutParams();
		// The banner height keeps a 1.87:1 ratio to the screen width. For example, a screen 1080
		// px wide gives (int)(1080/1.87) = 577 px.
		linearParams.height=(int) (mAppContext.phoneInfo.getScreenWidth()/1.87);
		linearParams.width=mAppContext.phoneInfo.getScreenWidth();
		ll_item.setLayoutParams(linearParams);
		ImageView iv_arrow=(ImageView)findViewById(R.id.iv_arrow);
		iv_arrow.setVisibility(View.GONE);

	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void getData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:
				finish();
				break;
			case R.id.ll_info:
				// ShowActivity is finished through AppManager before the page opens with the url
				// from the latest detail load.
				AppManager.getAppManager().finishActivity(ShowActivity.class);
				Intent intent=new Intent();
				intent.putExtra("color", "#003670");
				intent.putExtra("url", url);
				openActivity(GoodsHtmlActivity.class,intent);
				break;
			case R.id.tv_cancle://取消
				showCancleDialog();
				break;
			case R.id.tv_buy://立即付款
			    // PayHelper receives the cached order fields and the rl view. Payment is handed
			    // off by posting a message with what=0 to the helper's payHandler, and the
			    // receiver registered in onCreate handles the WeChat result broadcasts.
			    PayHelper payHelper=new PayHelper(MusicOrderActivity.this, showname, moneys + "", orderNum, show_id, order_id, findViewById(R.id.rl),2);
				Message msg = new Message();
				msg.what = 0;
				payHelper.payHandler.sendMessage(msg);
				break;
		}
	}
	private void showCancleDialog(){
		// The dialog is shown before setContentView, so the dialog_choose layout replaces the
		// content the AlertDialog sets up when shown. The views are then looked up in that window.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_choose);
		TextView tv_content=(TextView)window.findViewById(R.id.tv_content);
		tv_content.setText(R.string.product_buy_cancle_tips);
		TextView tv_left=(TextView)window.findViewById(R.id.tv_left);
		tv_left.setText(R.string.cancle);
		TextView tv_right=(TextView)window.findViewById(R.id.tv_right);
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
				// On rtncode 1 the screen switches to the cancelled state locally, without
				// reloading the detail. Any other code only shows rtnmsg and leaves the screen as
				// it was.
				ApiStart.orderCancle2(order_id,new RestCallback(MusicOrderActivity.this){
					@Override
					public void onSuccessCallback(BaseJson response, boolean isFromCache) {
						super.onSuccessCallback(response, isFromCache);
						if(response.rtncode==1){
							// Cancelling the timer keeps onFinish from rewriting the status text
							// and bar after the order is already cancelled here. onStop may have
							// dropped it already.
							if(timeCount!=null)
								timeCount.cancel();
							ll_bottom.setVisibility(View.GONE);
							tv_mark.setText(R.string.show_order_status_5);
							view.setVisibility(View.GONE);
						}else{
							showToast(response.rtnmsg);
						}
					}
				});
			}
		});
	}

	protected void getData(boolean mark) {
		ApiStart.getOrderDetail(order_id, new RestCallback<JsonProductOrderDetail>(MusicOrderActivity.this) {
			@Override
			public void onSuccessCallback(BaseJson<JsonProductOrderDetail> response, boolean isFromCache) {
				super.onSuccessCallback(response, isFromCache);
				// Only the first entry of itemorderLists is shown, so the list must hold at least
				// one item.
				final JsonProductOrderDetail.Itemorder itemorder=response.data.itemorderLists.get(0);
				Constant.creattime=response.data.create_time_mill;
				countdown=response.data.order_countdown;
				urlSend=response.data.waybill;
				url=response.data.h5_url;
				Uri uri = Uri.parse(itemorder.productimage);
				view_img.setImageURI(uri);
				ll_item.setBackgroundColor(Color.parseColor("#004da1"));
				tv_name.setText(itemorder.productname);
				tv_info_address.setText(itemorder.morestardardname);
				String _num=mContext.getResources().getString(R.string.product_orderNum);
				String num=String.format(_num,itemorder.quantity);
				tv_info_num.setText(num);
				String _money=mContext.getResources().getString(R.string.product_orderMoney);
				// ordertotalmoney is a decimal string that is truncated to int for display, so
				// "99.9" shows 99, while moneys keeps the full string.
				String money=String.format(_money,(int)Float.parseFloat(response.data.ordertotalmoney));
				tv_info_money.setText(money);
				String _time=mContext.getResources().getString(R.string.product_orderTime);
				String time=String.format(_time, TimeHelper.timeStringForDate(response.data.addtime));
				tv_info_time.setText(time);
				// The status bar starts green, 40 dp high and full width. The branches below
				// recolour or resize it by status, and status "4" keeps these defaults.
				view.setBackgroundColor(getResources().getColor(R.color.colorGreen));
				RelativeLayout.LayoutParams linearParams_1 = (RelativeLayout.LayoutParams) view.getLayoutParams();
				linearParams_1.height= DensityUtils.dp2px(mAppContext, 40);
				linearParams_1.width=mAppContext.phoneInfo.getScreenWidth();
				// Status "1" turns the bar orange, shows the pay bar and starts a countdown only
				// if none is running, so repeated loads don't stack timers. Status "2" narrows the
				// bar to a third of the width, and "3" to two thirds at 36 dp. Any status outside
				// 1 to 4 collapses it to zero width, as TimeCount.onFinish does.
				if(response.data.status.equals("1")){
					view.setBackgroundColor(getResources().getColor(R.color.colorOrange));
					ll_bottom.setVisibility(View.VISIBLE);
					tv_mark.setText(R.string.product_order_status_1);
					if(timeCount==null)
					{
						timeCount= new TimeCount(countdown,1000);//构造CountDownTimer对象
						timeCount.start();
					}
				}else if(response.data.status.equals("2")){
					linearParams_1.height= DensityUtils.dp2px(mAppContext, 40);
					linearParams_1.width=mAppContext.phoneInfo.getScreenWidth()/3;
					tv_mark.setText(R.string.product_order_status_2);
				}else if(response.data.status.equals("3")){
					linearParams_1.height= DensityUtils.dp2px(mAppContext, 36);
					linearParams_1.width=mAppContext.phoneInfo.getScreenWidth()/3*2;
					tv_mark.setText(R.string.product_order_status_3);
				}else  if(response.data.status.equals("4")){
					tv_mark.setText(R.string.product_order_status_4);
				}else{
					linearParams_1.height= DensityUtils.dp2px(mAppContext, 36);
					linearParams_1.width=0;
					tv_mark.setText(R.string.product_order_status_5);
				}
				view.setLayoutParams(linearParams_1);
				tv_num.setText(response.data.ordersn);
				tv_time.setText(TimeHelper.timeStringForDate2(response.data.addtime));
				// These are cached last, so the pay, cancel and result paths use the values of the
				// most recent load. order_id is replaced with the server's orderid.
				moneys=response.data.ordertotalmoney;
				showname=response.data.ordername;
				orderNum=response.data.ordersn;
				show_id=response.data.showid;
				order_id=response.data.orderid;
			}
		});
	}

	/**
	 * Counts down from countdown ms in 1 s steps and writes the remaining time into tv_mark. When
	 * it finishes, it gives the screen the same cancelled look that a successful cancel gives.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			timeCount.cancel();
			ll_bottom.setVisibility(View.GONE);
			tv_mark.setText(R.string.show_order_status_5);
			RelativeLayout.LayoutParams linearParams_1 = (RelativeLayout.LayoutParams) view.getLayoutParams();
			linearParams_1.height= DensityUtils.dp2px(mAppContext, 36);
			linearParams_1.width=0;
			view.setLayoutParams(linearParams_1);
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			tv_mark.setText("等待付款 "+time(millisUntilFinished));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 反注册广播接收器
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
		if(timeCount!=null) {
			timeCount.cancel();
			timeCount=null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(timeCount!=null) {
			// Dropping the timer here means the next onResume load builds a new one from the
			// server's fresh order_countdown instead of resuming an old count.
			timeCount.cancel();
			timeCount=null;
		}
	}

	/**
	 * Formats milliseconds as minutes and seconds, dropping any partial second. For example,
	 * 125000 gives ss=125, then mm=2 and ss=5, so the result is "2分 5 秒".
	 */
	public String time(long time ){
		int ss=(int)time/1000;
		int mm=ss/60;
		ss=ss%60;
		return String.valueOf(mm+"分 "+ss+" 秒");
	}

	@Override
	protected  void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Only the id changes here. onResume runs after a new intent and reloads the detail with
		// this id.
		order_id=intent.getStringExtra("order_id");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The pay bar stays hidden until the load confirms status "1", so no pay button shows
		// while the request is pending.
		ll_bottom.setVisibility(View.GONE);
		getData(true);
	}
}
