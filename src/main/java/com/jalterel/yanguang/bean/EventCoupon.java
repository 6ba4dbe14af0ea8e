/*
 * Immutable event carrying a chosen coupon's price and id as strings; the constructor takes price
 * first, then id.
 */
package com.jalterel.yanguang.bean;

/**
 * 类功能说明: EventCoupon    优惠券
 *
 */
public class EventCoupon {
    private String price;
    private String id;

    public EventCoupon(String price, String id) {
        this.price = price;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }
}
