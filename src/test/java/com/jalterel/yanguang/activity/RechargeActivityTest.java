/*
 * Drives the recharge screen from the balance row of the pocket screen. It checks the three listed
 * packages and the balance tip, then starts a WeChat payment and an Alipay payment and confirms
 * that neither completes, so both the tip and the server's stored amount stay at 520. pay() and
 * row() read the list field, so they work only after the test has found the list and waited for
 * its rows.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RechargeActivityTest extends AppTest {

    private RechargeActivity recharge;
    private ListView list;

    /**
     * Collapses all whitespace in a row's text to single spaces, so a row built from several views
     * compares as one line, e.g. "300演元 赠送30演元 ￥30"; the row must already be a laid-out child of
     * the list.
     */
    private String row(int position) {
        return text(list.getChildAt(position)).trim().replaceAll("\\s+", " ");
    }

    /** Taps the price of the first package and then the pay choice in the pay dialog. */
    private void pay(int choice) {
        list.getChildAt(0).findViewById(R.id.tv_money).performClick();
        // The pay dialog is a PopupWindow, so the helper waits until the latest one is showing
        // before it looks up the choice in its content view.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow dialog = shadowOf(app).getLatestPopupWindow();
        dialog.getContentView().findViewById(choice).performClick();
    }

    @Test
    public void showsThePackagesAndUnpaidWeChatAndAlipayLeaveTheBalance() throws Exception {
        signIn();
        app.userInfo.setYanyuan("520");
        PocketActivity pocket = start(PocketActivity.class);
        click(pocket, R.id.ll_yanyuan);
        recharge = next(pocket, RechargeActivity.class);
        list = recharge.findViewById(R.id.listView);
        // Both rows read below must exist first; the list is filled only once the packages have
        // loaded.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("60演元 ￥6", row(0));
        assertEquals("300演元 赠送30演元 ￥30", row(1));
        TextView tip = recharge.findViewById(R.id.tv_tip);
        assertEquals("当前剩余520演元", tip.getText().toString());

        pay(R.id.tv_wechat);
        waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        // The WeChat choice starts WXPayEntryActivity, and the unpaid result then ends in the
        // toast 支付失败.
        next(recharge, WXPayEntryActivity.class);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        pay(R.id.tv_alipay);
        // The Alipay path has no toast to wait for, so the test sleeps and then runs idle() before
        // checking that no success toast appeared.
        Thread.sleep(500);
        idle();
        assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("当前剩余520演元", tip.getText().toString());
        // The server-side amount is checked as well as the label, so a change made only on the
        // server would also fail the test.
        assertEquals(520, server.user(DEMO_UUID).get("fiment_amount").getAsInt());
    }
}
