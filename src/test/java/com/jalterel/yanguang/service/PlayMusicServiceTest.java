/*
 * Tests of the music behind the H5 album pages. openPage binds a directly built PlayMusicService,
 * registers trials of 3000 ms for album a1 and 1500 ms for a2 under their proxy urls, signs in and
 * opens GoodsHtmlActivity from Home's header icon. press imitates the page's script by handing the
 * WebView client a queued musicPlayState message. js reads the last script the app evaluated, such
 * as a musicPlayFinish call. MusicState.state is the static "1"/"0" playing flag the tests wait
 * on, and loaded keeps each page's url so the isplaying value a new page is told can be checked.
 */
package com.jalterel.yanguang.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.GoodsHtmlActivity;
import com.jalterel.yanguang.activity.HomeActivity;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.jsbridge.MusicState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.URLEncoder;
import java.time.Duration;

/** The H5 album pages' music: GoodsHtmlActivity's musicPlayState handler and PlayMusicService behind it. */
public class PlayMusicServiceTest extends AppTest {

    private HomeActivity home;
    private String loaded;

    /** Home binds the music service (Robolectric hands its binder over: the host's part); the header icon opens the page. */
    private GoodsHtmlActivity openPage() throws Exception {
        // The flag is static and would otherwise carry over from an earlier test.
        MusicState.state = "0";
        PlayMusicService service = Robolectric.buildService(PlayMusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayMusicService.class),
                new ComponentName(app, PlayMusicService.class), service.onBind(null));
        // Media info is keyed by the proxy's url, since that is the url the player is handed.
        for (String album : new String[]{"a1", "a2"}) { // the player is handed the cache proxy's url of each trial
            String proxied = AppContext.getProxy(app).getProxyUrl(server.url() + "media/" + album + "_trial.wav");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(proxied), new ShadowMediaPlayer.MediaInfo(album.equals("a1") ? 3000 : 1500, 0));
        }
        signIn();
        home = start(HomeActivity.class);
        waitFor(() -> home.findViewById(R.id.iv_right_music).isShown());
        return again();
    }

    private GoodsHtmlActivity again() throws Exception {
        click(home, R.id.iv_right_music);
        GoodsHtmlActivity page = next(home, GoodsHtmlActivity.class);
        WebView web = page.findViewById(R.id.webView);
        loaded = web.getUrl();
        // The shadow WebView loads nothing, so the page-finished callback is called by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded); // the page has loaded
        return page;
    }

    /** The page's script calls musicPlayState through the bridge. */
    private void press(GoodsHtmlActivity page, String playing, String album) throws Exception {
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
        // One bridge call in a JSON array; isplaying "1" asks for play and "0" for pause.
        String message = "[{\"handlerName\":\"musicPlayState\",\"data\":{\"isplaying\":\"" + playing
                + "\",\"productid\":\"" + album + "\",\"productitemid\":\"\"}}]";
        // The message travels url-encoded in a wvjbscheme queue url that the client intercepts.
        web.getWebViewClient().shouldOverrideUrlLoading((WebView) page.findViewById(R.id.webView),
                "wvjbscheme://__WVJB_QUEUE_MESSAGE__/0/" + URLEncoder.encode(message, "UTF-8"));
        // Runs the handler's work on the main looper.
        idle();
    }

    private static String js(GoodsHtmlActivity page) {
        String last = shadowOf((WebView) page.findViewById(R.id.webView)).getLastEvaluatedJavascript();
        // Returns "" when nothing has been evaluated, so contains checks never meet null.
        return last == null ? "" : last;
    }

    private void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theAlbumPagePlaysPausesAndResumesItsMusicAndHearsWhenItEnds() throws Exception {
        GoodsHtmlActivity page = openPage();
        press(page, "1", "a1");
        waitFor(() -> "1".equals(MusicState.state));
        // One second of the three-second a1 trial plays before the pause.
        play(1000);
        press(page, "0", "a1");
        assertEquals("0", MusicState.state);
        assertTrue(js(page).contains("musicPlayFinish"));

        page.finish();
        page = again(); // the next page is told the music's state when it loads
        // A page opened after the pause gets isplaying=0 in its url.
        assertTrue(loaded.contains("isplaying=0&"));
        press(page, "1", "a1");
        waitFor(() -> "1".equals(MusicState.state));
        page.finish();
        page = again();
        assertTrue(loaded.contains("isplaying=1&"));

        // Paused at about 1000 ms, then resumed: 1000 + 2500 covers the 3000 ms trial only if
        // playback resumed where it stopped.
        play(2500); // the rest of the three seconds: it resumed where it was paused
        assertEquals("0", MusicState.state);
        assertTrue(js(page).contains("musicPlayFinish"));
    }

    @Test
    public void musicThatCouldNotBeOpenedIsNotPlayingAndPlaysWhenTriedAgain() throws Exception {
        String proxied = AppContext.getProxy(app).getProxyUrl(server.url() + "media/a1_trial.wav");
        // Setting the proxied url as data source now throws, so the music never starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource(proxied), new IOException("unreachable"));
        GoodsHtmlActivity page = openPage();
        press(page, "1", "a1");
        waitFor(() -> js(page).contains("musicPlayFinish")); // the page hears that no music plays
        assertEquals("0", MusicState.state);

        // The reset also clears the registered media info, which is why it is added again below.
        ShadowMediaPlayer.resetStaticState(); // the stream can be opened now
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(proxied), new ShadowMediaPlayer.MediaInfo(3000, 0));
        press(page, "1", "a1");
        waitFor(() -> "1".equals(MusicState.state));
    }

    @Test
    public void anotherAlbumsPagePlaysThatAlbumsMusic() throws Exception {
        GoodsHtmlActivity page = openPage();
        press(page, "1", "a1");
        waitFor(() -> "1".equals(MusicState.state));
        play(1000);
        press(page, "0", "a1");
        page.finish();

        page = again();
        press(page, "1", "a2");
        waitFor(() -> "1".equals(MusicState.state));
        // 1700 ms outlasts a2's 1500 ms trial, while a1 resumed at 1000 ms would still need 2000
        // ms, so a stopped state shows a2 was played.
        play(1700); // the second album's 1.5 s trial has ended; the first one's would still play
        assertEquals("0", MusicState.state);
    }
}
