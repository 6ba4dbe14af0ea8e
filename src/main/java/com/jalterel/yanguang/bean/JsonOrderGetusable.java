/*
 * Holds the ticket count and the default coupon's price and id.
 */
package com.jalterel.yanguang.bean;

/**
 *
 * 类功能说明: JsonOrderGetusable    优惠券信息
 *
 */
public class JsonOrderGetusable {

    public int ticknum;
    public String default_coupon_price;
    public String default_coupon_id;

}
