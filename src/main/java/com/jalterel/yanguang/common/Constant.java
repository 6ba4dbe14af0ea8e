/*
 * Shares order and show details as mutable static fields read and written directly.
 */
package com.jalterel.yanguang.common;

public class Constant {
    public static long creattime;
    public static String order_id = "";
    public static String show_id = "";
    public static String orderNum = "";
    public static String showname = "";
    public static float moneys;
}
