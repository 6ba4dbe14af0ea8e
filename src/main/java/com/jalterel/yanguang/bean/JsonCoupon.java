/*
 * Holds a page of a user's coupons, with the total count kept as a string.
 */
package com.jalterel.yanguang.bean;

import java.util.List;

/**
 * 类功能说明: JsonCoupon    优惠券信息
 *
 */
public class JsonCoupon {

    public List<UsercouponList> usercouponlist;

    public String totalCount;

    public static class UsercouponList {
        public String price;

        public String prodcut_id;

        public String prodcut_name;

        public String name;

        /**
         * The discount type is an int, while most other fields here are strings.
         */
        public int discount_type;

        public String id;

        public String status;

        /**
         * The condition price is a float, so it defaults to 0 when absent.
         */
        public float condition_price;

        public String expiration_time;

        public String type;
    }
}
