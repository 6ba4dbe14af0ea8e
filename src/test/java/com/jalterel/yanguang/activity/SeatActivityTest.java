/*
 * Tests the seat map of one area. area() taps a point on the venue image through
 * RegionSelectionSeatActivityTest.tapImage and waits until the map has its seat grid. tapSeat()
 * turns a row and column of that grid into a touch at the centre of the cell, using the same cell
 * size as the view. The tests check that sold seats cannot be picked, that picks stop at the quota
 * of four, and that deleting a seat from the chosen list frees it on the map only when it belongs
 * to the area shown.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.seat.SeatView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // the venue image is decoded
public class SeatActivityTest extends AppTest {

    /** Taps the area at the given point of the venue image and opens its seat map. */
    private SeatActivity area(RegionSelectionSeatActivity region, float x, float y) {
        RegionSelectionSeatActivityTest.tapImage(region.findViewById(R.id.regionMap), x, y);
        SeatActivity seats = next(region, SeatActivity.class);
        SeatView map = seats.findViewById(R.id.mSSView);
        // The seat grid arrives asynchronously; until it does, tapSeat would find no row to count
        // columns from.
        waitFor(() -> SeatView.getSeatConditions(map).size() > 0);
        return seats;
    }

    /** Taps the seat in the given row (counting the 4 empty rows) and column of the seat map. */
    static void tapSeat(SeatView map, int row, int col) {
        pause();
        // The map is drawn once into a throwaway bitmap before the touch, so anything the view
        // sets up while drawing is in place when the tap is resolved.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        int cols = SeatView.getSeatConditions(map).get(0).size();
        // The cell size is 32 dp, capped so that a whole row fits. At density 2 and a 480 px width
        // with 8 columns, size = min(64, 60) = 60, there is no side margin, and row 6, column 1 is
        // tapped at (90, 390).
        float size = Math.min(32 * map.getResources().getDisplayMetrics().density, (float) map.getWidth() / cols);
        float x = (map.getWidth() - cols * size) / 2 + (col + 0.5f) * size, y = (row + 0.5f) * size;
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String count(SeatActivity seats) {
        return ((TextView) seats.findViewById(R.id.tv_num)).getText().toString();
    }

    @Test
    public void soldSeatCannotBePickedNorMoreThanTheQuota() {
        SeatActivity seats = area(openSeatSelection(), 375, 130); // A: "__OOOO__", "_OOOXOO_", "OOOOOOOO" under 4 empty rows
        SeatView map = seats.findViewById(R.id.mSSView);
        View checkout = seats.findViewById(R.id.btn_statement);
        assertFalse(checkout.isEnabled());
        tapSeat(map, 5, 4); // A-2-5 is sold
        // The sold seat takes no pick, so the count stays 0 and checkout stays disabled.
        assertEquals("0", count(seats));
        assertFalse(checkout.isEnabled());
        // Five taps along the fully free row 6 go one past the quota: the fifth is refused with
        // 最多只能选4张, and the count stays at 4.
        for (int col = 0; col < 5; col++) tapSeat(map, 6, col);
        assertEquals("最多只能选4张", ShadowToast.getTextOfLatestToast());
        assertEquals("4", count(seats));
        // A cell value of 1 is the free state, as the last test confirms, so the refused fifth
        // seat, row 6 column 4, was left untouched.
        assertEquals(1, (int) SeatView.getSeatConditions(map).get(6).get(4));
        tapSeat(map, 6, 0); // given back
        assertEquals("3", count(seats));
        // With one seat given back, the seat refused before can now be taken; the count returns to
        // 4 and checkout is enabled.
        tapSeat(map, 6, 4);
        assertEquals("4", count(seats));
        assertTrue(checkout.isEnabled());
    }

    @Test
    public void seatRemovedFromTheListIsFreedOnlyInItsOwnArea() {
        RegionSelectionSeatActivity region = openSeatSelection();
        SeatActivity areaB = area(region, 375, 250); // 10 seats a row
        // B's seat is picked before A's, and the deletions below take the first list row to be B's
        // seat.
        tapSeat(areaB.findViewById(R.id.mSSView), 4, 9);
        areaB.finish();
        // The region screen is resumed by hand before the second area is opened from it.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(region);
        SeatActivity areaA = area(region, 375, 130); // 8 seats a row
        SeatView map = areaA.findViewById(R.id.mSSView);
        tapSeat(map, 6, 1);
        click(areaA, R.id.rl_shop);
        ListView chosen = areaA.findViewById(R.id.listView_tickInfor);
        chosen.getAdapter().getView(0, null, chosen).findViewById(R.id.rl_delete).performClick(); // B's seat
        // Deleting B's seat lowers the count to 1, while A's seat at row 6, column 1 keeps the
        // chosen value 3: a seat from another area is not freed on this map.
        assertEquals("1", count(areaA));
        assertEquals(3, (int) SeatView.getSeatConditions(map).get(6).get(1));
        chosen.getAdapter().getView(0, null, chosen).findViewById(R.id.rl_delete).performClick(); // A's own
        // Deleting A's own seat sets its cell back to 1, the free value.
        assertEquals(1, (int) SeatView.getSeatConditions(map).get(6).get(1));
    }
}
