/*
 * Robolectric tests of the MV tab of MusicActivity, reached from Home's drawer and the music
 * button. They check that the grid loads its next page once its end is shown, and that a tapped MV
 * opens PlayerFullScreenActivity and plays. The frames helper advances the main looper by 100 ms
 * so that posted layout and loading work runs between checks.
 */
package com.jalterel.yanguang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.HomeActivity;
import com.jalterel.yanguang.activity.MusicActivity;
import com.jalterel.yanguang.player.MediaManager;
import com.jalterel.yanguang.player.PlayerFullScreenActivity;

import org.junit.Test;

import java.time.Duration;

public class MVFragmentTest extends AppTest {

    private MusicActivity openMv() {
        signIn();
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.iv_left);
        click(home, R.id.btn_music);
        MusicActivity music = next(home, MusicActivity.class);
        click(music, R.id.tv_mv);
        return music;
    }

    private void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void theGridLoadsItsNextPageWhenItsEndIsShown() {
        JsonArray albums = server.user(DEMO_UUID).getAsJsonArray("albums");
        albums.addAll(albums.deepCopy());
        // Two seeded albums doubled twice gives eight: a first page of five and a second of three.
        albums.addAll(albums.deepCopy()); // eight albums owned, one MV each: two pages of five
        GridView grid = openMv().findViewById(R.id.gridView);
        // frames runs on every poll, because the grid fills only as the looper moves on.
        waitFor(() -> { frames(); return grid.getChildCount() > 0; });
        assertTrue(text(grid.getChildAt(0)).contains("雷雨MV\n《雷雨》主题MV"));
        // With only the first page loaded, getCount() - 1 is 4.
        grid.setSelection(grid.getCount() - 1); // the user scrolls to the end of the first page
        waitFor(() -> { frames(); return grid.getCount() == 8; });
        // Position 7 is the last of the eight items.
        grid.setSelection(7);
        frames();
        assertTrue(text(grid.getChildAt(grid.getChildCount() - 1)).contains("茶馆MV\n《茶馆》幕间MV"));
    }

    @Test
    public void anMvPlaysFullScreenThroughTheVideoPlayer() {
        MusicActivity music = openMv();
        GridView grid = music.findViewById(R.id.gridView);
        // The unchanged seed owns two albums, so there are exactly two cells.
        waitFor(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        PlayerFullScreenActivity player = next(music, PlayerFullScreenActivity.class);
        assertEquals(server.url() + "media/a2v1.wav", player.getIntent().getStringExtra("url"));
        // Three seconds of looper time: the 10 s video reads 00:10 in total, and its current time
        // may still show 00:02 or 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(MediaManager.instance().mediaPlayer.isPlaying());
        assertEquals("00:10", ((TextView) player.findViewById(R.id.total)).getText().toString());
        assertTrue(((TextView) player.findViewById(R.id.current)).getText().toString().matches("00:0[23]"));

        // The start button toggles, so pressing it during playback pauses.
        player.findViewById(R.id.start).performClick();
        assertFalse(MediaManager.instance().mediaPlayer.isPlaying());
        player.findViewById(R.id.back).performClick();
        assertTrue(player.isFinishing());
    }
}
