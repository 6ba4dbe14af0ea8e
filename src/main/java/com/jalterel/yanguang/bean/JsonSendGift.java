/*
 * Holds the result of sending a gift: an amount and a user id, both strings, kept private behind
 * setters and getters.
 */
package com.jalterel.yanguang.bean;

/**
 * 类功能说明: JsonSendGift    送礼信息
 *
 */
public class JsonSendGift {


    private String fiment_amount;
    private String uuid;

    public void setFiment_amount(String fiment_amount) {
        this.fiment_amount = fiment_amount;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFiment_amount() {
        return fiment_amount;
    }

    public String getUuid() {
        return uuid;
    }
}
