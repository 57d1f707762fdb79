// Stand-in for the ad service's advertising id client: the id is a random UUID made on first use and kept in the app's preferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
	/**
	 * Works on the main thread, where the real call throws IllegalStateException.
	 */
	public static Info getAdvertisingIdInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences("advertising_id", 0);
		if (!pref.contains("id")) {
			pref.edit().putString("id", UUID.randomUUID().toString()).commit();
		}
		return new Info(pref.getString("id", null));
	}

	public static final class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
