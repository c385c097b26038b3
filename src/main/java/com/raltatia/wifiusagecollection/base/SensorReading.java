/*
 * Base for a reading that collects named values in a map, filled by sensor listeners through the
 * abstract put methods and by fillFromLocation from a position fix. Two lazily built static tables
 * map each Android sensor type to its column name and to how many values it reports; the listener
 * code uses both when registering a sensor.
 */
package com.raltatia.wifiusagecollection.base;

import android.hardware.Sensor;
import android.location.Location;

import java.util.HashMap;

public abstract class SensorReading {

	/**
	 * Every type listed here has an entry in both lookup tables below.
	 */
	public static final int SENSOR_TYPES[] = { Sensor.TYPE_ACCELEROMETER,
		Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_MAGNETIC_FIELD,
		Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, Sensor.TYPE_PRESSURE,
		Sensor.TYPE_RELATIVE_HUMIDITY, Sensor.TYPE_LIGHT,
		Sensor.TYPE_PROXIMITY, Sensor.TYPE_GYROSCOPE,
		Sensor.TYPE_STEP_COUNTER};

	protected static HashMap<String, String> columnAliases = null;

	/** This is a long value that we use for elapsed time in ms */
	protected long lastTimestamp = 0;
	protected boolean active = true;
	/**
	 * Keyed by column name; getValues returns this same map, so callers see and change its live
	 * contents.
	 */
	protected HashMap<String, Object> values = new HashMap<String, Object>();

	private static HashMap<Integer, String> namesById;
	private static HashMap<Integer, Integer> dimensionsById;
	
	public HashMap<String, Object> getValues() {
		return values;
	}
	
	/**
	 * location must be non-null.
	 */
	public void fillFromLocation(Location location) {
	  putValue("lat", location.getLatitude());
		putValue("lng", location.getLongitude());
		putValue("loc_src", location.getProvider());
		putValue("loc_acc", location.getAccuracy());
		putValue("loc_alt", location.getAltitude());
		putValue("loc_bea", location.getBearing());
		// Age in seconds between fix time and lastTimestamp: a fix at 10500 ms with lastTimestamp
		// 8000 gives 2.5.
		putValue("loc_age", (location.getTime() - lastTimestamp)/1000.0f);
		// A missing satellites key yields -1; if the lookup throws, loc_sat is simply not set.
		try {
			// the location may carry no extras
			putValue("loc_sat", location.getExtras().getInt("satellites", -1));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Subclasses decide how values are stored.
	 */
	public abstract void putValue(String key, Object value);
	public abstract void putFloatPair(String key, float a, float b);
	public abstract void putFloatArray(String key, float[] values, float accuracy);

	
	
	/**
	 * Tables are built on the first call and reused afterwards.
	 */
	public static String getSensorName(int type) {
		if(namesById == null) {
			namesById = new HashMap<Integer, String>();
			namesById.put(Sensor.TYPE_ACCELEROMETER, "acc_mag");
			namesById.put(Sensor.TYPE_AMBIENT_TEMPERATURE, "amb_tem");
			namesById.put(Sensor.TYPE_MAGNETIC_FIELD, "mag_mag");
			namesById.put(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, "mag_uncal_mag");
			namesById.put(Sensor.TYPE_PRESSURE, "pre");
			namesById.put(Sensor.TYPE_RELATIVE_HUMIDITY, "hum");
			namesById.put(Sensor.TYPE_LIGHT, "lig");
			namesById.put(Sensor.TYPE_PROXIMITY, "pro");
		    namesById.put(Sensor.TYPE_GYROSCOPE, "rtv_mag");
		    namesById.put(Sensor.TYPE_STEP_COUNTER, "step_tot_boot");
		}
		return namesById.get(type);
	}
	
	public static int getSensorDimensions(int type) {
		if(dimensionsById == null) {
			dimensionsById = new HashMap<Integer, Integer>();
			dimensionsById.put(Sensor.TYPE_ACCELEROMETER, 3);
			dimensionsById.put(Sensor.TYPE_AMBIENT_TEMPERATURE,1);
			dimensionsById.put(Sensor.TYPE_MAGNETIC_FIELD, 3);
			dimensionsById.put(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, 3);
			dimensionsById.put(Sensor.TYPE_PRESSURE, 1);
			dimensionsById.put(Sensor.TYPE_RELATIVE_HUMIDITY,1);
			dimensionsById.put(Sensor.TYPE_LIGHT, 1);
			dimensionsById.put(Sensor.TYPE_PROXIMITY, 1);
			dimensionsById.put(Sensor.TYPE_GYROSCOPE, 3);
		    dimensionsById.put(Sensor.TYPE_STEP_COUNTER, 1);
		}
		// A type absent from the table gives a null Integer, whose unboxing throws
		// NullPointerException, so only listed types may be passed.
		return dimensionsById.get(type);
	}
	
}
