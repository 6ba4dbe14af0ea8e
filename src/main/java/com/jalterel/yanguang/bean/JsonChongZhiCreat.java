/*
 * Holds a created recharge's trade money and bank serial number.
 */
package com.jalterel.yanguang.bean;

/**
 *
 * 类功能说明: JsonChongZhiCreat    生成充值信息
 *
 */
public class JsonChongZhiCreat {

    public String trade_money;
    public String fiment_bank_sn;

}
