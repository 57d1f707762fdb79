/*
 * Typed reads over a gson-parsed map; each getter checks the stored value's type and falls back
 * rather than throwing.
 */
package com.daldavel.module;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON object as gson reads it: strings, numbers (as Double), booleans, lists and nested maps.
 * put is the map's own.
 */
public class C2SModuleArgument extends HashMap<String, Object> {
	public String getString(String key) {
		Object value = get(key);
		return value instanceof String ? (String)value : null;
	}

	/**
	 * A nested JSON object comes back as a C2SModuleArgument; other values as they are.
	 */
	public Object getObject(String key) {
		Object value = get(key);
		// A plain gson map is rewrapped once and stored back under its key, so later reads return
		// the same object and edits to it stay inside this argument.
		if(value instanceof Map && !(value instanceof C2SModuleArgument)) {
			C2SModuleArgument arg = new C2SModuleArgument();
			for(Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet()) {
				arg.put(String.valueOf(entry.getKey()), entry.getValue());
			}
			put(key, arg);
			return arg;
		}
		return value;
	}

	public boolean getBoolean(String key) {
		// A missing key reads as the text "null" and so gives false; only a value whose text is
		// "true", in any case, gives true.
		return Boolean.parseBoolean(String.valueOf(get(key)));
	}

	/**
	 * Nested maps and lists become JSONObjects and JSONArrays.
	 */
	public JSONObject toJSONObject() {
		return new JSONObject(this);
	}
}
