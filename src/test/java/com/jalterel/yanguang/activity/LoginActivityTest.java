/*
 * Tests the login screen by phone, by email and through third-party platforms against the test
 * server. The code() helpers type an address, ask for a code, wait until the server has recorded
 * one and the button is disabled, and then type that code. account() fills the platform's local
 * account data that the social login buttons read. The remaining helpers check for a started
 * activity or the latest toast without consuming either, so next() can still take the started
 * activity.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import server.AppServer;

public class LoginActivityTest extends AppTest {

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static boolean moved(Activity activity) {
        // Peeking leaves the intent in the queue for next() to take.
        return shadowOf(activity).peekNextStartedActivity() != null;
    }

    static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** A code other than the one sent. */
    static String wrong(String code) {
        // For example, "000000" gives "111111", and any other code gives "000000".
        return "000000".equals(code) ? "111111" : "000000";
    }

    /** The account the sign-in stand-in gives for a platform ("WeChat" or "SinaWeibo"). */
    static void account(String platform, String id, String name, String icon) {
        // Stores the id, nickname and icon in the platform's PlatformDb, which the login then
        // reads as the signed-in account.
        PlatformDb db = ShareSDK.getPlatform(platform).getDb();
        db.put("userID", id);
        db.put("nickname", name);
        db.put("icon", icon);
    }

    /** Asks for a code on a login-layout screen (waiting with AppTest.waitFor) and types it in. */
    static void code(AppServer server, Consumer<BooleanSupplier> waitFor, Activity activity, String to) {
        type(activity, R.id.et_username, to);
        activity.findViewById(R.id.rl_getIdentifying).performClick();
        // Both conditions together mean the code was sent and the countdown has started.
        waitFor.accept(() -> server.lastCode(to) != null && !activity.findViewById(R.id.rl_getIdentifying).isEnabled());
        type(activity, R.id.et_identifying, server.lastCode(to));
    }

    void code(Activity activity, String to) {
        // Binds the static helper to this test's server and AppTest's waitFor.
        code(server, this::waitFor, activity, to);
    }

    @Test
    public void firstCodeLoginByPhoneCountsDownOffersAVoiceCodeAndGoesToTheProfile() {
        LoginActivity login = start(LoginActivity.class);
        code(login, "13911112222");
        // The countdown shows 59s right after the code is sent.
        assertEquals("59s", ((TextView) login.findViewById(R.id.tv_time)).getText().toString());
        assertFalse(login.findViewById(R.id.ll_voice_verification).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // After 20 seconds of looper time, the voice code link is offered.
        assertTrue(login.findViewById(R.id.ll_voice_verification).isShown());
        click(login, R.id.ll_voice_verification);
        waitFor(() -> toasted("即将有4008101888电话打入，请注意接听"));
        type(login, R.id.et_identifying, server.lastCode("13911112222")); // the code the call told
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // After 60 seconds in all, the get-code button is enabled again.
        assertTrue(login.findViewById(R.id.rl_getIdentifying).isEnabled());

        click(login, R.id.btn_next);
        waitFor(() -> moved(login));
        // A number the server does not know goes to registration carrying the number, and the
        // login screen finishes.
        assertEquals("13911112222", next(login, ActivityReg.class).getIntent().getStringExtra("num"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void overseasUserLogsInByEmailAndAKnownUserGoesHome() {
        LoginActivity login = start(LoginActivity.class);
        // Switches the username field to email.
        click(login, R.id.tv_userType);
        assertEquals(app.getString(R.string.email), ((TextView) login.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) login.findViewById(R.id.et_username)).getInputType()); // a text keyboard for the address
        code(login, "demo@yanguang.example");
        click(login, R.id.btn_next);
        waitFor(() -> moved(login));
        next(login, HomeActivity.class);
        // A known email user goes home, with userInfo filled from the server.
        assertEquals(DEMO_UUID, app.userInfo.getUuid());
        assertEquals("演光小剧迷", app.userInfo.getNike());
        assertTrue(app.userInfo.isOnline());
    }

    @Test
    public void loginChecksItsFieldsAndTheServerRefusesAWrongCode() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_next);
        assertTrue(toasted("手机号或验证码不能为空"));
        // A seven-digit number is rejected before any request.
        type(login, R.id.et_username, "1391111");
        click(login, R.id.rl_getIdentifying);
        assertTrue(toasted(app.getString(R.string.toast_1)));
        // After switching to email, a phone number is refused as an address, and no code reaches
        // the server.
        click(login, R.id.tv_userType);
        type(login, R.id.et_username, "13911112222");
        click(login, R.id.rl_getIdentifying);
        assertTrue(toasted(app.getString(R.string.toast_11)));
        assertNull(server.lastCode("13911112222"));

        code(login, "new@yanguang.example");
        type(login, R.id.et_identifying, wrong(server.lastCode("new@yanguang.example")));
        click(login, R.id.btn_next);
        // The server refuses the wrong code, and the screen stays put.
        waitFor(() -> toasted("验证码错误"));
        assertFalse(moved(login));
    }

    @Test
    public void wechatFirstLoginGoesToSetUserAndAKnownWeiboUserGoesHome() {
        account(Wechat.NAME, "wx-new", "微信用户", server.url() + "img/wx_face_96x96.png");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.iv_wechat);
        waitFor(() -> moved(login));
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(SetUserActivity.class.getName(), intent.getComponent().getClassName());
        // A new WeChat account goes to SetUserActivity with the weibo extra false, and keeps the
        // platform nickname.
        assertFalse(intent.getBooleanExtra("weibo", true));
        assertEquals("微信用户", app.userInfo.getNike());

        // Linking the Weibo id to the demo user makes the Weibo login match an existing account.
        server.user(DEMO_UUID).addProperty("weibo_id", "wb-demo");
        account(SinaWeibo.NAME, "wb-demo", "微博用户", null);
        LoginActivity again = start(LoginActivity.class);
        click(again, R.id.iv_sina);
        waitFor(() -> moved(again));
        next(again, HomeActivity.class);
        assertEquals(DEMO_UUID, app.userInfo.getUuid());
        assertEquals("演光小剧迷", app.userInfo.getNike());
    }
}
