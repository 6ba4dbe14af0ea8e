package com.jalterel.yanguang.common;

/**
 * Messages shown when a request fails before the server answers (see RestCallback).
 */
public enum ErrorMessage {
    ERR_HTTP_NOCONNECTION("网络连接不可用，请检查网络设置"),
    ERR_HTTP_SERVICECONNECTION("服务器连接失败，请稍后重试"),
    ERR_HTTP_REFUSEED("网络连接超时，请稍后重试"),
    ERR_HTTP_STATUS_CODE("服务器繁忙，请稍后重试");

    public final String msg;

    ErrorMessage(String msg) {
        this.msg = msg;
    }
}
