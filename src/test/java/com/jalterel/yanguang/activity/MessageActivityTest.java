/*
 * Drives the message screen under Robolectric against the local AppServer: each test signs in,
 * opens the screen (from Home or directly), waits for the list to fill, then checks rows, clicks
 * and server state. Row lookups go through row(), which scrolls first because a ListView only has
 * child views for the visible positions. The media test registers a fake duration with
 * ShadowMediaPlayer before the screen opens. The paging test seeds extra notices into the server's
 * private map by reflection before opening. The failure test stops the server and restarts it on
 * the same port.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.player.PlayerFullScreenActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Map;

import server.AppServer;

public class MessageActivityTest extends AppTest {

    /**
     * Set by openFromHome and read by row() and text(); a test that opens the screen another way
     * uses its own ListView.
     */
    private ListView list;

    /** Scrolls the list to the row and returns it as shown. */
    private View row(int position) {
        list.setSelection(position);
        idle();
        // getChildAt takes an index among the shown children, not the adapter position: with first
        // visible position 5, position 7 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /**
     * Must run before row() or text(), since it assigns list; it returns once the adapter holds at
     * least one row.
     */
    private MessageActivity openFromHome() {
        signIn();
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.btn_message);
        MessageActivity messages = next(home, MessageActivity.class);
        list = messages.findViewById(R.id.listView);
        waitFor(() -> list.getCount() > 0);
        return messages;
    }

    @Test
    public void showsTextAudioAndVideoNoticesOfFollowedShowsAndPlaysThem() {
        // Registered before the screen opens so the shadow player knows this URL's length: 2000
        // ms, which the row shows as 00'02" while playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "media/notice_n2.wav"),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        MessageActivity messages = openFromHome();
        assertEquals(6, list.getCount());
        assertEquals("《雷雨》上海站开票啦，VIP票数量有限。", text(0, R.id.tv_content));
        assertEquals("2017-03-01 10:00", text(0, R.id.tv_time));
        assertEquals("《茶馆》今晚19:30直播，送礼物为演员加油！", text(5, R.id.tv_content));

        assertEquals("导演说戏：为什么《雷雨》常演常新", text(1, R.id.tv_content));
        ImageView audioIcon = row(1).findViewById(R.id.iv_audio);
        // The first click starts playback, seen as the icon turning into an AnimationDrawable; the
        // second click stops it and the animation goes.
        row(1).findViewById(R.id.rl).performClick();
        waitFor(() -> audioIcon.getDrawable() instanceof AnimationDrawable);
        assertEquals("00'02\"", text(1, R.id.tv_audio));
        row(1).findViewById(R.id.rl).performClick();
        assertFalse(audioIcon.getDrawable() instanceof AnimationDrawable);

        assertEquals("《雷雨》预告片", text(3, R.id.tv_content));
        row(3).findViewById(R.id.rl).performClick();
        // The video row opens a dialog, and its tv_right button must be clicked before the player
        // screen starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        Intent play = shadowOf(messages).getNextStartedActivity();
        assertEquals(PlayerFullScreenActivity.class.getName(), play.getComponent().getClassName());
        String url = play.getStringExtra("url");
        // The url handed to the player must name the notice's file yet not start with the local
        // server's base url.
        assertTrue(url, url.contains("notice_n4.wav") && !url.startsWith(server.url()));
    }

    @Test
    public void likesAndUnlikesANotice() {
        openFromHome();
        // Only row 4 shows a like counter, and row 0 has none; both are checked before clicking.
        TextView like = row(4).findViewById(R.id.tv_fvorite);
        assertTrue(like.isShown());
        assertFalse(row(0).findViewById(R.id.tv_fvorite).isShown());
        like.performClick();
        waitFor(() -> "1".equals(like.getText().toString()));
        // The like must reach the server: the user's liked array holds the notice id n5 after the
        // first click and loses it after the second.
        assertTrue(server.user(DEMO_UUID).getAsJsonArray("liked").toString().contains("n5"));
        like.performClick();
        waitFor(() -> "0".equals(like.getText().toString()));
        assertFalse(server.user(DEMO_UUID).getAsJsonArray("liked").toString().contains("n5"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loadsTheNextPageAtTheEndOfTheList() throws Exception {
        // Reflects into AppServer's private notices map to add five copies of n1 with ids x1 to
        // x5, giving eleven notices, one more than the first page of ten.
        Field field = AppServer.class.getDeclaredField("notices");
        field.setAccessible(true);
        Map<String, JsonObject> notices = (Map<String, JsonObject>) field.get(server);
        for (int i = 1; i <= 5; i++) {
            JsonObject extra = notices.get("n1").deepCopy();
            extra.addProperty("id", "x" + i);
            extra.addProperty("content", "加场通知" + i);
            notices.put("x" + i, extra);
        }
        openFromHome();
        assertEquals(10, list.getCount());
        // Scrolling to the last row of the first page asks for the next page; exactly one row, the
        // one titled with 5, comes back as position 10.
        row(9);
        waitFor(() -> list.getCount() == 11);
        assertEquals("加场通知5", text(10, R.id.tv_content));
    }

    @Test
    public void showsAnEmptyNoteAndRetriesWhenTheServerIsDown() throws Exception {
        signIn();
        // An empty follows array leaves the feed empty, so the screen shows its empty note instead
        // of rows.
        server.user(DEMO_UUID).add("follows", new JsonArray());
        MessageActivity messages = start(MessageActivity.class);
        waitFor(() -> text(messages.getWindow().getDecorView()).contains("暂无消息"));

        int port = server.port();
        // The port is kept so the restarted server listens where the app still sends its requests;
        // while stopped, the next screen's load fails and shows the retry note.
        server.stop();
        MessageActivity again = start(MessageActivity.class);
        waitFor(() -> text(again.getWindow().getDecorView()).contains("网络异常点击重试"));
        // The restarted server is set up again: follows becomes just show 103, so clicking retry
        // must yield exactly one row.
        server = AppServer.start(port);
        server.user(DEMO_UUID).add("follows", new JsonArray());
        server.user(DEMO_UUID).getAsJsonArray("follows").add("103");
        TextView retry = again.findViewById(R.id.textView);
        retry.performClick();
        ListView shown = again.findViewById(R.id.listView);
        waitFor(() -> shown.getCount() == 1);
    }
}
