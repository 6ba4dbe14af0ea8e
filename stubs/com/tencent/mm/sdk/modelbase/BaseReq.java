// Billing stand-in for the WeChat SDK, written for this app: a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
