package com.jalterel.yanguang.bean;

/**
 * 类功能说明: JsonQiNiu    七牛信息
 *
 */
public class JsonQiNiu {

    /**
     * domain and token are both Strings.
     */
    public String domain;
    public String token;
}
