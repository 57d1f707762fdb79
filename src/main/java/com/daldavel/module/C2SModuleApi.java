/*
 * Names the calls whose results reach the engine through the delegate.
 */
package com.daldavel.module;

public enum C2SModuleApi {
	TrackingSendEvent,
	TrackingSetEnable,
	IAPPurchase,
	IAPRestore
}
