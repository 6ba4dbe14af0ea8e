/*
 * Plain data holder for one gift entry, read by the gift adapters to fill a list row with name,
 * price and image URL. The price is kept as text and shown with a fixed suffix, so nothing here
 * parses it as a number.
 */
package com.jalterel.yanguang.live.gift;

public class Gift {
    private String  gift_name;
    private String gift_id;
    private String price;
    private int type;
    private String gift_image;


    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }

    public void setGift_image(String gift_image) {
        this.gift_image = gift_image;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getGift_name() {
        return gift_name;
    }

    public String getGift_id() {
        return gift_id;
    }

    public String getGift_image() {
        return gift_image;
    }

    public String getPrice() {
        return price;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
