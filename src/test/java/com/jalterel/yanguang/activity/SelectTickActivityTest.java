/*
 * Tests the ticket-type picker reached from a show's fast-buy button. open() signs in, opens the
 * show's detail screen, taps fast buy and waits until the type grid has rows; type() then reaches
 * a type by its index in that grid. The tests cover the venue-map popup, passing a chosen type and
 * quantity on to the order form, refusing a buy with no type, a sold-out type that cannot be
 * picked, and the quantity limit. One test changes the quota on the server through reflection
 * before the picker opens.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

public class SelectTickActivityTest extends AppTest {

    /** Opens the ticket picker of a show from its detail screen, as the user does. */
    private SelectTickActivity open(String showId) {
        signIn();
        ShowActivity show = start(ShowActivity.class, new Intent(app, ShowActivity.class).putExtra("show_id", showId));
        // The fast-buy button shows only once the show's details have loaded, so a click before
        // then would miss it.
        waitFor(() -> show.findViewById(R.id.btn_fast_buy).isShown());
        click(show, R.id.btn_fast_buy);
        SelectTickActivity select = next(show, SelectTickActivity.class);
        waitFor(() -> ((LinearLayout) select.findViewById(R.id.ll)).getChildCount() > 0);
        return select;
    }

    private static TextView type(SelectTickActivity select, int index) {
        // Types are laid out three to a row: index 4 is in row 4 / 3 = 1, at view tv_2 because 4 %
        // 3 = 1.
        LinearLayout row = (LinearLayout) ((LinearLayout) select.findViewById(R.id.ll)).getChildAt(index / 3);
        return row.findViewById(new int[]{R.id.tv_1, R.id.tv_2, R.id.tv_3}[index % 3]);
    }

    @Test
    public void pickedTypeAndQuantityGoOnToTheOrderForm() {
        SelectTickActivity select = open("101");
        click(select, R.id.tv_img); // the venue map
        // The venue map opens as a popup window, read back as the latest one.
        PopupWindow venue = shadowOf(app).getLatestPopupWindow();
        SimpleDraweeView image = venue.getContentView().findViewById(R.id.iv);
        assertEquals(1.5f, image.getAspectRatio(), 0.01f); // 600 x 400
        // A tap on the map image closes the popup.
        image.performClick();
        assertFalse(venue.isShowing());
        TextView second = type(select, 1);
        assertEquals("甲票", second.getText().toString());
        second.performClick();
        // Choosing 甲票 shows its unit price of 380 in tv_money.
        assertEquals("380.0 元", ((TextView) select.findViewById(R.id.tv_money)).getText().toString());
        // The quantity starts at 1, so one add makes 2, the number the order form shows.
        click(select, R.id.iv_add);
        click(select, R.id.btn_buy);
        // The order form starts only after a round trip, so the test waits for the intent before
        // taking it.
        waitFor(() -> shadowOf(select).peekNextStartedActivity() != null);
        FillinOrderActivity form = next(select, FillinOrderActivity.class);
        assertEquals("2", ((TextView) form.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("甲票", ((TextView) form.findViewById(R.id.tv_type)).getText().toString());
        // the best usable coupon (20 off from 100) is applied to 2 x 380
        assertEquals("740.0 元", ((TextView) form.findViewById(R.id.tv_money)).getText().toString());
    }

    @Test
    public void buyWithoutTypeIsRefusedAndSoldOutTypeCannotBePicked() {
        SelectTickActivity select = open("101");
        click(select, R.id.btn_buy);
        assertEquals(select.getString(R.string.buy_error_1), ShadowToast.getTextOfLatestToast());
        // The refused buy starts no activity.
        assertNull(shadowOf(select).peekNextStartedActivity());
        assertFalse(type(select, 2).isEnabled()); // 乙票 has no seats left
    }

    @Test
    public void quantityStopsAtTheShowQuota() {
        SelectTickActivity select = open("101"); // quota 4
        type(select, 0).performClick();
        View add = select.findViewById(R.id.iv_add), sub = select.findViewById(R.id.iv_sub);
        // At the starting quantity of 1, the minus button is disabled.
        assertFalse(sub.isEnabled());
        // Three adds take the quantity from 1 to 4, the quota, after which plus is disabled and
        // minus is enabled.
        for (int i = 0; i < 3; i++) click(select, R.id.iv_add);
        assertEquals("4", ((TextView) select.findViewById(R.id.tv_num)).getText().toString());
        assertFalse(add.isEnabled());
        assertTrue(sub.isEnabled());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void quotaOfOneLeavesNoRoomToAdd() throws Exception {
        // Reaches the test server's private shows map by reflection and sets show 101's quota to 1
        // before open() loads the show.
        Field f = server.getClass().getDeclaredField("shows");
        f.setAccessible(true);
        ((Map<String, JsonObject>) f.get(server)).get("101").addProperty("quota", 1);
        SelectTickActivity select = open("101");
        type(select, 0).performClick();
        // Quantity 1 already equals the quota, so plus is disabled as soon as a type is picked.
        assertFalse(select.findViewById(R.id.iv_add).isEnabled());
    }
}
