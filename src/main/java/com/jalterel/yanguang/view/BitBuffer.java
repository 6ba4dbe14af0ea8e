/*
 * Declares what a double-buffered drawing surface exposes: its buffer bitmap, whether the buffer
 * is initialised, its recorded path points, and an adapter attribute listener.
 */
package com.jalterel.yanguang.view;

import android.graphics.Bitmap;

import com.jalterel.yanguang.adapter.BitAdapter;
import com.jalterel.yanguang.bean.PathUnit;

import java.util.List;

/**
 * 双缓冲接口
 */
public interface BitBuffer {

    /**
     * 获取双缓冲对象
     */
    Bitmap getBitBuffer();

    /**
     * 双缓冲是否已经初始化
     */
    boolean getIsInited();

    /**
     * 获取双缓冲路径点集合
     */
    List<PathUnit> getPathUnit();

    void setOnAdapterListener(BitAdapter.AttrListener listener);
}
