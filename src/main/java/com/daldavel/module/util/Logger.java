/*
 * Per-tag wrapper over android.util.Log. setLogged flips a volatile flag, so turning logging off
 * on one thread silences calls on every thread. The constructor is package-private, so loggers
 * come from LoggerGroup.
 */
package com.daldavel.module.util;

import android.util.Log;

/**
 * A log tag with an on/off switch; every level goes to android.util.Log while logging is on.
 */
public class Logger {

    private final String tag;
    private volatile boolean isLogged = true;

    Logger(String tag) {
        this.tag = tag;
    }

    public void setLogged(boolean isLogged) {
        this.isLogged = isLogged;
    }

    public void v(String message) {
        if (isLogged)
            Log.v(tag, message);
    }

    public void d(String message) {
        if (isLogged)
            Log.d(tag, message);
    }

    public void i(String message) {
        if (isLogged)
            Log.i(tag, message);
    }

    public void w(String message) {
        if (isLogged)
            Log.w(tag, message);
    }
}
