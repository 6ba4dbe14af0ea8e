/*
 * Robolectric tests that open show 101's news list in ShowActivity and tap two of its rows. The
 * second row is a voice note whose shadow player is given fixed media info, or an exception,
 * before the tap; the fourth row is a video that should open full screen. Every test starts
 * through openNews, which signs in, builds the activity and waits for the rows, keeping the
 * controller and list in fields for the helpers and for pausing. The voice-note tests read the
 * note's label and icon, expect AudioPlayer.getInstance(true) to be null once a note stops, and
 * count threads still running AudioPlayer's nested classes.
 */
package com.jalterel.yanguang.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.ShowActivity;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.player.MediaManager;
import com.jalterel.yanguang.player.PlayerFullScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;

/** The voice notes (AudioPlayer) and videos (through the cache proxy) in a show's news. */
public class AudioPlayerTest extends AppTest {

    /**
     * Kept so that a test can pause the activity, as the first voice-note test does to leave the
     * screen.
     */
    private ActivityController<ShowActivity> controller;
    private ListView news;

    private ShowActivity openNews() {
        signIn();
        // Both extras are passed as strings.
        controller = Robolectric.buildActivity(ShowActivity.class,
                new Intent(app, ShowActivity.class).putExtra("show_id", "101").putExtra("is_live", "0")).setup();
        news = controller.get().findViewById(R.id.lv);
        // More than three children are needed because the tests use the rows at child positions 1
        // and 3.
        waitFor(() -> news.getChildCount() > 3);
        return controller.get();
    }

    /**
     * Child 1 of the visible rows is the voice note; its tv_audio text is the time label the tests
     * compare.
     */
    private String label() {
        return ((TextView) news.getChildAt(1).findViewById(R.id.tv_audio)).getText().toString();
    }

    @Test
    public void aVoiceNotePlaysCountingDownAndStopsOnATapOrWhenTheScreenIsLeft() {
        // A 5000 ms note with no preparation delay, registered before the tap so the shadow player
        // finds it for that url.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "media/notice_n2.wav"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        openNews();
        // Before any play the label is in a different, one-digit form, so it does not come from
        // the 5 s media info.
        assertEquals("0'02\"", label());
        ImageView icon = news.getChildAt(1).findViewById(R.id.iv_audio);
        View note = news.getChildAt(1).findViewById(R.id.rl);

        note.performClick();
        waitFor(() -> icon.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable) icon.getDrawable()).isRunning());
        // Plain string order: "00'04\"" sorts before "00'05\"", so the wait ends once at least one
        // tick has counted down from the full five seconds.
        waitFor(() -> label().compareTo("00'05\"") < 0); // counting down, a second a tick
        note.performClick();
        // A second tap stops the note and clears the player instance.
        assertNull(AudioPlayer.getInstance(true));
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);
        // After a stop the label is back at the note's full five seconds.
        assertEquals("00'05\"", label());

        note.performClick();
        waitFor(() -> icon.getDrawable() instanceof AnimationDrawable);
        // Pausing the activity must stop a playing note just as a tap does.
        controller.pause();
        assertNull(AudioPlayer.getInstance(true));
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void aVoiceNoteLeftAndPlayedAgainLeavesNoTimerRunning() {
        // (a note long enough not to end on its own while the test waits for the timer's ticks)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "media/notice_n2.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        openNews();
        View note = news.getChildAt(1).findViewById(R.id.rl);
        // Two rounds of start, wait for a tick, then stop, so the timer of each round must end.
        for (int i = 0; i < 2; i++) {
            note.performClick();
            // With 60 s the first ticks read 00'59" down to 00'50", which proves the timer ran
            // before the stop.
            waitFor(() -> label().matches("00'5[0-9]\""));
            note.performClick();
        }
        waitFor(() -> timers() == 0);
    }

    /** Threads running AudioPlayer's timer. */
    private static long timers() {
        // A thread counts when any frame of its stack belongs to a class named AudioPlayer$...,
        // for example an anonymous timer task.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(AudioPlayer.class.getName() + "$"))).count();
    }

    @Test
    public void aVoiceNoteThatCannotBeOpenedLeavesNoProgressDialog() {
        // The shadow player throws this IOException when the note's url is set as its data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(server.url() + "media/notice_n2.wav"), new IOException("unreadable"));
        openNews();
        news.getChildAt(1).findViewById(R.id.rl).performClick();
        idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes both when no dialog was ever made and when the latest one has been closed.
        assertFalse(latest != null && latest.isShowing());
    }

    @Test
    public void aVideoOnWifiPlaysFullScreenThroughTheCacheProxy() {
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, so that tapping the video opens it full screen.
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShowActivity show = openNews();
        news.getChildAt(3).findViewById(R.id.rl).performClick();
        PlayerFullScreenActivity player = next(show, PlayerFullScreenActivity.class);
        String url = player.getIntent().getStringExtra("url");
        assertEquals(AppContext.getProxy(app).getProxyUrl(server.url() + "media/notice_n4.wav"), url);
        // Together with the line above: the player was handed the proxy's address, not the
        // server's own url.
        assertTrue(url, !url.startsWith(server.url()));
        assertTrue(MediaManager.instance().mediaPlayer.isPlaying());
    }
}
