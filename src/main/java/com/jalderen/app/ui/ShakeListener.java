/*
 * Detects shakes from accelerometer readings: each event is compared with the one before, and when
 * the change rate reaches the threshold outside the cooldown the registered callback runs. start
 * and stop register with and unregister from the sensor service, and start clears the previous
 * reading so the first event after it is only stored.
 */
package com.jalderen.app.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 摇一摇监听：构造时即开始监听加速度传感器（主线程回调）。
 * 相邻两次读数的变化速度超过阈值，且距上次触发至少1秒时，调用 onShake。
 */
public class ShakeListener implements SensorEventListener {

	private static final int SPEED_THRESHOLD = 3000;	// 变化速度阈值
	private static final int SHAKE_INTERVAL = 1000;		// 两次触发的最小间隔(ms)

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean registered = false;
	/**
	 * False until a first reading exists, since there is nothing to compare against.
	 */
	private boolean hasLast = false;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;
	/**
	 * Starting one interval in the past lets the very first shake fire, since now - lastShakeTime
	 * is then at least 1000.
	 */
	private long lastShakeTime = -SHAKE_INTERVAL;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	/**
	 * 开始监听，重复调用无副作用
	 */
	public void start() {
		if (registered || sensorManager == null)
			return;
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// registerListener returns false when there is no accelerometer or registration fails,
		// which leaves registered false so a later start can try again.
		registered = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME,
				new Handler(Looper.getMainLooper()));
		hasLast = false;
	}

	public void stop() {
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
		// Clearing the flag lets start register again.
		registered = false;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = SystemClock.elapsedRealtime();
		float x = event.values[0], y = event.values[1], z = event.values[2];
		if (hasLast) {
			float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
			// A floor of 1 ms avoids dividing by zero when two events share a timestamp.
			long diff = Math.max(now - lastUpdateTime, 1);
			// Distance between readings per millisecond, times 10000: a change of 3 over 10 ms
			// gives 3 / 10 * 10000 = 3000, exactly the threshold.
			double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / diff * 10000;
			if (speed >= SPEED_THRESHOLD && now - lastShakeTime >= SHAKE_INTERVAL) {
				// The time is recorded even when no callback is set, so the cooldown applies
				// either way.
				lastShakeTime = now;
				if (onShakeListener != null)
					onShakeListener.onShake();
			}
		}
		// The reading is stored on every event, so speed always compares neighbouring samples.
		hasLast = true;
		lastX = x;
		lastY = y;
		lastZ = z;
		lastUpdateTime = now;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
