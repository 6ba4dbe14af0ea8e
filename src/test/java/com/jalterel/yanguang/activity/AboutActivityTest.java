/*
 * Robolectric tests of the About screen as a signed-in user reaches it from home: the version
 * label, the feedback dialog, the help page served by the test server, and the cache-size row. The
 * cache row deletes cached files only after the confirm button of its dialog. Each test enters
 * through openFromHome, which signs in before opening home.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class AboutActivityTest extends AppTest {

    private AboutActivity openFromHome() {
        signIn();
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.btn_about);
        return next(home, AboutActivity.class);
    }

    @Test
    public void showsTheVersionAndOpensFeedbackAndHelp() {
        AboutActivity about = openFromHome();
        assertEquals("演光 v1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        click(about, R.id.rl_feedback);
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(feedback.isShowing());
        // before the server's about items have come the row opens a blank page, as it always did
        waitFor(() -> { click(about, R.id.rl_help); return !shadowOf(about).peekNextStartedActivity().getStringExtra("url").isEmpty(); });
        CommonWebActivity help = next(about, CommonWebActivity.class);
        assertTrue(text(help.getWindow().getDecorView()).contains("帮助中心"));
        // The help address is the server's base URL plus pages/help.html, checked on what the
        // WebView last loaded.
        assertEquals(server.url() + "pages/help.html", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void showsTheCacheSizeAndClearsItOnlyWhenConfirmed() throws Exception {
        // A 20 KB file under the cache directory is written before the screen opens, so the size
        // shown on open must count it.
        File cached = new File(app.getCacheDir(), "video-cache/clip.mp4");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) { out.write(new byte[20 * 1024]); }
        AboutActivity about = openFromHome();
        TextView size = about.findViewById(R.id.tv_cachesize);
        // The label is a number with a KB suffix; stripping the suffix and comparing with at least
        // 20 allows for other cache contents.
        assertTrue(Double.parseDouble(size.getText().toString().replace("KB", "")) >= 20);

        click(about, R.id.rl_clearCache);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The left button of the confirm dialog must leave the file in place.
        dialog.findViewById(R.id.tv_left).performClick();
        assertTrue(cached.exists());

        click(about, R.id.rl_clearCache);
        // The right button confirms: the file is deleted and the label drops to 0KB.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertFalse(cached.exists());
        assertEquals("0KB", size.getText().toString());
    }
}
