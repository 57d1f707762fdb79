/*
 * Makes a new Logger on each call, so two loggers with the same tag still have separate switches.
 */
package com.daldavel.module.util;

public class LoggerGroup {

    public static Logger createLogger(String tag) {
        return new Logger(tag);
    }
}
