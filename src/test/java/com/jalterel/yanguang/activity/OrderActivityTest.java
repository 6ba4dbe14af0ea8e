/*
 * Checks the ticket order list's paging. moreTicketOrders places and cancels orders through the
 * server's own endpoints, so the user has six orders, one more than a page of five. The second
 * test breaks page two by reflecting into the server's orders map and giving one stored order
 * another uuid. It then restores that uuid and expects the next scroll to fetch the page again.
 */
package com.jalterel.yanguang.activity;

import static com.jalterel.yanguang.activity.FillinOrderNewActivityTest.json;
import static com.jalterel.yanguang.activity.FillinOrderNewActivityTest.post;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import server.AppServer;

public class OrderActivityTest extends AppTest {

    /** Gives the seeded user, who has one ticket order, `count` more (cancelled) ones. */
    static void moreTicketOrders(AppServer server, int count) throws Exception {
        // Each round places one ticket order and cancels it using the order_id from the placed
        // response's data object.
        for (int i = 0; i < count; i++) {
            JsonObject o = post(server, "v2/selorder/placeOrder", json("uuid", DEMO_UUID, "show_id", "101", "virtual_id", "t1012",
                    "tick_count", "1", "consignee", "王小明", "phone_tel", "13800000000"));
            post(server, "v2/selorder/cancleOrder", json("uuid", DEMO_UUID, "order_id", o.getAsJsonObject("data").get("order_id").getAsString()));
        }
    }

    @Test
    public void ticketOrdersAreListedAndTheNextPageComesOnScrolling() throws Exception {
        signIn();
        moreTicketOrders(server, 5);
        OrderActivity orders = start(OrderActivity.class);
        ListView list = orders.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 5);
        // Selecting the last of five rows reaches the list's end and asks for page two, which
        // holds the one remaining order.
        list.setSelection(4);
        waitFor(() -> list.getCount() == 6);
        TextView oldest = list.getAdapter().getView(5, null, list).findViewById(R.id.tv_address_item);
        assertEquals("哈姆雷特 北京·保利剧院", oldest.getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nextPageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        signIn();
        moreTicketOrders(server, 5);
        OrderActivity orders = start(OrderActivity.class);
        ListView list = orders.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 5);
        Field f = server.getClass().getDeclaredField("orders");
        f.setAccessible(true);
        JsonObject seeded = ((Map<String, JsonObject>) f.get(server)).values().iterator().next();
        seeded.addProperty("uuid", "someone else"); // page 2 comes back "暂无数据"
        int shown = ShadowDialog.getShownDialogs().size();
        list.setSelection(4);
        // Waits until a new dialog has been shown and closed again, meaning the failed page-two
        // request is over.
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing());
        seeded.addProperty("uuid", DEMO_UUID);
        // Scrolling back to the top and down to the end again is what asks for page two a second
        // time.
        list.setSelection(0);
        idle();
        list.setSelection(4);
        waitFor(() -> list.getCount() == 6);
    }
}
