/*
 * Receives payment results from the WeChat SDK. The launching intent, and any later one, is handed
 * to the SDK, which calls back onResp. A pay response is turned into one of three local broadcast
 * actions: success, user cancel, or any other error code as failure. The activity finishes after
 * every response, and also when the SDK does not handle the intent.
 */
package com.jalterel.yanguang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果: WeChat answers a pay request here; the answer goes on as a local broadcast to the
 * recharge and order screens, and this screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created without an app id argument.
        api = WXAPIFactory.createWXAPI(this, null);
        // handleIntent returns false for an intent the SDK cannot read; the screen then closes
        // without any broadcast.
        if (!api.handleIntent(getIntent(), this)) finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so getIntent matches the intent being handled.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are broadcast; other response types just close the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String action;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                action = "BROADCAST_ACTION_WEIXIN_PAY_SUCCESS";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                action = "BROADCAST_ACTION_WEIXIN_PAY_CANCEL";
            } else {
                action = "BROADCAST_ACTION_WEIXIN_PAY_FAIL";
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
        }
        finish();
    }
}
