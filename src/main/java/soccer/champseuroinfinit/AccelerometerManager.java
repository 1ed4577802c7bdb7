/*
 * Keeps one static registration of a shared SensorEventListener with the system's SensorManager
 * and forwards each reading's x, y and z values to the AccelerometerListener stored by the last
 * startListening that found a sensor.
 */
package soccer.champseuroinfinit;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * Hands the accelerometer's readings to one AccelerometerListener at a time; starting again
 * replaces the listener.
 */
public class AccelerometerManager {

	private static SensorManager sensorManager;
	private static AccelerometerListener listener;

	private static SensorEventListener sensorEventListener = new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			listener.onAccelerationChanged(event.values[0], event.values[1], event.values[2]);
		}
	};

	/**
	 * A device without an accelerometer leaves nothing registered.
	 */
	public static void startListening(AccelerometerListener accelerometerListener, Context context) {
		// Unregistering first keeps a second start from leaving the earlier registration running.
		stopListening();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensors.size() > 0) {
			listener = accelerometerListener;
			// Only the first accelerometer the manager lists is used, at the game delivery rate.
			sensorManager.registerListener(sensorEventListener, sensors.get(0),
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * The stored listener is kept, but with nothing registered it is no longer called.
	 */
	public static void stopListening() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}
}
