/*
 * Location button on the plugin board, giving only an icon and a title; clicking it does nothing.
 */
package io.rong.toolkit.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.rong.toolkit.R;

public class LocationPlugin extends BasePlugin {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_plugin_default);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getResources().getString(R.string.rc_plugin_location);
    }

    /**
     * Empty body: no screen is launched from this plugin.
     */
    @Override
    public void onClick(View view, int index) {

    }
}
