/*
 * Robolectric tests of the app update flow against the test server's version record. One test
 * covers a forced update from MainActivity. Others cover an optional update ignored on Home and
 * then handled by the bound AutoUpdateService when Wi-Fi comes up, and the About screen's manual
 * check. Setup clears the static update flag and mounts external storage, where the APK lands
 * under yanguang/Update/<version>/. The apk helper polls for that file and compares it byte for
 * byte with the server's media/yanguang.apk. The wifi helper fakes a connected Wi-Fi network and
 * broadcasts the change.
 */
package com.jalterel.yanguang.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import com.google.common.io.ByteStreams;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.AboutActivity;
import com.jalterel.yanguang.activity.HomeActivity;
import com.jalterel.yanguang.activity.MainActivity;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.service.AutoUpdateService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class UpdateTest extends AppTest {

    @Before
    public void storage() {
        AppContext.isUpdateing = false; // a static flag: a fresh app starts without an update running
        // The download is written to external storage, so it must be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static String shown(AlertDialog dialog, int id) {
        // Dialog views are looked up through the dialog's window by id.
        return ((TextView) dialog.getWindow().findViewById(id)).getText().toString();
    }

    /** Waits for the APK without running the main looper, which would hand it to the installer. */
    private File apk(String version) throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "yanguang/Update/" + version + "/YanGuang.apk");
        // Polls up to 500 times at 20 ms, about ten seconds; if the file never shows up, reading
        // it below throws.
        for (int i = 0; i < 500 && !apk.exists(); i++) Thread.sleep(20);
        try (InputStream served = new URL(server.url() + "media/yanguang.apk").openStream()) {
            // Comparing the whole content makes a partly written file fail.
            assertArrayEquals(ByteStreams.toByteArray(served), Files.readAllBytes(apk.toPath()));
        }
        return apk;
    }

    @Test
    public void forcedUpdateDownloadsTheApkWithItsProgressDialog() throws Exception {
        server.version().addProperty("version", "2");
        server.version().addProperty("is_forced", 1);
        start(MainActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        // A forced update cannot be dismissed.
        assertFalse(shadowOf(forced).isCancelable());
        forced.getWindow().findViewById(R.id.tv_update).performClick();
        // Tapping update opens a second dialog, and its button with the same id now offers to
        // cancel the download.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消下载", shown(progress, R.id.tv_update));
        apk("2");
        // Running the main looper only after the file is complete lets the finished download close
        // the progress dialog.
        idle();
        assertTrue(shown(progress, R.id.tv_content).startsWith("正在下载:"));
        assertFalse(progress.isShowing());
    }

    /** Home with the update service bound (the host's part) and version 2's optional update ignored. */
    private AlertDialog optionalUpdateIgnored() {
        server.version().addProperty("version", "2");
        signIn();
        // The service is built directly, and its binder is registered so that Home's bindService
        // receives it.
        AutoUpdateService service = Robolectric.buildService(AutoUpdateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AutoUpdateService.class),
                new ComponentName(app, AutoUpdateService.class), service.onBind(null));
        start(HomeActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ignore), shown(optional, R.id.tv_left));
        optional.getWindow().findViewById(R.id.tv_left).performClick();
        assertFalse(optional.isShowing());
        return optional;
    }

    private void wifi() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast tells the app the network changed; idle delivers it on the main looper.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void optionalUpdateIgnoredThenDownloadsInTheBackgroundOnWifi() throws Exception {
        AlertDialog optional = optionalUpdateIgnored();
        wifi();
        apk("2");
        // After the background download a new dialog replaces the ignored one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != optional);
        assertEquals("是否升级到最新版本？", shown(ShadowAlertDialog.getLatestAlertDialog(), R.id.tv_title));
    }

    @Test
    public void aDownloadedUpdateDeclinedIsOfferedAgainOnTheNextWifi() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "yanguang/Update/2/YanGuang.apk");
        apk.getParentFile().mkdirs();
        // A one-byte file already sits at version 2's path before Home opens.
        Files.write(apk.toPath(), new byte[]{1});
        AlertDialog shown = optionalUpdateIgnored();
        for (int i = 0; i < 2; i++) {
            // A copy of the current dialog, because the lambda below cannot capture the reassigned
            // variable.
            AlertDialog before = shown;
            wifi();
            // Each Wi-Fi broadcast brings up a fresh dialog even after the last one was declined.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            shown = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("是否升级到最新版本？", shown(shown, R.id.tv_title));
            shown.getWindow().findViewById(R.id.tv_left).performClick(); // 取消
        }
    }

    @Test
    public void aboutSaysTheAppIsCurrent() {
        signIn();
        AboutActivity about = start(AboutActivity.class);
        click(about, R.id.rl_update);
        waitFor(() -> "您当前版本已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // A current version answers with a toast and no dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
