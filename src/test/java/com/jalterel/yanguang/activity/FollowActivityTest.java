/*
 * Checks the list screen, opened with type 2 for followed shows and type 1 for shows with paid
 * tickets, including unfollowing from it and the empty list. list waits until the show list has an
 * adapter, or until the screen has no such list, which is the case when the empty view is shown.
 * An unfollow made here must also reach the home card that the screen was opened from.
 */
package com.jalterel.yanguang.activity;

import static com.jalterel.yanguang.activity.HomeActivityTest.tapOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FollowActivityTest extends AppTest {

    private FollowActivity list(String type) {
        FollowActivity list = start(FollowActivity.class, new Intent(app, FollowActivity.class).putExtra("type", type));
        // lv_img is null when the empty view replaces the cards, so that case also ends the wait.
        waitFor(() -> list.findViewById(R.id.lv_img) == null || ((ListView) list.findViewById(R.id.lv_img)).getAdapter() != null);
        return list;
    }

    private static String shown(FollowActivity list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    @Test
    public void myFollowsListTheFollowedShowsAndUnfollowingShowsAtHome() {
        signIn();
        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> ((ListView) home.findViewById(R.id.lv_img)).getAdapter() != null);
        click(home, R.id.btn_follow);
        FollowActivity list = next(home, FollowActivity.class);
        waitFor(() -> ((ListView) list.findViewById(R.id.lv_img)).getAdapter() != null);
        assertEquals("我的关注", shown(list, R.id.tv_title));
        assertEquals(2, ((ListView) list.findViewById(R.id.lv_img)).getAdapter().getCount());
        // There are two followed shows: the card shows the first one, and the next-card line names
        // the second.
        assertEquals("雷雨 茶馆", shown(list, R.id.tv_info_show) + " " + shown(list, R.id.tv_next_show));
        CheckBox heart = list.findViewById(R.id.tv_info_fvorite);
        // The heart sits inside the card view, so it is tapped through that view's touch handling
        // rather than with performClick.
        tapOn(list.findViewById(R.id.showListView), heart);
        waitFor(() -> !heart.isChecked());
        // Unfollowing drops the count from 128 to 127 and leaves only 103 in the user's follows.
        assertEquals("127", heart.getText().toString());
        assertEquals(list.getString(R.string.unfollow_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals("[\"103\"]", server.user(DEMO_UUID).get("follows").toString());
        tapOn(list.findViewById(R.id.showListView), list.findViewById(R.id.tv_info_name));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), intent.getComponent().getClassName());
        // Tapping the card opens the detail of show 101 with is_live 0.
        assertEquals("101 0", intent.getStringExtra("show_id") + " " + intent.getStringExtra("is_live"));

        // Going back finishes the list, and the home card of the same show reflects the unfollow
        // as well.
        click(list, R.id.iv_left);
        assertTrue(list.isFinishing());
        CheckBox homeHeart = home.findViewById(R.id.tv_info_fvorite);
        waitFor(() -> !homeHeart.isChecked());
        assertEquals("127", homeHeart.getText().toString());
    }

    @Test
    public void myTicketsListTheShowsWithPaidTickets() {
        signIn();
        FollowActivity list = list("1");
        assertEquals("我的票夹", shown(list, R.id.tv_title));
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_img)).getAdapter().getCount());
        assertEquals("哈姆雷特 演出结束", shown(list, R.id.tv_info_show) + " " + shown(list, R.id.tv_status));
    }

    @Test
    public void anEmptyFollowListSaysThereIsNone() {
        signIn();
        // Removing the first entry twice empties the demo user's two follows.
        server.user(DEMO_UUID).getAsJsonArray("follows").remove(0);
        server.user(DEMO_UUID).getAsJsonArray("follows").remove(0);
        assertTrue(text(list("2").getWindow().getDecorView()).contains("暂无关注的演出"));
    }
}
