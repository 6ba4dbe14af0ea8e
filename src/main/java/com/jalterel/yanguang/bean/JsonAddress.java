/*
 * Holds a page of addresses plus a total count kept as a string.
 */
package com.jalterel.yanguang.bean;

import java.io.Serializable;
import java.util.List;

/**
 *
 * 类功能说明: JsonAddress    用户接地址
 *
 */
public class JsonAddress {

    public List<Addresslist> addresslist;

    public String totalCount;

    /**
     * Serializable, which lets an entry travel inside an Intent or Bundle; EventAddress carries
     * one of these. Ids, the default flag and all other fields are strings.
     */
    public static class Addresslist implements Serializable{
        public String mobile;

        public String is_default;

        public String area_id;

        public String city_name;

        public String consignee;

        public String address_detail;

        public String tag;

        public String id;

        public String area_name;

        public String zipcode;

        public String province_name;

        public String province_id;

        public String city_id;

        public String uuid;
    }
}
