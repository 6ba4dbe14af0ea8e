package com.jalterel.yanguang.seat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.jalterel.yanguang.bean.JsonSeatInfo;

import java.util.ArrayList;

/**
 * Seat map of one area. Conditions per cell: 0 no seat, 1 free (drawn in the seat's price colour
 * c), 2 sold (#BABABA), 3 selected (#1B5188). Row labels (SeatInfo desc) stay at the left edge.
 * One finger pans, two fingers zoom; a tap goes to GestureListener, which selects or frees the
 * seat through the static accessors below, within the remaining count imaxPay.
 */
public class SeatView extends View {

    private static final int COLOR_SOLD = Color.parseColor("#BABABA");
    private static final int COLOR_SELECTED = Color.parseColor("#1B5188");
    private static final float MAX_SCALE = 3f;

    private ArrayList<SeatInfo> rowsInfo = new ArrayList<>();
    private ArrayList<ArrayList<Integer>> conditions = new ArrayList<>();
    private JsonSeatInfo data;
    private SSThumView thumb;
    private OnSeatClickListener onSeatClickListener;
    private int columns, rows, imaxPay;

    /** Side of one seat cell in px at scale 1, and the current scale and offset of the grid. */
    private float cell, scale, offsetX, offsetY;
    private float lastX, lastY, downX, downY;
    private boolean dragging;
    private int pointerCount;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public SeatView(Context context) {
        this(context, null);
    }

    public SeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cell = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureListener(this));
        // every tap toggles a seat, also a second quick one
        gestureDetector.setOnDoubleTapListener(null);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(minScale(), Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                offsetX = detector.getFocusX() - (detector.getFocusX() - offsetX) * newScale / scale;
                offsetY = detector.getFocusY() - (detector.getFocusY() - offsetY) * newScale / scale;
                scale = newScale;
                clamp();
                invalidate();
                return true;
            }
        });
    }

    public void init(int columns, int rows, ArrayList<SeatInfo> rowsInfo,
                     ArrayList<ArrayList<Integer>> conditions, SSThumView thumb, int maxPay, JsonSeatInfo data) {
        this.columns = columns;
        this.rows = rows;
        this.rowsInfo = rowsInfo;
        this.conditions = conditions;
        this.thumb = thumb;
        this.imaxPay = maxPay;
        this.data = data;
        if (thumb != null) {
            thumb.setSeatView(this);
        }
        invalidate();
    }

    public void setOnSeatClickListener(OnSeatClickListener listener) {
        onSeatClickListener = listener;
    }

    public int getImaxPay() {
        return imaxPay;
    }

    public void setImaxPay(int imaxPay) {
        this.imaxPay = imaxPay;
    }

    public static ArrayList<ArrayList<Integer>> getSeatConditions(SeatView view) {
        return view.conditions;
    }

    public static ArrayList getSeatList(SeatView view) {
        return view.conditions;
    }

    /** Column under the view x coordinate (may be outside the grid). */
    public static int columnAt(SeatView view, int x) {
        view.fit();
        return (int) Math.floor((x - view.offsetX) / (view.cell * view.scale));
    }

    /** Row under the view y coordinate (may be outside the grid). */
    public static int rowAt(SeatView view, int y) {
        view.fit();
        return (int) Math.floor((y - view.offsetY) / (view.cell * view.scale));
    }

    public static OnSeatClickListener getOnSeatClickListener(SeatView view) {
        return view.onSeatClickListener;
    }

    /** A tap changed the grid: redraw the map and its thumbnail. */
    public static void setTapped(SeatView view, boolean tapped) {
        if (tapped) {
            view.postInvalidate();
        }
    }

    /** The conditions were changed from outside: redraw the map and its thumbnail. */
    public static void setRefresh(SeatView view, boolean refresh) {
        if (refresh) {
            view.postInvalidate();
        }
    }

    int gridRows() {
        return Math.min(rows, conditions.size());
    }

    int gridColumns() {
        return columns;
    }

    int condition(int row, int col) {
        ArrayList<Integer> line = conditions.get(row);
        return col < line.size() ? line.get(col) : 0;
    }

    int seatColor(int row, int col) {
        switch (condition(row, col)) {
            case 2:
                return COLOR_SOLD;
            case 3:
                return COLOR_SELECTED;
            default:
                return Color.parseColor(data.seatinfo.get(row).get(col).c);
        }
    }

    /** The visible part of the grid, in grid cells. */
    RectF visibleCells() {
        fit();
        float size = cell * scale;
        return new RectF(-offsetX / size, -offsetY / size, (getWidth() - offsetX) / size, (getHeight() - offsetY) / size);
    }

    private float minScale() {
        return columns == 0 ? 1f : Math.min(1f, getWidth() / (columns * cell));
    }

    /** Centres the grid on an axis where it is smaller than the view, else keeps the view filled. */
    private void clamp() {
        float w = columns * cell * scale, h = gridRows() * cell * scale;
        offsetX = w <= getWidth() ? (getWidth() - w) / 2 : Math.max(getWidth() - w, Math.min(0, offsetX));
        offsetY = h <= getHeight() ? 0 : Math.max(getHeight() - h, Math.min(0, offsetY));
    }

    /** The whole width fits at first (at most scale 1); later the user's scale and offset stay. */
    private void fit() {
        if (scale == 0 && getWidth() > 0 && columns > 0) {
            scale = minScale();
        }
        clamp();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scale = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || getWidth() == 0) {
            return;
        }
        fit();
        float size = cell * scale, gap = size / 8;
        int rowCount = gridRows();
        paint.setTextSize(size / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int r = 0; r < rowCount; r++) {
            boolean hasSeat = false;
            for (int c = 0; c < columns; c++) {
                if (condition(r, c) == 0) {
                    continue;
                }
                hasSeat = true;
                float left = offsetX + c * size, top = offsetY + r * size;
                rect.set(left + gap, top + gap, left + size - gap, top + size - gap);
                paint.setColor(seatColor(r, c));
                canvas.drawRoundRect(rect, gap, gap, paint);
            }
            if (hasSeat && r < rowsInfo.size()) {
                float top = offsetY + r * size;
                paint.setColor(0x88000000);
                rect.set(0, top + gap, size / 1.5f, top + size - gap);
                canvas.drawRect(rect, paint);
                paint.setColor(Color.WHITE);
                canvas.drawText(rowsInfo.get(r).getDesc(), size / 3f, top + size * 0.65f, paint);
            }
        }
        if (thumb != null) {
            thumb.invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        float x = 0, y = 0;
        int count = event.getPointerCount();
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        for (int i = 0; i < count; i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
            }
        }
        int n = skip == -1 ? count : count - 1;
        x /= n;
        y /= n;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (n != pointerCount) {
                    break;
                }
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    offsetX += x - lastX;
                    offsetY += y - lastY;
                    clamp();
                    invalidate();
                }
                break;
        }
        lastX = x;
        lastY = y;
        pointerCount = n;
        return true;
    }
}
