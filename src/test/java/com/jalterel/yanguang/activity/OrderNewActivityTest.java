/*
 * Covers the three-tab order screen: each tab is a fragment with its own list, shownList finds the
 * visible one, and openRow switches tab, waits for a row and opens its detail screen. Two tests
 * close a screen inside synchronized (server) and afterwards check that no toast came from the
 * late reply. The cancel test places a show order itself, marks the other stored orders unpaid
 * through reflection, and cancels each on its own detail screen.
 */
package com.jalterel.yanguang.activity;

import static com.jalterel.yanguang.activity.FillinOrderNewActivityTest.json;
import static com.jalterel.yanguang.activity.FillinOrderNewActivityTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.common.InfoConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

public class OrderNewActivityTest extends AppTest {

    /** The list of the tab shown (each tab is a fragment with its own list). */
    private static ListView shownList(OrderNewActivity orders) {
        // The first fragment that is not hidden wins; if every fragment is hidden the test fails
        // with an AssertionError.
        for (android.support.v4.app.Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) return f.getView().findViewById(R.id.listView);
        }
        throw new AssertionError("no tab shown");
    }

    private <A extends Activity> A openRow(OrderNewActivity orders, int tab, int row, Class<A> detail) {
        click(orders, tab);
        ListView list = shownList(orders);
        // The count must exceed row, so row is a valid index before the click.
        waitFor(() -> list.getCount() > row);
        list.performItemClick(null, row, row);
        return next(orders, detail);
    }

    @Test
    public void firstPagesThatAnswerWithAnErrorAfterTheScreenIsClosedAreDropped() {
        InfoConfig.setData(app, "uuid", "gone0000000000000000000000000001"); // a login the server no longer knows
        app.initUserInfo();
        synchronized (server) { // the server answers once the user has closed the screen
            // The whole lifecycle, up to destroy, runs while the lock is held.
            Robolectric.buildActivity(OrderNewActivity.class).setup().pause().stop().destroy();
        }
        long end = System.currentTimeMillis() + 2000;
        // A two-second wall-clock wait gives the three delayed answers time to land before the
        // toast count is checked.
        waitFor(() -> System.currentTimeMillis() > end); // the three tabs' first pages answer 请先登录
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void threeTabsPageAndOpenTheirOrders() throws Exception {
        signIn();
        OrderActivityTest.moreTicketOrders(server, 5);
        OrderNewActivity orders = start(OrderNewActivity.class);
        ListView tickets = shownList(orders);
        waitFor(() -> tickets.getCount() == 5);
        // Page two brings the sixth row, the seeded order, which the first tab then opens as row
        // 5.
        tickets.setSelection(4);
        waitFor(() -> tickets.getCount() == 6);

        // Each tab button opens a different detail class, so rb_1 leads to shows, rb_2 to goods
        // and rb_3 to music orders.
        ShowOrderDetailActivity show = openRow(orders, R.id.rb_1, 5, ShowOrderDetailActivity.class);
        waitFor(() -> text(show.getWindow().getDecorView()).contains("哈姆雷特"));
        ProductOrderDetailActivity goods = openRow(orders, R.id.rb_2, 0, ProductOrderDetailActivity.class);
        waitFor(() -> text(goods.getWindow().getDecorView()).contains("剧照明信片套装"));
        MusicOrderActivity music = openRow(orders, R.id.rb_3, 0, MusicOrderActivity.class);
        waitFor(() -> text(music.getWindow().getDecorView()).contains("《茶馆》配乐"));
    }

    /** Cancels the unpaid order on its detail screen and leaves the screen before the server answers. */
    private void cancelThenLeave(Class<? extends Activity> type, String id) throws Exception {
        // The order id goes in the order_id extra, and the screen must first show the unpaid
        // status before cancelling.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent(app, type).putExtra("order_id", id)).setup();
        Activity detail = screen.get();
        waitFor(() -> text(detail.getWindow().getDecorView()).contains("等待付款"));
        click(detail, R.id.tv_cancle);
        synchronized (server) { // the server answers once the user has left
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_right).performClick();
            // Pause and stop happen inside the lock, so the screen is stopped before the cancel
            // can be answered.
            screen.pause().stop();
        }
        TextView status = detail.findViewById(R.id.tv_mark_item);
        // The stopped activity's status view still changes to the cancelled text once the answer
        // lands.
        waitFor(() -> "已取消".equals(status.getText().toString()));
        assertNull(ShadowToast.getTextOfLatestToast()); // no "server busy" from the callback
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cancelAnsweredAfterTheDetailWasLeftIsNoError() throws Exception {
        signIn();
        cancelThenLeave(ShowOrderDetailActivity.class, post(server, "v2/selorder/placeOrder", json("uuid", DEMO_UUID, "show_id", "101",
                "virtual_id", "t1011", "tick_count", "1", "consignee", "王小明", "phone_tel", "13800000000")).getAsJsonObject("data").get("order_id").getAsString());
        Field f = server.getClass().getDeclaredField("orders");
        f.setAccessible(true);
        // Visits every stored order: show orders are skipped because one was just cancelled above,
        // goods orders use the product screen and any other kind uses the music screen.
        for (JsonObject o : ((Map<String, JsonObject>) f.get(server)).values()) {
            String kind = o.get("kind").getAsString();
            if (kind.equals("show")) continue;
            o.addProperty("status", "1"); // the seeded goods order unpaid too
            cancelThenLeave(kind.equals("goods") ? ProductOrderDetailActivity.class : MusicOrderActivity.class, o.get("order_id").getAsString());
        }
    }
}
