/*
 * Wraps a DanmakuFlameMaster view that shows right-to-left scrolling comments over the live video.
 * The constructor builds the view and a shared DanmakuContext; start then prepares the view with a
 * parser. The parser's displayer density later sizes each added comment, so start must run before
 * addDanmaku or addOneSelfDanmaku. Lifecycle calls only pause and resume a prepared view, and
 * onDestory releases it; after that every add or remove call returns without effect.
 */
package com.jalterel.yanguang.live.danmaku;

import android.content.Context;
import android.graphics.Color;

import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class DanmuHelper {

    private Context context;
    private DanmakuView mDanmakuView;
    private BaseDanmakuParser mParser;
    private DanmakuContext mContext;

    public DanmuHelper(Context context) {
        this.context = context;
        initDanmuConfig(context);
    }

    public DanmakuContext getDanmakuContext() {
        return mContext;
    }

    public DanmakuView getDanmakuView() {
        return mDanmakuView;
    }

    /**
     * Replaces mDanmakuView, so an earlier view is dropped without release; the constructor
     * already calls this once.
     */
    public void initDanmuConfig(Context context) {
        mDanmakuView = new DanmakuView(context);

        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5);
        // 滚动弹幕最大显示5行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        // Both scrolling and fixed-top comments get the same overlap setting.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        mContext = DanmakuContext.create();
        // Stroke style with width 3; duplicates are kept, and scrolling is 1.2 times the default
        // speed.
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.0f)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
    }

    /**
     * The callback must be registered before prepare, because the view calls prepared() once
     * parsing finishes and only that call starts drawing.
     */
    public void start(BaseDanmakuParser mParser) {
        this.mParser = mParser;
        if (mDanmakuView != null) {
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void prepared() {
                    mDanmakuView.start();
                }

                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void drawingFinished() {

                }
            });
            mDanmakuView.prepare(mParser, mContext);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
    }

    public void onResume() {
        // A view that is not yet prepared is never resumed here; its own prepared callback starts
        // it.
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
        }
    }

    public void onPause() {
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
    }

    /**
     * Once the view is nulled, the add and remove methods below see null and do nothing.
     */
    public void onDestory() {
        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    // 清空弹幕
    public void removeAllDanmakus() {
        if (mDanmakuView != null) {
            mDanmakuView.removeAllDanmakus(true);
        }
    }

    public void addDanmaku(String text, boolean islive) {
        // mContext is always set by the constructor, so only the view needs the null check.
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = text;
        danmaku.padding = 5;
        // Priority 0 is the ordinary level, unlike the priority 1 used for the user's own
        // comments.
        danmaku.priority = 0;
        danmaku.isLive = islive;
        // The comment is timed 1200 ms past the view's current time, so it enters shortly after
        // being added.
        danmaku.time = mDanmakuView.getCurrentTime() + 1200;
        // Size follows screen density, for example 25 * (3.0 - 0.6) = 60 at density 3 and 25 *
        // (2.0 - 0.6) = 35 at density 2.
        danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
        danmaku.textColor = Color.WHITE;
        mDanmakuView.addDanmaku(danmaku);
    }

    public void addOneSelfDanmaku(String text, boolean islive) {
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = text;
        danmaku.padding = 5;
        danmaku.priority = 1;  // 一定会显示, 一般用于本机发送的弹幕
        danmaku.isLive = islive;
        danmaku.time = mDanmakuView.getCurrentTime() + 1200;
        danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
        danmaku.textColor = Color.RED;
        mDanmakuView.addDanmaku(danmaku);
    }

}
