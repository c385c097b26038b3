/*
 * Records the registered network operator code, name and country ISO, then the same three values
 * as reported by the SIM, each under its own key; measure() always returns true.
 */
package com.raltatia.wifiusagecollection.measurement;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.raltatia.wifiusagecollection.base.SensorReading;

public class PhoneNetworkMeasurement {

	protected SensorReading recorder;
	private Context context;
	
	public PhoneNetworkMeasurement(Context context, SensorReading recorder){
		this.context = context;
		this.recorder = recorder;
	}

	public boolean measure() {
		TelephonyManager telMan = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		recorder.putValue("netw_id", telMan.getNetworkOperator());
		recorder.putValue("netw_name", telMan.getNetworkOperatorName());
		recorder.putValue("coun_iso", telMan.getNetworkCountryIso());

		// The _sim keys come from the SIM card and can differ from the network values above, for
		// example while roaming.
		recorder.putValue("netw_id_sim", telMan.getSimOperator());
		recorder.putValue("netw_name_sim", telMan.getSimOperatorName());
		recorder.putValue("coun_iso_sim", telMan.getSimCountryIso());
		return true;
	}

}
