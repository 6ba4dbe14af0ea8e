/*
 * Draws one bitmap on its own translucent surface and slides it as gyroscope readings arrive,
 * giving a parallax layer. The view measures larger than its given size by a shift margin on every
 * side, and each reading moves an offset that is clamped to that margin. Redraws are posted
 * through a Handler to an ImageRunnable that locks the surface, clears it and draws the bitmap at
 * the offset. The surface callbacks gate this: surfaceCreated builds the handler and runnable, and
 * surfaceDestroyed tears them down along with the sensor listener.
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
 * 基于陀螺仪的层叠效果
 */
public class SensorLayerView extends SurfaceView implements SurfaceHolder.Callback, GyroScopeSensorListener.ISensorListener {

    /**
     * Default multiplier that turns a gyroscope reading into a shift in pixels.
     */
    private static final float TRANSFORM_FACTOR = 0.04f;
    /**
     * Default shift margin in dp, turned into pixels with dip2px.
     */
    private static final float SHIFTDISTANCE = 10;

    private int mViewWidth, mViewHeight;
    private float mTransformFactor = TRANSFORM_FACTOR;
    private int mShiftDistancePX;
    private float shiftDistance;
    private GyroScopeSensorListener mSensorListener;
    private Bitmap bitmap;
    private Handler handler = new Handler();
    private ImageRunnable imageRunnable;
    /**
     * Offset built up from gyroscope readings, held within plus or minus mShiftDistancePX.
     */
    private float mCurrentShiftX, mCurrentShiftY;
    private int dx = 0, dy = 0;
    private SurfaceHolder surfaceHolder;
    private Canvas canvas = null;



    public SensorLayerView(Context context) {
        super(context);
        initView(context);
        initAttrs(null);
    }

