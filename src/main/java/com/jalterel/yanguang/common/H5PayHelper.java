/*
 * Runs the client side of a pay for one order and reports the result to the PayCallBack passed at
 * construction. Both pay methods first close the pay dialog, then ask the server for pay data
 * through a Step callback, which turns an error reply or a failed request into payFail. The Alipay
 * branch builds and signs the order string, runs the blocking PayTask off the main thread and,
 * back on it, has the server confirm a reported success. The WeChat branch only hands the server's
 * prepay fields to the WeChat app.
 */
package com.jalterel.yanguang.common;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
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

/**
 * Pays an order of an H5 page with the steps of PayHelper and reports to a PayCallBack instead of
 * opening PayResultActivity. Alipay: config, signed order string, PayTask, then the server's
 * check of the trade. WeChat: prepay from the server, then PayReq; its outcome comes back as the
 * BROADCAST_ACTION_WEIXIN_PAY_* local broadcasts, only a failed prepay is reported here.
 */
public class H5PayHelper {

    private Activity activity;
    private PayDialog payDialog;
    /**
     * Gets the outcomes reported here; an Alipay 8000 and a WeChat request that was sent produce
     * no call.
     */
    private PayCallBack payCallBack;

    public H5PayHelper(Activity activity, PayDialog payDialog, PayCallBack payCallBack) {
        this.activity = activity;
        this.payDialog = payDialog;
        this.payCallBack = payCallBack;
    }

    private String getIp() {
        // Needs the application object to be AppContext; the IP goes into the Alipay body and the
        // WeChat prepay request.
        return ((AppContext) activity.getApplicationContext()).phoneInfo.getIp();
    }

    private void dismiss() {
        // Does nothing when no dialog was given or it is already closed.
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
    }

    public void aliPay(final String order_sn, final String show_name, final String total_price) {
        dismiss();
        ApiStart.aliPay(new Step<JsonAlipay>() {
            @Override
            public void onSuccessCallback(JsonAlipay response, boolean isFromCache) {
                super.onSuccessCallback(response, isFromCache);
                // Alipay key="value" pairs joined by &; total_price goes in as the caller's
                // string, unlike the WeChat branch which multiplies it by 100, and body carries
                // the device IP as a small JSON object.
                String orderInfo = "partner=\"" + response.partner + "\"&seller_id=\"" + response.seller_id
                        + "\"&out_trade_no=\"" + order_sn + "\"&subject=\"" + show_name
                        + "\"&body=\"{\"ip\":\"" + getIp() + "\"}\"&total_fee=\"" + total_price
                        + "\"&notify_url=\"" + response.notify_url + "\"&service=\"mobile.securitypay.pay\""
                        + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"" + TimeHelper.getPayTimeOut() + "\"";
                String sign = SignUtils.sign(orderInfo, response.private_key);
                try {
                    // The Base64 signature can hold +, / and =, so it is percent-encoded before it
                    // is embedded in the string.
                    sign = URLEncoder.encode(sign, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
                // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread; the
                // result goes back to the UI thread because aliPayResult shows a toast and calls
                // the callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String result = new PayTask(activity).pay(payInfo);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                aliPayResult(order_sn, new PayResult(result).getResultStatus());
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /** "9000": the server checks the trade; "8000": still being confirmed; anything else failed. */
    private void aliPayResult(String order_sn, String resultStatus) {
        if (TextUtils.equals(resultStatus, "9000")) {
            // A 9000 from the client still goes to the server, and only a trade_state of SUCCESS
            // leads to paySuccess.
            ApiStart.alipayresult(order_sn, "1", new Step<JsonPayResult>() {
                @Override
                public void onSuccessCallback(JsonPayResult response, boolean isFromCache) {
                    super.onSuccessCallback(response, isFromCache);
                    if ("SUCCESS".equals(response.trade_state)) {
                        payCallBack.paySuccess();
                    } else {
                        payCallBack.payFail();
                    }
                }
            });
        } else if (TextUtils.equals(resultStatus, "8000")) {
            // The caller gets neither paySuccess nor payFail for 8000.
            Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
        } else {
            payCallBack.payFail();
        }
    }

    public void wetChatPay(String order_sn, String show_name, String total_price) {
        dismiss();
        // The price becomes an integer by rounding price times 100, e.g. "12.34" gives 1234; a
        // non-numeric price throws NumberFormatException before any request.
        ApiStart.wechatPay(getIp(), String.valueOf(Math.round(Float.parseFloat(total_price) * 100)), order_sn, show_name,
                new Step<JsonWechatPay>() {
                    @Override
                    public void onSuccessCallback(JsonWechatPay response, boolean isFromCache) {
                        super.onSuccessCallback(response, isFromCache);
                        // The API object is created without an app id and then registered with the
                        // one from the server reply; every PayReq field is copied straight from
                        // that prepay reply, packageStr going to packageValue.
                        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
                        api.registerApp(response.appid);
                        PayReq request = new PayReq();
                        request.appId = response.appid;
                        request.partnerId = response.partnerid;
                        request.prepayId = response.prepayid;
                        request.packageValue = response.packageStr;
                        request.nonceStr = response.noncestr;
                        request.timeStamp = response.timestamp;
                        request.sign = response.sign;
                        api.sendReq(request);
                    }
                });
    }

    /** A server step whose error reply or failed request counts as a failed pay. */
    private class Step<T> extends RestCallback<T> {
        Step() {
            super(activity);
        }

        @Override
        public void onSuccessCallback(BaseJson<T> response, boolean fromCache) {
            super.onSuccessCallback(response, fromCache);
            // Any rtncode other than 1 ends the pay with payFail.
            if (response.rtncode != 1) {
                payCallBack.payFail();
            }
        }

        @Override
        public void onFailureCallback(Throwable t) {
            super.onFailureCallback(t);
            payCallBack.payFail();
        }
    }
}
