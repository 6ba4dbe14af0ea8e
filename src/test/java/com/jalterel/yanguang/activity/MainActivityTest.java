/*
 * Tests the start screen's routing: offline users see the intro video and can go to login,
 * signed-in users go straight home, and denying a requested permission finishes the screen with a
 * toast.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.widget.VideoView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void offlineUserSeesTheStartVideoAndSignsInFromIt() {
        MainActivity main = start(MainActivity.class);
        VideoView video = main.findViewById(R.id.video);
        assertTrue(video.isShown());
        click(main, R.id.btn_signIn);
        next(main, LoginActivity.class);
    }

    @Test
    public void onlineUserGoesStraightHome() {
        signIn();
        MainActivity main = start(MainActivity.class);
        next(main, HomeActivity.class);
    }

    @Test
    public void deniedPermissionClosesTheAppWithItsToast() {
        // Robolectric shows no permission dialog, so the denial is set up here and the request
        // result is fed in directly below.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        MainActivity main = start(MainActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(main.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("权限拒绝"));
    }
}
