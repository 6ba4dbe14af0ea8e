/*
 * Static registry holding the board's plugin list and the one listener that receives plugin
 * results. init creates the list with only an ImagePlugin; addPlugin and resetPlugins change it,
 * and uninit clears it and the listener. PluginView reads the list for layout, clicks and results.
 */
package io.rong.toolkit.plugin;

import java.util.ArrayList;
import java.util.List;

public class PluginManager {

    private static final String TAG = "PluginManager";

    private static IPluginResultListener mResultListener;

    private static List<BasePlugin> plugins;

    public static void setPluginResultListener(IPluginResultListener listener) {
        mResultListener = listener;
    }

    public static IPluginResultListener getPluginResultListener() {
        return mResultListener;
    }

    public static void init() {
        plugins = new ArrayList<>();
        plugins.add(new ImagePlugin());
    }

    public static List<BasePlugin> getPlugins() {
        return plugins;
    }

    public static void resetPlugins(List<BasePlugin> list) {
        // Empties the old list before the caller's list replaces it, unless the caller hands back
        // that same list.
        if (plugins != list) {
            plugins.clear();
        }
        plugins = list;
    }

    public static void addPlugin(BasePlugin plugin) {
        // Needs init first; after uninit the list is null and this call fails.
        plugins.add(plugin);
    }

    public static void uninit() {
        plugins.clear();
        plugins = null;
        mResultListener = null;
    }
}
