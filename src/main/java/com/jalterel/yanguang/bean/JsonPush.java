/*
 * Holds the after_open value of a push message and its after_open_id.
 */
package com.jalterel.yanguang.bean;

/**
 *
 * 类功能说明: JsonPush    推送信息
 *
 */
public class JsonPush {


    public String after_open_id;

    public String after_open;
}
