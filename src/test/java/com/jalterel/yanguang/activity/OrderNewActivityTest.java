package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.common.InfoConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OrderNewActivityTest extends AppTest {

    /** The list of the tab shown (each tab is a fragment with its own list). */
    private static ListView shownList(OrderNewActivity orders) {
        for (android.support.v4.app.Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) return f.getView().findViewById(R.id.listView);
        }
        throw new AssertionError("no tab shown");
    }

    private <A extends Activity> A openRow(OrderNewActivity orders, int tab, int row, Class<A> detail) {
        click(orders, tab);
        ListView list = shownList(orders);
        waitFor(() -> list.getCount() > row);
        list.performItemClick(null, row, row);
        return next(orders, detail);
    }

    @Test
    public void firstPagesThatAnswerWithAnErrorAfterTheScreenIsClosedAreDropped() {
        InfoConfig.setData(app, "uuid", "gone0000000000000000000000000001"); // a login the server no longer knows
        app.initUserInfo();
        synchronized (server) { // the server answers once the user has closed the screen
            Robolectric.buildActivity(OrderNewActivity.class).setup().pause().stop().destroy();
        }
        long end = System.currentTimeMillis() + 2000;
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
        tickets.setSelection(4);
        waitFor(() -> tickets.getCount() == 6);

        ShowOrderDetailActivity show = openRow(orders, R.id.rb_1, 5, ShowOrderDetailActivity.class);
        waitFor(() -> text(show.getWindow().getDecorView()).contains("哈姆雷特"));
        ProductOrderDetailActivity goods = openRow(orders, R.id.rb_2, 0, ProductOrderDetailActivity.class);
        waitFor(() -> text(goods.getWindow().getDecorView()).contains("剧照明信片套装"));
        MusicOrderActivity music = openRow(orders, R.id.rb_3, 0, MusicOrderActivity.class);
        waitFor(() -> text(music.getWindow().getDecorView()).contains("《茶馆》配乐"));
    }
}
