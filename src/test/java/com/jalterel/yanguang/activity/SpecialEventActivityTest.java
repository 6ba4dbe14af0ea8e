/*
 * Tests the special-events list. The first test reads the three seeded events as cards and checks
 * that tapping one opens GoodsHtmlActivity with the event's page URL and colour. The second test
 * changes the server's seed data through reflection to make six events, which the list loads in
 * pages of five. It then makes the second page come back empty and expects a later scroll to the
 * end to request that page again.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

public class SpecialEventActivityTest extends AppTest {

    @Test
    public void eventsAreListedAsCardsThatOpenTheirPages() {
        signIn();
        SpecialEventActivity events = start(SpecialEventActivity.class);
        ListView list = events.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        StringBuilder titles = new StringBuilder();
        // Row views are built straight from the adapter with getView, so titles can be read even
        // for rows that are not laid out.
        for (int i = 0; i < 3; i++) titles.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText()).append('\n');
        assertEquals("《雷雨》剧本朗读会\n茶馆直播送好礼\n演光原声专辑上线\n", titles.toString());
        // Position 1 is the second event, whose page is pages/event_2.html and whose colour is
        // passed as "#2B4F8E".
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(events).getNextStartedActivity();
        assertEquals(GoodsHtmlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.url() + "pages/event_2.html", intent.getStringExtra("url"));
        assertEquals("#2B4F8E", intent.getStringExtra("color"));
    }

    @Test
    public void nextPageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        // Reads the server's private "seed" field by reflection. Edits to its events array change
        // what the server returns on later requests.
        Field f = server.getClass().getDeclaredField("seed");
        f.setAccessible(true);
        JsonArray events = ((JsonObject) f.get(server)).getAsJsonArray("events");
        // Appends copies of the first three events, giving six, so the list needs a second page
        // after its first five.
        for (int i = 0; i < 3; i++) events.add(events.get(i).deepCopy()); // 6 events, two pages
        signIn();
        SpecialEventActivity screen = start(SpecialEventActivity.class);
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 5);
        // Removing the sixth event leaves page 2 empty, so the first request for it fails.
        JsonElement sixth = events.remove(5); // page 2 comes back "暂无数据"
        // The dialog count is taken first, so the wait below can tell a new loading dialog from
        // earlier ones and see it dismissed.
        int shown = ShadowDialog.getShownDialogs().size();
        list.setSelection(4);
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing());
        events.add(sixth);
        // Scrolling back to the top and then to the end again fires a new end-of-list load. The
        // list reaches six only if the failed page is asked for again.
        list.setSelection(0);
        idle();
        list.setSelection(4);
        waitFor(() -> list.getCount() == 6);
    }
}
