/*
 * Walks the password reset screen, a ViewPager whose three pages take the account, the
 * verification code and the new password, each moved on by its own next button. on finds a field
 * on a given page, enter fills that field and presses next, and askCode waits for the server to
 * issue a code. The tests end by checking the stored password against the MD5 of the new one.
 */
package com.jalterel.yanguang.activity;

import static com.jalterel.yanguang.activity.LoginActivityTest.toasted;
import static com.jalterel.yanguang.activity.LoginActivityTest.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.common.ShaUtils;

import org.junit.Test;

public class FindPasswordActivityTest extends AppTest {

    /** A view of one page of a ViewPager screen (the pages share ids). */
    static View on(BaseActivity activity, int page, int id) {
        // A FragmentPagerAdapter tags each page's fragment android:switcher:<pager id>:<position>,
        // so the tag picks the page and the lookup stays within it even though all the pages use
        // the same ids.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView().findViewById(id);
    }

    static int page(BaseActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
    }

    private void enter(FindPasswordActivity find, int page, int field, String text) {
        ((EditText) on(find, page, field)).setText(text);
        on(find, page, R.id.btn_next).performClick();
        idle();
    }

    private void askCode(FindPasswordActivity find, String to) {
        on(find, 1, R.id.btn_getIdentifying).performClick();
        // Waiting for both the server's recorded code and the disabled send button makes sure the
        // code exists before it is typed.
        waitFor(() -> server.lastCode(to) != null && !on(find, 1, R.id.btn_getIdentifying).isEnabled());
    }

    @Test
    public void forgottenPasswordIsResetByPhoneFromSignIn() {
        SignInActivity signIn = start(SignInActivity.class);
        click(signIn, R.id.tv_findPassword);
        FindPasswordActivity find = next(signIn, FindPasswordActivity.class);
        enter(find, 0, R.id.et_nike, "13800000000");
        askCode(find, "13800000000");
        enter(find, 1, R.id.et_identifying, server.lastCode("13800000000"));
        waitFor(() -> page(find) == 2);
        enter(find, 2, R.id.et_password, "newpass1");
        waitFor(find::isFinishing);
        assertTrue(toasted(app.getString(R.string.toast_9)));
        // The server stores the MD5 of the password, so the new password is compared in hashed
        // form.
        assertEquals(ShaUtils.encryptByMD5("newpass1"), server.user(DEMO_UUID).get("password").getAsString());
    }

    @Test
    public void eachStepChecksItsFieldAndTheServerRefusesAWrongCode() {
        FindPasswordActivity find = start(FindPasswordActivity.class);
        enter(find, 0, R.id.et_nike, "demo@");
        assertTrue(toasted(app.getString(R.string.toast_12)));
        // An incomplete account is refused with toast_12, and the pager stays on page 0.
        assertEquals(0, page(find));
        enter(find, 0, R.id.et_nike, "demo@yanguang.example");
        enter(find, 1, R.id.et_identifying, "");
        // An empty code is refused with toast_8.
        assertTrue(toasted(app.getString(R.string.toast_8)));
        askCode(find, "demo@yanguang.example");
        enter(find, 1, R.id.et_identifying, wrong(server.lastCode("demo@yanguang.example")));
        // A wrong code is refused by the server, and the pager stays on page 1.
        waitFor(() -> toasted("验证码错误"));
        assertEquals(1, page(find));
        enter(find, 1, R.id.et_identifying, server.lastCode("demo@yanguang.example"));
        waitFor(() -> page(find) == 2);
        enter(find, 2, R.id.et_password, "12345");
        // A five-character password is refused with toast_6, while the longer one is accepted and
        // closes the screen.
        assertTrue(toasted(app.getString(R.string.toast_6)));
        enter(find, 2, R.id.et_password, "newpass2");
        waitFor(find::isFinishing);
        assertEquals(ShaUtils.encryptByMD5("newpass2"), server.user(DEMO_UUID).get("password").getAsString());
    }
}
