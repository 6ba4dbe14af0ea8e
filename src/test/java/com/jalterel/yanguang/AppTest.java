package com.jalterel.yanguang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalterel.yanguang.activity.RegionSelectionSeatActivity;
import com.jalterel.yanguang.activity.ShowActivity;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.common.InfoConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.AppServer;

/**
 * Base of the job tests: the app as Robolectric hosts it, against a fresh server replacement on a
 * loopback port, which the "yanguang.server" setting points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The seeded user of the server replacement. */
    protected static final String DEMO_UUID = "demo0000000000000000000000000001";

    protected AppServer server;
    protected AppContext app;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(0);
        System.setProperty("yanguang.server", server.url());
        app = (AppContext) RuntimeEnvironment.getApplication();
        // each test is a fresh app process: no local receivers of an earlier test's screens
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        shadowOf(app).grantPermissions(PERMISSIONS);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://"
                + app.getPackageName() + "/" + R.raw.start_clong)), new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static final String[] PERMISSIONS = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.GET_ACCOUNTS,
            android.Manifest.permission.READ_PHONE_STATE};

    /** Signs the seeded user in as a finished login leaves it stored. */
    protected void signIn() {
        InfoConfig.setData(app, "uuid", DEMO_UUID);
        InfoConfig.setData(app, "mobile", "13800000000");
        InfoConfig.setData(app, "nike", "demo");
        InfoConfig.setData(app, "online", true);
        app.initUserInfo();
        app.initPhoneInfo();
    }

    /** Show 102 → seat selection, as a signed-in user opens it: its area map, with the venue image in. */
    protected RegionSelectionSeatActivity openSeatSelection() {
        signIn();
        RegionSelectionSeatActivity.seatMarks.clear(); // static: a new process starts without picks
        ShowActivity show = start(ShowActivity.class, new Intent(app, ShowActivity.class).putExtra("show_id", "102"));
        waitFor(() -> show.findViewById(R.id.btn_seatSelection_buy).isShown());
        click(show, R.id.btn_seatSelection_buy);
        RegionSelectionSeatActivity region = next(show, RegionSelectionSeatActivity.class);
        waitFor(() -> ((ImageView) region.findViewById(R.id.iv_sv)).getDrawable() != null);
        return region;
    }

    protected <A extends Activity> A start(Class<A> type) {
        return start(type, new Intent(app, type));
    }

    protected <A extends Activity> A start(Class<A> type, Intent intent) {
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A next(Activity from, Class<A> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent);
        }
        return start(expected, intent);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (the server answers on other threads). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** A user's pause before the next tap: past the double-tap timeout, so two taps stay two taps. */
    protected static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
