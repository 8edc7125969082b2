/*
 * Controls the display rotation. A fixed angle stops any accelerometer listener and turns the
 * display directly. AUTO registers a single listener that turns the display whenever the device's
 * tilt maps to a new angle. The listener is kept in a static field, so it is registered at most
 * once and unregistered only when a fixed angle is chosen.
 */
package org.brinelia.managers;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.brinelia.Brinelia;

/**
 * Turns the display to 0, 90, 180 or 270 degrees, or with AUTO (12345) follows the way the
 * device is held, read from the accelerometer.
 */
public class RotateManager {

	/**
	 * Marker value outside the real angles, so it cannot be mistaken for one.
	 */
	public static final int AUTO = 12345;

	private static SensorEventListener listener;

	public static void rotate(int angle) throws Exception {
		if (angle == AUTO) {
			// The display is turned once at once with the current angle; the sensor changes it
			// only on later events.
			startSensor();
			Brinelia.baseDisplay.rotate(getCurrentRotate());
		} else {
			stopSensor();
			Brinelia.baseDisplay.rotate(angle);
		}
	}

	/**
	 * The angle the display is turned by now.
	 */
	public static int getCurrentRotate() {
		return Brinelia.baseDisplay.getRotate();
	}

	private static void startSensor() {
		// A listener already registered, or no sensor manager, leaves things as they are.
		if (listener != null || Brinelia.sensorManager == null) {
			return;
		}
		Sensor sensor = Brinelia.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) {
			return;
		}
		listener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				int angle = getAngle(event.values[0], event.values[1]);
				// -1 (no clear tilt) and the angle already shown are both ignored, so a steady
				// device does not turn the display again.
				if (angle >= 0 && angle != getCurrentRotate()) {
					try {
						Brinelia.baseDisplay.rotate(angle);
					} catch (Exception e) {
						// The error is printed instead of thrown, because the sensor callback
						// cannot pass exceptions on.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		Brinelia.sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	private static void stopSensor() {
		if (listener != null) {
			// A non-null listener means it was registered with this same sensorManager.
			Brinelia.sensorManager.unregisterListener(listener);
			listener = null;
		}
	}

	/**
	 * The display angle for the gravity along the device's x and y axes: the left edge down
	 * (x > 0) turns the page by 90, the right edge down by 270, upside down by 180. -1 while the
	 * device lies too flat to tell.
	 */
	private static int getAngle(float x, float y) {
		// Neither axis carries half of gravity (about 4.9) when the device lies mostly flat; for
		// example, x 9.8 and y 0.3 gives 90.
		if (Math.max(Math.abs(x), Math.abs(y)) < SensorManager.GRAVITY_EARTH / 2) {
			return -1;
		}
		if (Math.abs(x) > Math.abs(y)) {
			return x > 0 ? 90 : 270;
		}
		return y > 0 ? 0 : 180;
	}
}
