package com.daldavel.danceville;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CEvent {
	static List<CEventHandler> handlers = new ArrayList<CEventHandler>();

	public static void register(CEventHandler handler) {
		handlers.add(handler);
	}
	
	public static void unregister(CEventHandler handler) {
		handlers.remove(handler);
	}
	
	public static void sendCEvent(String c_key, String c_str_val, String c_str_val2) {
		Log.d("sendCEvent", c_key);
		// Handlers run synchronously on the calling thread, in registration order; a duplicate
		// registration fires twice. A copy is walked, so a handler may register or unregister.
		for(CEventHandler h : new ArrayList<CEventHandler>(handlers)) {
			h.onCEvent(c_key, c_str_val, c_str_val2);
		}
	}

}
