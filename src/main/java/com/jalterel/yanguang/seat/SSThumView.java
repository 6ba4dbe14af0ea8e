/*
 * Draws a scaled map of a SeatView's grid: one square per seat whose condition is not 0, in that
 * seat's colour. It then outlines in red the cells the SeatView currently shows.
 */
package com.jalterel.yanguang.seat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thumbnail of the whole seat grid of the SeatView it is given, with the part that SeatView
 * shows framed in red.
 */
public class SSThumView extends View {

    private SeatView seatView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SSThumView(Context context) {
        super(context);
    }

    public SSThumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setSeatView(SeatView seatView) {
        this.seatView = seatView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no seat view or an empty grid nothing is drawn, which also keeps the cell size
        // below from dividing by zero.
        if (seatView == null || seatView.gridColumns() == 0 || seatView.gridRows() == 0) {
            return;
        }
        int cols = seatView.gridColumns(), rows = seatView.gridRows();
        // Square cells fit the tighter side and the grid is centred: a 300x100 px view with 20x10
        // seats gives size 10, left 50, top 0.
        float size = Math.min((float) getWidth() / cols, (float) getHeight() / rows);
        float left = (getWidth() - cols * size) / 2, top = (getHeight() - rows * size) / 2;
        canvas.drawColor(0x66000000);
        paint.setStyle(Paint.Style.FILL);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (seatView.condition(r, c) != 0) {
                    paint.setColor(seatView.seatColor(r, c));
                    // Each square loses a fifth of its size at the right and bottom, leaving gaps
                    // between seats.
                    rect.set(left + c * size, top + r * size, left + (c + 1) * size - size / 5, top + (r + 1) * size - size / 5);
                    canvas.drawRect(rect, paint);
                }
            }
        }
        RectF visible = seatView.visibleCells();
        // The visible range is in cell units and is clamped to the grid, so the frame stays inside
        // even when that range reaches past an edge.
        rect.set(left + Math.max(0, visible.left) * size, top + Math.max(0, visible.top) * size,
                left + Math.min(cols, visible.right) * size, top + Math.min(rows, visible.bottom) * size);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.RED);
        canvas.drawRect(rect, paint);
    }
}
