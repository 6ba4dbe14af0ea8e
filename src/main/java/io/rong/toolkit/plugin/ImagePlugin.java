/*
 * Image button on the plugin board: a click opens PictureSelectorActivity under request code 16,
 * and an OK result with that code hands the chosen image URIs to the listener registered in
 * PluginManager.
 */
package io.rong.toolkit.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import io.rong.toolkit.R;
import io.rong.toolkit.plugin.image.PictureSelectorActivity;

import java.util.ArrayList;

public class ImagePlugin extends BasePlugin {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_plugin_default);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getResources().getString(R.string.rc_plugin_image);
    }

    @Override
    public void onClick(View view, int index) {
        Intent intent = new Intent();
        intent.setClass(view.getContext(), PictureSelectorActivity.class);
        // Code 16 fits in the low 8 bits that BasePlugin accepts, and onActivityResult gets it
        // back once PluginView strips the position bits.
        startActivityForResult(intent, 16, index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called first so the stored activity is released even when the result is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (16 == requestCode && resultCode == Activity.RESULT_OK) {
            ArrayList<Uri> list = data.getParcelableArrayListExtra(PictureSelectorActivity.EXTRA_RESULT);
            IPluginResultListener listener = PluginManager.getPluginResultListener();
            listener.onImagePluginResult(list);
        }
    }
}
