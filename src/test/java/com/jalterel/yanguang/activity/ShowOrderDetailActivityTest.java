/*
 * Robolectric tests of the order-detail screen against the test server. Each test signs in, then
 * gets an order id: one is placed, one is redeemed from an exchange code, and one is taken from
 * the seeded order list. It opens the screen with that id and waits for the expected status text.
 * The test then taps through payment, cancelling, address picking or the waybill link. Results are
 * checked on the UI and, where the app writes something, on the order the server now stores.
 */
package com.jalterel.yanguang.activity;

import static com.jalterel.yanguang.activity.FillinOrderNewActivityTest.json;
import static com.jalterel.yanguang.activity.FillinOrderNewActivityTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShowOrderDetailActivityTest extends AppTest {

    /**
     * Starts the screen with the id as the "order_id" extra. It blocks until the whole window's
     * text contains the given status, so later clicks and lookups hit a loaded order rather than
     * an empty layout.
     */
    private ShowOrderDetailActivity open(String orderId, String shown) {
        ShowOrderDetailActivity detail = start(ShowOrderDetailActivity.class, new Intent(app, ShowOrderDetailActivity.class).putExtra("order_id", orderId));
        waitFor(() -> text(detail.getWindow().getDecorView()).contains(shown));
        return detail;
    }

    /**
     * Reads the order straight from the server's order-details endpoint and returns its "data"
     * object. Tests use it to check what the app sent, independently of what the screen shows.
     */
    private JsonObject order(String id) throws Exception {
        return post(server, "v2/my/orderdetails", json("uuid", DEMO_UUID, "order_id", id)).getAsJsonObject("data");
    }

    /**
     * Waits until the latest alert dialog exists and is showing before clicking it. Clicking too
     * early would find no dialog or a stale one. The tests use tv_right as the confirming button.
     */
    private void confirm() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_right).performClick();
    }

    @Test
    public void unpaidOrderCanBePaidAgainOrCancelled() throws Exception {
        signIn();
        // Places an unpaid order for show 101 directly on the server, so the screen opens in the
        // 等待付款 state with the pay and cancel buttons.
        String id = post(server, "v2/selorder/placeOrder", json("uuid", DEMO_UUID, "show_id", "101", "virtual_id", "t1011",
                "tick_count", "1", "consignee", "王小明", "phone_tel", "13800000000")).getAsJsonObject("data").get("order_id").getAsString();
        ShowOrderDetailActivity detail = open(id, "等待付款");
        click(detail, R.id.tv_buy);
        // The payment choices come up as a popup window tracked on the application's shadow, so
        // the test polls until it is showing before reading its content view.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow pay = shadowOf(app).getLatestPopupWindow();
        pay.getContentView().findViewById(R.id.tv_alipay).performClick();
        // The Alipay tap leads to PayResultActivity, which must show 付款失败 here. The detail screen
        // stays alive underneath, so the same instance is used for the cancel steps.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        PayResultActivity result = next(detail, PayResultActivity.class);
        assertTrue(text(result.getWindow().getDecorView()).contains("付款失败"));

        click(detail, R.id.tv_cancle);
        confirm();
        waitFor(() -> text(detail.getWindow().getDecorView()).contains("已取消"));
        // The status banner is the parent of tv_mark_item. Its background must be a ColorDrawable
        // for the cast to hold.
        View status = (View) detail.findViewById(R.id.tv_mark_item).getParent();
        assertTrue(Color.luminance(((ColorDrawable) status.getBackground()).getColor()) < 0.3f); // white 已取消 reads on it
        // After cancelling, the bottom action bar is hidden, and the server holds the order with
        // status "5".
        assertFalse(detail.findViewById(R.id.ll_bottom).isShown());
        assertEquals("5", order(id).get("status").getAsString());
    }

    @Test
    public void paidOrderGetsTheDeliveryAddressPicked() throws Exception {
        signIn();
        String id = post(server, "v1/fiment/exchangecode", json("uuid", DEMO_UUID, "exchangecode", "YGTICKET101"))
                .getAsJsonObject("data").get("exchange_id").getAsString(); // a paid 甲票 order, no address yet
        ShowOrderDetailActivity detail = open(id, "已支付");
        click(detail, R.id.rl_address);
        PickUpAddressActivity pick = next(detail, PickUpAddressActivity.class);
        ListView list = pick.findViewById(R.id.listView);
        waitFor(() -> list.getCount() > 0);
        // A null view with position 0 is enough for the list's item listener to open the first
        // saved address.
        list.performItemClick(null, 0, 0);
        AddressDetailActivity address = next(pick, AddressDetailActivity.class);
        click(address, R.id.btn_default); // 设为收货地址
        confirm();
        waitFor(() -> "收货地址修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(address.isFinishing());
        assertTrue(pick.isFinishing());
        // All three fields are read back from the server, so this proves the picked address was
        // sent, not just displayed.
        assertEquals("王小明", order(id).get("consignee").getAsString());
        assertEquals("北京市 北京市 朝阳区 建国路88号", order(id).get("express_address").getAsString());
        assertEquals("1", order(id).get("expresstype").getAsString()); // now 快递配送
    }

    @Test
    public void deliveredOrderOpensItsWaybillPage() throws Exception {
        signIn();
        // Uses the first entry of page 1 of the seeded order list, which must be an
        // express-delivered order for the 快递配送 wait to succeed.
        JsonObject seeded = post(server, "v3/my/myshowsorder", json("uuid", DEMO_UUID, "p", "1", "pagesize", "5"))
                .getAsJsonObject("data").getAsJsonArray("myorderlists").get(0).getAsJsonObject();
        ShowOrderDetailActivity detail = open(seeded.get("order_id").getAsString(), "快递配送");
        click(detail, R.id.tv_mode);
        // The started intent is read right after the click without waiting, so the tap has to
        // start the web page without a network round trip.
        Intent waybill = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), waybill.getComponent().getClassName());
        assertEquals(server.url() + "pages/waybill_201.html", waybill.getStringExtra("url"));
    }
}
