/*
 * Converts dp to pixels and reports the screen width from one shared DisplayMetrics, and builds 1
 * px grey divider views for LinearLayouts. The metrics start as the system display's and are
 * swapped for the given context's once init is called, so sizes taken before init come from the
 * system display.
 */
package io.rong.toolkit.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Sizes and separator lines for the input board.
 */
public class RongUtils {

    private static DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static int dip2px(int dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 3 dip gives
        // 4.5 + 0.5 = 5 px.
        return (int) (dip * metrics.density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics.widthPixels;
    }

    /** A 1 px grey line across a vertical LinearLayout. */
    public static View getHorizontalThinLine(Context context) {
        return line(context, LinearLayout.LayoutParams.MATCH_PARENT, 1);
    }

    /** A 1 px grey line down a horizontal LinearLayout. */
    public static View getVerticalThinLine(Context context) {
        return line(context, 1, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Both public builders come here and differ only in which side is 1 px; the params are
     * LinearLayout's, matching the parent these lines are made for.
     */
    private static View line(Context context, int width, int height) {
        View line = new View(context);
        line.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        line.setBackgroundColor(Color.rgb(204, 204, 204));
        return line;
    }
}
