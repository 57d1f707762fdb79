/*
 * Holds a failed restore result and its handler until run. Run hands the handler a RestoreFailed
 * error carrying the result's message. The creating listener is kept in outer.
 */
package com.daldavel.module;

import com.daldavel.module.hiveiap.HiveIAPResult;

/**
 * Runs on the UI thread after a failed restore: the handler gets no argument and the result's
 * message.
 */
class RestoreFailureRunnable implements Runnable {
	final RestoreResultListener outer;
	private final HiveIAPResult result;
	private final C2SModuleCompletionHandler handlerForCompletion;

	RestoreFailureRunnable(RestoreResultListener outer, HiveIAPResult result, C2SModuleCompletionHandler handler) {
		this.outer = outer;
		this.result = result;
		this.handlerForCompletion = handler;
	}

	@Override
	public void run() {
		handlerForCompletion.onComplete(null, new C2SModuleError(result.getMessage(), C2SModuleError.Code.RestoreFailed));
	}
}
