/*
 * Opens a landscape full-screen activity that builds a player view of the given class by
 * reflection. It sets the player up with the url and extras from its intent and starts preparing
 * at once. Pausing the activity pauses playback, Back hands over to the player, and destroying the
 * activity releases it.
 */
package com.jalterel.yanguang.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen landscape screen that plays one url in a player view of the class it is given.
 */
public class PlayerFullScreenActivity extends Activity {

    private VideoPlayerStandard player;

    /**
     * @param playerClass VideoPlayerStandard or a subclass, built with its (Context) constructor
     * @param objects     passed to the player's setUp; the first is the title
     */
    public static void toActivity(Context context, String url, Class<?> playerClass, Object... objects) {
        Intent intent = new Intent(context, PlayerFullScreenActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("playerClass", playerClass);
        // The extras travel as one Serializable array, so each element must be serializable too.
        intent.putExtra("objects", objects);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        try {
            Class<?> playerClass = (Class<?>) getIntent().getSerializableExtra("playerClass");
            // Any failure here, such as a class without a public (Context) constructor or one that
            // is not a VideoPlayerStandard, ends in a RuntimeException.
            player = (VideoPlayerStandard) playerClass.getConstructor(Context.class).newInstance(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        setContentView(player);
        player.setUp(getIntent().getStringExtra("url"), (Object[]) getIntent().getSerializableExtra("objects"));
        player.prepare();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    public void onBackPressed() {
        // super is not called. The player reports the exit, releases itself and finishes this
        // activity.
        player.onBackFullscreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
