/*
 * Carries the full detail of one show: text and images, venue, sale timing, ticket classes and a
 * three-column image layout in cascades. Every type here implements Serializable, so the whole
 * object graph can go through Java serialization when its lists are serializable too.
 */
package com.jalterel.yanguang.bean;

import java.io.Serializable;
import java.util.List;

public class JsonShowInfo implements Serializable {
    public String bk_color;
    public String share_img;
    public String show_people;
    public String seat_sel_mode;
    public int quota;
    public int ticket_category;
    public String show_place;
    public String refund_content;
    public String show_status;
    public String show_pic_ratio;
    public ShowImgResp cascades;
    public String start_sell_time;
    public String show_id;
    public String timestamp;
    public List<TickclassRespV2> tickclass;
    public float venue_url_ratio;
    public String venue_url;
    public String show_time;
    public String base_content;
    public String show_time_week;
    public String count_time;
    public String share_text;
    public String venue_name;
    public String show_name;
    public String show_pic;
    public String vote_count;
    public String show_desc;
    /**
     * An Integer rather than an int, so it stays null when no value was set, unlike the int
     * fields, which default to 0.
     */
    public Integer user_attention;

    public static class ShowImgResp implements Serializable {
        public List<Data> left;
        public List<Data> top;
        public List<Data> right;

        /**
         * A non-static inner class, so each instance holds a reference to its enclosing
         * ShowImgResp, which Java serialization writes along with it.
         */
        public class Data implements Serializable {

            public String url;
            public String radio;
        }
    }

    public static class TickclassRespV2 implements Serializable {

        public String name;
        public String color;
    }

}
