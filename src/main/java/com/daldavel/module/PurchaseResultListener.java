/*
 * Bridges the IAP purchase callback to the UI thread: depending on result.isSuccess(), it posts a
 * success or a failure runnable, each carrying the completion handler, onto the activity held by
 * C2SModuleHiveIAP.weakActivity.
 */
package com.daldavel.module;

import com.daldavel.module.hiveiap.HiveIAPInterface;
import com.daldavel.module.hiveiap.HiveIAPResult;
import com.daldavel.module.hiveiap.MarketProduct;
import com.daldavel.module.hiveiap.Product;

class PurchaseResultListener implements HiveIAPInterface.OnPurchaseListener {
	private final C2SModuleCompletionHandler handlerForCompletion;
	
	PurchaseResultListener(C2SModuleCompletionHandler handler) {
		this.handlerForCompletion = handler;
	}

	@Override
	public void onPurchaseListener(HiveIAPResult result, MarketProduct marketProduct, Product product, String iapTransactionId) {		
		if(result.isSuccess()) {
			// Requires the activity reference to still be live.
			C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new PurchaseSuccessRunnable(this, product, marketProduct, iapTransactionId, handlerForCompletion));
		}
		else {
			C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new PurchaseFailureRunnable(this, result, handlerForCompletion));
		}
	}
}
