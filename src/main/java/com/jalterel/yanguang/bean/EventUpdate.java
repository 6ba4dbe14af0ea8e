package com.jalterel.yanguang.bean;

/**
 * 类功能说明: EventUpdate   消息小红点
 *
 */
public class EventUpdate {
    /**
     * Carries no data; receiving an instance of this type is itself the signal.
     */
    public EventUpdate(){

    }
}
