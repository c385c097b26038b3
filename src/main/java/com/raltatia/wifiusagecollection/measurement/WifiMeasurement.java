/*
 * Records details of the current network and Wi-Fi connection into the recorder. The constructor
 * starts a Wi-Fi scan when the CHANGE_WIFI_STATE permission is granted. recordWifi, run directly
 * or 7 seconds later through scheduleRecord, combines the connection info with the latest scan
 * results.
 */
package com.raltatia.wifiusagecollection.measurement;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.raltatia.wifiusagecollection.base.SensorReading;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiMeasurement {
	
	private Context context;
	/**
	 * Static, so it is looked up from the first constructor's context and shared by all later
	 * instances.
	 */
	private static WifiManager wifiManager;
	protected SensorReading recorder;
	
	public WifiMeasurement(Context context, SensorReading recorder){
		this.context = context;
		if(wifiManager==null){
			wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
		}
		if (android.support.v4.content.ContextCompat.checkSelfPermission(context,
				Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
			wifiManager.startScan();
		}
		this.recorder = recorder;
	}
	
	public void scheduleRecord(){
		// new Handler() uses the calling thread's Looper; recordWifi runs there 7000 ms later,
		// reading whatever scan results exist by then.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				recordWifi();
			}
		}, 7000L);
	}
	
	public boolean recordWifi() {
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conManager.getActiveNetworkInfo();
		// The network type and subtype are stored before the checks below, so they stay in the
		// recorder even when recordWifi returns false.
		if (netInfo != null) {
			recorder.putValue("netconn_ty", netInfo.getType());
			recorder.putValue("netconn_subty", netInfo.getSubtypeName());
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			return false;
		}
		List<ScanResult> scanResults = wifiManager.getScanResults();
		String bssid = wifiInfo.getBSSID();

		// A null BSSID gives false with no Wi-Fi values stored.
		if (bssid == null) {
			return false;
		}
		for (ScanResult result : scanResults) {
			// The match ignores case, and if several results match, each one's values are put in
			// turn; freq, level and capa stay unset if none match.
			if (bssid.equalsIgnoreCase(result.BSSID)) {
				try {
					recorder.putValue("freq", result.frequency);
				} catch (Exception e) {
				}
				try {
					recorder.putValue("level", result.level);
				}catch (Exception e) {
				}

				try {
					recorder.putValue("capa", result.capabilities);
				}catch (Exception e) {
				}
			}
		}
		// Each value is put in its own try block, so one failing value does not stop the rest from
		// being recorded.
		try {
			recorder.putValue("nr_obs", scanResults.size());
		}catch (Exception e) {
		}
		try {
			recorder.putValue("dist_chan", countDistinctChannels(scanResults));
		}catch (Exception e) {
		}
		try {
			recorder.putValue("bssid", bssid);
		}catch (Exception e) {
		}
		
		
		try {
			recorder.putValue("ssid", wifiInfo.getSSID());
		}catch (Exception e) {
		}
		try {
			recorder.putValue("hid_ssid", wifiInfo.getHiddenSSID());
		}catch (Exception e) {
		}
		try {
			recorder.putValue("mac_addr", wifiInfo.getMacAddress());
		}catch (Exception e) {
		}
		try {
			recorder.putValue("ip_addr", wifiInfo.getIpAddress());
		}catch (Exception e) {
		}

		try {
			recorder.putValue("wifi_rssi", wifiInfo.getRssi());
		}catch (Exception e) {
		}
		try {
			recorder.putValue("link_sp", wifiInfo.getLinkSpeed());
		}catch (Exception e) {
		}
		try {
			recorder.putValue("netid", wifiInfo.getNetworkId());
		}catch (Exception e) {
		}
		return true;
	}
	
	/**
	 * Counts distinct frequencies; the map values are unused. Example: 2412, 2412 and 5180 give 2,
	 * and null gives 0.
	 */
	private static int countDistinctChannels(List<ScanResult> wifis) {
		if (wifis == null) {
			return 0;
		}
		Map<Integer, Integer> numberOfWifisPerDistinctChannel = new HashMap<Integer, Integer>();
		for (ScanResult wifi : wifis) {
			numberOfWifisPerDistinctChannel.put(wifi.frequency, 0);
		}
		return numberOfWifisPerDistinctChannel.keySet().size();
	}

}
