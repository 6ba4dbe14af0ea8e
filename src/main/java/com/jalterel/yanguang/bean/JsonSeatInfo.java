package com.jalterel.yanguang.bean;

import java.util.ArrayList;

/**
 * 类功能说明: JsonSeatInfo    座位信息
 *
 */
public class JsonSeatInfo {

    /**
     * The outer list holds inner lists of SeatInfo; all seat values are Strings, including status
     * codes.
     */
    public ArrayList<ArrayList<SeatInfo>> seatinfo;
    public String area_name;
    public String stage_direction;

    public static class SeatInfo {
        public String c;//颜色
        public String d;
        public String s;//状态 0 售卖 ， 1已经售出，2无座位
        public String p;//座位编号
        public String sn;//价格id
    }
}
