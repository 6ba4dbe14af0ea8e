/*
 * Holds a show id and a number as strings, both fixed by the constructor and exposed only through
 * getters.
 */
package com.jalterel.yanguang.bean;

/**
 * 类功能说明: EventUpdateNum    更新数字
 *
 */
public class EventUpdateNum {
    private String showid, num;

    public EventUpdateNum(String showid, String num) {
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
