/*
 * Wraps a response: return code, message and typed payload data.
 */
package com.jalterel.yanguang.bean;

/**
 *
 * 类功能说明: BaseJson    Json基类
 *
 */
public class BaseJson<T> {
    public T data;
    public int rtncode;

    public String rtnmsg;
}
