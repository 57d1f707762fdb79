/*
 * Holds a failed purchase result and its handler until run. Run hands the handler a PurchaseFailed
 * error carrying the result's message. The listener that created it is kept in outer.
 */
package com.daldavel.module;

import com.daldavel.module.hiveiap.HiveIAPResult;

/**
 * Runs on the UI thread after a failed purchase: the handler gets no argument and the result's
 * message.
 */
class PurchaseFailureRunnable implements Runnable {
	final PurchaseResultListener outer;
	private final HiveIAPResult result;
	private final C2SModuleCompletionHandler handlerForCompletion;

	PurchaseFailureRunnable(PurchaseResultListener outer, HiveIAPResult result, C2SModuleCompletionHandler handler) {
		this.outer = outer;
		this.result = result;
		this.handlerForCompletion = handler;
	}

	@Override
	public void run() {
		handlerForCompletion.onComplete(null, new C2SModuleError(result.getMessage(), C2SModuleError.Code.PurchaseFailed));
	}
}
