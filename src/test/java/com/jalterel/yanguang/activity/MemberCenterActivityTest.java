/*
 * Tests editing the profile: editing() signs in, opens the member center and enters edit mode, and
 * saved() submits and checks that the new nickname and avatar reach the server, the stored
 * preferences and the IM client's current user info. One test uploads a new avatar, and the other
 * checks the nickname rules and that saving only a nickname leaves the avatar unchanged.
 */
package com.jalterel.yanguang.activity;

import static com.jalterel.yanguang.activity.ActivityRegTest.get;
import static com.jalterel.yanguang.activity.ActivityRegTest.pickAvatar;
import static com.jalterel.yanguang.activity.LoginActivityTest.toasted;
import static com.jalterel.yanguang.activity.LoginActivityTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.common.InfoConfig;
import com.jalterel.yanguang.live.livechat.RongIM;

import org.junit.Test;

public class MemberCenterActivityTest extends AppTest {

    /**
     * The save button appears only after tv_right switches the screen into edit mode.
     */
    private MemberCenterActivity editing() {
        signIn();
        MemberCenterActivity member = start(MemberCenterActivity.class);
        assertFalse(member.findViewById(R.id.btn_next).isShown());
        click(member, R.id.tv_right);
        assertTrue(member.findViewById(R.id.btn_next).isShown());
        return member;
    }

    private void saved(MemberCenterActivity member) {
        click(member, R.id.btn_next);
        waitFor(member::isFinishing);
        assertTrue(toasted(app.getString(R.string.succeed_revise)));
        JsonObject user = server.user(DEMO_UUID);
        assertEquals("新昵称", user.get("nick_name").getAsString());
        assertEquals("新昵称", InfoConfig.getData(app, "nike", null));
        // Compares only the path after the server URL, since the server stores it under its own
        // prefix.
        assertTrue(user.get("face_url").getAsString().endsWith(app.userInfo.getHead().substring(server.url().length())));
        assertEquals(app.userInfo.getHead(), RongIM.getInstance().getCurrentUserInfo().getPortraitUri().toString());
    }

    @Test
    public void editsNicknameAndUploadsANewAvatar() throws Exception {
        MemberCenterActivity member = editing();
        pickAvatar(member, server.url() + "img/new_face_120x120.png");
        type(member, R.id.et_nike, "新昵称");
        saved(member);
        // The uploaded image's bytes match the picked one.
        assertArrayEquals(get(server.url() + "img/new_face_120x120.png"), get(app.userInfo.getHead()));
    }

    @Test
    public void nicknameIsCheckedAndANicknameOnlyChangeKeepsTheAvatar() {
        // Stores a head URL first, so the test can confirm that a nickname-only save keeps it.
        InfoConfig.setData(app, "head", server.url() + "img/face_demo_120x120.png");
        MemberCenterActivity member = editing();
        type(member, R.id.et_nike, "");
        click(member, R.id.btn_next);
        assertTrue(toasted("昵称不能为空"));
        // A nickname with a space is rejected by format.
        type(member, R.id.et_nike, "新 昵称");
        click(member, R.id.btn_next);
        assertTrue(toasted("昵称格式不正确"));
        type(member, R.id.et_nike, "新昵称");
        saved(member);
        assertEquals(server.url() + "img/face_demo_120x120.png", app.userInfo.getHead());
    }
}
