package com.raltatia.wifiusagecollection.measurement;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.raltatia.wifiusagecollection.WifiUtils;
import com.raltatia.wifiusagecollection.base.SensorReading;

/**
 * Records the OS release, the SDK level and a fixed app version string.
 */
public class DeviceInfoMeasurement {
	
	protected SensorReading recorder;
		
	public DeviceInfoMeasurement(SensorReading recorder){
		this.recorder = recorder;
	}
	
	public boolean measure(){
	 recorder.putValue("rls_cde",getReleaseVersion());
	 recorder.putValue("vrs_cde",getSdkVersion());
	 recorder.putValue("app_vrs_cde","1.4.700 WM");
	 return true;
	}

	public static String getReleaseVersion(){
		return Build.VERSION.RELEASE;
	}
	
	public static int getSdkVersion(){
		return android.os.Build.VERSION.SDK_INT;
	}
	
	private static String deviceId;

	/**
	 * Returns the device ID, derived from the telephony device ID where
	 * available and otherwise from the time of first use. The value is
	 * computed once and cached.
	 * 
	 * @param context
	 *            The application context
	 * @return Returns the device ID
	 */
	public static String getDeviceId(Context context) {
		// The cached value is static, so the first context used decides the ID for the process
		// lifetime.
		if (deviceId == null) {
			String tmpId;
			if (android.support.v4.app.ActivityCompat.checkSelfPermission(context,
					Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				TelephonyManager tMgr = (TelephonyManager) (context
						.getSystemService(Context.TELEPHONY_SERVICE));
				if (tMgr != null) {
					tmpId = tMgr.getDeviceId();
				} else {
					tmpId = null;
				}
			} else {
				tmpId = null;
			}
			// An empty string from telephony counts as no ID.
			if ((tmpId == null) || (tmpId.equals(""))) {
				// fall back on time of first usage:
				tmpId = ""
						+ context.getSharedPreferences("default", 0).getLong(
								"first_use_time",
								System.currentTimeMillis());
			}

			// The raw ID is stored only in hashed form.
			deviceId = WifiUtils.hashString(tmpId);
		}
		return deviceId;
	}
	
}
