/*
 * Tests the settings screen: binding and unbinding WeChat and Weibo, binds that are cancelled or
 * refused, the account number and the rows that open the phone, email and address screens, and
 * logout. account() writes a platform's userID into ShareSDK's local store, which the bind test
 * shows ending up on the server. A null id is the case the cancel test answers with 授权取消, and the
 * @After method writes null for both platforms so that no test passes an account on to the next.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.common.InfoConfig;

import org.junit.After;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

public class SettingActivityTest extends AppTest {

    private void account(String platform, String id) {
        ShareSDK.getPlatform(platform).getDb().put("userID", id);
    }

    @After
    public void signOutOfTheAccounts() {
        account(Wechat.NAME, null);
        account(SinaWeibo.NAME, null);
    }

    @Test
    public void bindsAndUnbindsWeChatAndWeibo() {
        signIn();
        account(Wechat.NAME, "wx-setting-1");
        account(SinaWeibo.NAME, "wb-setting-1");
        SettingActivity setting = start(SettingActivity.class);
        // Each row holds the bind button id, the status label id, the server field name and the
        // platform id; the loop binds and then unbinds WeChat and then Weibo.
        Object[][] rows = {{R.id.btn_wechat, R.id.tv_wechat, "weixin_id", "wx-setting-1"},
                {R.id.btn_sina, R.id.tv_sina, "weibo_id", "wb-setting-1"}};
        for (Object[] row : rows) {
            TextView label = setting.findViewById((Integer) row[1]);
            assertEquals("绑定", label.getText().toString());
            click(setting, (Integer) row[0]);
            // Binding goes through the server, so the test waits for the label to read 已绑定 and
            // then finds the platform id on the server user.
            waitFor(() -> "已绑定".equals(label.getText().toString()));
            assertEquals(row[3], server.user(DEMO_UUID).get((String) row[2]).getAsString());

            click(setting, (Integer) row[0]);
            // Clicking a bound row opens a confirmation dialog; tv_right confirms, and the unbind
            // removes the field from the server user.
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.tv_right).performClick();
            waitFor(() -> "绑定".equals(label.getText().toString()));
            assertFalse(server.user(DEMO_UUID).has((String) row[2]));
        }
        // After the loop, the app's user info no longer holds a WeChat id.
        assertNull(app.userInfo.getWechatid());
    }

    /** Another user signs in with this WeChat account, as a first WeChat login on another phone would. */
    private void post(String path, String json) throws Exception {
        // Posts straight to the test server's app interface rather than through the app, so the id
        // is already taken when the screen tries to bind it.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "dx-interface-app/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes("UTF-8"));
        // Any status other than 200 fails the test here, before the bind is tried.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void bindThatIsCancelledOrRefusedLeavesTheRowUnbound() throws Exception {
        signIn();
        // With no platform id stored, the bind attempt ends in the toast 授权取消.
        account(Wechat.NAME, null);
        SettingActivity setting = start(SettingActivity.class);
        TextView label = setting.findViewById(R.id.tv_wechat);
        click(setting, R.id.btn_wechat);
        waitFor(() -> "授权取消".equals(ShadowToast.getTextOfLatestToast()));

        // wx-taken now belongs to another user, so the bind is refused with 该第三方账号已绑定其他用户, the row
        // stays 绑定, and the app records no WeChat id.
        post("v3/user/wxlogin", "{\"weixin_id\":\"wx-taken\"}");
        account(Wechat.NAME, "wx-taken");
        click(setting, R.id.btn_wechat);
        waitFor(() -> "该第三方账号已绑定其他用户".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(app.userInfo.getWechatid());
        assertEquals("绑定", label.getText().toString());
    }

    @Test
    public void showsTheAccountAndOpensPhoneEmailAndAddressScreens() {
        signIn();
        SettingActivity setting = start(SettingActivity.class);
        // 13800000000 is the number the settings screen shows for the signed-in account.
        assertTrue(text(setting.getWindow().getDecorView()).contains("13800000000"));
        click(setting, R.id.ll_phone);
        // next() follows each click before the next row is clicked, so all three targets are
        // checked from the same settings screen.
        next(setting, RevisePhoneActivity.class);
        click(setting, R.id.ll_email);
        next(setting, ReviseEmailActivity.class);
        click(setting, R.id.ll_address);
        PickUpAddressActivity addresses = next(setting, PickUpAddressActivity.class);
        waitFor(() -> text(addresses.getWindow().getDecorView()).contains("建国路88号"));
    }

    @Test
    public void logoutClosesHomeAndShowsTheStartScreen() {
        signIn();
        // An alias is set first so that its removal by logout can be seen.
        app.mPushAgent.setAlias(DEMO_UUID, "uuid");
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.btn_settings);
        SettingActivity setting = next(home, SettingActivity.class);
        click(setting, R.id.btn_logout);
        // Home and settings are both finishing straight after the click, with no wait.
        assertTrue(home.isFinishing() && setting.isFinishing());
        assertFalse(InfoConfig.getData(app, "online"));
        assertNull(app.mPushAgent.getAlias("uuid"));
        MainActivity main = next(setting, MainActivity.class);
        // The start screen shows its video and its sign-in button.
        assertTrue(main.findViewById(R.id.video).isShown() && main.findViewById(R.id.btn_signIn).isShown());
    }
}
