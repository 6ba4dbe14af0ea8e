/*
 * Tests the two-page sign-up screen. Page 0 takes an invite code; page 1 takes the account, a
 * verification code and a password. The helpers get past page 0, press page 1's button and then
 * check the finished account on both the server and app.userInfo. The second test walks each
 * validation in order: missing invite, wrong invite, short number, missing code, short password,
 * already-registered account. It then switches to an email account and signs up with it.
 */
package com.jalterel.yanguang.activity;

import static com.jalterel.yanguang.activity.FindPasswordActivityTest.on;
import static com.jalterel.yanguang.activity.FindPasswordActivityTest.page;
import static com.jalterel.yanguang.activity.LoginActivityTest.code;
import static com.jalterel.yanguang.activity.LoginActivityTest.moved;
import static com.jalterel.yanguang.activity.LoginActivityTest.toasted;
import static com.jalterel.yanguang.activity.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.common.ShaUtils;

import org.junit.Test;

public class SignUpActivityTest extends AppTest {

    /**
     * Fills the invite on page 0, presses next and waits until the screen reports page 1. A
     * rejected invite keeps it on page 0, so the wait would not finish.
     */
    private SignUpActivity invited(String invite) {
        SignUpActivity signUp = start(SignUpActivity.class);
        ((EditText) on(signUp, 0, R.id.et_invite)).setText(invite);
        on(signUp, 0, R.id.btn_next).performClick();
        waitFor(() -> page(signUp) == 1);
        return signUp;
    }

    /**
     * Overloads the inherited next(activity, class). It only presses page 1's button and idles, so
     * local validation toasts are already present for the assertion that follows.
     */
    private void next(SignUpActivity signUp) {
        on(signUp, 1, R.id.btn_next).performClick();
        idle();
    }

    /**
     * Types the password, submits and expects HomeActivity. The server must then hold the MD5 form
     * of "secret1" for that login, and the app must carry the uuid the server gave it.
     */
    private void signsUpAndGoesHome(SignUpActivity signUp, String login) {
        type(signUp, R.id.et_password, "secret1");
        next(signUp);
        waitFor(() -> moved(signUp));
        next(signUp, HomeActivity.class);
        assertEquals(ShaUtils.encryptByMD5("secret1"), server.user(login).get("password").getAsString());
        assertEquals(server.user(login).get("uuid").getAsString(), app.userInfo.getUuid());
        assertTrue(app.userInfo.isOnline());
    }

    @Test
    public void invitedUserSignsUpByPhoneWithCodeAndPassword() {
        SignUpActivity signUp = invited("YG2017");
        // The shared code helper fetches a verification code for this phone from the server and
        // enters it on the screen.
        code(server, this::waitFor, signUp, "13911118888");
        signsUpAndGoesHome(signUp, "13911118888");
    }

    @Test
    public void signUpChecksInviteAccountCodeAndPasswordThenTakesAnEmail() {
        SignUpActivity signUp = start(SignUpActivity.class);
        // With no invite typed, toast_10 is shown at once without a server call, so no wait is
        // needed.
        on(signUp, 0, R.id.btn_next).performClick();
        assertTrue(toasted(app.getString(R.string.toast_10)));
        ((EditText) on(signUp, 0, R.id.et_invite)).setText("NOPE");
        on(signUp, 0, R.id.btn_next).performClick();
        // A non-empty invite is checked by the server, so the test waits for its "邀请码错误" toast.
        waitFor(() -> toasted("邀请码错误"));
        assertEquals(0, page(signUp));

        signUp = invited("JUCHANG");
        // Seven digits fail the local account check with toast_1. Next, a full number with no code
        // gives toast_8, and then a five-character password gives toast_4.
        type(signUp, R.id.et_username, "1380000");
        next(signUp);
        assertTrue(toasted(app.getString(R.string.toast_1)));
        type(signUp, R.id.et_username, "13800000000");
        next(signUp);
        assertTrue(toasted(app.getString(R.string.toast_8)));
        type(signUp, R.id.et_identifying, "123456");
        type(signUp, R.id.et_password, "12345");
        next(signUp);
        assertTrue(toasted(app.getString(R.string.toast_4)));
        type(signUp, R.id.et_password, "secret1");
        next(signUp);
        // Everything passes locally, but 13800000000 is already on the server, so the refusal
        // comes back as a toast and the screen stays.
        waitFor(() -> toasted("该账号已注册"));
        assertFalse(moved(signUp));

        // tv_userType switches the account field to email, and the same code-and-password path
        // then registers the email address.
        click(signUp, R.id.tv_userType);
        code(server, this::waitFor, signUp, "new@yanguang.example");
        signsUpAndGoesHome(signUp, "new@yanguang.example");
    }
}
