/*
 * Single-method callback that receives one String value from its caller.
 */
package com.raltatia.wifi.callbacks;

public interface TextListener {
	void onText(String text);
}
