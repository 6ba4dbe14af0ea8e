/*
 * Converts dp to pixels, rounding to nearest: 10dp at density 2.75 is 27.5, plus 0.5, giving 28.
 */
package com.jalterel.yanguang.common;

import android.content.Context;

/**
 * dp 与 px 转换
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
