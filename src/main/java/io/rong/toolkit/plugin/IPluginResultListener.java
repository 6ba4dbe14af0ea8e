/*
 * Callbacks carrying a plugin's outcome: the picked image Uris, or notice that a location was
 * chosen.
 */
package io.rong.toolkit.plugin;

import android.net.Uri;

import java.util.List;

/**
 * Results of the plugins.
 */
public interface IPluginResultListener {

    void onImagePluginResult(List<Uri> images);

    void onLocationPluginResult();
}
