/*
 * Immutable event carrying one selected address entry, set only through the constructor.
 */
package com.jalterel.yanguang.bean;

/**
 * 类功能说明: EventAddress    收货地址
 *
 */
public class EventAddress {
    private JsonAddress.Addresslist address;

    public EventAddress(JsonAddress.Addresslist address) {
        this.address = address;
    }

    public JsonAddress.Addresslist getAddress() {
        return address;
    }
}
