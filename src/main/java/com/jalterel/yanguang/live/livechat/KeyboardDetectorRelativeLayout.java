package com.jalterel.yanguang.live.livechat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that tells when the soft keyboard shows or hides: the window shrinks this view by
 * the keyboard's height while it is up. The tallest height seen at the current width is the
 * height without keyboard.
 */
public class KeyboardDetectorRelativeLayout extends RelativeLayout {

    private OnSoftKeyboardListener listener;
    private int width, fullHeight;
    private boolean shown;

    public interface OnSoftKeyboardListener {
        void onShown(int keyboardHeight);

        void onHidden();

        void onMeasureFinished();
    }

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        if (w != width) {
            width = w;
            fullHeight = 0;
        }
        fullHeight = Math.max(fullHeight, h);
        boolean nowShown = fullHeight - h > fullHeight / 4;
        if (listener != null && nowShown != shown) {
            if (nowShown) {
                listener.onShown(fullHeight - h);
            } else {
                listener.onHidden();
            }
        }
        shown = nowShown;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (listener != null) {
            listener.onMeasureFinished();
        }
    }
}
