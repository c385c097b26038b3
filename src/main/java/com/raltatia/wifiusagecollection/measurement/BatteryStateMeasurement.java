/*
 * Reads the battery state from the sticky ACTION_BATTERY_CHANGED broadcast and passes each extra
 * to the shared SensorReading under a short key; measure() always returns true.
 */
package com.raltatia.wifiusagecollection.measurement;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.raltatia.wifiusagecollection.base.SensorReading;

public class BatteryStateMeasurement {

	protected final SensorReading recorder;
	private Context context;
	
	public BatteryStateMeasurement(Context context, SensorReading recorder){
		this.context = context;
		this.recorder = recorder;
	}

	public boolean measure() {
		// Registering a null receiver returns the last sticky battery intent without subscribing
		// to later broadcasts, and the result may be null.
		Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// This value feeds only the log line. It is 0 when no intent exists and -999 when the
		// temperature extra is absent.
		int temperature = (batteryIntent != null) ? batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,-999) : 0;
		Log.e("BatteryStateMeasurement", "batt temp " + temperature);
		// Each key sits in its own try, so one failure skips only that key. With a null intent
		// every getIntExtra throws and no key is recorded. Missing extras are recorded as -999.
		try {
			recorder.putValue("bat_tem", batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,  -999));
		} catch (Exception e1) {
		}
		try {
			recorder.putValue("bat_lvl", batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL,  -999));
		} catch (Exception e) {
		}
		try {
			recorder.putValue("bat_hlt", batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH,  -999));
		} catch (Exception e) {
		}
		try {
			recorder.putValue("bat_plg", batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED,  -999));
		} catch (Exception e) {
		}
		try {
			recorder.putValue("bat_sts", batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS,  -999));
		} catch (Exception e) {
		}
		try {
			recorder.putValue("bat_vol", batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE,  -999));
		} catch (Exception e) {
		}
		try {
			recorder.putValue("bat_tech", batteryIntent.getIntExtra(BatteryManager.EXTRA_TECHNOLOGY,  -999));
		} catch (Exception e) {
		}
		try {
			recorder.putValue("bat_scl", batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE,  -999));
		} catch (Exception e) {
		}
		return true;
	}

}
