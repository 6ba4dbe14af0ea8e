/*
 * Plain holder for an album entry: album and music names and URLs, product identifiers and a
 * string purchase flag.
 */
package com.jalterel.yanguang.bean;

/**
 * 类功能说明: JsonAblumInfor    音乐专辑
 *
 */
public class JsonAblumInfor {


    public String ablum_url;

    public String ablum_name;

    public String music_name;

    public String music_url;

    public String productname;

    public String productitemid;

    public String productid;

    public String isbuy;
}
