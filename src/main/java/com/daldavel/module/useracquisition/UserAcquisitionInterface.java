/*
 * Namespace for the callback that receives a UA request's result and data.
 */
package com.daldavel.module.useracquisition;

public interface UserAcquisitionInterface {

    interface OnRequestUADataListener {
        void onRequestUADataListener(UAResult result, UAData data);
    }
}
