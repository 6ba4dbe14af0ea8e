/*
 * Tests the registration step a new phone number reaches after login: the nickname checks,
 * choosing an avatar through the gallery and crop intents, and what ends up stored on the test
 * server. The login helpers come from LoginActivityTest. pickAvatar answers the avatar dialog and
 * both activity results by hand, as Robolectric runs no gallery or crop app.
 */
package com.jalterel.yanguang.activity;

import static com.jalterel.yanguang.activity.LoginActivityTest.code;
import static com.jalterel.yanguang.activity.LoginActivityTest.moved;
import static com.jalterel.yanguang.activity.LoginActivityTest.toasted;
import static com.jalterel.yanguang.activity.LoginActivityTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.common.io.ByteStreams;
import com.google.gson.JsonObject;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ActivityRegTest extends AppTest {

    /**
     * Reads the whole body at the URL into memory; used both to seed the gallery file and to
     * compare the uploaded avatar with its source.
     */
    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return ByteStreams.toByteArray(in);
        }
    }

    /** Picks a picture from the gallery as the avatar and crops it, as a user would (the crop app keeps it whole). */
    static void pickAvatar(Activity activity, String url) throws Exception {
        // The picture goes into the activity's own cache directory so the pick result can point at
        // it with a file Uri.
        File picture = new File(activity.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(get(url));
        }
        activity.findViewById(R.id.iv_addphoto).performClick();
        // Item 1 of the avatar dialog is the gallery choice here; the next started intent is then
        // the pick request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Answering the pick makes the activity ask for a crop, whose output path is read from
        // EXTRA_OUTPUT.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // Copying the picture unchanged to that path plays the crop app's part, so the uploaded
        // avatar stays byte-identical to the source, as the test's last byte comparison requires.
        Files.copy(picture.toPath(), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The crop result carries an empty Intent, so the activity has to read the image from the
        // output path it chose.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void firstLoginFillsInNicknameAndAvatarThenGoesHome() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // With this number the screen after login is ActivityReg, which next() below asserts.
        code(server, this::waitFor, login, "13911115555");
        click(login, R.id.btn_next);
        waitFor(() -> moved(login));
        ActivityReg reg = next(login, ActivityReg.class);

        click(reg, R.id.btn_next);
        // An empty nickname, then one with a space and '!', are each refused by toast and the
        // screen does not move on.
        assertTrue(toasted("昵称不能为空"));
        type(reg, R.id.et_nike, "新 用户!");
        click(reg, R.id.btn_next);
        assertTrue(toasted("昵称格式不正确"));
        assertFalse(moved(reg));

        pickAvatar(reg, server.url() + "img/gallery_300x200.png");
        type(reg, R.id.et_nike, "新用户");
        click(reg, R.id.btn_next);
        waitFor(() -> moved(reg));
        next(reg, HomeActivity.class);
        JsonObject user = server.user("13911115555");
        assertEquals("新用户", user.get("nick_name").getAsString());
        // The app keeps the full avatar URL, while the server stores only the path relative to its
        // base URL.
        assertEquals(app.userInfo.getHead(), server.url() + user.get("face_url").getAsString());
        assertArrayEquals(get(server.url() + "img/gallery_300x200.png"), get(app.userInfo.getHead()));
        assertTrue(app.userInfo.isOnline());
    }
}
