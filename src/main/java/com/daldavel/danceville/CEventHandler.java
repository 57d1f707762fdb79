/*
 * Receives the key and two values that CEvent.sendCEvent broadcasts to each registered handler.
 */
package com.daldavel.danceville;

public interface CEventHandler {
	void onCEvent(String c_key, String c_str_val, String c_str_val2);
}
