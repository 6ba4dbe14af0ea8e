/*
 * Tests the seeded user's coupon list: paging, choosing a coupon for an order, and the empty note.
 * Choosing is observed through EventBus; the test registers itself as subscriber only in the test
 * that needs it and unregisters in finally.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.bean.EventCoupon;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

public class CouponActivityTest extends AppTest {

    private EventCoupon chosen;

    /**
     * Receives the coupon the list posts when one is chosen.
     */
    @Subscribe
    public void onEvent(EventCoupon event) {
        chosen = event;
    }

    /**
     * Scrolls the row into view first, since text() reads only shown views; the child index is the
     * position minus the first visible one, and whitespace is collapsed for comparison.
     */
    private String row(ListView list, int position) {
        list.setSelection(position);
        idle();
        return text(list.getChildAt(position - list.getFirstVisiblePosition())).trim().replaceAll("\\s+", " ");
    }

    @Test
    public void listsTheCouponsPageByPage() {
        signIn();
        JsonArray coupons = server.user(DEMO_UUID).getAsJsonArray("coupons");
        // Three copies of the first coupon are added on the server before the screen loads its
        // first page.
        for (int i = 0; i < 3; i++) coupons.add(coupons.get(0).deepCopy());
        PocketActivity pocket = start(PocketActivity.class);
        click(pocket, R.id.ll_youhuiquan);
        CouponActivity screen = next(pocket, CouponActivity.class);
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> list.getCount() > 0);
        assertTrue(text(screen.getWindow().getDecorView()).contains("优惠券"));
        assertEquals("¥ 20 满 100 元可用 适用：全部 有效期至 2030.12.31", row(list, 0));
        assertTrue(row(list, 1).contains("适用：雷雨"));
        // Only five of the six coupons arrive on the first page; scrolling to row 4 loads the
        // sixth.
        assertEquals(5, list.getCount());
        row(list, 4);
        waitFor(() -> list.getCount() == 6);
    }

    @Test
    public void choosingAUsableCouponHandsItToTheOrder() {
        signIn();
        EventBus.getDefault().register(this);
        try {
            // An order price of 500 for product 101 leaves exactly one usable coupon in the list.
            CouponActivity screen = start(CouponActivity.class, new Intent(app, CouponActivity.class)
                    .putExtra("isChoose", true).putExtra("order_price", "500").putExtra("product_id", "101"));
            ListView list = screen.findViewById(R.id.listView);
            waitFor(() -> list.getCount() > 0);
            assertEquals(1, list.getCount());
            // Tapping it posts the EventCoupon and closes the screen.
            list.performItemClick(list.getChildAt(0), 0, 0);
            assertEquals("20", chosen.getPrice());
            assertTrue(screen.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void showsAnEmptyNoteWithoutCoupons() {
        signIn();
        // Replaces the user's coupons with an empty array before the screen asks for them.
        server.user(DEMO_UUID).add("coupons", new JsonArray());
        CouponActivity screen = start(CouponActivity.class);
        waitFor(() -> text(screen.getWindow().getDecorView()).contains("暂无优惠券"));
    }
}
