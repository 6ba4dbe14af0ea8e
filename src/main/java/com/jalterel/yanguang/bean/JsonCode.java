/*
 * Holds a redeemed code's type, id, amount and remark, all as strings.
 */
package com.jalterel.yanguang.bean;

/**
 * 类功能说明: JsonCode    兑换码信息
 *
 */
public class JsonCode {

    public String exchange_type;

    public String exchange_id;

    public String fiment_amount;

    public String exchange_remark;
}
