/*
 * Module-wide constants: a log tag, the numeric version parts with a null status, the version
 * string formatted from them by VersionEx, and the Android permissions the module lists.
 */
package com.daldavel.module;

import com.daldavel.module.util.VersionEx;

public interface C2SModuleConstants {
	public static final String TAG = "C2SModule";
	public static final String STATUS = null;
	public static final int VERSION_MAJOR = 1;
	public static final int VERSION_MINOR = 11;
	public static final int VERSION_BUILD = 3;
	public static final int REVISION = 0;
	public static final String Version = new VersionEx(VERSION_MAJOR, VERSION_MINOR, VERSION_BUILD, STATUS, REVISION).toString();	
	public static final String[] PERMISSION = new String[]{ 
		"android.permission.INTERNET",
	};
}
