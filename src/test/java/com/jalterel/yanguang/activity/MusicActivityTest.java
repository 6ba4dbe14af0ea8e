/*
 * Drives My music under Robolectric: openMusic binds a real PlayerMusicService instance into the
 * shadow application, registers fake track lengths, resets MusicFragment's static play state and
 * opens the screen through Home's drawer. Tests then tap row play buttons and advance the main
 * looper by fixed durations, so progress, pausing and track hand-over follow simulated time rather
 * than real waiting. The 5-second first track and 100-second second track let a 7-second advance
 * finish only the first. Further tests cover paging, recreation and an account with no albums.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.gson.JsonArray;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.fragment.MusicFragment;
import com.jalterel.yanguang.service.PlayerMusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

public class MusicActivityTest extends AppTest {

    /** Home binds the player service (the host's part: Robolectric hands over its binder), then the drawer opens My music. */
    private MusicActivity openMusic() {
        // The service is created directly and its binder registered for the bind intent, so the
        // app's bindService call receives this instance.
        PlayerMusicService service = Robolectric.buildService(PlayerMusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayerMusicService.class),
                new ComponentName(app, PlayerMusicService.class), service.onBind(null));
        for (String track : new String[]{"a1m1", "a1m2"}) {
            // Only a1m1 and a1m2 get lengths: a1m1 lasts 5,000 ms so it ends inside a 7-second
            // advance, a1m2 lasts 100,000 ms so it is still playing.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "media/" + track + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(track.equals("a1m1") ? 5_000 : 100_000, 0));
        }
        MusicFragment.playPosition = -1; // the list's static play state outlives one test
        // Loop mode starts off so that a finished track moves on to the next row.
        MusicFragment.isDanquXuanhuan = false;
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.iv_left);
        click(home, R.id.btn_music);
        return next(home, MusicActivity.class);
    }

    private ListView rows(MusicActivity music) {
        ListView list = music.findViewById(R.id.listView);
        // Waits for the first rows to be laid out, not for the whole page; getChildAt on a list
        // with no children returns null.
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void myMusicListsTheServersTracksAndPlaysAndPausesARowWithItsProgress() {
        signIn();
        ListView list = rows(openMusic());
        // Five rows: one page of the seeded user's tracks.
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertTrue(text(list.getChildAt(0)).contains("序曲\n雷雨·序曲"));
        assertTrue(text(row).contains("繁漪\n雷雨·繁漪主题"));

        row.findViewById(R.id.iv_play).performClick();
        // Three simulated seconds let the service report progress to the row, and the play icon
        // switches to the pause drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, MusicFragment.playPosition);
        // The row is looked up again after the looper runs, since the adapter can hand back a
        // different view for position 1.
        row = list.getChildAt(1);
        SeekBar bar = row.findViewById(R.id.seekBar);
        assertTrue(bar.getProgress() > 0);
        assertEquals(R.drawable.ic_pause_b, shadowOf(((android.widget.ImageView) row.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId());

        row.findViewById(R.id.iv_play).performClick();
        idle();
        // The progress read right after the pause click must be unchanged three simulated seconds
        // later.
        int paused = bar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(paused, list.getChildAt(1).<SeekBar>findViewById(R.id.seekBar).getProgress());
    }

    @Test
    public void theEndOfTheListLoadsTheNextPageWhoseTracksPlay() {
        signIn();
        JsonArray albums = server.user(DEMO_UUID).getAsJsonArray("albums");
        albums.addAll(albums.deepCopy()); // ten tracks owned: two pages of five
        ListView list = rows(openMusic());
        list.setSelection(list.getCount() - 1); // the user scrolls to the end of the first page
        waitFor(() -> list.getAdapter().getCount() == 10);
        list.setSelection(6); // a second-page row at the top
        idle();
        // Child index is position minus the first visible position: with position 6 at the top it
        // is child 0.
        View row = list.getChildAt(6 - list.getFirstVisiblePosition());
        // Position 6 is the second track of the copied albums, so it carries the same title as row
        // 1.
        assertTrue(text(row).contains("繁漪\n雷雨·繁漪主题"));
        row.findViewById(R.id.iv_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(6, MusicFragment.playPosition);
        assertTrue(list.getChildAt(6 - list.getFirstVisiblePosition()).<SeekBar>findViewById(R.id.seekBar).getProgress() > 0);
    }

    @Test
    public void aFinishedTrackHandsOverToTheNextRowUnlessTheSingleTrackLoopIsOn() {
        signIn();
        ListView list = rows(openMusic());
        list.getChildAt(0).findViewById(R.id.iv_play).performClick();
        // Seven seconds outlast a1m1's five, so play moves to row 1 and row 0's bar goes back to
        // 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, MusicFragment.playPosition);
        assertTrue(list.getChildAt(1).<SeekBar>findViewById(R.id.seekBar).getProgress() > 0);
        assertEquals(0, list.getChildAt(0).<SeekBar>findViewById(R.id.seekBar).getProgress());

        // With the flag set, the finished track stays at position 0 and starts over, so row 0's
        // progress is above 0 again.
        MusicFragment.isDanquXuanhuan = true;
        list.getChildAt(0).findViewById(R.id.iv_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(0, MusicFragment.playPosition);
        assertTrue(list.getChildAt(0).<SeekBar>findViewById(R.id.seekBar).getProgress() > 0);
    }

    @Test
    public void aRecreatedScreenKeepsItsTwoTabsOnce() {
        signIn();
        ActivityController<MusicActivity> screen = Robolectric.buildActivity(MusicActivity.class).setup();
        rows(screen.get());
        screen.recreate(); // as on a rotation
        idle();
        // Exactly two fragments after recreation: the restored tabs are not added a second time,
        // and the list still loads its five rows.
        assertEquals(2, screen.get().getSupportFragmentManager().getFragments().size());
        assertEquals(5, rows(screen.get()).getAdapter().getCount());
    }

    @Test
    public void aUserWithoutAlbumsSeesTheEmptyList() {
        signIn();
        // With no albums the user owns no tracks, and the rl_empty view must appear with the
        // empty-music text.
        server.user(DEMO_UUID).remove("albums");
        MusicActivity music = openMusic();
        View empty = music.findViewById(R.id.rl_empty);
        waitFor(empty::isShown);
        assertTrue(text(empty).contains("暂无音乐"));
    }
}
