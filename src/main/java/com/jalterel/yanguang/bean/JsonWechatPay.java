/*
 * Holds the WeChat payment parameters, with the package value kept in packageStr because package
 * is a Java keyword.
 */
package com.jalterel.yanguang.bean;

/**
 *  微信支付
 */
public class JsonWechatPay {

	public String appid;
	public String timestamp;
	public String sign;
	public String noncestr;
	public String partnerid;
	public String packageStr;
	public String prepayid;
	
}
