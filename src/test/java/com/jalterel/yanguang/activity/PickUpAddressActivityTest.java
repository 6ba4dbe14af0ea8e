/*
 * Tests the pick-up address list. secondAddress posts a non-default address straight to the
 * server, so the app's list must fetch it. One test picks that address and checks the order form's
 * area and contact fields. Another returns to the list again and again through comeBack and checks
 * that the empty view is shown once and that the list reloads each time. The last test opens the
 * add screen from an empty book.
 */
package com.jalterel.yanguang.activity;

import static com.jalterel.yanguang.activity.FillinOrderNewActivityTest.json;
import static com.jalterel.yanguang.activity.FillinOrderNewActivityTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

public class PickUpAddressActivityTest extends AppTest {

    /** Adds a second (not default) address to the seeded user's book, as another client would. */
    static void secondAddress(AppServer server) throws Exception {
        // These fields must come back in the order form, joined with spaces, as the first test
        // checks.
        post(server, "v1/address/add", json("uuid", DEMO_UUID, "consignee", "李雷", "mobile", "13911112222", "province_id", "310000",
                "city_id", "310100", "area_id", "310104", "address_detail", "漕溪北路1号"));
    }

    @Test
    public void addressPickedInTheListGoesToTheOrderForm() throws Exception {
        signIn();
        secondAddress(server);
        FillinOrderActivity form = start(FillinOrderActivity.class, FillinOrderActivityTest.intent(app, "甲票", "t1012", 380, 1));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(form, R.id.rl_address);
        PickUpAddressActivity pick = next(form, PickUpAddressActivity.class);
        ListView list = pick.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 2);
        // getView with a null convertView builds the row fresh, so the check does not depend on
        // which rows are on screen.
        TextView second = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name);
        assertEquals("李雷", second.getText().toString());
        // Picking a row finishes the list at once and fills the form's area and name-and-phone
        // fields.
        list.performItemClick(null, 1, 1);
        assertTrue(pick.isFinishing());
        assertEquals("上海市 上海市 徐汇区 漕溪北路1号", ((TextView) form.findViewById(R.id.tv_area)).getText().toString());
        assertEquals("李雷 13911112222", ((TextView) form.findViewById(R.id.tv_info)).getText().toString());
    }

    /** The user leaves the list for another screen and comes back to it; it reloads. */
    private void comeBack(PickUpAddressActivity pick) {
        // Reads the shadow's private controller field so the same activity instance goes through
        // the lifecycle instead of a new one.
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(pick), "controller");
        screen.pause().stop().restart().start().resume();
        // The reload shows a dialog, and waiting for it to close means the fresh data is in.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEmptyBookShowsOneEmptyViewAndThenTheListReloadsOnEachReturn() throws Exception {
        signIn();
        server.user(DEMO_UUID).remove("addresses");
        PickUpAddressActivity pick = start(PickUpAddressActivity.class);
        View decor = pick.getWindow().getDecorView();
        waitFor(() -> text(decor).contains("暂无取票地址"));
        comeBack(pick);
        // Split with limit -1 keeps trailing empties: one occurrence gives two parts, two
        // occurrences would give three.
        assertEquals(2, text(decor).split("暂无取票地址", -1).length); // shown once
        secondAddress(server);
        comeBack(pick);
        // After one address is added, the empty text is gone and the list is visible.
        assertFalse(text(decor).contains("暂无取票地址"));
        ListView list = pick.findViewById(R.id.listView);
        assertTrue(list.isShown());
        secondAddress(server);
        comeBack(pick);
        // Two rows after the second add: the reload replaces the rows, where appending would have
        // given three.
        assertEquals(2, list.getCount());
    }

    @Test
    public void emptyBookSaysSoAndOffersToAdd() {
        signIn();
        server.user(DEMO_UUID).remove("addresses");
        PickUpAddressActivity pick = start(PickUpAddressActivity.class);
        waitFor(() -> text(pick.getWindow().getDecorView()).contains("暂无取票地址"));
        click(pick, R.id.tv_right);
        Intent add = shadowOf(pick).getNextStartedActivity();
        assertEquals(AddressDetailActivity.class.getName(), add.getComponent().getClassName());
        // The add screen is started with isAdd set to true.
        assertTrue(add.getBooleanExtra("isAdd", false));
    }
}
