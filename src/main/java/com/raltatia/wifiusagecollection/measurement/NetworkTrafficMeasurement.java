/*
 * Reads raw byte and dropped-packet counters from /sys/class/net for one cellular and one Wi-Fi
 * interface and stores them in the recorder under c_ and w_ keys. The cellular interface is chosen
 * by probing candidate rx_bytes files. The Wi-Fi interface comes from the wifi.interface system
 * property. Values are stored as read, not as differences between calls.
 */
package com.raltatia.wifiusagecollection.measurement;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.raltatia.wifiusagecollection.base.SensorReading;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;

public class NetworkTrafficMeasurement {

	protected SensorReading recorder;
	private Context context;

	public NetworkTrafficMeasurement(Context context, SensorReading recorder) {
		this.context = context;
		this.recorder = recorder;
	}

	public boolean measure() {
		recordTraffic(context);
		return true;
	}

	@SuppressLint({"NewApi", "NewApi", "NewApi", "NewApi"})
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void recordTraffic(Context context) {
		// c indicates cellular, w indicates wifi
		String rxPath = "/sys/class/net/" + "rmnet0" + "/statistics/rx_bytes";
		String interfaceModel = "rmnet0";
        // The rx path names rmnet0 here; the next check tests the interface chosen by this one.
        if(readCounter(rxPath)==0){
        	interfaceModel = "ppp0";
        }
        String interfaceLegacy = interfaceModel;
      	// Example: rmnet0 unreadable gives 0 and selects ppp0; ppp0 also 0 selects rmnet_data0,
      	// which is then used without a further check.
      	if(readCounter("/sys/class/net/" + interfaceModel + "/statistics/rx_bytes")==0){
      		interfaceLegacy = "rmnet_data0";
      	}

    	rxPath = "/sys/class/net/" + interfaceLegacy + "/statistics/rx_bytes";
		// The tx and drop counters read the same interface as the rx counter.
		String txPath = "/sys/class/net/" + interfaceLegacy + "/statistics/tx_bytes";
		String rxDropPath = "/sys/class/net/"+interfaceLegacy+"/statistics/rx_dropped";

		recorder.putValue("c_by_rx", readCounter(rxPath));
		recorder.putValue("c_by_tx", readCounter(txPath));
		recorder.putValue("c_rx_drop",readCounter(rxDropPath));

		// Read through reflection on android.os.SystemProperties.get(String); any failure is
		// caught and leaves the empty string.
		String interfaceName = getSystemProperty("wifi.interface");

		// Both null and empty fall back to eth0.
		if (interfaceName == null || "".equals(interfaceName)){
			interfaceName = "eth0";
		}
		rxPath = "/sys/class/net/" + interfaceName + "/statistics/rx_bytes";
		txPath = "/sys/class/net/" + interfaceName + "/statistics/tx_bytes";
		rxDropPath = "/sys/class/net/"+interfaceName+"/statistics/rx_dropped";

		recorder.putValue("w_by_rx", readCounter(rxPath));
		recorder.putValue("w_by_tx", readCounter(txPath));
		recorder.putValue("w_rx_drop",readCounter(rxDropPath));
	}

	private static String getSystemProperty(String propertyName){
        String propertyValue = "";
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            propertyValue = (String)get.invoke(null, propertyName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return propertyValue;
    }

	/**
	 * Any exception gives 0: a missing file, an empty file (readLine returns null and parseLong
	 * throws), or non-numeric text. A result of 0 therefore cannot tell an idle interface from an
	 * unreadable one.
	 */
	private static long readCounter(String pathName) {
		BufferedReader statReader = null;
		FileReader fr = null;
		String statLine="";
		try {
			fr = new FileReader(pathName);
			statReader = new BufferedReader(fr, 256);
			statLine = statReader.readLine();
			statReader.close();
			fr.close();
			return Long.parseLong(statLine);
		} catch  (Exception e){
			return 0;
		}
	}
}
