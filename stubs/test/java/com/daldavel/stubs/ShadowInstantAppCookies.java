package com.daldavel.stubs;

import android.app.ApplicationPackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the system's instant-app cookie store, which Robolectric lacks: the package manager
 * keeps one cookie per package, as the system does.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowInstantAppCookies extends ShadowApplicationPackageManager {
	private static final Map<String, byte[]> cookies = new HashMap<String, byte[]>();

	@Implementation
	protected byte[] getInstantAppCookie() {
		byte[] cookie = cookies.get(RuntimeEnvironment.getApplication().getPackageName());
		return (cookie == null) ? new byte[0] : cookie.clone();
	}

	@Implementation
	protected void updateInstantAppCookie(byte[] cookie) {
		// No size check here, unlike the platform, which throws IllegalArgumentException for a
		// cookie over getInstantAppCookieMaxBytes().
		cookies.put(RuntimeEnvironment.getApplication().getPackageName(), (cookie == null) ? new byte[0] : cookie.clone());
	}
}
