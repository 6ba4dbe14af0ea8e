/*
 * Reports each scroll offset change, with the old and new positions, to one optional listener, and
 * widens computeVerticalScrollRange to public so code outside the view can compare scroll position
 * with content height.
 */
package com.jalterel.yanguang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to its listener, and makes
 * computeVerticalScrollRange public for callers outside the view.
 */
public class ListeningScrollView extends ScrollView {

    private OnScrollChangedListener onScrollListener;

    public ListeningScrollView(Context context) {
        super(context);
    }

    public ListeningScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListeningScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollChangedListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // No listener is needed; scrolling then behaves as in a plain ScrollView.
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(x, y, oldX, oldY);
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        // Overridden only to change visibility from protected to public; the result is the
        // superclass's total content height.
        return super.computeVerticalScrollRange();
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }
}
