/*
 * Holds a page of orders and a total count kept as a string.
 */
package com.jalterel.yanguang.bean;

import java.util.List;

/**
 * 类功能说明: JsonOrderList    订单信息
 *
 */
public class JsonOrderList {

    public List<Myorderlist> myorderlists;

    public String totalCount;

    /**
     * One order row: show and product names, times, money fields, status, and image URLs, almost
     * all strings.
     */
    public static class Myorderlist {
        public String order_totalmoney;

        public String show_id;

        public String tick_count;

        public String myorder_url;

        public String show_place;

        public String pay_money;

        public String status;

        public String order_name;

        public String show_name;

        public String show_people;

        public String add_time;

        public String background_pic;

        public String buyer_id;

        public String order_id;

        public String show_time;

        public String order_sn;

        public String total_price;

        public String create_time;

        /**
         * The only numeric field: the countdown as a long, which stays 0 when it is never set.
         */
        public long order_countdown;

        public String product_name;
    }
}
