package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;

public class SpecialEventActivityTest extends AppTest {

    @Test
    public void eventsAreListedAsCardsThatOpenTheirPages() {
        signIn();
        SpecialEventActivity events = start(SpecialEventActivity.class);
        ListView list = events.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < 3; i++) titles.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText()).append('\n');
        assertEquals("《雷雨》剧本朗读会\n茶馆直播送好礼\n演光原声专辑上线\n", titles.toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(events).getNextStartedActivity();
        assertEquals(GoodsHtmlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.url() + "pages/event_2.html", intent.getStringExtra("url"));
        assertEquals("#2B4F8E", intent.getStringExtra("color"));
    }
}
