/*
 * Runs an in-app checkout through Alipay or WeChat. Sending message 0 to payHandler fetches Alipay
 * merchant data into static fields. Its callback then posts message 1, which requests a WeChat
 * prepay order, stores that order's fields statically and shows a PayDialog. The dialog's buttons
 * are handled by DialogLisener. Alipay builds and RSA-signs an order string, runs PayTask off the
 * main thread and passes the raw result to mHandler, which confirms with the server before opening
 * PayResultActivity. WeChat signs a PayReq with MD5 and sends it to the WeChat app.
 */
package com.jalterel.yanguang.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.BaseActivity;
import com.jalterel.yanguang.activity.PayResultActivity;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonAlipay;
import com.jalterel.yanguang.bean.JsonPayResult;
import com.jalterel.yanguang.bean.JsonWechatPay;
import com.jalterel.yanguang.dialog.PayDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayHelper {

	private String showname;
	private View view;
	/**
	 * Amount as a decimal text; sent as-is to Alipay, converted to whole cents for WeChat and
	 * truncated to a long for tracking.
	 */
	private String moneys;
	/**
	 * Cast to Activity for PayTask and to BaseActivity for toasts and navigation, so it must be a
	 * BaseActivity.
	 */
	private Context context;

	/**
	 * Passed through unchanged to PayResultActivity.
	 */
	private int orderType;
	//微信支付相关
	public static String appid =""; // 开放平台应用id
	/**
	 * Static and shared by every PayHelper; filled by the wechatPay callback and read when the
	 * WeChat button is pressed. An empty appid means that callback has not run yet.
	 */
	public static String noncestr ="";
	public static String packageStr ="";
	public static String partnerid =""; // 微信支付商户号
	public static String prepayid =""; // 微信返回的支付交易会话id
	public static String sign =""; // 签名
	public static String timestamp ="";
	
	//支付宝相关
	public static String PARTNER = "";
	/**
	 * Filled by the aliPay callback; an empty PARTNER makes the Alipay button show error_1 instead
	 * of paying, and RSA_PRIVATE is the key sign() uses.
	 */
	public static String SELLER = "";
	public static String RSA_PRIVATE =  "";
	
	public static String NOTIFY = "";
	/**
	 * Static, so each new PayHelper overwrites the order number that pending callbacks of older
	 * instances will read.
	 */
	public static String ORDERNUM = "";
	/**
	 * Forwarded to PayResultActivity with the payment outcome.
	 */
	private String order_id;
	private String show_id;
	

	public PayHelper(Context context,String showname,String moneys,String orderNum,String show_id,String order_id,View view,int orderType) {
		this.context = context;
		this.showname = showname;
		this.moneys = moneys;
		this.view = view;
		this.show_id = show_id;
		this.order_id = order_id;
		this.orderType = orderType;
		ORDERNUM= orderNum;
	}
	/**
	 * Created only after the WeChat order arrives, so it is null before that; hence the null
	 * checks before every dismiss.
	 */
	private PayDialog mPayDialog;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so the
	 * helper must be constructed on a looper thread such as the main thread.
	 */
	public Handler payHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 starts the whole chain: Alipay data first, then WeChat data, then the
				// dialog.
				ApiStart.aliPay(new RestCallback<JsonAlipay>(context) {

					@Override
					public void onSuccessCallback(JsonAlipay response,
							boolean isFromCache) {
						super.onSuccessCallback(response, isFromCache);
						PARTNER = response.partner;
						SELLER = response.seller_id;
						RSA_PRIVATE = response.private_key;
						NOTIFY = response.notify_url;
						Message msg = new Message();
						// SDK_PAY_FLAG equals 1 and the message goes to payHandler, not mHandler,
						// so it re-enters this switch at case 1 and starts the WeChat request.
						msg.what=SDK_PAY_FLAG;
						payHandler.sendMessage(msg);
					}
				});
			   break;
			case 1:
				// Amount is converted to integer cents, e.g. "12.5" → 1250.0 → "1250"; a
				// non-numeric amount makes parseFloat throw here.
				ApiStart.wechatPay(((AppContext)context.getApplicationContext()).phoneInfo.getIp(),
						(int)(Float.parseFloat(moneys)*100)+"",ORDERNUM,showname, new RestCallback<JsonWechatPay>(context) {

					@Override
					public void onSuccessCallback(
							JsonWechatPay response,
							boolean isFromCache) {
						super.onSuccessCallback(response,
								isFromCache);
						
						appid=response.appid; // 开放平台应用id
						partnerid=response.partnerid; // 微信支付商户号
						prepayid=response.prepayid; // 微信返回的支付交易会话id
						packageStr=response.packageStr;
						noncestr=response.noncestr;
						timestamp=response.timestamp; // 生成的时间戳
						sign=response.sign; // 签名
						
						// The dialog is only shown once both providers' data are loaded, so either
						// button can proceed.
						mPayDialog = new PayDialog(context,
								new DialogLisener());
						mPayDialog .showAtLocation(view, Gravity.BOTTOM, 0, 0);
					}
				});
				break;
			default:
				break;
			}
		}
	};
	
	// 微信支付签名算法sign
	private String genSign(List<NameValuePair> params) {
		// Joins the pairs in list order as name=value&, appends key=…, then takes the uppercase
		// MD5 hex digest. For example, [appid=a, noncestr=n] is hashed as
		// "appid=a&noncestr=n&key=…". The result depends on the order the caller adds the pairs.
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WECHAT_API_KEY");


		String packageSign = MD5.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		return packageSign;
	}
	
	/**
	 * SDK支付
	 * 
	 */
	private void alipay() {
		// The body carries the device IP as a small JSON object, and the price is the amount text
		// unchanged.
		String orderInfo = getOrderInfo(showname, "{\"ip\":\""+((AppContext)context.getApplicationContext()).phoneInfo.getIp()+"\"}", moneys + "");
		// This local sign hides the static WeChat sign field.
		String sign = sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not reached
			// in practice.
			e.printStackTrace();
		}
		
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();
		// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread. The result
		// is posted back to the handler's looper thread for UI work.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) context);
				// 调用支付接口
				String result = alipay.pay(payInfo);
				// 交给UI线程进行展示
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// Sent to mHandler rather than payHandler, whose case 1 would start the WeChat
				// request.
				mHandler.sendMessage(msg);
			}
		};
		// 开启子线程去调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Interprets the raw Alipay result string produced by the pay thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// The WeChat dialog may still be open over the screen, so it is closed before
					// leaving.
					if (mPayDialog != null) {
						if (mPayDialog.isShowing()) {
							mPayDialog.dismiss();
						}
					}
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
					// 向服务端确认支付结果后跳转结果页
					ApiStart.alipayresult(ORDERNUM, "1", new RestCallback<JsonPayResult>(context) {

						@Override
						public void onSuccessCallback(BaseJson<JsonPayResult> response,
								boolean isFromCache) {
							super.onSuccessCallback(response, isFromCache);
							// Success needs both rtncode 1 and a trade_state of "SUCCESS"; any
							// other server reply is reported as a failure. The tracked amount is
							// truncated, e.g. "12.5" → 12.
							if(response.rtncode==1 && response.data.trade_state.equals("SUCCESS")){
								AppContext.appContext.trackEvent("支付统计", "支付成功", "支付宝金额", (long) Float.parseFloat(moneys));
								Intent intent = new Intent();
								intent.setClass(context,PayResultActivity.class);
								intent.putExtra("order_id", order_id);
								intent.putExtra("paySucceed", true);
								intent.putExtra("show_id",show_id);
								intent.putExtra("orderType",orderType);
								intent.putExtra("money",moneys);
								intent.putExtra("orderNum",ORDERNUM);
								((BaseActivity)context).openActivity(PayResultActivity.class, intent);
							}else{
								AppContext.appContext.trackEvent("支付统计", "支付失败", "支付宝金额", (long) Float.parseFloat(moneys));
								Intent intent = new Intent();
								intent.setClass(context,PayResultActivity.class);
								Log.e("====", order_id+"支付失败");
								intent.putExtra("order_id", order_id);
								// The failure extras also carry order_sn and showname, which the
								// success intent omits.
								intent.putExtra("order_sn", ORDERNUM);
								intent.putExtra("show_id",show_id);
								intent.putExtra("showname",showname);
								intent.putExtra("orderType",orderType);
								intent.putExtra("paySucceed", false);
								intent.putExtra("money",moneys);
								intent.putExtra("orderNum",ORDERNUM);
								((BaseActivity)context).openActivity(PayResultActivity.class, intent);
							}
						}
					});
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						// A pending result only shows a toast and stays on this screen, with no
						// server query and no navigation.
						Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Intent intent = new Intent();
						// For other statuses the result screen opens without asking the server.
						// Unlike the server-failure path, show_id is not passed.
						intent.setClass(context, PayResultActivity.class);
						intent.putExtra("order_id", order_id);
						intent.putExtra("order_sn", ORDERNUM);
						intent.putExtra("showname", showname);
						intent.putExtra("orderType", orderType);
						intent.putExtra("paySucceed", false);
						intent.putExtra("money", moneys);
						intent.putExtra("orderNum", ORDERNUM);
						((BaseActivity) context).openActivity(
								PayResultActivity.class, intent);
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + ORDERNUM + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + NOTIFY + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay="+"\""+TimeHelper.getPayTimeOut()+"\"";

		// Each value is wrapped in double quotes and the pairs are joined with &. This exact text
		// is what sign() signs and what payInfo starts with, so it must not change between the
		// two.
		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 */
	public String sign(String content) {
		// Only meaningful after the aliPay callback has filled RSA_PRIVATE.
		return SignUtils.sign(content, RSA_PRIVATE);
	}
	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Appended after the signature in payInfo and names the RSA scheme used by sign().
		return "sign_type=" + "\"" + "RSA" + "\"";
	}
	/**
	 * Handles the dialog's cancel, WeChat and Alipay buttons; both pay buttons first apply the
	 * same timeout and data-loaded checks.
	 */
	class DialogLisener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancle:
				if(mPayDialog!=null){
					if(mPayDialog.isShowing()){
						mPayDialog.dismiss();
					}
				}
				break;
			case R.id.tv_wechat:
				// Elapsed time since Constant.creattime; at 600000 ms (10 minutes) or more, the
				// order is refused and the dialog closed.
				long time = System.currentTimeMillis()-Constant.creattime;
				if(time>=10*60*1000){
					((BaseActivity)context).showToast("订单超时，请重新下单");
					if(mPayDialog!=null){
						if(mPayDialog.isShowing()){
							mPayDialog.dismiss();
						}
					}
					return;
				}
				
				// An empty appid means the WeChat order data never arrived.
				if(appid.equals("")){
					if(mPayDialog!=null){
						if(mPayDialog.isShowing()){
							mPayDialog.dismiss();
						}
					}
					((BaseActivity)context).showToast(R.string.error_1);
					return;
				}
				
				// The API is created without an app id and registered with the one from the server
				// before sending.
				IWXAPI api = WXAPIFactory.createWXAPI(context, null);

				api.registerApp(appid);
				
				PayReq request = new PayReq();
				
				request.appId = appid;
				request.partnerId = partnerid;
				request.prepayId= prepayid;
				request.packageValue = packageStr;
				request.nonceStr= noncestr;
				request.timeStamp= timestamp;

				// The six fields are added in ascending name order, which genSign hashes in the
				// order it receives them.
				List<NameValuePair> signParams = new LinkedList<NameValuePair>();
				signParams.add(new BasicNameValuePair("appid", appid));
				signParams.add(new BasicNameValuePair("noncestr", noncestr));
				signParams.add(new BasicNameValuePair("package", packageStr));
				signParams.add(new BasicNameValuePair("partnerid", partnerid));
				signParams.add(new BasicNameValuePair("prepayid", prepayid));
				signParams.add(new BasicNameValuePair("timestamp", timestamp));

				// The signature is computed on the device from these six fields rather than taken
				// from the server response.
				request.sign = genSign(signParams);
				
				api.sendReq(request);
				break;

			case R.id.tv_alipay:
				// The same ten-minute order timeout as the WeChat branch.
				long time1 = System.currentTimeMillis()-Constant.creattime;
				if(time1>=10*60*1000){
					((BaseActivity)context).showToast("订单超时，请重新下单");
					if(mPayDialog!=null){
						if(mPayDialog.isShowing()){
							mPayDialog.dismiss();
						}
					}
					return;
				}
				// An empty PARTNER means the Alipay credentials never arrived.
				if(PARTNER.equals("")){
					if(mPayDialog!=null){
						if(mPayDialog.isShowing()){
							mPayDialog.dismiss();
						}
					}
					((BaseActivity)context).showToast(R.string.error_1);
					return;
				}
				alipay();
				break;

			default:
				break;
			}
		}
	}
}
