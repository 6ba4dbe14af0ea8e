/*
 * Lets the user buy 演元 top-ups: it lists packages from the server, creates an order when one is
 * tapped, pays it through WeChat or Alipay, and shows the new balance. Tapping a package calls
 * chongzhiCreat, stores the order number in ORDERNUM and opens a PayDialog whose DialogLisener
 * picks the channel. WeChat results arrive as local broadcasts. Alipay results come from PayTask
 * on a worker thread and reach mHandler. The shown balance changes only after a payresult or
 * alipayresult query reports trade_state "SUCCESS".
 */
package com.jalterel.yanguang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.adapter.ItemRecharge;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonAlipay;
import com.jalterel.yanguang.bean.JsonCHongZhi;
import com.jalterel.yanguang.bean.JsonChongZhiCreat;
import com.jalterel.yanguang.bean.JsonPayResult;
import com.jalterel.yanguang.bean.JsonWechatPay;
import com.jalterel.yanguang.common.DensityUtils;
import com.jalterel.yanguang.common.MD5;
import com.jalterel.yanguang.common.PayResult;
import com.jalterel.yanguang.common.SignUtils;
import com.jalterel.yanguang.common.TimeHelper;
import com.jalterel.yanguang.dialog.PayDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Its initView, setListener and getData override BaseActivity hooks; setListener needs the adapter
 * that initView creates, and payment state lives in fields shared by the nested callbacks.
 */
public class RechargeActivity extends BaseActivity {

