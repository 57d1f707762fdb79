/*
 * Lazily creates one process-wide instance bound to the application context. Each getter then
 * reads fresh from the package manager, resources or Build, so a locale change shows on the next
 * call.
 */
package com.daldavel.module.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * The app's and the device's facts the modules send: package, locale, model and versions.
 */
public class ModuleData {

    private static volatile ModuleData mModuleData = null;

    private final Context context;

    private ModuleData(Context context) {
        // Keeping only the application context means the singleton never holds on to an activity
        // passed in.
        this.context = context.getApplicationContext();
    }

    public static ModuleData getInstance(Context context) {
        // Double-checked locking: the lock stops two threads from both creating an instance, and
        // the volatile field publishes it fully built. Contexts passed on later calls are ignored.
        if (mModuleData == null) {
            synchronized (ModuleData.class) {
                if (mModuleData == null)
                    mModuleData = new ModuleData(context);
            }
        }
        return mModuleData;
    }

    public String getAppID() {
        return context.getPackageName();
    }

    public String getLanguage() {
        return getLocale().getLanguage();
    }

    public String getCountry() {
        return getLocale().getCountry();
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The manifest's versionName, or null when the package cannot be read.
     */
    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    private Locale getLocale() {
        // The first entry of the configuration's locale list is the user's top choice; for en-US,
        // language gives en and country gives US.
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
