/*
 * Runs the in-app H5 page screen against pages served by the test server. open starts the screen,
 * reads the URL the WebView was told to load, and plays the page-started and page-finished
 * callbacks by hand, because the WebView loads nothing. send then plays one message from the
 * page's bridge script, and toPage reads what the app last sent back. Together they cover the
 * title bar, the share button and dialog, video playback and payment. page, web and loaded are set
 * by open and used by every later step.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.jsbridge.MusicState;
import com.jalterel.yanguang.player.PlayerFullScreenActivity;
import com.jalterel.yanguang.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;

public class GoodsHtmlActivityTest extends AppTest {

    private GoodsHtmlActivity page;
    private WebView web;
    private String loaded;

    /** Opens the H5 page as the event list does and lets the WebView report it loaded. */
    private void open(String path) {
        signIn();
        page = start(GoodsHtmlActivity.class, new Intent(app, GoodsHtmlActivity.class)
                .putExtra("color", "#8E2B2B").putExtra("url", server.url() + path));
        web = page.findViewById(R.id.webView);
        // The loaded URL is the given path with userid, isplaying and from=android query
        // parameters added, as the first test checks.
        loaded = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, loaded, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded);
        idle();
    }

    /** The page sends one message over the bridge, as its script does through the bridge's URL scheme. */
    private void send(String handler, String data) throws Exception {
        // The queue is a JSON array holding one message with handlerName and data; data is spliced
        // in raw, so it must itself be valid JSON.
        String queue = "[{\"handlerName\":\"" + handler + "\",\"data\":" + data + "}]";
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The URL-encoded queue travels on the wvjbscheme queue-message URL that the bridge client
        // intercepts, and true means the client took the URL instead of loading it.
        assertTrue(client.shouldOverrideUrlLoading(web, "wvjbscheme://__WVJB_QUEUE_MESSAGE__/0/" + URLEncoder.encode(queue, "UTF-8")));
        idle();
    }

    /** The last message the app handed to the page's bridge script. */
    private String toPage() {
        // Backslashes are stripped so that JSON escaped inside the script can be matched with
        // plain quotes.
        return shadowOf(web).getLastEvaluatedJavascript().replace("\\", "");
    }

    @Test
    public void pageIsLoadedForTheUserWithItsTitleAndTheBridge() {
        open("pages/event_1.html");
        assertEquals(server.url() + "pages/event_1.html?userid=" + DEMO_UUID + "&isplaying=" + MusicState.state + "&from=android",
                loaded);
        // The color extra #8E2B2B becomes the top bar's background with full alpha, 0xFF8E2B2B.
        assertEquals(0xFF8E2B2B, ((ColorDrawable) page.findViewById(R.id.ll_topbar).getBackground()).getColor());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "剧本朗读会");
        idle();
        assertEquals("剧本朗读会", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // After the page finishes, the app has evaluated script that mentions
        // WebViewJavascriptBridge.
        assertTrue(toPage().contains("WebViewJavascriptBridge"));
    }

    @Test
    public void bridgeHandlersShareAndPlayTheVideo() throws Exception {
        open("pages/album_a1.html");
        // An isneed value of 1 shows the share button, and 0 hides it again below.
        send("isNeedNavigationShare", "{\"isneed\":\"1\"}");
        assertTrue(page.findViewById(R.id.iv_share).isShown());
        Object pageInfo = shadowOf(web).getJavascriptInterface("getShareData");
        // The page's share info arrives through the getShareData JavaScript interface. Its method
        // is looked up and made accessible by reflection, then called with a title, a label, an
        // image URL and a link.
        Method onInfo = pageInfo.getClass().getMethod("OnGetPageInfor", String.class, String.class, String.class, String.class);
        onInfo.setAccessible(true);
        onInfo.invoke(pageInfo, "《雷雨》原声专辑", "专辑", server.url() + "img/album_a1_400x400.png", server.url() + "pages/album_a1.html");
        click(page, R.id.iv_share);
        // Picking the fourth share entry leaves no toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        send("isNeedNavigationShare", "{\"isneed\":\"0\"}");
        assertFalse(page.findViewById(R.id.iv_share).isShown());

        send("shareOperation", "{\"url\":\"" + server.url() + "pages/event_1.html\",\"title\":\"朗读会\",\"text\":\"来听\",\"share_img_url\":\"\"}");
        // Cancelling the share dialog that shareOperation opened produces the cancelled-share
        // toast.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());

        send("videoStartPlay", "{\"productid\":\"a1\",\"productitemid\":\"a1v1\"}");
        // videoStartPlay first raises a dialog mentioning WiFi and sends musicPlayFinish to the
        // page; the dialog's right button then opens the full-screen player with the item's .wav
        // URL.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                && text(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView()).contains("WiFi"));
        assertTrue(toPage().contains("musicPlayFinish"));
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerFullScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").endsWith("a1v1.wav"));
    }

    @Test
    public void eachProductPlaysItsOwnVideo() throws Exception {
        open("pages/album_a1.html");
        for (String item : new String[]{"a1v1", "a2v1"}) {
            // substring(0, 2) takes the product id from the item id, giving a1 from a1v1 and a2
            // from a2v1, and each item must open its own file.
            send("videoStartPlay", "{\"productid\":\"" + item.substring(0, 2) + "\",\"productitemid\":\"" + item + "\"}");
            waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                    && text(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView()).contains("WiFi"));
            ShadowAlertDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
            String url = shadowOf(page).getNextStartedActivity().getStringExtra("url");
            assertTrue(url, url.endsWith(item + ".wav"));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void h5PayAnswersThePageUnpaid() throws Exception {
        open("pages/album_a2.html");
        // The order is found by reflection in the server's private orders map, and the last order
        // whose kind is music supplies order_sn.
        Field orders = server.getClass().getDeclaredField("orders");
        orders.setAccessible(true);
        String sn = null; // the user's unpaid music order
        for (JsonObject o : ((Map<String, JsonObject>) orders.get(server)).values()) if ("music".equals(o.get("kind").getAsString())) sn = o.get("order_sn").getAsString();
        String order = "{\"order_sn\":\"" + sn + "\",\"show_name\":\"《茶馆》配乐\",\"total_price\":\"12\"}";
        // htmlMobilePay opens the payment popup for that order.
        send("htmlMobilePay", order);
        PopupWindow pay = shadowOf(app).getLatestPopupWindow();
        assertTrue(pay.isShowing());
        pay.getContentView().findViewById(R.id.tv_alipay).performClick();
        waitFor(() -> toPage().contains("payResultResponse"));
        String answer = toPage();
        // Paying with Alipay answers the page through payResultResponse with result 0 and closes
        // the popup.
        assertTrue(answer, answer.contains("\"data\":{\"result\":\"0\"}"));
        assertFalse(pay.isShowing());

        // Two seconds of main-looper time pass before the same order is sent again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        send("htmlMobilePay", order);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_wechat).performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        next(page, WXPayEntryActivity.class);
        // The WeChat path ends with a cancelled toast and sends the page nothing new, so the
        // page's last message is still the Alipay answer.
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(answer, toPage());
    }
}
