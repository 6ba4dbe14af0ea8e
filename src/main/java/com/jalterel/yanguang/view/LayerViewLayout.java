/*
 * Stacks bitmap layers as child views of a FrameLayout and fans lifecycle calls out to the
 * gyroscope-driven ones. Each add method inserts the view at child index 0, records it, and asks
 * it to redraw. Sensor layers are also kept in a second list, so onStart, onStop and onDistory
 * reach only those layers and leave fixed layers alone.
 */
package com.jalterel.yanguang.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 层叠控件，继承-framelayout.通过addview添加fixedlayerview,sensorlayerview,这个控件可以做陀螺仪控制的层叠图片控件
 */
public class LayerViewLayout extends FrameLayout {

    private List<SurfaceView> layerViewList = new ArrayList<>();  //层叠控件集合
    private List<SensorLayerView> sensorLayerViewList = new ArrayList<>();//陀螺仪控制控件集合

    public LayerViewLayout(Context context) {
        super(context);
    }

    public LayerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayerViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LayerViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter what this layout
     * holds.
     */
    public List<SurfaceView> getlayerViewList() {
        return layerViewList;
    }


    /**
     * 添加静态层
     *
     * @param fixedLayerView
     */
    public void addFixedLayer(FixedLayerView fixedLayerView) {
        // Index 0 puts each new layer ahead of the earlier children, so child order is the reverse
        // of the order in layerViewList.
        addView(fixedLayerView, 0);
        layerViewList.add(fixedLayerView);
        fixedLayerView.refreshView();
    }

    /**
     * 添加陀螺仪层
     *
     * @param sensorLayerView
     */
    public void addSensorLayer(SensorLayerView sensorLayerView) {
        addView(sensorLayerView, 0);
        layerViewList.add(sensorLayerView);
        // Only layers in this second list get start, stop and distory calls from the lifecycle
        // methods below.
        sensorLayerViewList.add(sensorLayerView);
        sensorLayerView.refreshView();
    }

    /**
     * 添加静态层
     *
     * @param bitmap
     */
    public FixedLayerView addFixLayer(Bitmap bitmap) {
        FixedLayerView fixLayerView = new FixedLayerView(getContext());
        // The bitmap is set before the view is added, so the refresh in addFixedLayer already has
        // an image to draw.
        fixLayerView.setBitmap(bitmap);
        addFixedLayer(fixLayerView);
        return fixLayerView;
    }

    /**
     * 添加陀螺仪层
     *
     * @param bitmap
     */
    public SensorLayerView addSensorLayer(Bitmap bitmap) {
        SensorLayerView sensorLayerView = new SensorLayerView(getContext());
        sensorLayerView.setBitmap(bitmap);
        addSensorLayer(sensorLayerView);
        return sensorLayerView;
    }

    /**
     * 开始感应
     */
    public void onStart() {
        // Starts sensing for every sensor layer added so far; a layer added after this call needs
        // its own start call.
        if (sensorLayerViewList != null) {
            for (SensorLayerView sensorLayerView : sensorLayerViewList) {
                sensorLayerView.start();
            }
        }
    }

    /**
     * 停止感应
     */
    public void onStop() {
        if (sensorLayerViewList != null) {
            for (SensorLayerView sensorLayerView : sensorLayerViewList) {
                sensorLayerView.stop();
            }
        }
    }



    /**
     * Tears down every sensor layer; each one stops its listener and drops its handler, so later
     * refreshes do nothing until a new surface is created.
     */
    public void onDistory() {
        if (sensorLayerViewList != null) {
            for (SensorLayerView sensorLayerView : sensorLayerViewList) {
                sensorLayerView.distory();
            }
        }
    }
}
