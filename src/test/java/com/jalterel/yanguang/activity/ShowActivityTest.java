/*
 * Tests the show detail screen. show() signs in, starts ShowActivity with a show id and an is_live
 * flag, and waits for the show name to fill. The tests cover the header fields and title, the
 * three content tabs, following and unfollowing with the count, news paging on scroll, the share
 * list, the pull-down image wall and its full-screen viewer, the buy button each show's mode and
 * status brings, and a sale countdown. Several tests first edit the test server's private shows or
 * notices map through onServer(); that must happen before show() so the screen loads the edited
 * data.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.view.ListeningScrollView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShowActivityTest extends AppTest {

    private ShowActivity show(String id, String isLive) {
        signIn();
        Intent intent = new Intent(app, ShowActivity.class).putExtra("show_id", id).putExtra("is_live", isLive);
        ShowActivity show = start(ShowActivity.class, intent);
        // A filled show name is taken as the sign that the show's details have loaded.
        waitFor(() -> !shown(show, R.id.tv_info_show).isEmpty());
        return show;
    }

    private static String shown(ShowActivity show, int id) {
        return ((TextView) show.findViewById(id)).getText().toString();
    }

    private static boolean visible(ShowActivity show, int id) {
        return show.findViewById(id).isShown();
    }

    private void later(Duration d) {
        // Advances the main looper's clock by d, running delayed posts such as countdowns and
        // scroll settling without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static void touch(View v, int action, float x, float y, long t0, long t) {
        // Every event of one gesture passes t0 as its down time, and t as its own event time.
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t, action, x, y, 0));
    }

    @Test
    public void detailShowsTheShowItsTabsAndFollows() {
        ShowActivity show = show("101", "0");
        // The four header fields: company, show name, time and venue.
        assertEquals("北京人民艺术剧院|雷雨|2030-05-18 19:30:00|上海·话剧艺术中心",
                String.join("|", shown(show, R.id.tv_info_name), shown(show, R.id.tv_info_show),
                        shown(show, R.id.tv_info_time), shown(show, R.id.tv_info_address)));
        // The title joins the first and last header fields with " - ".
        assertEquals("北京人民艺术剧院 - 上海·话剧艺术中心", shown(show, R.id.tv_title));
        // With is_live "0" the live badge is hidden.
        assertFalse(visible(show, R.id.iv_live));
        View content = show.findViewById(R.id.frame);
        // The first tab's text is awaited before the tabs are switched.
        waitFor(() -> text(content).contains("《雷雨》上海站开票啦"));
        click(show, R.id.rb_info);
        waitFor(() -> text(content).contains("曹禺先生的代表作"));
        assertTrue(text(content).contains("演出时长约150分钟"));
        // Switching tabs replaces the content rather than adding to it.
        assertFalse(text(content).contains("《雷雨》上海站开票啦"));
        click(show, R.id.rb_tips);
        assertTrue(text(content).contains("演出票为有价证券"));
        // The tips tab lists each ticket type with its price, one per line.
        assertTrue(text(content).contains("VIP票 580元\n甲票 380元\n乙票 180元"));
        // rb_tips_top is checked along with rb_tips, so the two rows of tab buttons stay in step.
        assertTrue(((RadioButton) show.findViewById(R.id.rb_tips_top)).isChecked());

        // The follow count and the heart are two CheckBoxes for the same follow: clicking either
        // toggles it, and both show the result.
        CheckBox count = show.findViewById(R.id.tv_info_fvorite), heart = show.findViewById(R.id.cb_fovrite);
        assertEquals("128", count.getText().toString());
        assertTrue(heart.isChecked());
        heart.performClick();
        // Unfollowing takes the count from 128 to 127, unchecks both boxes, toasts
        // unfollow_succeed and removes 101 from the server user's follows.
        waitFor(() -> "127".equals(count.getText().toString()));
        assertFalse(count.isChecked());
        assertEquals(show.getString(R.string.unfollow_succeed), ShadowToast.getTextOfLatestToast());
        assertFalse(server.user(DEMO_UUID).get("follows").toString().contains("101"));
        // Clicking the count instead of the heart follows again, restoring 128 and the server
        // entry.
        count.performClick();
        waitFor(() -> "128".equals(count.getText().toString()));
        assertTrue(heart.isChecked());
        assertTrue(server.user(DEMO_UUID).get("follows").toString().contains("101"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, JsonObject> onServer(String field) throws Exception {
        // Reads a private map of the test server by reflection; edits to the returned map change
        // what the server answers.
        Field f = server.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (Map<String, JsonObject>) f.get(server);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // images are decoded for real: a broken one gives none
    public void theInfoTabShowsItsTextPastAnImageThatCannotBeDecoded() throws Exception {
        // The description ends in an image that cannot be decoded; the text before it must still
        // appear.
        onServer("shows").get("101").addProperty("show_desc", "<p>曹禺先生的代表作。</p><p><img src=\"img/desc_broken.jpg\"/></p>");
        ShowActivity show = show("101", "0");
        click(show, R.id.rb_info);
        View content = show.findViewById(R.id.frame);
        waitFor(() -> text(content).contains("曹禺先生的代表作"));
    }

    @Test
    public void aNewsPageThatDidNotComeIsAskedForAgainAtTheEnd() throws Exception {
        Map<String, JsonObject> notices = onServer("notices");
        Map<String, JsonObject> more = new LinkedHashMap<>();
        // Adds seven copies of notice n1 with ids m6 to m12, each with its own content so its
        // place in the list can be checked.
        for (int i = 6; i <= 12; i++) {
            JsonObject n = notices.get("n1").deepCopy();
            n.addProperty("id", "m" + i);
            n.addProperty("content", "第" + i + "条消息");
            more.put("m" + i, n);
        }
        notices.putAll(more); // twelve notices: three pages of five
        ShowActivity show = show("101", "0");
        ListeningScrollView scroll = show.findViewById(R.id.scrollview);
        ListView news = show.findViewById(R.id.lv);
        // The first page holds five items.
        waitFor(() -> news.getCount() == 5);
        notices.keySet().removeAll(more.keySet()); // for a moment the server has no second page
        // Scrolling to the bottom asks for the second page, which is missing at this moment.
        scroll.scrollTo(0, scroll.computeVerticalScrollRange());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // its answer: no such page
        notices.putAll(more);
        // Scrolling back to the top and down again reaches the end a second time, so the page is
        // asked for again and now arrives.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.computeVerticalScrollRange());
        // The second page is appended after the first, so its first item, 第6条消息, sits at index 5.
        waitFor(() -> news.getChildCount() == 10);
        assertTrue(text(news.getChildAt(5)).contains("第6条消息"));
    }

    @Test
    public void shareListsThePlatformsOfTheStandIn() {
        ShowActivity show = show("101", "0");
        click(show, R.id.iv_share);
        // The share choices come as an AlertDialog list in which item 2 is SinaWeibo.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("SinaWeibo", dialog.getListView().getAdapter().getItem(2));
        shadowOf(dialog).clickOnItem(2);
        idle();
        // Choosing a platform ends without any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        click(show, R.id.iv_share);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        // Cancelling the dialog instead gives the toast 分享已取消.
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullingDownOpensTheImageWallWhoseImagesSwipeFullScreen() {
        ShowActivity show = show("101", "0");
        View scroll = show.findViewById(R.id.scrollview);
        // A down, a 1 px move that starts the drag, a long move to y 700 and an up make a 600 px
        // pull down from the top; the half-second idle lets the wall finish opening.
        long t = SystemClock.uptimeMillis();
        touch(scroll, MotionEvent.ACTION_DOWN, 100, 100, t, t);
        touch(scroll, MotionEvent.ACTION_MOVE, 100, 101, t, t + 10);
        touch(scroll, MotionEvent.ACTION_MOVE, 100, 700, t, t + 100);
        touch(scroll, MotionEvent.ACTION_UP, 100, 700, t, t + 150);
        later(Duration.ofMillis(500));
        // The flag is read from the activity itself; the scroll view gives way to the wall.
        assertTrue(show.isOpenWaterFall);
        assertFalse(scroll.isShown());
        RecyclerView wall = show.findViewById(R.id.recycler);
        assertTrue(wall.isShown());
        // Show 101's wall holds five images.
        assertEquals(5, wall.getAdapter().getItemCount());
        wall.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(show).getNextStartedActivity();
        // Tapping position 2 passes that index and all five image URLs in wall order.
        assertEquals(2, intent.getIntExtra("currentItem", -1));
        String img = server.url() + "img/fall_101_";
        assertEquals(Arrays.asList(img + "top_750x500.png", img + "l1_400x600.png", img + "r1_400x400.png",
                img + "l2_400x400.png", img + "r2_400x600.png"), intent.getSerializableExtra("imageUrlList"));

        // The viewer is started here from the captured intent, since a captured intent does not
        // start an activity by itself.
        BigImageListActivity big = start(BigImageListActivity.class, intent);
        ViewPager pager = big.findViewById(R.id.vp_img);
        assertEquals(2, pager.getCurrentItem());
        t = SystemClock.uptimeMillis();
        touch(pager, MotionEvent.ACTION_DOWN, 300, 200, t, t);
        // Five 50 px moves drag left from x 300 to 50, and the release at 40 after 120 ms makes a
        // swipe; after a second of settling the pager shows item 3.
        for (int i = 1; i <= 5; i++) touch(pager, MotionEvent.ACTION_MOVE, 300 - 50 * i, 200, t, t + 20 * i);
        touch(pager, MotionEvent.ACTION_UP, 40, 200, t, t + 120);
        later(Duration.ofMillis(1000));
        assertEquals(3, pager.getCurrentItem());
        // Tapping the shown image closes the viewer.
        pager.getChildAt(0).performClick();
        assertTrue(big.isFinishing());

        // Back while the wall is open closes the wall and keeps the activity open.
        show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(show.isOpenWaterFall);
        assertTrue(scroll.isShown());
        assertFalse(show.isFinishing());
    }

    @Test
    public void imageWallTakesColumnsOfUnevenLength() throws Exception {
        // Show 102's cascade columns are edited before the screen loads it.
        JsonArray left = onServer("shows").get("102").getAsJsonObject("cascades").getAsJsonArray("left");
        for (int i = 0; i < 3; i++) left.add(left.get(0).deepCopy()); // 4 left, 1 right
        ShowActivity show = show("102", "0");
        RecyclerView wall = show.findViewById(R.id.recycler);
        assertEquals(6, wall.getAdapter().getItemCount()); // the header and all five
    }

    @Test
    public void buyButtonsFollowTheModeAndStatusOfTheShow() throws Exception {
        // Show 101 sells by fast buy only; no other buy button shows.
        ShowActivity fast = show("101", "0");
        assertTrue(visible(fast, R.id.btn_fast_buy));
        assertFalse(visible(fast, R.id.btn_seatSelection_buy) || visible(fast, R.id.btn_buy) || visible(fast, R.id.btn_live));
        click(fast, R.id.btn_fast_buy);
        Intent intent = shadowOf(fast).getNextStartedActivity();
        assertEquals(SelectTickActivity.class.getName(), intent.getComponent().getClassName());
        // The fast-buy intent carries the id, the name, the time, the venue image URL and that
        // image's ratio, 600 / 400 = 1.5.
        assertEquals("101|雷雨|2030-05-18 19:30:00|" + server.url() + "img/venue_v2_600x400.png|1.5",
                String.join("|", intent.getStringExtra("show_id"), intent.getStringExtra("showname"), intent.getStringExtra("time"),
                        intent.getStringExtra("imgurl"), String.valueOf(intent.getFloatExtra("tick_ratio", 0))));
        // ShowActivity.quota is static and follows the last show loaded: 4 here, and 2 after show
        // 103 loads below.
        assertEquals(4, ShowActivity.quota);

        // Show 102 sells by seat selection, and its button opens the area screen with the show id.
        ShowActivity seats = show("102", "0");
        assertTrue(visible(seats, R.id.btn_seatSelection_buy));
        assertFalse(visible(seats, R.id.btn_fast_buy));
        click(seats, R.id.btn_seatSelection_buy);
        intent = shadowOf(seats).getNextStartedActivity();
        assertEquals(RegionSelectionSeatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("102", intent.getStringExtra("show_id"));

        // Show 103 opened as live shows the badge and a live button, which opens the live room
        // with the show id, the title and a connection-status extra.
        ShowActivity live = show("103", "1");
        assertTrue(visible(live, R.id.iv_live) && visible(live, R.id.btn_live));
        assertEquals(2, ShowActivity.quota);
        click(live, R.id.btn_live);
        intent = shadowOf(live).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("103 茶馆", intent.getStringExtra("show_id") + " " + intent.getStringExtra("live_title"));
        assertTrue(intent.hasExtra("connectionStatus"));

        // Shows that cannot be bought, each paired with the label its disabled buy button shows;
        // none of them shows the buy-mode row.
        String[][] closed = {{"104", "即将开票"}, {"105", "已售罄"}, {"201", "演出结束"}};
        for (String[] c : closed) {
            ShowActivity s = show(c[0], "0");
            assertEquals(c[1], shown(s, R.id.btn_buy));
            assertFalse(s.findViewById(R.id.btn_buy).isEnabled());
            assertFalse(visible(s, R.id.ll_buyMode));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void buyingOpensWhenTheSaleCountdownEnds() throws Exception {
        Field f = server.getClass().getDeclaredField("shows");
        f.setAccessible(true);
        JsonObject sh = ((Map<String, JsonObject>) f.get(server)).get("101");
        // Sets the sale start 5 s ahead in the date format the server uses, so the buy row starts
        // hidden.
        sh.addProperty("start_sell_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 5000)));
        ShowActivity show = show("101", "0");
        assertFalse(visible(show, R.id.ll_buyMode));
        // Six seconds of looper time run the countdown past the start, after which fast buy
        // appears.
        later(Duration.ofSeconds(6));
        assertTrue(visible(show, R.id.btn_fast_buy));
    }
}
