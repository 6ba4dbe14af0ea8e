/*
 * Holds a list of music entries and a count kept as a string.
 */
package com.jalterel.yanguang.bean;

import java.io.Serializable;
import java.util.List;

/**
 *
 * 类功能说明: JsonMusic    音乐信息
 *
 */
public class JsonMusic {


    public List<Mylist> mylist;

    public String count;

    /**
     * Serializable, so entries can be put in an Intent or Bundle; every field, durations included,
     * is a string.
     */
    public static class Mylist implements Serializable{
        public String type;

        public String activity_url;

        public String duration_time;

        public String music_ablum;

        public String product_image;

        public String shot_name;

        public String full_name;

        public String product_item_id;

        public String activity_barc;

        public String targetPath;
    }
}
