/*
 * Holds the list of recharge options. Each option carries amounts, an enabled flag, an id, a
 * serial number and a creation time, all as strings.
 */
package com.jalterel.yanguang.bean;

import java.util.List;

/**
 * 类功能说明: JsonCHongZhi    充值信息
 *
 */
public class JsonCHongZhi {


    public List<Chargelist> chargelist;

    public static class Chargelist {
        public String gift_amount;

        public String is_enabled;

        public String recharge_id;

        public String fiment_amount;

        public String cny_amount;

        public String create_time;

        public String recharge_sn;
    }
}
