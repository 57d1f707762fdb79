/*
 * Each call checks its input and installs a default handler, which reports to the delegate, when
 * none is given. It then starts the library call and returns at once. The returned error covers
 * only input problems; the real outcome arrives later through the handler. C2SModule.start must
 * have set delegate and tracking beforehand.
 */
package com.daldavel.module;

import com.daldavel.module.hiveiap.IAPLibrary;

/**
 * Static entry points for purchase and restore through the IAP library. Results reach the handler
 * on the UI thread, through PurchaseResultListener and RestoreResultListener.
 */
public class C2SModuleHiveIAP extends C2SModule {
	public static C2SModuleError Purchase(String jsonArg){
		return Purchase(jsonArg, null);
	}

	public static C2SModuleError Purchase(String jsonArg, C2SModuleCompletionHandler handler){
		C2SModuleArgument arg = null;
		// A null or empty string skips parsing, so the empty argument made below then fails with a
		// missing pid as InvalidArg.
		if(jsonArg != null && !jsonArg.isEmpty()) {
			try {
				arg = gson.fromJson(jsonArg, C2SModuleArgument.class);
			} catch(Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return Purchase(arg, handler);
	}

	/**
	 * Needs "pid"; an optional number "market" becomes the tracker's current market.
	 */
	public static C2SModuleError Purchase(C2SModuleArgument arg, C2SModuleCompletionHandler handler){
		if(arg == null) {
			arg = new C2SModuleArgument();
		}

		if(handler == null) {
			handler = new C2SModuleCompletionHandler() {
				public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.IAPPurchase, arg, error);
				}
			};
		}

		String pid = arg.getString("pid");
		if(pid == null) {
			return new C2SModuleError("Purchase pid is missing.", C2SModuleError.Code.InvalidArg);
		}
		Object market = arg.getObject("market");
		tracking.setItemPid(pid);
		if(market != null) {
			// gson reads JSON numbers as Double, so a market of 2 arrives as 2.0 and intValue
			// gives 2.
			tracking.setCurrentMarket(((Number)market).intValue());
		}
		IAPLibrary.purchase(pid, new PurchaseResultListener(handler));
		// An error with a null message and null code means the request was started.
		return new C2SModuleError();
	}

	public static C2SModuleError Restore(){
		return Restore(null);
	}

	public static C2SModuleError Restore(C2SModuleCompletionHandler handler){
		if(handler == null) {
			handler = new C2SModuleCompletionHandler() {
				public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.IAPRestore, arg, error);
				}
			};
		}

		IAPLibrary.restore(new RestoreResultListener(handler));
		return new C2SModuleError();
	}
}
