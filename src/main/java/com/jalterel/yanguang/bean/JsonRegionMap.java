/*
 * Holds a venue's overview image with height and width as strings, its areas with sale status, and
 * a price legend of color and price pairs.
 */
package com.jalterel.yanguang.bean;

import java.util.List;

/**
 * 类功能说明: JsonRegionMap    区域地图
 *
 */
public class JsonRegionMap {

    public List<AreaData> arealist;
    public String pandect_img;//总览图
    public String h;
    public String w;
    public List<PricelegendData> pricelegend;

    public class AreaData {
        public String area_id;
        public String sell_status;
        public String xylist;
    }

    public static class PricelegendData {
        public String color;
        public String price;
    }
}
