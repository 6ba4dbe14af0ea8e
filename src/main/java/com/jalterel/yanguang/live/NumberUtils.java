package com.jalterel.yanguang.live;

/**
 * 数字显示
 */
public class NumberUtils {

    /**
     * Counts from 10000 on are shown in 万 with one decimal cut off, e.g. 12345 gives "1.2万" and
     * 30000 gives "3万"; smaller counts are shown as they are.
     */
    public static String simpleCharacter(int num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        int thousands = num / 1000;
        return (thousands % 10 == 0 ? String.valueOf(thousands / 10) : thousands / 10 + "." + thousands % 10) + "万";
    }
}
