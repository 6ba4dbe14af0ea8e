package com.jalterel.yanguang.live;

import android.content.Context;

/**
 * Screen size in pixels, in the orientation the screen has now.
 */
public class ScreenUtils {

    public static int getWight(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
