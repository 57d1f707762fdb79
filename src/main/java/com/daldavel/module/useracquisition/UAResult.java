/*
 * Immutable outcome of a UA request. Success is a code equal to USER_ACQUISITION_RESULT_OK, and
 * toString prints both fields for logs, for example UAResult(code: 0, message: OK).
 */
package com.daldavel.module.useracquisition;

/**
 * A result code (UserAcquisition's USER_ACQUISITION_* values; 0 is success) with its message.
 */
public class UAResult {

    private final int code;
    private final String message;

    public UAResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return UserAcquisition.USER_ACQUISITION_RESULT_OK == code;
    }

    @Override
    public String toString() {
        return "UAResult(code: " + code + ", message: " + message + ")";
    }
}
