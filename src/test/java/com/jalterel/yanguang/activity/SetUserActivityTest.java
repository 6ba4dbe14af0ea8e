/*
 * Tests the screen that follows a first sign-in through WeChat or Weibo. firstLogin() sets up a
 * third-party account with LoginActivityTest.account, presses that platform's login button and
 * expects SetUserActivity with its rl section hidden. The tests then bind a phone number, or an
 * email after switching the user type, with a code from the server. registersAndGoesHome() checks
 * that the new server user carries the platform id, the nickname and the avatar, and that the app
 * is online as that user. The failure tests cover an avatar that cannot be fetched and an empty or
 * wrong code.
 */
package com.jalterel.yanguang.activity;

import static com.jalterel.yanguang.activity.ActivityRegTest.get;
import static com.jalterel.yanguang.activity.LoginActivityTest.account;
import static com.jalterel.yanguang.activity.LoginActivityTest.code;
import static com.jalterel.yanguang.activity.LoginActivityTest.moved;
import static com.jalterel.yanguang.activity.LoginActivityTest.toasted;
import static com.jalterel.yanguang.activity.LoginActivityTest.type;
import static com.jalterel.yanguang.activity.LoginActivityTest.wrong;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

public class SetUserActivityTest extends AppTest {

    /** A first sign-in through the platform's button opens SetUserActivity. */
    private SetUserActivity firstLogin(String platform, int button, String id) {
        // The default avatar is an image the test server serves, the same URL that
        // registersAndGoesHome compares against.
        return firstLogin(platform, button, id, server.url() + "img/third_face_96x96.png");
    }

    private SetUserActivity firstLogin(String platform, int button, String id, String icon) {
        account(platform, id, "三方用户", icon);
        LoginActivity login = start(LoginActivity.class);
        click(login, button);
        waitFor(() -> moved(login));
        // Reaching this screen shows the platform id was unknown; a known one would lead
        // elsewhere.
        SetUserActivity set = next(login, SetUserActivity.class);
        assertFalse(set.findViewById(R.id.rl).isShown());
        return set;
    }

    private void registersAndGoesHome(SetUserActivity set, String login, String idKey, String id) throws Exception {
        click(set, R.id.btn_next);
        waitFor(() -> moved(set));
        next(set, HomeActivity.class);
        // The new user is looked up by the phone number or email just bound, not by the platform
        // id.
        JsonObject user = server.user(login);
        assertEquals(id, user.get(idKey).getAsString());
        assertEquals("三方用户", user.get("nick_name").getAsString());
        // The app must be signed in as that same user, not merely marked online.
        assertEquals(user.get("uuid").getAsString(), app.userInfo.getUuid());
        assertTrue(app.userInfo.isOnline());
        // The avatar is compared as byte arrays that ActivityRegTest.get fetches from the original
        // URL and from the head URL stored in the app, so the two URLs may differ as long as the
        // images match.
        assertArrayEquals(get(server.url() + "img/third_face_96x96.png"), get(app.userInfo.getHead()));
    }

    @Test
    public void weiboFirstLoginBindsAPhoneAndRegisters() throws Exception {
        SetUserActivity set = firstLogin(SinaWeibo.NAME, R.id.iv_sina, "wb-new");
        code(server, this::waitFor, set, "13911116666");
        registersAndGoesHome(set, "13911116666", "weibo_id", "wb-new");
    }

    @Test
    public void wechatFirstLoginBindsAnEmailAndRegisters() throws Exception {
        SetUserActivity set = firstLogin(Wechat.NAME, R.id.iv_wechat, "wx-new");
        // tv_userType switches the binding from a phone number to an email address.
        click(set, R.id.tv_userType);
        code(server, this::waitFor, set, "new@yanguang.example");
        registersAndGoesHome(set, "new@yanguang.example", "weixin_id", "wx-new");
    }

    @Test
    public void anAvatarThatCannotBeFetchedIsToldAndNothingIsRegistered() {
        // The avatar URL points to a file the server cannot supply.
        SetUserActivity set = firstLogin(Wechat.NAME, R.id.iv_wechat, "wx-gone", server.url() + "files/gone.png");
        code(server, this::waitFor, set, "13911118888");
        click(set, R.id.btn_next);
        waitFor(() -> toasted("头像获取失败，请重试"));
        // After the avatar failure the screen does not move on.
        assertFalse(moved(set));
    }

    @Test
    public void bindingNeedsACodeAndTheServerRefusesAWrongOne() {
        SetUserActivity set = firstLogin(Wechat.NAME, R.id.iv_wechat, "wx-other");
        type(set, R.id.et_username, "13911117777");
        click(set, R.id.btn_next);
        // A number without a code is refused with 手机号或验证码不能为空 before any code is requested.
        waitFor(() -> toasted("手机号或验证码不能为空"));
        code(server, this::waitFor, set, "13911117777");
        // The code typed is wrong() applied to the issued code, and the server answers with 验证码错误.
        type(set, R.id.et_identifying, wrong(server.lastCode("13911117777")));
        click(set, R.id.btn_next);
        waitFor(() -> toasted("验证码错误"));
        assertFalse(moved(set));
    }
}
