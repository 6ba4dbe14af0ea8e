/*
 * Base for the plugin board's buttons: subclasses give an icon, a title and a click action, and
 * may launch a screen through the stored activity.
 */
package io.rong.toolkit.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class BasePlugin {

    private volatile Activity activity;

    protected void setActivity(Activity context) {
        this.activity = context;
    }

    public void startActivityForResult(Intent intent, int requestCode, int index) {
        if ((requestCode & 0xFFFFFF00) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode.");
        }
        if (activity != null) {
            // The position plus 1 goes above the low 8 bits, so a nonzero upper part marks a
            // plugin request; index 2 and code 16 give (3 << 8) + 16 = 784.
            activity.startActivityForResult(intent, (index + 1 << 8) + (requestCode & 0xff));
        } else {
            throw new IllegalArgumentException("Please set activity or fragment before startActivityForResult.");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result releases the activity, and the board sets it again before the next click.
        activity = null;
    }

    public abstract Drawable obtainDrawable(Context context);

    public abstract String obtainTitle(Context context);

    public abstract void onClick(View view, int index);
}
