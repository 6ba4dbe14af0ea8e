/*
 * Holds a list of help items, each with a title, a URL and an integer type.
 */
package com.jalterel.yanguang.bean;

import java.util.List;

/**
 *
 * 类功能说明: JsonAbout    关于界面帮助
 *
 */
public class JsonAbout {

    public List<Info> items;

    public static class Info {
        public String title;

        public String url;

        public int type;
    }
}
