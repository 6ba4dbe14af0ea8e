/*
 * Tests the pay-result screen's failure path. The order form opens a pay popup, and payWithAlipay
 * picks Alipay and follows on to the result screen, which here reports failure. Paying again
 * repeats the round from the result screen. The order button then opens the order's detail showing
 * 580 and finishes the result screen.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.PopupWindow;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PayResultActivityTest extends AppTest {

    /** Chooses Alipay in the pay dialog that the given screen opens, and returns the result screen. */
    private PayResultActivity payWithAlipay(Activity from) {
        // Waits for a showing popup before clicking, then for the click to start an activity
        // before taking it.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow dialog = shadowOf(app).getLatestPopupWindow();
        dialog.getContentView().findViewById(R.id.tv_alipay).performClick();
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, PayResultActivity.class);
    }

    @Test
    public void failedPaymentOffersToPayAgainAndToSeeTheOrder() {
        signIn();
        FillinOrderActivity form = start(FillinOrderActivity.class, FillinOrderActivityTest.intent(app, "VIP票", "t1011", 580, 1));
        // Waits for the form's latest dialog to close before pressing buy.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(form, R.id.btn_buy);
        PayResultActivity result = payWithAlipay(form);
        assertTrue(text(result.getWindow().getDecorView()).contains("付款失败"));

        click(result, R.id.btn_ticket); // 重新付款
        PayResultActivity again = payWithAlipay(result);
        assertTrue(text(again.getWindow().getDecorView()).contains("付款失败"));

        click(again, R.id.btn_order);
        ShowOrderDetailActivity detail = next(again, ShowOrderDetailActivity.class);
        waitFor(() -> text(detail.getWindow().getDecorView()).contains("订单金额：580 元"));
        assertTrue(again.isFinishing());
    }
}
