/*
 * Tests the change-password screen. open() signs in, stores the MD5 form of "oldpass1" as the
 * server's password and starts the screen; fill() then types the current, new and repeated
 * passwords. A success leaves the MD5 of the new password on the server. A short password, a
 * mismatched repeat and a wrong current password are each stopped, and the stored hash stays that
 * of "oldpass1".
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.common.ShaUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Nothing in the app opens this screen (no Settings row for it), so it starts from its own intent. */
public class RevisePasswordActivityTest extends AppTest {

    private RevisePasswordActivity screen;

    private RevisePasswordActivity open() {
        signIn();
        // The password is stored with the same ShaUtils.encryptByMD5 hash that the final
        // assertions read back, so each test starts from a known current password.
        server.user(DEMO_UUID).addProperty("password", ShaUtils.encryptByMD5("oldpass1"));
        // Sets the screen field that fill() and the tests use, so open() must run first.
        return screen = start(RevisePasswordActivity.class);
    }

    private void fill(String now, String next, String again) {
        ((EditText) screen.findViewById(R.id.et_nowPassword)).setText(now);
        ((EditText) screen.findViewById(R.id.et_newPassword)).setText(next);
        ((EditText) screen.findViewById(R.id.et_finalPassword)).setText(again);
    }

    @Test
    public void changesThePassword() {
        open();
        fill("oldpass1", "newpass2", "newpass2");
        click(screen, R.id.btn_done);
        waitFor(screen::isFinishing);
        assertEquals(app.getString(R.string.toast_9), ShadowToast.getTextOfLatestToast());
        assertEquals(ShaUtils.encryptByMD5("newpass2"), server.user(DEMO_UUID).get("password").getAsString());
    }

    @Test
    public void shortMismatchedAndWrongPasswordsAreStopped() {
        open();
        fill("oldpass1", "new", "new");
        // Three characters keep btn_done disabled, so no click is tried.
        assertFalse(screen.findViewById(R.id.btn_done).isEnabled());

        fill("oldpass1", "newpass2", "newpass3");
        click(screen, R.id.btn_done);
        // The mismatch is caught on the device: toast_7 is read at once, without waiting for a
        // reply.
        assertEquals(app.getString(R.string.toast_7), ShadowToast.getTextOfLatestToast());

        fill("wrongpass", "newpass2", "newpass2");
        click(screen, R.id.btn_done);
        // A wrong current password is caught only by the server's reply, hence the wait for 原密码错误.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(ShaUtils.encryptByMD5("oldpass1"), server.user(DEMO_UUID).get("password").getAsString());
    }
}
