/*
 * Holds a venue image with its width, height and float ratio, plus virtual venue areas, each with
 * a name, price, ids and seat count.
 */
package com.jalterel.yanguang.bean;

import java.util.List;

/**
 *
 * 类功能说明: JsonOrderSelect    选择地图
 *
 */
public class JsonOrderSelect {


    public float ratio;
    public String venue_url;
    public int venue_url_hei;
    public int venue_url_wid;
    public List<VirtralVenue> virtral_venue;

    public static class VirtralVenue {
        public String name;

        public String shows_id;

        public String price;

        public String id;

        public int seat_num;
    }
}
