/*
 * Immutable event pairing a show id with a number, both strings fixed by the constructor.
 */
package com.jalterel.yanguang.bean;

/**
 * 类功能说明: EventHomeUpdate    主页刷新
 *
 */
public class EventHomeUpdate {
    private String showid, num;

    public EventHomeUpdate(String showid, String num) {
        this.showid = showid;
        this.num = num;
    }

    public String getShowId() {
        return showid;
    }

    public String getNum() {
        return num;
    }
}
