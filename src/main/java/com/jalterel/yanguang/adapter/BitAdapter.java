package com.jalterel.yanguang.adapter;

import com.jalterel.yanguang.view.BitBuffer;

/**
 * Base of the map adapters: keeps the view's AttrListener and tells it when the buffer changed.
 */
public abstract class BitAdapter implements BitBuffer {

    private AttrListener mListener;

    /**
     * Called when the adapter's buffer has changed and the view must redraw it.
     */
    public interface AttrListener {
        void onDataChanged();
    }

    @Override
    public void setOnAdapterListener(AttrListener listener) {
        mListener = listener;
    }

    protected void notifyDataChanged() {
        if (mListener != null) {
            mListener.onDataChanged();
        }
    }
}
