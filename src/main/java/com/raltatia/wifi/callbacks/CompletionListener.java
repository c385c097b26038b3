/*
 * Single-method callback, taking no arguments, for signalling that an operation completed.
 */
package com.raltatia.wifi.callbacks;

public interface CompletionListener {
	void onComplete();
}
