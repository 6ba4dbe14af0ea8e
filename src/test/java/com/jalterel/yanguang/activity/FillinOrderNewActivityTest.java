/*
 * Covers the seat-based order form. checkout walks from show 102 through the region map and the
 * seat map to the form with two seats chosen. The tests then buy, read the server's seat map and
 * order list over plain HTTP, and handle a seat that another user bought in the meantime. post and
 * json let the test act as a second client, and sold reads one seat's state back. The seats field
 * keeps the seat map screen so that a test can return to it after buying.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.seat.SeatView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.AppServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // the venue image is decoded
public class FillinOrderNewActivityTest extends AppTest {
    private SeatActivity seats;

    /** Show 102 → area A → seats A-1-3 and A-3-1 (580 each) → checkout. */
    private FillinOrderNewActivity checkout() {
        // openSeatSelection gives the region screen, and tapping its map at (375, 130) picks area
        // A.
        RegionSelectionSeatActivity region = openSeatSelection();
        RegionSelectionSeatActivityTest.tapImage(region.findViewById(R.id.regionMap), 375, 130);
        seats = next(region, SeatActivity.class);
        SeatView map = seats.findViewById(R.id.mSSView);
        // The seat grid loads asynchronously, and a tap made before it has any rows would hit
        // nothing.
        waitFor(() -> SeatView.getSeatConditions(map).size() > 0);
        // Grid cells (4, 2) and (6, 0) are the two seats that sold(0, 2) and sold(2, 0) later find
        // sold on the server.
        SeatActivityTest.tapSeat(map, 4, 2);
        SeatActivityTest.tapSeat(map, 6, 0);
        click(seats, R.id.btn_statement);
        FillinOrderNewActivity form = next(seats, FillinOrderNewActivity.class);
        // The form is ready only once the coupon line starts with 20 and an address is shown; the
        // 1140.0 total checked later already counts that coupon.
        waitFor(() -> text(form.findViewById(R.id.tv_coupons)).startsWith("20 ") && !text(form.findViewById(R.id.tv_area)).isEmpty());
        return form;
    }

    /** Sends a request to the server as another client would (for changes made outside the app). */
    static JsonObject post(AppServer server, String path, JsonObject body) throws Exception {
        // Paths are taken relative to the server's dx-interface-app root.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "dx-interface-app/" + path).openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST whose body is the JSON, and the
        // reply is parsed as UTF-8 JSON.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
    }

    static JsonObject json(String... kv) {
        JsonObject o = new JsonObject();
        // Arguments alternate key and value, so they must come in pairs; an odd count throws
        // ArrayIndexOutOfBoundsException at kv[i + 1]. Every value is added as a string.
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    /** Whether the server now counts seat A-row-col of show 102 as sold. */
    private boolean sold(int row, int col) throws Exception {
        JsonObject r = post(server, "v1/venue/seatlist", json("area_id", "102_A", "show_id", "102"));
        // seatinfo is indexed by row and then by column, both from zero, and an s field of "1"
        // marks the seat as sold.
        return "1".equals(r.getAsJsonObject("data").getAsJsonArray("seatinfo").get(row).getAsJsonArray().get(col).getAsJsonObject().get("s").getAsString());
    }

    private static String row(FillinOrderNewActivity form, int i) {
        // Row i is the text of the i-th seat line inside ll_add_zuowei.
        return text(((LinearLayout) form.findViewById(R.id.ll_add_zuowei)).getChildAt(i));
    }

    @Test
    public void chosenSeatsAreOrderedWithTheFirstUsableCoupon() throws Exception {
        FillinOrderNewActivity form = checkout();
        assertTrue(row(form, 0).contains("A区 A区1排1座"));
        assertTrue(row(form, 1).contains("A区 A区3排1座"));
        // Two seats at 580 make 1160, and less the 20 coupon this gives 1140.0.
        assertEquals("1140.0 元", text(form.findViewById(R.id.tv_money)).trim());
        click(form, R.id.btn_buy);
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        // Buying marks both seats sold on the server and leaves
        // RegionSelectionSeatActivity.seatMarks empty.
        assertTrue(sold(0, 2));
        assertTrue(sold(2, 0));
        assertTrue(RegionSelectionSeatActivity.seatMarks.isEmpty());
        JsonObject placed = post(server, "v3/my/myshowsorder", json("uuid", DEMO_UUID, "p", "1", "pagesize", "5"))
                .getAsJsonObject("data").getAsJsonArray("myorderlists").get(0).getAsJsonObject();
        assertEquals("1", placed.get("expresstype").getAsString()); // its detail reads 快递配送

        // Resuming the kept seat screen makes it load the seat map again, so the bought seat turns
        // sold there.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(seats); // back on the seat map
        SeatView map = seats.findViewById(R.id.mSSView);
        waitFor(() -> SeatView.getSeatConditions(map).get(4).get(2) == 2); // now sold
        // Picking one more seat leaves exactly one ticket in the list, so the seats already bought
        // no longer count as chosen.
        SeatActivityTest.tapSeat(map, 4, 3);
        assertEquals(1, ((ListView) seats.findViewById(R.id.listView_tickInfor)).getCount());
    }

    @Test
    public void closedFormNoLongerTakesAddressOrCouponEvents() {
        signIn();
        // The form is started with only show_id, showname and time, then taken through destroy,
        // and it must end unregistered from EventBus.
        FillinOrderNewActivity form = Robolectric.buildActivity(FillinOrderNewActivity.class, new Intent(app, FillinOrderNewActivity.class)
                .putExtra("show_id", "102").putExtra("showname", "雷雨").putExtra("time", "2030-06-08 19:30:00")).setup().pause().stop().destroy().get();
        assertFalse(EventBus.getDefault().isRegistered(form));
    }

    @Test
    public void seatSoldMeanwhileIsMarkedAndMustBeRemovedBeforeBuying() throws Exception {
        FillinOrderNewActivity form = checkout();
        // another user buys A-1-3 first
        post(server, "v1/note/sendnote", json("mobile", "13900000001"));
        JsonObject other = post(server, "v3/user/login", json("loginid", "13900000001", "auth_code", server.lastCode("13900000001")));
        JsonObject order = json("uuid", other.getAsJsonObject("data").get("uuid").getAsString(), "show_id", "102", "consignee", "李四");
        order.add("seats", new JsonArray());
        order.getAsJsonArray("seats").add(json("area_id", "102_A", "seatid", "A-1-3"));
        assertEquals(1, post(server, "v2/selorder/placeSelOrder", order).get("rtncode").getAsInt());

        click(form, R.id.btn_buy);
        // The form learns of the sale only when buying: it toasts the seat, marks its row and
        // disables the buy button until that row is removed.
        waitFor(() -> "1号座位已售出".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(row(form, 0).contains("已售出"));
        assertFalse(form.findViewById(R.id.btn_buy).isEnabled());
        ((LinearLayout) form.findViewById(R.id.ll_add_zuowei)).getChildAt(0).findViewById(R.id.iv).performClick();
        assertTrue(form.findViewById(R.id.btn_buy).isEnabled());
        // Removing the sold seat leaves 580, and less the 20 coupon this gives 560.0; buying then
        // reaches the payment popup.
        assertEquals("560.0 元", text(form.findViewById(R.id.tv_money)).trim());
        click(form, R.id.btn_buy);
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
    }
}
