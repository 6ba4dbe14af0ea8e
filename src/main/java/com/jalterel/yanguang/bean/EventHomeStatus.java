/*
 * Immutable event holding a single show status string, fixed at construction.
 */
package com.jalterel.yanguang.bean;

/**
 * 类功能说明: EventHomeStatus    主页面状态
 *
 */
public class EventHomeStatus {
    private String show_status;

    public EventHomeStatus(String show_status) {
        this.show_status = show_status;
    }

    public String getShowStatus() {
        return this.show_status;
    }
}
