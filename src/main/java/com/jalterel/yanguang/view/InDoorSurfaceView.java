/*
 * Draws a bitmap from the adapter onto a translucent surface, with pan and pinch-zoom, and maps
 * taps back to the adapter's path units. Every gesture, size change, surface event or data change
 * goes through refresh, which asks computeMatrix for the bitmap-to-view transform. computeMatrix
 * rebuilds the transform from a centred fit plus the user's pan and zoom, then clamps it. refresh
 * also applies the transform to the base ImageView, and posts a frame only while the surface
 * exists and the view is running. onTap uses the same transform inverted, so taps line up with
 * what is drawn.
 */
package com.jalterel.yanguang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.jalterel.yanguang.adapter.BitAdapter;
import com.jalterel.yanguang.adapter.DataAdapter;
import com.jalterel.yanguang.bean.PathUnit;

/**
 * Venue area map. Draws the adapter's buffer fitted into the view, lets it be panned and
 * pinch-zoomed (1x to 4x), and hands a tapped area to onClickMapListener. The base ImageView
 * given to onResume shows the same picture through the same matrix, and stays visible until
 * the surface has drawn a frame.
 */
public class InDoorSurfaceView extends SurfaceView implements SurfaceHolder.Callback, BitAdapter.AttrListener {

    /**
     * Limit relative to the fitted size. onScale clamps each factor so the user matrix's x scale
     * stays between 1 and 4; at scale 3, a gesture factor of 1.5 is cut to 4/3, giving exactly 4.
     */
    private static final float MAX_SCALE = 4f;

    private BitBuffer adapter;
    private onClickMapListener mListener;
    private ImageView baseImage;
    /**
     * running starts true, so frames are drawn before the first onResume. surfaceReady follows the
     * SurfaceHolder callbacks.
     */
    private boolean surfaceReady, running = true;
    /**
     * The user's pan and zoom, applied after the fit. computeMatrix writes its clamping back into
     * it, so each gesture starts from the clamped state.
     */
    private final Matrix userMatrix = new Matrix();
    /**
     * Rebuilt by every computeMatrix call and returned to callers, so its contents change on the
     * next call.
     */
    private final Matrix drawMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public InDoorSurfaceView(Context context) {
        this(context, null);
    }

    public InDoorSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InDoorSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
        // A translucent format lets the cleared pixels around the map be transparent rather than
        // black.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the detector reporting scrolls and taps for the
                // rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX/Y are the previous minus the current position, so they are negated to
                // move the map with the finger.
                userMatrix.postTranslate(-distanceX, -distanceY);
                refresh();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] v = new float[9];
                userMatrix.getValues(v);
                float factor = Math.max(1f / v[Matrix.MSCALE_X], Math.min(MAX_SCALE / v[Matrix.MSCALE_X], detector.getScaleFactor()));
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                refresh();
                return true;
            }
        });
    }

    public void setAdapter(DataAdapter adapter) {
        this.adapter = adapter;
        // Registers for data-change callbacks, then resets the view at once for the new data.
        adapter.setOnAdapterListener(this);
        onDataChanged();
    }

    public void setOnClickMapListener(onClickMapListener listener) {
        mListener = listener;
    }

    @Override
    public void onDataChanged() {
        // New data drops the old pan and zoom, so the map is fitted again.
        userMatrix.reset();
        refresh();
    }

    public void onPause() {
        running = false;
    }

    public void onResume(ImageView baseImage) {
        this.baseImage = baseImage;
        // MATRIX scale type is needed for setImageMatrix to take effect.
        baseImage.setScaleType(ImageView.ScaleType.MATRIX);
        running = true;
        refresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Moves are not fed to the gesture detector during a pinch, so a zoom does not also pan or
        // tap.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the fit, so the transform is recomputed.
        refresh();
    }

    private Bitmap buffer() {
        // Null until the adapter reports it is initialised; refresh and onTap then return without
        // drawing or dispatching.
        return adapter != null && adapter.getIsInited() ? adapter.getBitBuffer() : null;
    }

    /**
     * The bitmap fitted and centred in the view, then the user's pan and zoom, kept so the map
     * fills the view on an axis where it is larger and stays centred where it is smaller.
     */
    private Matrix computeMatrix(Bitmap bitmap) {
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Fit and centre. Example: a 1000x500 bitmap in a 500x500 view scales by 0.5 to 500x250,
        // placed 125 px from the top.
        drawMatrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        drawMatrix.postConcat(userMatrix);
        RectF r = new RectF(src);
        drawMatrix.mapRect(r);
        // On an axis where the map is smaller than the view, it is centred. Where it is larger,
        // its edges are pulled back to the view's edges. Example: width 1000 in a 500 view with
        // left 100 gives min(0,-100) + max(0,500-1100) = -100, so the left edge moves to 0.
        float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
                : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
        float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
                : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
        userMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        return drawMatrix;
    }

    private void refresh() {
        Bitmap bitmap = buffer();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Matrix matrix = computeMatrix(bitmap);
        if (baseImage != null) {
            // Given its own copy, because drawMatrix is rewritten on each computeMatrix call.
            baseImage.setImageMatrix(new Matrix(matrix));
        }
        // The base image still follows the transform while no frame can be drawn.
        if (!surfaceReady || !running) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        // lockCanvas can return null when the surface is not available, so no frame is drawn.
        if (canvas == null) {
            return;
        }
        try {
            // Clears the previous frame first, since the translucent areas would otherwise keep
            // old pixels.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(bitmap, matrix, paint);
        } finally {
            // In finally, so the canvas is always unlocked and posted, even if drawing throws.
            getHolder().unlockCanvasAndPost(canvas);
        }
        if (baseImage != null) {
            // Hidden only after a frame has been posted, so the map never disappears between the
            // two.
            baseImage.setVisibility(INVISIBLE);
        }
    }

    private void onTap(float x, float y) {
        Bitmap bitmap = buffer();
        if (bitmap == null || mListener == null) {
            return;
        }
        Matrix inverse = new Matrix();
        // The inverse of the same clamped transform maps the view point to bitmap pixels. Example:
        // with the 0.5 fit above and no user zoom, view point (250, 250) becomes bitmap point
        // (500, 250).
        computeMatrix(bitmap).invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        // The first unit in the adapter's order that contains the point gets the click; later
        // overlapping units are not checked.
        for (PathUnit unit : adapter.getPathUnit()) {
            if (unit.contains(pt[0], pt[1])) {
                mListener.onClick(unit);
                return;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        refresh();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        refresh();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Blocks further locking until the surface is created again.
        surfaceReady = false;
    }

    public interface onClickMapListener {
        void onClick(PathUnit region);
    }
}
