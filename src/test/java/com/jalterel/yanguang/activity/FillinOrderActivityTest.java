/*
 * Drives the fixed-price order form as a signed-in user through placing an order, paying, choosing
 * a coupon and the missing-address case. Each test checks both the screens that follow and what
 * the test server recorded. Every test builds the form through intent and form, so each one starts
 * with two tickets at 380 and waits for the address lookup before tapping anything. payDialog then
 * waits for the payment popup that the buy button brings up.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.wxapi.WXPayEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FillinOrderActivityTest extends AppTest {

    /** The order form as the ticket picker opens it for show 101, without a coupon. */
    static Intent intent(Context app, String type, String typeId, float price, int count) {
        // Price and count travel as the money and mun extras, so 380 and 2 give the 760 total that
        // the later tests expect before any coupon.
        return new Intent(app, FillinOrderActivity.class).putExtra("money", price).putExtra("mun", count).putExtra("showname", "雷雨")
                .putExtra("time", "2030-05-18 19:30:00").putExtra("type", type).putExtra("virtual_id", typeId).putExtra("showid", "101");
    }

    private FillinOrderActivity form() {
        // Type t1012 at 380 × 2 is the order that every test in this class starts from.
        FillinOrderActivity form = start(FillinOrderActivity.class, intent(app, "甲票", "t1012", 380, 2));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the address list has come
        return form;
    }

    private PopupWindow payDialog() {
        // Both checks are needed: no popup may exist before the buy request is answered, and the
        // latest one may be an earlier popup that is already closed.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void placedOrderPaidWithWechatShowsTheUnpaidResult() {
        signIn();
        FillinOrderActivity form = form();
        assertEquals("北京市 北京市 朝阳区 建国路88号", ((TextView) form.findViewById(R.id.tv_area)).getText().toString());
        click(form, R.id.btn_buy);
        // Choosing WeChat leads through the WeChat entry screen, and the result screen then
        // reports the payment as failed and offers to pay again.
        payDialog().getContentView().findViewById(R.id.tv_wechat).performClick();
        next(form, WXPayEntryActivity.class); // WeChat answers here
        PayResultActivity result = next(form, PayResultActivity.class);
        assertTrue(text(result.getWindow().getDecorView()).contains("付款失败"));
        assertEquals("重新付款", ((TextView) result.findViewById(R.id.btn_ticket)).getText().toString());
    }

    @Test
    public void secondOrderWhileOneIsUnpaidLeadsToTheUnpaidOne() {
        signIn();
        click(form(), R.id.btn_buy);
        // Dismissing the payment popup leaves this first order unpaid on the server.
        payDialog().dismiss();
        FillinOrderActivity again = form();
        click(again, R.id.btn_buy);
        // The second buy meets the unpaid order, so an alert appears instead of the payment popup,
        // and its right-hand button opens that unpaid order.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_right).performClick();
        ShowOrderDetailActivity detail = next(again, ShowOrderDetailActivity.class);
        waitFor(() -> text(detail.getWindow().getDecorView()).contains("等待付款"));
        // 760 is 380 × 2 from the first form, with no coupon applied.
        assertTrue(text(detail.getWindow().getDecorView()).contains("订单金额：760 元"));
        assertEquals("快递配送", ((TextView) detail.findViewById(R.id.tv_mode)).getText().toString()); // the form held an address
    }

    @Test
    public void closedFormNoLongerTakesAddressOrCouponEvents() {
        signIn();
        // Running the whole lifecycle through destroy must leave the form unregistered from the
        // default EventBus.
        FillinOrderActivity form = Robolectric.buildActivity(FillinOrderActivity.class, intent(app, "甲票", "t1012", 380, 2))
                .setup().pause().stop().destroy().get();
        assertFalse(EventBus.getDefault().isRegistered(form));
    }

    @Test
    public void chosenCouponLowersTheTotalAndNoAddressStopsTheOrder() throws Exception {
        signIn();
        FillinOrderActivity form = form();
        click(form, R.id.tv_coupons);
        CouponActivity coupons = next(form, CouponActivity.class);
        ListView list = coupons.findViewById(R.id.listView);
        waitFor(() -> list.getCount() > 0);
        list.performItemClick(null, 0, 0); // 新人专享券, 20 off
        // Picking the coupon returns to the form, where 380 × 2 = 760, less 20, shows as 740.0.
        assertEquals("20 元", ((TextView) form.findViewById(R.id.tv_coupons)).getText().toString());
        assertEquals("740.0 元", ((TextView) form.findViewById(R.id.tv_money)).getText().toString());
        click(form, R.id.btn_buy);
        payDialog().dismiss();
        // The order is read back through the server's own order list, and its total of 740 shows
        // that the discount reached the server too.
        JsonObject placed = FillinOrderNewActivityTest.post(server, "v3/my/myshowsorder", FillinOrderNewActivityTest.json("uuid", DEMO_UUID))
                .getAsJsonObject("data").getAsJsonArray("myorderlists").get(0).getAsJsonObject();
        assertEquals("740", placed.get("total_price").getAsString());

        // Removing the user's saved addresses makes the next form load with none.
        server.user(DEMO_UUID).remove("addresses");
        FillinOrderActivity empty = form();
        click(empty, R.id.btn_buy);
        // Without an address the buy button only toasts, and tapping the address row opens the
        // address screen in choosing mode.
        assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());
        click(empty, R.id.rl_address);
        assertTrue(shadowOf(empty).getNextStartedActivity().getBooleanExtra("isChoose", false)); // to AddressDetailActivity
    }
}
