/*
 * Checks password sign-in on SignInActivity. Before each test, the demo user's stored password is
 * set to "secret1" in ShaUtils.encryptByMD5 form. One test expects a correct phone and password to
 * reach HomeActivity with the user marked online. The other expects a short password to keep the
 * button disabled and a wrong one to bring the server's refusal toast.
 */
package com.jalterel.yanguang.activity;

import static com.jalterel.yanguang.activity.LoginActivityTest.moved;
import static com.jalterel.yanguang.activity.LoginActivityTest.toasted;
import static com.jalterel.yanguang.activity.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.common.ShaUtils;

import org.junit.Before;
import org.junit.Test;

public class SignInActivityTest extends AppTest {

    @Before
    public void password() {
        // Runs before each test, so both tests meet the same stored password. A different value
        // here would make the happy path fail with the refusal toast.
        server.user(DEMO_UUID).addProperty("password", ShaUtils.encryptByMD5("secret1"));
    }

    @Test
    public void passwordSignInGoesHome() {
        SignInActivity signIn = start(SignInActivity.class);
        type(signIn, R.id.et_nike, "13800000000");
        type(signIn, R.id.et_password, "secret1");
        click(signIn, R.id.btn_signIn);
        waitFor(() -> moved(signIn));
        next(signIn, HomeActivity.class);
        assertEquals(DEMO_UUID, app.userInfo.getUuid());
        assertEquals("演光小剧迷", app.userInfo.getNike());
        assertTrue(app.userInfo.isOnline());
    }

    @Test
    public void signInWantsSixCharactersAndTheServerRefusesAWrongPassword() {
        SignInActivity signIn = start(SignInActivity.class);
        type(signIn, R.id.et_nike, "13800000000");
        type(signIn, R.id.et_password, "12345");
        // Five characters leave the sign-in button disabled, so no request is sent.
        assertFalse(signIn.findViewById(R.id.btn_signIn).isEnabled());
        type(signIn, R.id.et_password, "secret2");
        click(signIn, R.id.btn_signIn);
        waitFor(() -> toasted("账号或密码错误"));
        // After the refusal the screen must not have started another activity.
        assertFalse(moved(signIn));
    }
}
