/*
 * Tests redeeming codes from the wallet against the test server. A coin code credits the balance
 * and opens recharge, a coupon code opens the coupon list and a ticket code opens the free order;
 * blank, short and unknown codes are refused with no dialog and no balance change. redeem shares
 * the path: sign in, open the code screen from the wallet, submit, wait for the result dialog and
 * confirm it, keeping the screen in the field so the test can take the next started activity from
 * it.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CodeActivityTest extends AppTest {

    private CodeActivity code;

    private void type(String text) {
        ((EditText) code.findViewById(R.id.et_code)).setText(text);
    }

    /** Redeems the code from the wallet, checks the remark the server sent and taps "好的". */
    private CodeActivity redeem(String text, String remark) {
        signIn();
        PocketActivity pocket = start(PocketActivity.class);
        click(pocket, R.id.ll_code);
        code = next(pocket, CodeActivity.class);
        type(text);
        click(code, R.id.btn_next);
        // Waits for a dialog holding tv_update, the one the result is shown in, because the server
        // answers asynchronously.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_update) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(remark, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertFalse(text(dialog.getWindow().getDecorView()).contains("发现新版本"));
        dialog.findViewById(R.id.tv_update).performClick();
        idle();
        return code;
    }

    @Test
    public void coinCodeAddsToTheBalanceAndOpensRecharge() {
        redeem("YGCOIN66", "兑换成功，66演元已存入您的账户");
        // 520 seeded + 66 redeemed = 586, the same balance the recharge screen must show.
        assertEquals(586, server.user(DEMO_UUID).get("fiment_amount").getAsInt());
        RechargeActivity recharge = next(code, RechargeActivity.class);
        assertEquals("当前剩余586演元", ((TextView) recharge.findViewById(R.id.tv_tip)).getText().toString());
    }

    @Test
    public void couponCodeOpensTheCouponListWithTheNewCoupon() {
        redeem("YGCOUPON50", "兑换成功，满300减50优惠券已放入您的账户");
        CouponActivity coupons = next(code, CouponActivity.class);
        ListView list = coupons.findViewById(R.id.listView);
        // Four coupons after redeeming; the new one is the last row, so the list scrolls to it
        // first, as text() reads only shown views.
        waitFor(() -> list.getCount() == 4);
        list.setSelection(3);
        idle();
        assertTrue(text(list).contains("满 300 元可用"));
    }

    @Test
    public void ticketCodeOpensTheFreeOrder() {
        redeem("YGTICKET101", "兑换成功，您获得《雷雨》甲票一张");
        ShowOrderDetailActivity order = next(code, ShowOrderDetailActivity.class);
        waitFor(() -> text(order.getWindow().getDecorView()).contains("雷雨"));
    }

    @Test
    public void blankShortAndWrongCodesAreRefused() {
        signIn();
        code = start(CodeActivity.class);
        type("abc");
        // Three characters keep the button disabled.
        assertFalse(code.findViewById(R.id.btn_next).isEnabled());
        // Whitespace alone is reported as empty, so the input is trimmed before the check.
        type("      ");
        click(code, R.id.btn_next);
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        // Trimmed to three letters, "abc" fails the format check.
        type("  abc  ");
        click(code, R.id.btn_next);
        assertEquals("请输入正确口令", ShadowToast.getTextOfLatestToast());
        type("WRONG123");
        click(code, R.id.btn_next);
        // An unknown code is refused by the server with a toast, waited for since the reply comes
        // on another thread.
        waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // The balance stays at the seeded 520.
        assertEquals(520, server.user(DEMO_UUID).get("fiment_amount").getAsInt());
    }
}
