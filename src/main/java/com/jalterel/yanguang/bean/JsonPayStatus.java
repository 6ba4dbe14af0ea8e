/*
 * Wraps one result string, set by the constructor in a public field.
 */
package com.jalterel.yanguang.bean;

/**
 * 类功能说明: JsonPayStatus    支付信息
 *
 */
public class JsonPayStatus {

    public JsonPayStatus(String result) {
        this.result = result;
    }

    public String result;
}
