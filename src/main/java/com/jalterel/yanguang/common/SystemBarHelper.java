/*
 * Sets up status bar drawing on Lollipop and later and leaves earlier versions unchanged.
 * immersiveStatusBar lets content reach under the bar and tints it. The drawer variant clears that
 * tint and has the DrawerLayout paint a darkened color instead. setPadding and setHeightAndPadding
 * push a view's content below the bar using getColorStatusBarHeight.
 */
package com.jalterel.yanguang.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏: the content is drawn under the status bar, which gets a black tint of the given alpha.
 */
public class SystemBarHelper {

    public static void immersiveStatusBar(Activity activity, float alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // alpha 0.5 gives black at alpha 127, because 127.5 is truncated; alpha 0 leaves the bar
        // fully transparent.
        window.setStatusBarColor(Color.argb((int) (alpha * 255), 0, 0, 0));
    }

    /** 侧滑菜单页: the DrawerLayout draws the status bar in color, darkened by alpha */
    public static void tintStatusBarForDrawer(Activity activity, DrawerLayout drawerLayout, int color, float alpha) {
        immersiveStatusBar(activity, 0);
        // Each channel is scaled by 1 - alpha: red 200 with alpha 0.25 becomes 150.
        float a = 1 - alpha;
        drawerLayout.setFitsSystemWindows(true);
        drawerLayout.setStatusBarBackgroundColor(Color.rgb((int) (Color.red(color) * a), (int) (Color.green(color) * a), (int) (Color.blue(color) * a)));
    }

    /** 给 view 顶部加上状态栏高度的 padding */
    public static void setPadding(Context context, View view) {
        // Adds to the current top padding, so calling it twice on one view adds the height twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getColorStatusBarHeight(context),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /** 高度和顶部 padding 都加上状态栏高度 */
    public static void setHeightAndPadding(Context context, View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed height grows; MATCH_PARENT and WRAP_CONTENT are negative and keep their
        // value, leaving the padding to make room.
        if (lp != null && lp.height > 0) {
            lp.height += getColorStatusBarHeight(context);
            view.setLayoutParams(lp);
        }
        setPadding(context, view);
    }

    public static int getColorStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the system has no such dimension, which leaves the view unchanged.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
