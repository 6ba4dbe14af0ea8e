/*
 * Tests the change-phone screen opened from Settings. The main test requests a code for a new
 * number, enters the code the test server recorded, and checks that the server's user and the
 * app's user info both move to that number. A second test shows the voice-code option appearing
 * during the resend countdown. A third walks one number through the refusals in order: a malformed
 * number, an empty code, a wrong code, and a number already in use.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RevisePhoneActivityTest extends AppTest {

    private static final String NEW = "13911112222";

    private void type(RevisePhoneActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private RevisePhoneActivity openFromSettings() {
        signIn();
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.ll_phone);
        return next(setting, RevisePhoneActivity.class);
    }

    @Test
    public void changesThePhoneNumberWithACodeSentToTheNewOne() {
        RevisePhoneActivity screen = openFromSettings();
        type(screen, R.id.et_username, NEW);
        click(screen, R.id.rl_getIdentifying);
        // The code exists on the server only after the request's reply, so the test waits for it
        // instead of reading it at once.
        waitFor(() -> server.lastCode(NEW) != null);
        type(screen, R.id.et_identifying, server.lastCode(NEW));
        click(screen, R.id.btn_next);
        waitFor(screen::isFinishing);
        assertEquals(app.getString(R.string.succeed_revise), ShadowToast.getTextOfLatestToast());
        assertEquals(DEMO_UUID, server.user(NEW).get("uuid").getAsString());
        assertEquals(NEW, app.userInfo.getMobile());
    }

    @Test
    public void voiceCodeIsOfferedTwentySecondsIntoTheCountdown() {
        RevisePhoneActivity screen = openFromSettings();
        type(screen, R.id.et_username, NEW);
        click(screen, R.id.rl_getIdentifying);
        // The number field locks once the code request is under way, which gives a starting point
        // for the timing below.
        waitFor(() -> !screen.findViewById(R.id.et_username).isEnabled());
        assertFalse(screen.findViewById(R.id.ll_voice_verification).isShown());
        // Advancing the main looper's clock by 21 s runs the countdown's delayed ticks past the
        // 20-second mark without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(screen.findViewById(R.id.ll_voice_verification).isShown());
        click(screen, R.id.ll_voice_verification);
        // The voice request ends in a toast that contains this number. String.valueOf turns a
        // missing toast into the text "null", so the check cannot throw while no toast exists yet.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("4008101888"));
    }

    @Test
    public void wrongNumberEmptyCodeWrongCodeAndTakenNumberAreStopped() {
        RevisePhoneActivity screen = openFromSettings();
        type(screen, R.id.et_username, "1234");
        click(screen, R.id.rl_getIdentifying);
        // A four-digit number is refused with toast_1 before any request, and no code is issued
        // for it.
        assertEquals(app.getString(R.string.toast_1), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCode("1234"));

        // This is the number the settings screen shows for the signed-in account, so it passes the
        // checks on the device and is refused only at the last step.
        String own = "13800000000";
        type(screen, R.id.et_username, own);
        click(screen, R.id.btn_next);
        assertEquals(app.getString(R.string.toast_8), ShadowToast.getTextOfLatestToast());

        click(screen, R.id.rl_getIdentifying);
        waitFor(() -> server.lastCode(own) != null);
        // Picks a code that is sure to differ from the issued one, as the email test does.
        type(screen, R.id.et_identifying, server.lastCode(own).equals("000000") ? "111111" : "000000");
        click(screen, R.id.btn_next);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // The correct code gets past the code check, so the only refusal left is 该账号已被使用, and the
        // screen stays open.
        type(screen, R.id.et_identifying, server.lastCode(own));
        click(screen, R.id.btn_next);
        waitFor(() -> "该账号已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }
}
