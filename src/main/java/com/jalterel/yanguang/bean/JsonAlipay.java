/*
 * Holds payment account settings from the server: key pair, partner, seller id and notify URL.
 */
package com.jalterel.yanguang.bean;

/**
 * 类功能说明: JsonAlipay    支付宝账号信息
 *
 */
public class JsonAlipay {

    public String private_key;
    public String public_key;
    public String partner;
    public String seller_id;
    public String notify_url;
}
