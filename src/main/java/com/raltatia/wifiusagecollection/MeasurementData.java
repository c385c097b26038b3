package com.raltatia.wifiusagecollection;

import android.os.Build;

import com.raltatia.wifiusagecollection.base.SensorReading;
import com.raltatia.wifiusagecollection.measurement.DeviceInfoMeasurement;

import java.util.HashMap;

/**
 * One Wi-Fi usage reading: the start half (on connect) or the end half (on disconnect) of a row of
 * the "readings" table. Paired keys become the columns key_a / key_b, plain keys are stored as they
 * are (the counters collected only at the end of a session).
 */
public class MeasurementData extends SensorReading {

	public static final String BACK_NETWK = "back_netwk";
	public static final String BADPERC = "badperc";
	public static final String BADSCAN = "badscan";
	public static final String OSRESLVE = "osreslve";
	public static final String OSRESWP1 = "osreswp1";
	public static final String EXTRA_COUNTER = "extra_counter";

	public static final String[] POWER_SOURCES = { "ac", "usb", "wless" };
	public static final String[] STAT_SUFFIXES = { "nr", "start", "dur" };

	private static final String[][] PAIRED_COLUMNS = {
		{ "tim", "integer" }, { "dev_modl", "text" }, { "rls_cde", "text" }, { "vrs_cde", "integer" },
		{ "app_vrs_cde", "text" },
		{ "netconn_ty", "integer" }, { "netconn_subty", "text" }, { "ssid", "text" }, { "bssid", "text" },
		{ "hid_ssid", "integer" }, { "capa", "text" }, { "level", "integer" }, { "freq", "integer" },
		{ "nr_obs", "integer" }, { "dist_chan", "integer" }, { "mac_addr", "text" }, { "ip_addr", "integer" },
		{ "wifi_rssi", "integer" }, { "link_sp", "integer" }, { "netid", "integer" }, { "ping", "real" },
		{ "netw_id", "text" }, { "netw_name", "text" }, { "coun_iso", "text" },
		{ "netw_id_sim", "text" }, { "netw_name_sim", "text" }, { "coun_iso_sim", "text" },
		{ "lat", "real" }, { "lng", "real" }, { "loc_src", "text" }, { "loc_acc", "real" }, { "loc_alt", "real" },
		{ "loc_bea", "real" }, { "loc_age", "real" }, { "loc_spe", "real" }, { "loc_sat", "integer" },
		{ "c_by_rx", "integer" }, { "c_by_tx", "integer" }, { "c_rx_drop", "integer" },
		{ "w_by_rx", "integer" }, { "w_by_tx", "integer" }, { "w_rx_drop", "integer" },
		{ "bat_tem", "integer" }, { "bat_lvl", "integer" }, { "bat_hlt", "integer" }, { "bat_plg", "integer" },
		{ "bat_sts", "integer" }, { "bat_vol", "integer" }, { "bat_tech", "integer" }, { "bat_scl", "integer" },
		{ "acc_mag", "real" }, { "amb_tem", "real" }, { "mag_mag", "real" }, { "mag_uncal_mag", "real" },
		{ "pre", "real" }, { "hum", "real" }, { "lig", "real" }, { "pro", "real" }, { "rtv_mag", "real" },
		{ "step_tot_boot", "real" }, { "ori_azi", "real" }, { "ori_pit", "real" }, { "ori_rol", "real" } };

	private static final String[] PLAIN_COUNTERS = { "scrn_on_dur", "scrn_on_nr", BACK_NETWK, BADPERC, BADSCAN,
		OSRESLVE, OSRESWP1, EXTRA_COUNTER };

	private boolean start;

	/**
	 * A reading is stamped with its time, the device model and the OS/app versions when it is made.
	 */
	public MeasurementData() {
		lastTimestamp = System.currentTimeMillis();
		putValue("tim", lastTimestamp);
		putValue("dev_modl", Build.MODEL);
		new DeviceInfoMeasurement(this).measure();
	}

	/** A reading made on connect is the start half of a row; one made on disconnect ends it. */
	public void setConnected(boolean connected) {
		start = connected;
	}

	public boolean isStart() {
		return start;
	}

	public void put(String key, Object value) {
		putValue(key, value);
	}

	@Override
	public void putValue(String key, Object value) {
		values.put(key, value);
	}

	/** Keeps the value; the accuracy is not stored. */
	@Override
	public void putFloatPair(String key, float a, float b) {
		values.put(key, a);
	}

	/** Keeps the magnitude of a three-axis value (the "_mag" columns). */
	@Override
	public void putFloatArray(String key, float[] values, float accuracy) {
		double sum = 0;
		for (float v : values) {
			sum += v * v;
		}
		this.values.put(key, (float) Math.sqrt(sum));
	}

	/** Azimuth, pitch and roll in radians. */
	public void putOrientation(float[] orientation) {
		values.put("ori_azi", orientation[0]);
		values.put("ori_pit", orientation[1]);
		values.put("ori_rol", orientation[2]);
	}

	/** e.g. ("usb", "dur") gives "usb_dur". */
	public static String buildKey(String source, String stat) {
		return source + "_" + stat;
	}

	public static HashMap<String, String> getPairedColumnTypes() {
		HashMap<String, String> types = new HashMap<String, String>();
		for (String[] column : PAIRED_COLUMNS) {
			types.put(column[0], column[1]);
		}
		return types;
	}

	public static String[] getPairedColumnNames() {
		String[] names = new String[PAIRED_COLUMNS.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = PAIRED_COLUMNS[i][0];
		}
		return names;
	}

	public static HashMap<String, String> getPlainColumnTypes() {
		HashMap<String, String> types = new HashMap<String, String>();
		for (String name : getPlainColumnNames()) {
			types.put(name, "integer");
		}
		return types;
	}

	/** The session counters and, per power source, the number and duration of charging periods. */
	public static String[] getPlainColumnNames() {
		String[] names = new String[PLAIN_COUNTERS.length + 2 * POWER_SOURCES.length];
		System.arraycopy(PLAIN_COUNTERS, 0, names, 0, PLAIN_COUNTERS.length);
		int i = PLAIN_COUNTERS.length;
		for (String source : POWER_SOURCES) {
			names[i++] = buildKey(source, "nr");
			names[i++] = buildKey(source, "dur");
		}
		return names;
	}
}
