package com.jalterel.yanguang.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the gyroscope between start() and stop() and hands the angular speeds (rad/s) on
 * the main thread to its ISensorListener: x is the turn about the device's y axis (tilting left
 * and right), y the turn about its x axis (tilting forward and back).
 */
public class GyroScopeSensorListener implements SensorEventListener {

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private ISensorListener mListener;

    public GyroScopeSensorListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    public void setSensorListener(ISensorListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing on a device without a gyroscope.
     */
    public void start() {
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mListener != null) {
            mListener.onGyroScopeChange(event.values[1], event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface ISensorListener {
        void onGyroScopeChange(float xSpeed, float ySpeed);
    }
}
