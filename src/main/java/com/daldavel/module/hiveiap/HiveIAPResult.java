/*
 * Immutable outcome of an IAP library call. isSuccess folds both success codes into one test,
 * while getResultCode keeps the raw code so callers can tell them apart.
 */
package com.daldavel.module.hiveiap;

/**
 * Result code 0 is success; 10 is a success with nothing to restore; any other code is a failure.
 */
public class HiveIAPResult {
    private final int resultCode;
    private final String message;

    public HiveIAPResult(int resultCode, String message) {
        this.resultCode = resultCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return resultCode == 0 || resultCode == 10;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
