/*
 * Immutable wrapper for a response body; toString returns the text unchanged, null included.
 */
package com.daldavel.module.useracquisition;

/**
 * The gateway's answer to a user request, as the JSON text it sent.
 */
public class UAData {

    private final String data;

    public UAData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return data;
    }
}
