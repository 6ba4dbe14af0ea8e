/*
 * Tests the full player screen. openPlayer binds a PlayerMusicService instance into the shadow
 * application, gives five tracks fake lengths, resets MusicFragment's static state, signs in and
 * taps a row in My music. play() advances the main looper by simulated seconds, so the times on
 * screen follow from those lengths. Tests cover the time labels, seeking, pausing, previous and
 * next, a stopped track resuming through the binder passed in the intent, loop mode at a track's
 * end, and the info button.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.fragment.MusicFragment;
import com.jalterel.yanguang.service.PlayerMusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

public class PlayActivityTest extends AppTest {

    /** My music opened from Home's drawer (Robolectric hands over the bound service: the host's part), then a row tapped. */
    private PlayActivity openPlayer(int row) {
        PlayerMusicService service = Robolectric.buildService(PlayerMusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayerMusicService.class),
                new ComponentName(app, PlayerMusicService.class), service.onBind(null));
        // a1m1 lasts 5,000 ms and every other track 100,000 ms, which the screen shows as 01:40.
        for (String track : new String[]{"a1m1", "a1m2", "a1m3", "a2m1", "a2m2"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "media/" + track + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(track.equals("a1m1") ? 5_000 : 100_000, 0));
        }
        MusicFragment.playPosition = -1; // the list's static play state outlives one test
        MusicFragment.isDanquXuanhuan = false;
        signIn();
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.iv_left);
        click(home, R.id.btn_music);
        MusicActivity music = next(home, MusicActivity.class);
        ListView list = music.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() > row);
        // The row's view is passed so the item listener gets the same view a real tap would give
        // it.
        list.performItemClick(list.getChildAt(row), row, row);
        return next(music, PlayActivity.class);
    }

    private void play(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String shown(PlayActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playerShowsTheTrackWithItsTimesAndGoesPreviousNextAndSeeks() {
        PlayActivity player = openPlayer(1);
        play(3);
        assertEquals("雷雨·繁漪主题", shown(player, R.id.tv_name));
        assertEquals("01:40", shown(player, R.id.tv_totalTime));
        // After three simulated seconds the label reads two or three seconds, allowing for when
        // playback began.
        assertTrue(shown(player, R.id.tv_currentTime).matches("00:0[23]"));

        SeekBar bar = player.findViewById(R.id.seekBar);
        // Calls the listener directly as if the user dragged to 500: one second later the
        // 100-second track reads 00:50 or 00:51.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        play(1);
        String at = shown(player, R.id.tv_currentTime);
        assertTrue(at, at.matches("00:5[01]"));
        assertTrue(bar.getProgress() >= 500);

        // The first click pauses, so the time read one second later must stay the same two seconds
        // on; the second click resumes and the time moves again.
        click(player, R.id.iv_play);
        play(1);
        at = shown(player, R.id.tv_currentTime);
        play(2);
        assertEquals(at, shown(player, R.id.tv_currentTime));
        click(player, R.id.iv_play);
        play(2);
        assertTrue(!at.equals(shown(player, R.id.tv_currentTime)));

        // Previous is clicked twice here and next twice below, so the title must end where it
        // began.
        click(player, R.id.iv_last);
        click(player, R.id.iv_last);
        play(2);
        assertEquals("茶馆·裕泰茶馆", shown(player, R.id.tv_name));
        assertTrue(shown(player, R.id.tv_currentTime).matches("00:0[12]"));
        click(player, R.id.iv_next);
        click(player, R.id.iv_next);
        assertEquals("雷雨·繁漪主题", shown(player, R.id.tv_name));
    }

    @Test
    public void aStoppedTrackPlaysAgainOnResume() {
        PlayActivity player = openPlayer(1);
        play(3);
        // The service's binder travels in the msgBinder extra; after stop and then resume,
        // getStatus must return 8 and the clock must move.
        PlayerMusicService.MsgBinder binder = (PlayerMusicService.MsgBinder) player.getIntent().getSerializableExtra("msgBinder");
        binder.stop();
        binder.resume();
        play(1);
        assertEquals(8, binder.getStatus());
        String at = shown(player, R.id.tv_currentTime);
        play(2);
        assertTrue(!at.equals(shown(player, R.id.tv_currentTime)));
    }

    @Test
    public void loopModeReplaysTheTrackOrMovesOnAtItsEnd() {
        PlayActivity player = openPlayer(0);
        // One click turns loop mode on, setting the static flag and the ic_danquxunhuan icon.
        click(player, R.id.iv_xunhuan);
        assertTrue(MusicFragment.isDanquXuanhuan);
        assertEquals(R.drawable.ic_danquxunhuan, shadowOf(((ImageView) player.findViewById(R.id.iv_xunhuan)).getDrawable()).getCreatedFromResId());
        // Seven seconds outlast the five-second a1m1, which starts over: the title stays the same
        // and the clock is back at one or two seconds.
        play(7);
        assertEquals("雷雨·序曲", shown(player, R.id.tv_name));
        assertTrue(shown(player, R.id.tv_currentTime).matches("00:0[12]"));

        // With the mode off, a1m1 ends within five seconds and hands over to the next track, 100
        // seconds long.
        click(player, R.id.iv_xunhuan);
        play(5);
        assertEquals("雷雨·繁漪主题", shown(player, R.id.tv_name));
        assertEquals("01:40", shown(player, R.id.tv_totalTime));
    }

    @Test
    public void infoOpensTheAlbumPage() {
        PlayActivity player = openPlayer(2);
        click(player, R.id.iv_info);
        Intent page = shadowOf(player).getNextStartedActivity();
        assertEquals(GoodsHtmlActivity.class.getName(), page.getComponent().getClassName());
        // For row 2, a track of album a1, the info button opens that album's html page with its
        // colour extra.
        assertEquals(server.url() + "pages/album_a1.html", page.getStringExtra("url"));
        assertEquals("#8E2B2B", page.getStringExtra("color"));
    }
}
