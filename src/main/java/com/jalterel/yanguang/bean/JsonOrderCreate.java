/*
 * Holds a new order's id, serial number and seat info string.
 */
package com.jalterel.yanguang.bean;

/**
 *
 * 类功能说明: JsonOrderCreate    生成订单
 *
 */
public class JsonOrderCreate {

    public String order_id;
    public String order_sn;
    public String seatInfo;
}
