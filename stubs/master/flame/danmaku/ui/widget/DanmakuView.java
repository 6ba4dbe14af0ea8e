// Stand-in for DanmakuFlameMaster's view, written for this app: keeps the danmaku the app adds
// (getDanmakus) and draws their text on its canvas from each one's time on: scrolling ones
// cross the view right to left, top ones stay centred, rows taken in turn up to the maximum
// lines. prepare() reports prepared() on the main looper; start/pause/resume drive its clock,
// show/hide its drawing, release and removeAllDanmakus drop the danmaku.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {

    private static final long DURATION = 3800;
    private final List<BaseDanmaku> danmakus = new ArrayList<BaseDanmaku>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private DanmakuContext config = DanmakuContext.create();
    private boolean prepared, started, paused, visible = true;
    private long time, resumedAt;

    public DanmakuView(Context context) {
        super(context);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing in this stub, whereas DanmakuFlameMaster caches each danmaku's drawing when
     * this is enabled.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    /**
     * The parser is ignored here, whereas DanmakuFlameMaster loads the parser's danmaku before
     * calling prepared(). This view also never calls updateTimer, danmakuShown or drawingFinished.
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        new Handler(Looper.getMainLooper()).post(() -> {
            prepared = true;
            if (callback != null) {
                callback.prepared();
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return paused;
    }

    public void start() {
        started = true;
        paused = false;
        time = 0;
        resumedAt = SystemClock.uptimeMillis();
        postInvalidate();
    }

    public void pause() {
        if (!paused) {
            time = getCurrentTime();
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            resumedAt = SystemClock.uptimeMillis();
            postInvalidate();
        }
    }

    public void release() {
        prepared = started = false;
        removeAllDanmakus(true);
    }

    public void show() {
        visible = true;
        postInvalidate();
    }

    public void hide() {
        visible = false;
        postInvalidate();
    }

    public long getCurrentTime() {
        return !started ? 0 : paused ? time : time + SystemClock.uptimeMillis() - resumedAt;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        synchronized (danmakus) {
            danmakus.add(danmaku);
        }
        postInvalidate();
    }

    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        synchronized (danmakus) {
            danmakus.clear();
        }
        postInvalidate();
    }

    public List<BaseDanmaku> getDanmakus() {
        synchronized (danmakus) {
            return new ArrayList<BaseDanmaku>(danmakus);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started || !visible) {
            return;
        }
        long now = getCurrentTime();
        long duration = (long) (DURATION * config.scrollSpeedFactor);
        boolean pending = false;
        int row = 0;
        for (BaseDanmaku d : getDanmakus()) {
            long age = now - d.time;
            pending |= age <= duration;
            if (age < 0 || age > duration) {
                continue;
            }
            String text = String.valueOf(d.text);
            paint.setTextSize(d.textSize * config.scaleTextSize);
            paint.setColor(d.textColor);
            float width = paint.measureText(text);
            Integer max = config.maximumLines == null ? null : config.maximumLines.get(d.getType());
            float y = (paint.getTextSize() + 2 * d.padding) * ((max == null || max <= 0 ? row : row % max) + 1);
            float x = d.getType() == BaseDanmaku.TYPE_FIX_TOP ? (getWidth() - width) / 2 : getWidth() - (getWidth() + width) * age / duration;
            canvas.drawText(text, x, y, paint);
            row++;
        }
        if (pending && !paused) {
            postInvalidateDelayed(16);
        }
    }
}
