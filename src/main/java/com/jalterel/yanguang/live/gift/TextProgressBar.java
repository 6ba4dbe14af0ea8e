/*
 * Progress bar that also draws a line of text over itself. setText stores the string and
 * invalidates the view. onDraw lets the bar draw first, then paints the text in white at 14sp,
 * centred horizontally.
 */
package com.jalterel.yanguang.live.gift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 连击按钮: a horizontal progress bar that draws its text centred over the progress.
 */
public class TextProgressBar extends ProgressBar {

    private String text = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline is half of the height minus ascent minus descent; ascent is negative. With
        // height 100, ascent -20 and descent 5, the baseline is 57.5, so the text spans 37.5 to
        // 62.5 around the centre at 50.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
