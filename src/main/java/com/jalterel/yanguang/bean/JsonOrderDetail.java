/*
 * Holds one order's full detail: show data, contact and delivery fields, price, status and seat
 * items.
 */
package com.jalterel.yanguang.bean;

import java.util.List;

/**
 * 类功能说明: JsonOrderDetail    订单详情信息
 *
 */
public class JsonOrderDetail {

    public String show_url;

    public String create_time;

    /**
     * Creation time appears twice: as a string and as a long in milliseconds.
     */
    public long create_time_mill;

    public String phone_tel;

    /**
     * The countdown is a long, unlike most fields here, which are strings.
     */
    public long order_countdown;

    public String tick_count;

    public String expresstype;

    public String show_id;

    public String show_place;

    public String order_sn;

    public String waybill;

    public String show_time;

    public String seat_sel_mode;

    public String show_name;

    public String status;

    public String express_address;

    public String total_price;

    public List<Orderitems> orderitems;

    public String consignee;

    public String order_id;

    public String show_people;

    public String bk_color;

    /**
     * Non-static inner class; each seat item gives a seat name, an area and a price.
     */
    public class Orderitems {
        public String seat_name;

        public String price;

        public String area_name;
    }
}