    public SensorLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initAttrs(attrs);
    }

    public SensorLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initAttrs(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SensorLayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
        initAttrs(attrs);
    }


    private void initView(Context context) {
        mSensorListener = new GyroScopeSensorListener(context);
        mSensorListener.setSensorListener(this);

        initHolder();
        // A translucent format lets the CLEAR fill in drawView leave see-through pixels, so layers
        // underneath stay visible.
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
    }



    private void initHolder() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * 属性设置
     *
     * @param attrs
     */
    public void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            // Attribute indexes are read by position: 0 is the factor, 1 the shift distance, 2 a
            // drawable resource, where -1 means none was given.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SensorLayerView);
            mTransformFactor = typedArray.getFloat(0, TRANSFORM_FACTOR);
            // getDimension already gives pixels, so only the default is converted from dp
            shiftDistance = typedArray.getDimension(1, dip2px(getContext(), SHIFTDISTANCE));
            // Rounds half up, so a 20.6px dimension gives 21.
            mShiftDistancePX = (int) (shiftDistance + 0.5f);

            int resourceId = typedArray.getResourceId(2, -1);
            if (resourceId != -1) {
                bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            }
            typedArray.recycle();
        } else {
            // Without attributes the distance stays in dp and only the pixel copy is converted,
            // e.g. 10dp at density 2.0 gives 20px.
            shiftDistance = SHIFTDISTANCE;
            mShiftDistancePX = dip2px(getContext(), shiftDistance);

        }
    }

    /**
     * 在控件原有大小的基础上加上下左右的偏移距离
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Mode is ignored, so a 300px spec with a 20px margin measures as 340px wide.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec) + mShiftDistancePX * 2;
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec) + mShiftDistancePX * 2;
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    /**
     * 绘画陀螺仪层
     *
     * @param canvas
     */
    public void drawlayer(Canvas canvas) {
        // A null source rect scales the whole bitmap into a rect the size of the view, moved by dx
        // and dy; bitmap must be non-null, which refreshView checks before posting.
        RectF rectF = new RectF(dx,dy,dx+mViewWidth,dy+mViewHeight);
        canvas.drawBitmap(bitmap, null,rectF, null);
    }

    private void drawView() {
        if (surfaceHolder != null) {
            try {
                // lockCanvas returns null while no surface exists, and then nothing is drawn or
                // posted.
                synchronized (surfaceHolder) {
                    canvas = surfaceHolder.lockCanvas();  //拿到画布
                    if (canvas != null) {
                        // Wipes the last frame to transparent; without this the old image would
                        // show through the translucent surface.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        drawlayer(canvas);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Unlocking in finally keeps the surface from staying locked if drawing throws.
                if (canvas != null) {
                    try {
                        if (surfaceHolder != null) {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // distory drops the handler when the surface goes, so a surface made again needs a new one
        handler = new Handler();
        // Until this runs imageRunnable is null, so setBitmap and refreshView calls made earlier
        // post nothing; the refresh below draws the first frame.
        imageRunnable = new ImageRunnable();
        imageRunnable.canRunning = true;
        refreshView();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        distory();
    }

    /**
     * 销毁
     */
    public void distory() {
        // Stops the sensor first so no more readings queue redraws during teardown.
        stop();
        if (imageRunnable != null) {
            imageRunnable.canRunning = false;
            if (handler != null) {
                // Removes queued draws, and clearing the handler makes refreshView a no-op until
                // surfaceCreated makes a new one.
                handler.removeCallbacks(imageRunnable);
                handler = null;
                if (canvas != null) {
                    canvas = null;
                }
            }
        }
    }

    /**
     * 开始
     */
    public void start() {
        // A layer with no bitmap never starts its listener, so it gets no readings.
        if (mSensorListener != null && bitmap != null) {
            mSensorListener.start();
        }
    }

    /**
     * 停止
     */
    public void stop() {
        if (mSensorListener != null) {
            mSensorListener.stop();
        }
    }

    /**
     * 设置图片偏移位移的乘数因子
     *
     * @param transformFactor
     */
    public void setTransformFactor(float transformFactor) {
        this.mTransformFactor = transformFactor;
    }

    /**
     * 设置图片资源
     *
     * @param bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        refreshView();
    }

    /**
     * 设置图片偏移距离
     *
     * @param distance
     */
    public void setShiftDistance(float distance) {
        this.shiftDistance = distance;
        // Takes dp, not pixels; the view size uses the new margin at the next measure pass.
        mShiftDistancePX = dip2px(getContext(), shiftDistance);
    }


    @Override
    public void onGyroScopeChange(float xSpeed, float ySpeed) {

        // Each reading adds margin times speed times factor, e.g. 20px × 5 × 0.04 = 4px per call.
        mCurrentShiftX += mShiftDistancePX * xSpeed * mTransformFactor;
        mCurrentShiftY += mShiftDistancePX * ySpeed * mTransformFactor;

        // Clamps to the margin: six such calls reach 24px, which is cut back to 20px.
        if (Math.abs(mCurrentShiftX) > mShiftDistancePX) {
            mCurrentShiftX = (mCurrentShiftX < 0) ? -mShiftDistancePX : mShiftDistancePX;
        }
        if (Math.abs(mCurrentShiftY) > mShiftDistancePX) {
            mCurrentShiftY = (mCurrentShiftY < 0) ? -mShiftDistancePX : mShiftDistancePX;
        }
        // Maps the offset in [-margin, margin] to dx in [-2·margin, 0], so a 20px margin and a 0
        // offset give dx = -20; before any reading dx starts at 0, the same as a full +margin
        // offset.
        dx = (int) mCurrentShiftX - mShiftDistancePX;
        dy = (int) mCurrentShiftY - mShiftDistancePX;
        refreshView();


    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up, e.g. 10dp at density 1.5 is 15.5, which
        // gives 15.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 通过handler刷新绘制
     */
    public void refreshView() {
        if (bitmap != null && handler != null && imageRunnable != null) {
            // A Handler made with no arguments posts to the looper of the thread that made it, so
            // each draw runs on that thread and queues behind earlier posts.
            handler.post(imageRunnable);
        }

    }

    class ImageRunnable implements Runnable {
        private boolean canRunning;

        public void setCanRunning(boolean canRunning) {
            this.canRunning = canRunning;
        }

        @Override
        public void run() {
            // The flag lets a run already taken from the queue skip drawing once distory has
            // cleared it.
            if (canRunning) {
                drawView();
            }
        }
    }

}
