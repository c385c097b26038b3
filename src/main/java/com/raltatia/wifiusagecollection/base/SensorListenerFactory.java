package com.raltatia.wifiusagecollection.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for registering with Android sensors and passing the results to a SensorReading.
 */
public class SensorListenerFactory {

	protected SensorManager sensorManager;
	protected SensorReading reading;
	protected int sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;

	private List<SensorEventListener> sensorListeners = new ArrayList<SensorEventListener>();

	private static SensorListenerFactory instance;

	protected SensorListenerFactory(Context c) {
		sensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Deregister all sensor listeners, and clear the orientation listeners if any are registered.
	 *
	 * @return true if orientation listeners were registered and have been cleared
	 */
	public boolean unregisterAll(Context c) {
		if(sensorManager == null) {
			sensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
		}
		boolean result = false;
		// Sensor listeners are always released; orientation listeners are cleared only while at
		// least one is registered, otherwise false is returned.
		for(SensorEventListener l : sensorListeners) {
			sensorManager.unregisterListener(l);
		}
		sensorListeners.clear();
		if(orientationListeners.size() >= 1) {
			orientationListeners.clear();
			result = true;
		}
		return result;
	}

	public boolean registerSensor(final int sensorType) {
		boolean ok = false;
		if (sensorManager != null) {
			Sensor sensor = sensorManager.getDefaultSensor(sensorType);
			if (sensor != null) {
				final String name = SensorReading.getSensorName(sensorType);
				final int dimensions = SensorReading.getSensorDimensions(sensorType);
				SensorEventListener sensorListener = new SensorEventListener() {

					@Override
					public void onSensorChanged(SensorEvent event) {
						// Orientation is fed by the accelerometer together with the magnetic
						// field sensor, and is computed only once both have been received.
						if(sensorType == Sensor.TYPE_MAGNETIC_FIELD) {
							System.arraycopy(event.values, 0, secondValues, 0, event.values.length);
							hasSecondSensorData = true;
							updateOrientation();
						} else if(sensorType == Sensor.TYPE_ACCELEROMETER) {
							System.arraycopy(event.values, 0, accelValues, 0, event.values.length);
							hasAccelerometerData = true;
							updateOrientation();
						}
						// Sensors of one dimension store their value with the accuracy;
						// three-dimensional sensors store the whole array. Other dimensions store
						// nothing.
						if(dimensions == 1) {
							reading.putFloatPair(name, event.values[0], event.accuracy);
						}
					    if(dimensions == 3) {
					      reading.putFloatArray(name, event.values, event.accuracy);
					    }
					}
					@Override
					public void onAccuracyChanged(Sensor sensor, int accuracy) {
					}
				};
				sensorListeners.add(sensorListener);
				sensorManager.registerListener(sensorListener, sensor, sensorDelay);
				ok = true;
			}
		}
		return ok;
	}

	/**
	 * Deregisters all listeners of the shared instance after two seconds.
	 */
	public void killAllListeners(final Context context) {
		final Runnable killer = new Runnable() {
			@Override
			public void run() {
				Log.e("SensorListenerFactory","killAllListeners called");
				instance.unregisterAll(context);
			}
		};
		Handler killWait = new Handler();
		killWait.postDelayed(killer, 2000);
	}
	
	/**
	 * Each call retargets the shared instance to the new reading and then tries to drop earlier
	 * listeners.
	 */
	public static SensorListenerFactory getInstance(Context c, SensorReading res) {
        if(instance == null) {
            instance = new SensorListenerFactory(c);
        }
        instance.reading = res;
        // unregister all listeners left from earlier registrations
        instance.unregisterAll(c);
        return instance;
    }
	
	/**
	 * Static buffers are shared across all listeners and instances; copies assume the event arrays
	 * have at most three values.
	 */
	private static float[] accelValues = new float[3];
	private static float[] secondValues = new float[3];
	private static float[] rotationMatrix = new float[9];
	private static float[] orientation = new float[3];
	
	private static boolean hasAccelerometerData = false;
	private static boolean hasSecondSensorData = false;
	private static List<OrientationListener> orientationListeners = new ArrayList<OrientationListener>();

	
	/*
	 * calculate orientation from second and accelerometer sensor.
	 */
	private static void updateOrientation() {
		if(hasAccelerometerData && hasSecondSensorData) {
			SensorManager.getRotationMatrix(rotationMatrix, null, accelValues, secondValues);
			SensorManager.getOrientation(rotationMatrix, orientation);
			notifyOrientation(orientation);
		}
	}
	
	private static void notifyOrientation(float[] orientation) {
		for(OrientationListener listener : orientationListeners) {
			listener.onOrientation(orientation);
		}
	}
	
	public static void addOrientationListener(OrientationListener listener) {
		orientationListeners.add(listener);
	}
	
	public static interface OrientationListener {
		public void onOrientation(float[] orientation);
	}

}