    private PayDialog mPayDialog;
    private ListView listView;
    private ItemRecharge adapter;
    /**
     * Backing list shared with the adapter; getData refills it in place so the adapter sees new
     * packages without being recreated.
     */
    private List<JsonCHongZhi.Chargelist> datalist;
    private TextView tv_tip;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * WeChat prepay fields, overwritten from each wechatPay response before the PayReq is built;
     * they stay empty strings until the first response.
     */
    private String appid = "";
    private String noncestr = "";
    private String packageStr = "";
    private String partnerid = "";
    private String prepayid = "";
    private String sign = "";
    private String timestamp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // Registering here keeps the receiver live while the WeChat app is in front; onDestroy
        // unregisters it.
        initWetChatPayCallBack();
    }

    @Override
    protected void initHeaderView(View header) {
        ((TextView) header.findViewById(R.id.tv_title)).setText("充值");
        ((ImageView) header.findViewById(R.id.iv_left)).setImageResource(R.mipmap.ic_close);
    }


    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);
        listView = (ListView) findViewById(R.id.listView);
        // A transparent 16 dp divider acts as spacing between package rows; dp2px converts it to
        // pixels for the screen density.
        listView.setDivider(new ColorDrawable(0));
        listView.setDividerHeight(DensityUtils.dp2px(this, 16));
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        datalist = new ArrayList<>();
        adapter = new ItemRecharge(this, datalist);
        listView.setAdapter(adapter);
        // The tip is only rewritten when a balance is known; otherwise tv_tip keeps whatever the
        // layout gives it.
        if (!TextUtils.isEmpty(mAppContext.userInfo.getYanyuan())) {
            String content = "当前剩余" + mAppContext.userInfo.getYanyuan() + "演元";
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            ForegroundColorSpan ySpan = new ForegroundColorSpan(Color.parseColor("#fc4f1f"));
            // The prefix is four characters and the unit suffix two, so the span covers just the
            // balance: for a balance of "120" the text has 9 characters and the span is [4, 7).
            builder.setSpan(ySpan, 4, content.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_tip.setText(builder);
        }
    }

    /**
     * Called after a confirmed payment has stored a new balance; unlike initView it does not check
     * for an empty value.
     */
    private void updateYanyuan() {
        String content = "当前剩余" + mAppContext.userInfo.getYanyuan() + "演元";
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan ySpan = new ForegroundColorSpan(Color.parseColor("#fc4f1f"));
        builder.setSpan(ySpan, 4, content.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tip.setText(builder);
    }

    /**
     * Listens on the app-local broadcast bus for three WeChat outcome actions; whichever arrives,
     * the order named by ORDERNUM is checked with the server, so ORDERNUM must still hold the
     * order that was paid.
     */
    private void initWetChatPayCallBack() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("BROADCAST_ACTION_WEIXIN_PAY_SUCCESS");
        intentfilter.addAction("BROADCAST_ACTION_WEIXIN_PAY_FAIL");
        intentfilter.addAction("BROADCAST_ACTION_WEIXIN_PAY_CANCEL");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The server's trade_state, not the broadcast alone, decides whether the balance
                // is updated.
                if (intent.getAction().equals("BROADCAST_ACTION_WEIXIN_PAY_SUCCESS")) {
                    //支付成功
                    ApiStart.payresult(ORDERNUM, "1", new RestCallback<JsonPayResult>(RechargeActivity.this) {
                        @Override
                        public void onSuccessCallback(BaseJson<JsonPayResult> response, boolean isFromCache) {
                            super.onSuccessCallback(response, isFromCache);
                            // A confirmed payment replaces the cached balance with the server's
                            // fiment_amount and redraws the tip; any other reply, including an
                            // rtncode other than 1, shows the failure toast.
                            if (response.rtncode == 1 && response.data.trade_state.equals("SUCCESS")) {
                                mAppContext.userInfo.setYanyuan(response.data.fiment_amount);
                                Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                updateYanyuan();
                            } else {
                                Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (intent.getAction().equals("BROADCAST_ACTION_WEIXIN_PAY_FAIL")
                        || intent.getAction().equals("BROADCAST_ACTION_WEIXIN_PAY_CANCEL")) {
                    //支付失败
                    ApiStart.payresult(ORDERNUM, "1", new RestCallback<JsonPayResult>(RechargeActivity.this) {
                        @Override
                        public void onSuccessCallback(BaseJson<JsonPayResult> response, boolean isFromCache) {
                            super.onSuccessCallback(response, isFromCache);
                            if (response.rtncode == 1 && response.data.trade_state.equals("SUCCESS")) {
                                mAppContext.userInfo.setYanyuan(response.data.fiment_amount);
                                Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                updateYanyuan();
                            } else {
                                Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(mReceiver, intentfilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the manager keeps a reference to
        // this finished activity and would keep delivering pay results to it.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    protected void setListener() {
        // Needs the adapter created in initView; the position passed back indexes datalist.
        adapter.setMoneyButtonListener(new ItemRecharge.MoneyButtonListener() {
            @Override
            public void onClick(final int position) {
                //创建订单
                int yanyuan = Integer.valueOf(datalist.get(position).fiment_amount) + Integer.valueOf(datalist.get(position).gift_amount);
                // The amount ordered is purchased plus bonus units, e.g. fiment_amount "100" and
                // gift_amount "20" send "120"; non-numeric values throw NumberFormatException
                // before any request.
                ApiStart.chongzhiCreat(datalist.get(position).cny_amount, datalist.get(position).recharge_id, "" + yanyuan, new RestCallback<JsonChongZhiCreat>(RechargeActivity.this) {
                    @Override
                    public void onSuccessCallback(JsonChongZhiCreat response, boolean isFromCache) {
                        super.onSuccessCallback(response, isFromCache);
                        // ORDERNUM is set before the dialog opens, since both pay channels and the
                        // WeChat receiver read it; a later order overwrites it.
                        ORDERNUM = response.fiment_bank_sn;
                        // The dialog's listener carries the label and the yuan price string of the
                        // tapped package.
                        mPayDialog = new PayDialog(RechargeActivity.this, new DialogLisener(datalist.get(position).fiment_amount + "演元充值", datalist.get(position).cny_amount));
                        mPayDialog.showAtLocation((View) findViewById(R.id.ll), Gravity.BOTTOM, 0, 0);
                    }
                });
            }
        });
    }


    @Override
    protected void getData() {
        ApiStart.chongzhi(new RestCallback<JsonCHongZhi>(this) {
            @Override
            public void onSuccessCallback(JsonCHongZhi response, boolean isFromCache) {
                // Clearing and refilling the same list keeps the adapter's reference valid, so
                // notifyDataSetChanged is enough to redraw.
                datalist.clear();
                datalist.addAll(response.chargelist);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // -1 is Activity.RESULT_OK, so closing through the header or the back button both
                // report success to the caller, whether or not anything was paid.
                setResult(-1);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(-1);
        super.onBackPressed();
    }


    /**
     * Click handler for the PayDialog's three buttons; it keeps the package label and the yuan
     * price so the chosen channel charges that amount under ORDERNUM.
     */
    class DialogLisener implements View.OnClickListener {

        String showname;
        String moneys;

        public DialogLisener(String showname, String moneys) {
            this.showname = showname;
            this.moneys = moneys;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancle:
                    // Cancelling leaves the order created on the server unpaid.
                    if (mPayDialog != null && mPayDialog.isShowing()) {
                        mPayDialog.dismiss();
                    }
                    break;
                case R.id.tv_wechat:
                    mPayDialog.dismiss();
                    // WeChat amounts go in fen as an integer string: a price of "6" sends "600"
                    // and "12.5" sends "1250", the cast dropping any fraction of a fen; the device
                    // IP is sent alongside.
                    ApiStart.wechatPay(mAppContext.phoneInfo.getIp(), (int) (Float.parseFloat(moneys) * 100) + "", ORDERNUM, showname, new RestCallback<JsonWechatPay>(RechargeActivity.this) {
                        @Override
                        public void onSuccessCallback(JsonWechatPay response, boolean isFromCache) {
                            super.onSuccessCallback(response, isFromCache);
                            appid = response.appid;
                            partnerid = response.partnerid;
                            prepayid = response.prepayid;
                            packageStr = response.packageStr;
                            noncestr = response.noncestr;
                            timestamp = response.timestamp;
                            sign = response.sign;
                            // The API object is created without an app id and then registered with
                            // the one the server returned.
                            final IWXAPI msgApi = WXAPIFactory.createWXAPI(RechargeActivity.this, null);
                            msgApi.registerApp(appid);
                            PayReq request = new PayReq();
                            request.appId = appid;
                            request.partnerId = partnerid;
                            request.prepayId = prepayid;
                            request.packageValue = packageStr;
                            request.nonceStr = noncestr;
                            request.timeStamp = timestamp;
                            // Pairs are added in ascending key order, which genSign keeps, and
                            // request.sign comes from genSign rather than from the sign field
                            // copied above.
                            List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                            signParams.add(new BasicNameValuePair("appid", appid));
                            signParams.add(new BasicNameValuePair("noncestr", noncestr));
                            signParams.add(new BasicNameValuePair("package", packageStr));
                            signParams.add(new BasicNameValuePair("partnerid", partnerid));
                            signParams.add(new BasicNameValuePair("prepayid", prepayid));
                            signParams.add(new BasicNameValuePair("timestamp", timestamp));
                            request.sign = genSign(signParams);
                            // sendReq only hands the request to the WeChat app; the outcome comes
                            // back later as one of the broadcasts registered in
                            // initWetChatPayCallBack.
                            msgApi.sendReq(request);
                        }
                    });

                    break;
                case R.id.tv_alipay:
                    mPayDialog.dismiss();

                    ApiStart.aliPay(new RestCallback<JsonAlipay>(RechargeActivity.this) {
                        @Override
                        public void onSuccessCallback(JsonAlipay response, boolean isFromCache) {
                            super.onSuccessCallback(response, isFromCache);
                            // These fields must be set before alipay runs, because getOrderInfo
                            // and sign read them.
                            PARTNER = response.partner;
                            SELLER = response.seller_id;
                            RSA_PRIVATE = response.private_key;
                            NOTIFY = response.notify_url;
                            alipay(showname, moneys, ORDERNUM);
                        }
                    });

                    break;
            }
        }
    }


    /**
     * Builds "name=value&" for each pair in list order, appends "key=" and the API key, then
     * uppercases the MD5.getMessageDigest result over the string's bytes in the platform default
     * charset; with pairs a=1 and b=2 the digested text is "a=1&b=2&key=" followed by the key.
     */
    private String genSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WECHAT_API_KEY");
        String packageSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        return packageSign;
    }

    /**
     * Alipay merchant fields, null until the first aliPay response fills them.
     */
    private String PARTNER;
    // 商户收款账号
    private String SELLER;
    // 商户私钥，pkcs8格式
    private String RSA_PRIVATE;
    // 支付信息交互地址
    private String NOTIFY;
    /**
     * Order number from the most recent chongzhiCreat response, shared by both pay channels and
     * the WeChat receiver.
     */
    private String ORDERNUM;
    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries a map from the payment thread,
     * SDK_CHECK_FLAG carries a value shown in a toast.
     */
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Created while the activity is constructed on the main thread, so results posted from the
     * payment thread are handled there and handleMessage may show toasts and update views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map built in alipay, holding the raw PayTask result under
                    // "result" and the order number under "ORDERNUM".
                    PayResult payResult = new PayResult((String) ((HashMap) msg.obj).get("result"));
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (mPayDialog != null && mPayDialog.isShowing()) {
                            mPayDialog.dismiss();
                        }
                        // The order number comes from the message, not the ORDERNUM field, so the
                        // query names the order that was paid even if another order was created
                        // meanwhile.
                        ApiStart.alipayresult((String) ((HashMap) msg.obj).get("ORDERNUM"), "1", new RestCallback<JsonPayResult>(RechargeActivity.this) {
                            @Override
                            public void onSuccessCallback(BaseJson<JsonPayResult> response, boolean isFromCache) {
                                super.onSuccessCallback(response, isFromCache);
                                if (response.rtncode == 1 && response.data.trade_state.equals("SUCCESS")) {
                                    Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                    mAppContext.userInfo.setYanyuan(response.data.fiment_amount);
                                    updateYanyuan();
                                } else {
                                    Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // For "8000" only a pending toast is shown; any other status shows
                            // nothing.
                            Toast.makeText(RechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // msg.obj is concatenated into the toast as text.
                    Toast.makeText(RechargeActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The ORDERNUM parameter shadows the field and is the value the runnable captures.
     */
    private void alipay(String showname, String moneys, final String ORDERNUM) {
        String orderInfo = getOrderInfo(showname, "{\"ip\":\"" + mAppContext.phoneInfo.getIp() + "\"}", moneys, ORDERNUM);
        // The RSA signature is URL-encoded before being quoted into payInfo; if UTF-8 were
        // reported unsupported, the raw signature would be used.
        String sign = sign(orderInfo);
        try {
            sign = URLEncoder.encode(sign, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // payInfo is the order string, then sign="…", then sign_type="RSA", joined with &.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and its result
        // is passed to mHandler instead of touching views here.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(RechargeActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);
                // The map is read back in handleMessage under the same two keys.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                Map<String, String> map = new HashMap<String, String>();
                map.put("result", result);
                map.put("ORDERNUM", ORDERNUM);
                msg.obj = map;
                mHandler.sendMessage(msg);
            }
        };
        // 在后台线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * create the order info. 创建订单信息
     */
    public String getOrderInfo(String subject, String body, String price, String ORDERNUM) {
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
        // 服务器异步通知页面地址
        orderInfo += "&notify_url=" + "\"" + NOTIFY + "\"";
        // 服务接口名称， 固定值
        orderInfo += "&service=" + "\"mobile.securitypay.pay\"";
        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";
        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";
        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"" + TimeHelper.getPayTimeOut() + "\"";
        // Every value is wrapped in double quotes and pairs are joined by &; body holds the JSON
        // object with the device IP that alipay passes, and it_b_pay takes the unpaid-order
        // timeout from TimeHelper.
        return orderInfo;
    }

    /**
     * sign the order info. 对订单信息进行签名
     */
    public String sign(String content) {
        // Signs with the private key from the last aliPay response; RSA_PRIVATE is null before it.
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // Appended after the signature in payInfo, naming the RSA signing done in sign.
        return "sign_type=\"RSA\"";
    }
}
