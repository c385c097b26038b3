/*
 * Single-method callback that receives one Hotspot2 value from its caller.
 */
package com.raltatia.wifi.callbacks;

import com.raltatia.wifi.data.Hotspot2;

public interface NetworkListener {
	void onNetwork(Hotspot2 hotspot);
}
