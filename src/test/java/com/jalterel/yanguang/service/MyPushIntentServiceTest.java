/*
 * Tests of push handling. A message delivered through app.mPushAgent starts MyPushIntentService,
 * which posts notification 1, and the notification's content intent holds two screens. Home is
 * always first, and the second depends on after_open in the message's custom field. The push
 * helper runs the started service by hand, keeps the notification in a field and returns both
 * intents; open checks the target class and starts it. seededOrder reads the server's private
 * order map by reflection to find an order id the order screen can show.
 */
package com.jalterel.yanguang.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.HomeActivity;
import com.jalterel.yanguang.activity.MessageActivity;
import com.jalterel.yanguang.activity.ShowActivity;
import com.jalterel.yanguang.activity.ShowOrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

import server.AppServer;

public class MyPushIntentServiceTest extends AppTest {

    private Notification notification;

    /** Hands the push to the app as the push service would and returns the screens its notification opens. */
    private Intent[] push(String custom) {
        // deliver reports whether the message was accepted; after disable it is refused.
        assertTrue(app.mPushAgent.deliver("{\"body\":{\"title\":\"演光\",\"text\":\"新消息\",\"custom\":" + custom + "}}"));
        // The started service does not run by itself, so it is built from its intent and given one
        // command with flags 0 and start id 1.
        Robolectric.buildService(MyPushIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // Two saved intents with Home first, so leaving the target screen goes back to Home.
        Intent[] screens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(2, screens.length);
        assertEquals(HomeActivity.class.getName(), screens[0].getComponent().getClassName());
        return screens;
    }

    private <A extends Activity> A open(Intent intent, Class<A> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    @Test
    public void noticePushOpensTheNotificationsOverHome() {
        signIn();
        Intent[] screens = push("{\"after_open\":\"go_notice_list\"}");
        assertEquals("演光", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新消息", notification.extras.getString(Notification.EXTRA_TEXT));
        ListView list = open(screens[1], MessageActivity.class).findViewById(R.id.listView);
        // The notice list is expected to reach six items from the server.
        waitFor(() -> list.getCount() == 6);
    }

    @Test
    public void showAndOrderPushesOpenTheShowAndTheOrder() {
        signIn();
        ShowActivity show = open(push("{\"after_open\":\"go_show_desc\",\"after_open_id\":\"101\"}")[1], ShowActivity.class);
        waitFor(() -> text(show.getWindow().getDecorView()).contains("雷雨"));
        ShowOrderDetailActivity order = open(push("{\"after_open\":\"go_order_desc\",\"after_open_id\":\"" + seededOrder() + "\"}")[1],
                ShowOrderDetailActivity.class);
        waitFor(() -> text(order.getWindow().getDecorView()).contains(seededOrder()));
    }

    /** The id of the demo user's seeded ticket order (the server keeps its orders to itself). */
    @SuppressWarnings("unchecked")
    private String seededOrder() {
        try {
            Field orders = AppServer.class.getDeclaredField("orders");
            orders.setAccessible(true);
            // The first order of kind "show" found in the map's iteration order.
            for (JsonObject o : ((Map<String, JsonObject>) orders.get(server)).values())
                if ("show".equals(o.get("kind").getAsString())) return o.get("order_id").getAsString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Reached only when the seed holds no show order.
        throw new AssertionError("no seeded order");
    }

    @Test
    public void pushWithoutATargetOpensHomeAndNoneArrivesAfterLogout() {
        signIn();
        // An empty custom value makes the second screen Home as well.
        assertEquals(HomeActivity.class.getName(), push("\"\"")[1].getComponent().getClassName());
        app.mPushAgent.disable();
        assertFalse(app.mPushAgent.deliver("{\"body\":{\"title\":\"演光\",\"custom\":\"\"}}"));
    }
}
