/*
 * Holds a list of cities, each with a name and an integer id.
 */
package com.jalterel.yanguang.bean;

import java.util.ArrayList;

/**
 * 类功能说明: JsonAddressInfo    地址信息
 *
 */
public class JsonAddressInfo {


    public ArrayList<Data> citys;

    public class Data {
        public String cityname;

        public int cityid;
    }
}
