/*
 * Checks the area-selection screen of a seated show. The option button hides and shows the legend
 * grid. A tap on area A of the venue image opens SeatActivity for area 102_A, and a seat picked
 * there is counted and listed on this screen, where deleting it empties the list and disables
 * checkout. tapImage is shared with SeatActivityTest and turns a point on the 750x500 image into
 * view coordinates.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.seat.SeatView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // the venue image is decoded
public class RegionSelectionSeatActivityTest extends AppTest {

    /** Taps the map at a point of the 750x500 venue image, which the view shows fitted and centred. */
    static void tapImage(View map, float x, float y) {
        pause();
        // The image is scaled by the smaller of the two ratios and centred. For a 1080x1000 view,
        // s = min(1.44, 2.0) = 1.44, so the image is 1080x720 with (1000 - 720) / 2 = 140 px above
        // it, and image point (375, 130) lands at (540, 327.2).
        float s = Math.min(map.getWidth() / 750f, map.getHeight() / 500f);
        float vx = (map.getWidth() - 750 * s) / 2 + x * s, vy = (map.getHeight() - 500 * s) / 2 + y * s;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point, sharing down time t, make one tap
        // gesture.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, vx, vy, 0));
    }

    @Test
    public void tappedAreaOpensItsSeatMapAndSeatsChosenThereAreListed() {
        RegionSelectionSeatActivity region = openSeatSelection();
        GridView legend = region.findViewById(R.id.gridview);
        assertTrue(legend.isShown());
        assertEquals(5, legend.getCount()); // 580, 380, 180, 已售, 已选
        click(region, R.id.iv_option);
        assertFalse(legend.isShown());
        click(region, R.id.iv_option);
        assertTrue(legend.isShown());

        // The point (375, 130) lies inside area A of the venue image.
        tapImage(region.findViewById(R.id.regionMap), 375, 130); // A区
        SeatActivity seats = next(region, SeatActivity.class);
        assertEquals("102_A", seats.getIntent().getStringExtra("areaid"));
        SeatView map = seats.findViewById(R.id.mSSView);
        waitFor(() -> SeatView.getSeatConditions(map).size() > 0);
        // Row 4 is the first row after the four empty ones. In area A that row starts with two
        // gaps, so column 2 is its first seat, which the list below shows as 1排1座.
        SeatActivityTest.tapSeat(map, 4, 2);
        seats.finish();
        // The region screen is resumed by hand after the seat screen finishes, so whatever it
        // refreshes on resume runs before tv_num is read.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(region);
        assertEquals("1", ((TextView) region.findViewById(R.id.tv_num)).getText().toString());
        View checkout = region.findViewById(R.id.btn_statement);
        // One chosen seat is enough to enable checkout.
        assertTrue(checkout.isEnabled());
        click(region, R.id.rl_shop);
        ListView chosen = region.findViewById(R.id.listView_tickInfor);
        assertTrue(chosen.isShown());
        View row = chosen.getAdapter().getView(0, null, chosen);
        assertEquals("A区  A区1排1座", ((TextView) row.findViewById(R.id.tv_area_name)).getText().toString());
        row.findViewById(R.id.rl_delete).performClick();
        // Deleting the only row empties the list and disables checkout again.
        assertEquals(0, chosen.getCount());
        assertFalse(checkout.isEnabled());
    }
}
