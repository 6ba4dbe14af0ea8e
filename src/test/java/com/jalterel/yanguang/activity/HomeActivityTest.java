/*
 * Drives the home feed, where each show is a card and a swipe moves the feed one card at a time.
 * startHome signs in, opens home and waits for the feed. swipe and tapOn send raw touch events to
 * the card view, whose taps and swipes are decided from touch positions. serverShows reaches into
 * the test server's show table so that a test can add or remove shows before or during the run.
 * The tests cover card contents and status, opening a show, paging, past shows, the follow heart,
 * the drawer entries and the empty feed.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.common.SystemBarHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;

public class HomeActivityTest extends AppTest {

    private HomeActivity home;
    /**
     * This is the card view that receives every swipe and tap in this class.
     */
    private View cards;

    private void startHome() {
        signIn();
        home = start(HomeActivity.class);
        cards = home.findViewById(R.id.showListView);
        // lv_img is null when the empty view replaces the cards, so an empty feed also ends the
        // wait.
        waitFor(() -> lvImg() == null || lvImg().getAdapter() != null);
        // Home pads its header by a device's status bar height, and the card view measures taps
        // against a visible frame that starts below that bar; the host window has no status bar.
        app.statusBarHeight = SystemBarHelper.getColorStatusBarHeight(app);
    }

    private ListView lvImg() {
        return home.findViewById(R.id.lv_img);
    }

    private String shown(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** A finger put down at (x, y0) of the card view and lifted at (x, y1). */
    static void swipe(View cards, float x, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        // All three events share down time t, with the move 50 ms later at the midpoint and the
        // lift at 100 ms.
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // When y0 equals y1 no move is sent, so the gesture is a tap.
        if (y0 != y1) cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (y0 + y1) / 2, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y1, 0));
        // 300 ms of main-looper time let the cards settle after the gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static void tapOn(View cards, View target) {
        int[] c = new int[2], t = new int[2];
        cards.getLocationInWindow(c);
        target.getLocationInWindow(t);
        // This is the target's centre relative to the card view: for a card view at y 100 and a
        // 40-pixel-high target at y 300, y is 300 − 100 + 20 = 220.
        float y = t[1] - c[1] + target.getHeight() / 2f;
        swipe(cards, t[0] - c[0] + target.getWidth() / 2f, y, y);
    }

    private void swipe(float x, float y0, float y1) {
        swipe(cards, x, y0, y1);
    }

    private void tapOn(View target) {
        tapOn(cards, target);
    }

    private void swipeUp() {
        // A finger moving from 400 up to 100 advances the feed to the next card, while swipe(100,
        // 100, 400) goes back one.
        swipe(100, 400, 100);
    }

    @SuppressWarnings("unchecked")
    private Map<String, JsonObject> serverShows() throws Exception {
        // The server's private shows map is returned as the live object, so edits change what the
        // server serves from then on.
        Field f = server.getClass().getDeclaredField("shows");
        f.setAccessible(true);
        return (Map<String, JsonObject>) f.get(server);
    }

    @Test
    public void feedShowsTheCurrentShowsAsCardsAndOpensOne() {
        startHome();
        // The IM connection is made with the token the server holds for the user.
        assertEquals(server.user(DEMO_UUID).get("im_token").getAsString(), RongIMClient.getInstance().getCurrentUserId());
        // Five current shows on the server give five cards.
        assertEquals(5, lvImg().getAdapter().getCount());
        assertEquals("北京人民艺术剧院|雷雨|2030-05-18 19:30:00|上海·话剧艺术中心|128|正在售票",
                String.join("|", shown(R.id.tv_info_name), shown(R.id.tv_info_show), shown(R.id.tv_info_time),
                        shown(R.id.tv_info_address), shown(R.id.tv_info_fvorite), shown(R.id.tv_status)));
        // The first card's heart is checked because the demo user follows that show.
        assertTrue(((CheckBox) home.findViewById(R.id.tv_info_fvorite)).isChecked());
        assertEquals("北京人民艺术剧院 雷雨", shown(R.id.tv_next_name) + " " + shown(R.id.tv_next_show));
        swipeUp();
        swipeUp();
        assertEquals("茶馆", shown(R.id.tv_info_show));
        // The third card is a live show and carries its viewer count.
        assertEquals("On Live 正在直播 1268人正在观看", shown(R.id.tv_status) + " " + shown(R.id.tv_num));
        swipeUp();
        assertEquals("即将开票", shown(R.id.tv_status));
        swipeUp();
        assertEquals("已售罄", shown(R.id.tv_status));
        // After four swipes the fifth card is the last one, so the next line reads noMore.
        assertEquals(home.getString(R.string.noMore), shown(R.id.tv_next_name));
        swipe(100, 100, 400);
        swipe(100, 100, 400);
        // Two swipes back reach live show 103, and opening it passes is_live 1 and the connection
        // status.
        tapOn(home.findViewById(R.id.tv_info_name));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("103", intent.getStringExtra("show_id"));
        assertEquals("1", intent.getStringExtra("is_live"));
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED, intent.getSerializableExtra("connectionStatus"));
    }

    @Test
    public void leavingTheDetailOfALiveShowAfterUnfollowingUpdatesItsCard() {
        startHome();
        swipeUp();
        swipeUp();
        tapOn(home.findViewById(R.id.tv_info_name));
        ShowActivity show = next(home, ShowActivity.class);
        waitFor(() -> show.findViewById(R.id.btn_live).isShown());
        // Unfollowing from the live show's detail sets its count to 209. After going back, the
        // home card shows the same count and an unchecked heart and keeps its live status.
        click(show, R.id.cb_fovrite);
        waitFor(() -> ((CheckBox) show.findViewById(R.id.tv_info_fvorite)).getText().toString().equals("209"));
        click(show, R.id.tv_back);
        assertTrue(show.isFinishing());
        assertEquals("茶馆 209 false", shown(R.id.tv_info_show) + " " + shown(R.id.tv_info_fvorite) + " "
                + ((CheckBox) home.findViewById(R.id.tv_info_fvorite)).isChecked());
        assertEquals("On Live 正在直播 1268人正在观看", shown(R.id.tv_status) + " " + shown(R.id.tv_num));
    }

    @Test
    public void scrollingToTheLastCardAddsTheNextPage() throws Exception {
        Map<String, JsonObject> shows = serverShows();
        // Twelve copies of show 101, with ids 31 to 312, make seventeen shows in all, of which the
        // first page holds fifteen.
        for (int i = 1; i <= 12; i++) {
            JsonObject copy = shows.get("101").deepCopy();
            copy.addProperty("show_id", "3" + i);
            copy.addProperty("show_name", "加演" + i);
            shows.put("3" + i, copy);
        }
        startHome();
        assertEquals(15, lvImg().getAdapter().getCount());
        synchronized (server) { // the server answers once the cards stand still
            // Fourteen swipes reach card 15, the last one of the page, which asks for the next
            // page.
            for (int i = 0; i < 14; i++) swipeUp();
        }
        waitFor(() -> lvImg().getAdapter().getCount() == 17);
        // The next page brings the remaining two cards, 17 in all. The fifteenth card, 加演10, is
        // showing, and one more swipe moves all three lists to position 15.
        assertEquals("加演10", shown(R.id.tv_info_show));
        swipeUp();
        assertEquals("加演11", shown(R.id.tv_info_show));
        // the card's info and status lists move on to the added show with the image list
        assertEquals(15, lvImg().getLastVisiblePosition());
        assertEquals(15, ((ListView) home.findViewById(R.id.lv_info)).getLastVisiblePosition());
        assertEquals(15, ((ListView) home.findViewById(R.id.lv_status)).getLastVisiblePosition());
    }

    @Test
    public void aNextPageThatDidNotComeIsAskedForAgain() throws Exception {
        Map<String, JsonObject> shows = serverShows(), added = new LinkedHashMap<>();
        for (int i = 1; i <= 12; i++) {
            JsonObject copy = shows.get("101").deepCopy();
            copy.addProperty("show_id", "3" + i);
            copy.addProperty("show_name", "加演" + i);
            added.put("3" + i, copy);
        }
        shows.putAll(added);
        startHome();
        // With the added shows off the server, the next-page request brings nothing new and the
        // feed keeps its 15 cards.
        shows.keySet().removeAll(added.keySet()); // the added shows are off the server for a while
        synchronized (server) { // the server answers once the cards stand still
            for (int i = 0; i < 14; i++) swipeUp();
        }
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(15, lvImg().getAdapter().getCount());
        // Once the shows are back, stepping back one card and then forward to the last again asks
        // for the page once more, and it now brings 17.
        shows.putAll(added);
        synchronized (server) {
            swipe(100, 100, 400);
            swipeUp();
        }
        waitFor(() -> lvImg().getAdapter().getCount() == 17);
    }

    @Test
    public void pullingDownAtTheTopPutsThePastShowsInFrontOnce() {
        startHome();
        View header = home.findViewById(R.id.ll_oldShow);
        // Pulling down at the first card reveals the past-shows header.
        swipe(100, 100, 400);
        assertTrue(header.isShown());
        tapOn(header);
        // Tapping the header puts two past shows in front, 5 + 2 = 7 cards, hides the header and
        // shows the first past show.
        waitFor(() -> lvImg().getAdapter().getCount() == 7);
        assertFalse(header.isShown());
        assertEquals("哈姆雷特|演出结束|窝头会馆", shown(R.id.tv_info_show) + "|" + shown(R.id.tv_status) + "|" + shown(R.id.tv_next_show));
        swipe(100, 100, 400);
        tapOn(header);
        // A second pull and tap toasts that there are no more past shows and adds none.
        assertEquals("没有过去的演出了", ShadowToast.getTextOfLatestToast());
        assertEquals(7, lvImg().getAdapter().getCount());
    }

    @Test
    public void theHeartOnACardUnfollowsAndFollowsTheShow() {
        startHome();
        CheckBox heart = home.findViewById(R.id.tv_info_fvorite);
        // The heart toggles through the server: the count goes from 128 to 127 and 101 leaves the
        // follows, then both come back on the second tap.
        tapOn(heart);
        waitFor(() -> !heart.isChecked());
        assertEquals("127", heart.getText().toString());
        assertEquals(home.getString(R.string.unfollow_succeed), ShadowToast.getTextOfLatestToast());
        assertFalse(server.user(DEMO_UUID).get("follows").toString().contains("101"));
        tapOn(heart);
        waitFor(heart::isChecked);
        assertEquals("128", heart.getText().toString());
        assertTrue(server.user(DEMO_UUID).get("follows").toString().contains("101"));
    }

    @Test
    public void drawerEntriesAndTheMusicIconOpenTheirScreens() {
        startHome();
        click(home, R.id.iv_left);
        // Each entry pairs a drawer view with the screen it must open; the ticket and follow
        // entries open the same list with type 1 and type 2.
        Object[][] entries = {{R.id.iv_head, MemberCenterActivity.class}, {R.id.btn_order, OrderNewActivity.class},
                {R.id.btn_ticket, FollowActivity.class}, {R.id.btn_follow, FollowActivity.class},
                {R.id.btn_settings, SettingActivity.class}, {R.id.btn_message, MessageActivity.class},
                {R.id.btn_coupon, PocketActivity.class}, {R.id.btn_music, MusicActivity.class},
                {R.id.btn_specialactivity, SpecialEventActivity.class}, {R.id.btn_about, AboutActivity.class}};
        for (Object[] entry : entries) {
            click(home, (Integer) entry[0]);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            if ((Integer) entry[0] == R.id.btn_ticket) assertEquals("1", intent.getStringExtra("type"));
            if ((Integer) entry[0] == R.id.btn_follow) assertEquals("2", intent.getStringExtra("type"));
        }
        View music = home.findViewById(R.id.iv_right_music);
        assertTrue(music.isShown());
        // The music icon opens the H5 screen on the shop page with color #003670.
        music.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GoodsHtmlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.url() + "pages/shop.html", intent.getStringExtra("url"));
        assertEquals("#003670", intent.getStringExtra("color"));
    }

    @Test
    public void noCurrentShowShowsTheEmptyView() throws Exception {
        // Keeping only the shows whose show_status is "3" leaves the feed empty, so the empty text
        // replaces the card view.
        serverShows().values().removeIf(show -> !"3".equals(show.get("show_status").getAsString()));
        startHome();
        assertTrue(text(home.getWindow().getDecorView()).contains("暂无演出"));
        assertEquals(null, home.findViewById(R.id.showListView));
    }
}
