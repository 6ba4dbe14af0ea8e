/*
 * Holds one gift notice: the sender's username, the gift's id, name, amount, price and count, a
 * uuid, the receiving account id, a routing type and an animation position. GiftManager reads only
 * the type, which decides which of its four queues gets the notice. Every field is set and read
 * through plain getters and setters that do no checks.
 */
package com.jalterel.yanguang.live.gift;

public class GiftNotice {
    private String accept_acount_id;
    private String gift_id;
    private String gift_amount;
    private String gift_name;
    private String username;
    private String uuid;
    /**
     * Stored as an int, while amount and price are kept as strings and are never parsed in this
     * class.
     */
    private int gift_count;
    // selects which gift queue (1-4) shows this notice
    private int type = 0;
    private String gift_price;

    public int getGift_count() {
        return gift_count;
    }

    public void setGift_count(int gift_count) {
        this.gift_count = gift_count;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getGift_id() {
        return gift_id;
    }

    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }

    public String getGift_amount() {
        return gift_amount;
    }

    public void setGift_amount(String gift_amount) {
        this.gift_amount = gift_amount;
    }

    public String getAccept_acount_id() {
        return accept_acount_id;
    }

    public void setAccept_acount_id(String accept_acount_id) {
        this.accept_acount_id = accept_acount_id;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setGift_price(String gift_price) {
        this.gift_price = gift_price;
    }

    public String getGift_price() {
        return gift_price;
    }

    /**
     * Starts at 0 and changes only through its setter; this class only stores the value and does
     * not use it.
     */
    private int currentAnimPosition = 0;

    public void setCurrentAnimPosition(int currentAnimPosition) {
        this.currentAnimPosition = currentAnimPosition;
    }

    public int getCurrentAnimPosition() {
        return currentAnimPosition;
    }
}
