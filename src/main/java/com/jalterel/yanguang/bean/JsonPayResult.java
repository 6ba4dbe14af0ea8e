/*
 * Holds a payment's trade state and the resulting amount.
 */
package com.jalterel.yanguang.bean;

/**
 *
 * 类功能说明: JsonPayResult    交易支付信息
 *
 */
public class JsonPayResult {

    public String trade_state;

    public String fiment_amount;
}
