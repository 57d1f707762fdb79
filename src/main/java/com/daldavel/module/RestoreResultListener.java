/*
 * Bridges the IAP restore callback to the UI thread. When result.isSuccess() holds, it posts a
 * success runnable with the product, market product and transaction id arrays; otherwise it posts
 * a failure runnable with the result. Both carry the completion handler.
 */
package com.daldavel.module;

import com.daldavel.module.hiveiap.HiveIAPInterface;
import com.daldavel.module.hiveiap.HiveIAPResult;
import com.daldavel.module.hiveiap.MarketProduct;
import com.daldavel.module.hiveiap.Product;

class RestoreResultListener implements HiveIAPInterface.OnRestoreListener {
	private final C2SModuleCompletionHandler handlerForCompletion;
	
	RestoreResultListener(C2SModuleCompletionHandler handler) {
		this.handlerForCompletion = handler;
	}

	@Override
	public void onRestoreListener(final HiveIAPResult result, final MarketProduct[] marketProductList, final Product[] productList, final String[] iapTransactionIdList) {
		if(result.isSuccess()) {
			C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new RestoreSuccessRunnable(this, result, handlerForCompletion, productList, iapTransactionIdList, marketProductList));
		}
		else {
			C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new RestoreFailureRunnable(this, result, handlerForCompletion));
		}
	}
}
