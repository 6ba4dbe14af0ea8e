/*
 * Static registry of the emoticon panel's picker pages in insertion order. The index used by
 * getPickerView matches the order of the tab icons from getTableDrawable. init must run before any
 * other call, and uninit sets the list to null until init runs again.
 */
package io.rong.toolkit.emoticon;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoticon panel's pages, in the order they were added.
 */
public class EmoticonManager {

    private static List<BaseEmoticonPickerView> pickViews;

    public static void init(Context context) {
        // Each init starts an empty list, dropping earlier pages.
        pickViews = new ArrayList<BaseEmoticonPickerView>();
    }

    public static void uninit() {
        pickViews = null;
    }

    public static void addPickView(BaseEmoticonPickerView pickView) {
        // Duplicates are not checked; adding a page twice gives it two tabs.
        pickViews.add(pickView);
    }

    public static int getPickViewCount() {
        return pickViews.size();
    }

    public static BaseEmoticonPickerView getPickerView(int index) {
        return pickViews.get(index);
    }

    /** One tab icon per page. */
    public static List<Drawable> getTableDrawable(Context context) {
        List<Drawable> drawables = new ArrayList<Drawable>();
        for (BaseEmoticonPickerView pickView : pickViews) {
            // One icon per page, in the same order as the page indices.
            drawables.add(pickView.obtainDrawable(context));
        }
        return drawables;
    }
}
