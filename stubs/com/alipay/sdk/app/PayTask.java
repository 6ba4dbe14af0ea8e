// Billing stand-in for the Alipay SDK, written for this app: there is no payment service, so
// every payment answers unpaid (resultStatus 6001, cancelled by the user).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String payInfo) {
        return "resultStatus={6001};memo={用户取消支付};result={}";
    }
}
