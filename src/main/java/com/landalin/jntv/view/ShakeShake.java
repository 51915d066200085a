/*
 * Turns strong accelerometer readings into shake events. register starts listening at normal rate,
 * and a reading whose absolute value on any single axis exceeds THRESHOLD vibrates the device and
 * calls the listener. After a shake, readings are ignored for COUNT_DOWN_TIME milliseconds through
 * the mLock flag, which a CountDownTimer clears. unregister stops sensor updates and drops the
 * listener.
 */
package com.landalin.jntv.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.Vibrator;

public class ShakeShake implements SensorEventListener {

    public interface ShakeListener {
        public void onShake();
    }

    /**
     * Each axis is checked on its own in m/s². At rest, gravity alone gives about 9.8 on one axis,
     * so a shake must roughly double that: x = 20.5 fires, 18.0 does not.
     */
    public static final int THRESHOLD = 19;
    /**
     * The lock period in milliseconds; it is also passed as the tick interval, so only onFinish
     * matters.
     */
    public static final int COUNT_DOWN_TIME = 2000;

    private SensorManager mSensorManager;
    private Vibrator mVibrator;
    private boolean mLock = false;
    private ShakeListener mShakeListener;

    public ShakeShake(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void register(ShakeListener listener) {
        this.mShakeListener = listener;
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregister() {
        mSensorManager.unregisterListener(this);
        mShakeListener = null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        if (!mLock) {
            int type = event.sensor.getType();
            if (type == Sensor.TYPE_ACCELEROMETER) {
                float values[] = event.values;
                if (Math.abs(values[0]) > THRESHOLD || Math.abs(values[1]) > THRESHOLD
                        || Math.abs(values[2]) > THRESHOLD) {

                    // The lock is set before the timer starts and before the listener runs, so
                    // readings that arrive during the next two seconds return at once.
                    mLock = true;
                    new CountDownTimer(COUNT_DOWN_TIME, COUNT_DOWN_TIME) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            mLock = false;
                        }
                    }.start();

                    // The pattern alternates off and on times after an initial 0 ms wait: 200 ms
                    // on, 200 ms off, 200 ms on, 200 ms off, giving two pulses; -1 plays it once
                    // without repeating.
                    mVibrator.vibrate(new long[] { 0, 200, 200, 200, 200 }, -1);
                    if (mShakeListener != null)
                        mShakeListener.onShake();
                }
            }
        }
    }
}
