/*
 * Holds a seat order's id, serial number, creation time and seat info.
 */
package com.jalterel.yanguang.bean;

/**
 * 类功能说明: JsonSelOrder    选择座位
 *
 */
public class JsonSelOrder {

    public String order_id;
    public String order_sn;
    public String create_time;
    public String seatInfo;
}
