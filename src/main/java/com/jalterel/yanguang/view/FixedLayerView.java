/*
 * Shows one bitmap on a transparent SurfaceView drawn above other content, scaled into the
 * rectangle from (dx, dy) to the measured size. The bitmap comes from the view's first styleable
 * attribute or from setBitmap. Each refresh posts ImageRunnable to the Handler, which locks the
 * surface canvas, clears it and draws the layer. The surface callbacks gate drawing:
 * surfaceCreated makes a fresh runnable that may run and refreshes, and surfaceDestroyed disables
 * it so queued posts do nothing.
 */
package com.jalterel.yanguang.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalterel.yanguang.R;

/**
 * 固定自定义层布局View
 */
public class FixedLayerView extends SurfaceView implements SurfaceHolder.Callback {

    private Bitmap bitmap;

    private SurfaceHolder surfaceHolder;

    /**
     * Built with the constructing thread's looper, so every draw runs on that thread.
     */
    public Handler handler = new Handler();

    /**
     * Until surfaceCreated, canRunning is false, so refreshes posted before the surface exists
     * draw nothing.
     */
    public FixedLayerView.ImageRunnable imageRunnable = new FixedLayerView.ImageRunnable();

    /**
     * Top-left corner of the destination rectangle; the shown code never changes it from 0.
     */
    private int dx = 0;
    private int dy = 0;
    private int mViewWidth;
    private int mViewHeight;

    public FixedLayerView(Context context) {
        super(context);
        initView(context);
    }

    public FixedLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initAttrs(attrs);
    }

    public FixedLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        initAttrs(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixedLayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
        initAttrs(attrs);
    }


    private void initView(Context context) {
        initHolder();
        // A transparent format plus the CLEAR in drawView lets content underneath show through
        // wherever the bitmap has alpha.
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
    }


    /**
     * 初始化SurfaceHolder
     */
    private void initHolder() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * 属性初始化。
     *
     * @param attrs 参数
     */
    public void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FixedLayerView);
        // Index 0 is the first FixedLayerView attribute and -1 means it is absent, leaving bitmap
        // null so refreshView posts nothing.
        int resourceId = a.getResourceId(0, -1);
        if (resourceId != -1) {
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        }
        a.recycle();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        refreshView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the mode, so wrap_content fills the available space rather
        // than matching the bitmap.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mViewWidth, mViewHeight);
    }


    /**
     * 绘制层
     *
     * @param canvas 画布
     */
    public void drawlayer(Canvas canvas) {
        // With a null source rect the whole bitmap is stretched to fit, so a 100x50 bitmap in a
        // 400x400 view becomes 400x400 with its aspect ratio lost.
        RectF rectF = new RectF(dx, dy, mViewWidth, mViewHeight);
        canvas.drawBitmap(bitmap, null, rectF, null);
    }

    /**
     *绘制View
     */
    private void drawView() {
        if (surfaceHolder != null) {
            Canvas canvas = null;
            try {
                synchronized (surfaceHolder) {
                    canvas = surfaceHolder.lockCanvas();
                    if (null != canvas) {
                        // CLEAR wipes the previous frame to transparent; the default blend mode
                        // would leave old pixels under a transparent fill.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        drawlayer(canvas);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // The canvas is posted only if lockCanvas returned one, because unlocking a
                    // canvas that was never locked would throw.
                    if (canvas != null && surfaceHolder != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new instance is made each time, so posts from before a destroy keep the old, disabled
        // runnable.
        imageRunnable = new ImageRunnable();
        imageRunnable.setCanRunning(true);
        refreshView();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Posts already queued now return without touching the released surface.
        imageRunnable.setCanRunning(false);
    }


    /**
     * 刷新View
     */
    public void refreshView() {
        if (bitmap != null) {
            handler.post(imageRunnable);
        }
    }

    /**
     * 绘制任务
     */
    class ImageRunnable implements Runnable {

        private boolean canRunning;

        public void setCanRunning(boolean canRunning) {
            this.canRunning = canRunning;
        }

        @Override
        public void run() {
            // This guard keeps drawView from running while no surface exists.
            if (canRunning) {
                drawView();
            }
        }

    }
}
