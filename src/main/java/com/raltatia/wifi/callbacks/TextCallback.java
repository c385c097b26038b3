/*
 * Single-method callback that receives one String result from its caller.
 */
package com.raltatia.wifi.callbacks;

public interface TextCallback {
	void onTextResult(String text);
}
