/*
 * Holds a page of the show list from a server response: a total count, page-level image and link
 * strings, and the shows as ShowList entries.
 */
package com.jalterel.yanguang.bean;

import java.io.Serializable;
import java.util.List;

public class JsonShow {

    public String totalCount;
    public String play_bk_url;
    public String shop_top_bk;
    public String h5_url;
    public List<ShowList> showList;

    public static class ShowList implements Serializable{

        public int user_attention;
        public String is_live;
        public String show_id;
        public String show_pic;
        public String show_name;
        public String bk_color;
        public String show_people;
        public String show_place;
        public String show_time;
        public String vote_count;
        /**
         * Start as "0" instead of null, so an instance whose status fields are never filled still
         * reads "0".
         */
        public String show_status = "0";
        public String status_color = "0";
        public String online_user_count;
    }
}
