/*
 * Holds a product order's detail: buyer, address and delivery fields, money amounts, coupon and
 * invoice ids, times, status and ordered items.
 */
package com.jalterel.yanguang.bean;

import java.util.List;

/**
 *
 * 类功能说明: JsonProductOrderDetail    商品订单详情
 *
 */
public class JsonProductOrderDetail {


    /**
     * Creation time in milliseconds as a long; the other times here are strings.
     */
    public long create_time_mill;

    public String ordertype;

    public String paymoney;

    public String buyerid;

    public String expressid;

    public String waybill;

    public String address;

    public String orderid;

    public List<Itemorder> itemorderLists;

    public String expressprice;

    public String showid;

    public String consignee;

    public String h5_url;

    public String telephone;

    public String expresstype;
    public String paytime;

    public String finishedtime;

    public String orderdiscount;

    public String ordertotalmoney;

    public String couponid;

    public String showname;

    public String productamount;

    public String buyername;

    public String ordersn;

    public String invoiceid;

    public String expresscode;

    public String shiptime;

    public String postscript;

    public String ordername;

    /**
     * Countdown as a long, which stays 0 when it is never set.
     */
    public long order_countdown;

    public String addtime;

    public String status;

    /**
     * Non-static inner class for one line item: standard id and name, product data, quantity and
     * price, all strings.
     */
    public class Itemorder{
        public String morestardardid;

        public String morestardardname;

        public String orderid;

        public String orderitemid;

        public String productitemid;

        public String quantity;

        public String productname;

        public String productdesc;

        public String productimage;

        public String price;
    }
}
