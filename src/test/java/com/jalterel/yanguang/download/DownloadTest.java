package com.jalterel.yanguang.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.SeekBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.HomeActivity;
import com.jalterel.yanguang.activity.MusicActivity;
import com.jalterel.yanguang.fragment.MusicFragment;
import com.jalterel.yanguang.player.MediaManager;
import com.jalterel.yanguang.player.PlayerFullScreenActivity;
import com.jalterel.yanguang.service.PlayerMusicService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

public class DownloadTest extends AppTest {

    /** My music from Home's drawer, with the player service Home binds (Robolectric hands it over: the host's part). */
    private HomeActivity home;

    private MusicActivity openMusic() {
        PlayerMusicService service = Robolectric.buildService(PlayerMusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayerMusicService.class),
                new ComponentName(app, PlayerMusicService.class), service.onBind(null));
        MusicFragment.playPosition = -1; // the list's static play state outlives one test
        signIn();
        home = start(HomeActivity.class);
        click(home, R.id.iv_left);
        click(home, R.id.btn_music);
        return next(home, MusicActivity.class);
    }

    private View row(MusicActivity music, int list, int position) {
        AbsListView view = music.findViewById(list);
        waitFor(() -> view.getChildCount() > position);
        return view.getChildAt(position);
    }

    private void download(View row) {
        row.findViewById(R.id.iv_download).performClick();
        assertTrue(row.findViewById(R.id.rl_downloading).isShown());
        View done = row.findViewById(R.id.iv_downloaded);
        waitFor(done::isShown);
        assertFalse(row.findViewById(R.id.iv_download).isShown());
    }

    @Test
    public void aDownloadedTrackPlaysFromItsLocalCopy() {
        MusicActivity music = openMusic();
        View row = row(music, R.id.listView, 0);
        download(row);
        String url = MusicFragment.datalist.get(0).music_ablum;
        File local = new File(DownloadService.getDownloadManager(app).getTaskByUrl(url).getTargetPath());
        assertTrue(local.length() > 1000);

        // later, My music again: the row is downloaded, and only the local copy is known to the player
        music.finish();
        click(home, R.id.btn_music);
        music = next(home, MusicActivity.class);
        row = row(music, R.id.listView, 0);
        assertTrue(row.findViewById(R.id.iv_downloaded).isShown());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(100_000, 0));
        row.findViewById(R.id.iv_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(((SeekBar) row(music, R.id.listView, 0).findViewById(R.id.seekBar)).getProgress() > 0);
    }

    /** Albums a3.. on the server, copies of a1 whose files have names of their own, owned by the user too. */
    private void moreAlbums(int n) throws Exception {
        Field f = server.getClass().getDeclaredField("seed");
        f.setAccessible(true);
        JsonArray albums = ((JsonObject) f.get(server)).getAsJsonArray("albums");
        for (int i = 3; i < 3 + n; i++) {
            JsonObject album = albums.get(0).getAsJsonObject().deepCopy();
            album.addProperty("productid", "a" + i);
            for (JsonElement item : album.getAsJsonArray("items")) {
                item.getAsJsonObject().addProperty("music_ablum", "media/a" + i + "_" + item.getAsJsonObject().get("product_item_id").getAsString() + ".wav");
            }
            albums.add(album);
            server.user(DEMO_UUID).getAsJsonArray("albums").add("a" + i);
        }
    }

    /**
     * Starts the download of a row and, before the server answers, scrolls the list by that row as a
     * finger does, so that the row's view is used for an item further down; then lets the download
     * finish.
     */
    private View reusedWhileDownloading(AbsListView list, View row, String url) {
        int was = list.getPositionForView(row);
        synchronized (server) { // the server answers once the list has moved on
            row.findViewById(R.id.iv_download).performClick();
            list.scrollListBy(row.getBottom() + 1); // the row's line goes off the top
            idle();
        }
        waitFor(() -> DownloadService.getDownloadManager(app).getTaskByUrl(url).getState() == 4);
        idle();
        assertTrue(list.getPositionForView(row) > was);
        return row;
    }

    @Test
    public void aRowUsedForAnotherTrackDuringADownloadKeepsThatTracksState() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger scrolls the screen
        View first = row(openMusic(), R.id.listView, 0);
        View row = reusedWhileDownloading((AbsListView) first.getParent(), first, MusicFragment.datalist.get(0).music_ablum);
        assertTrue(row.findViewById(R.id.iv_download).isShown());
        assertFalse(row.findViewById(R.id.iv_downloaded).isShown());
    }

    @Test
    public void aCellUsedForAnotherMvDuringADownloadKeepsThatMvsState() throws Exception {
        moreAlbums(3); // five MVs
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger scrolls the screen
        MusicActivity music = openMusic();
        click(music, R.id.tv_mv);
        View cell = row(music, R.id.gridView, 1);
        View reused = reusedWhileDownloading((AbsListView) cell.getParent(), cell, server.url() + "media/a2v1.wav");
        assertTrue(reused.findViewById(R.id.iv_download).isShown());
        assertFalse(reused.findViewById(R.id.iv_downloaded).isShown());
    }

    @Test
    public void aDownloadedMvPlaysFullScreenFromItsLocalCopy() {
        MusicActivity music = openMusic();
        click(music, R.id.tv_mv);
        // the second cell: GridView binds position 0 again to measure itself, which moves a running
        // download's listener to that unattached view
        View cell = row(music, R.id.gridView, 1);
        download(cell);

        AbsListView grid = music.findViewById(R.id.gridView);
        grid.performItemClick(cell, 1, 1);
        PlayerFullScreenActivity player = next(music, PlayerFullScreenActivity.class);
        String local = player.getIntent().getStringExtra("url");
        assertTrue(local, new File(local).isFile());
        idle();
        assertTrue(MediaManager.instance().mediaPlayer.isPlaying());
    }

    @Test
    public void aTrackTheServerDoesNotHaveReportsTheFailedDownload() {
        MusicActivity music = openMusic();
        View row = row(music, R.id.listView, 0);
        String gone = server.url() + "files/gone.wav";
        MusicFragment.datalist.get(0).music_ablum = gone; // the list names a file the server no longer has
        row.findViewById(R.id.iv_download).performClick();
        View retry = row.findViewById(R.id.iv_download);
        waitFor(retry::isShown);
        assertEquals("下载失败,请重新尝试", ShadowToast.getTextOfLatestToast());
        assertFalse(row.findViewById(R.id.rl_downloading).isShown());
        assertNull(DownloadService.getDownloadManager(app).getTaskByUrl(gone));
    }
}
