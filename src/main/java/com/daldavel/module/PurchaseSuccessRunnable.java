/*
 * Runs on the UI thread after a successful purchase. It turns the game product and transaction id
 * into a C2SModuleArgument for the completion handler. Then, when tracking is set up and the
 * current market is 2 or 4, it sends one revenue event built from the market product. The handler
 * receives a null error before any tracking work, so the caller's result does not wait on receipt
 * parsing.
 */
package com.daldavel.module;

import android.text.TextUtils;

import com.daldavel.module.hiveiap.MarketProduct;
import com.daldavel.module.hiveiap.Product;
import com.daldavel.module.tracking.C2SRevenueInfo;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseSuccessRunnable implements Runnable {
	final PurchaseResultListener outer;
	private final Product product;
	private final MarketProduct marketProduct;
	private final String iapTransactionId;
	private final C2SModuleCompletionHandler handlerForCompletion;
	
	PurchaseSuccessRunnable(PurchaseResultListener outer, Product product, MarketProduct marketProduct, String iapTransactionId, C2SModuleCompletionHandler handler){
		this.outer = outer;
		this.product = product;
		this.marketProduct = marketProduct;
		this.iapTransactionId = iapTransactionId;
		this.handlerForCompletion = handler;
	}
	
	@Override
	public void run() {
		C2SModuleArgument gameProductArg = new C2SModuleArgument();
		/* Tracking */
		C2SRevenueInfo itemInfo = null;
		// A revenue record is prepared only when tracking is active for market 2 or 4; here it
		// gets only the game pid, and the market fields are filled later.
		if( (product != null || marketProduct != null) && (C2SModuleHiveIAP.tracking != null && C2SModuleHiveIAP.tracking.libTracking != null) 
			&& (C2SModuleHiveIAP.tracking.getCurrentMarket() == 2 || C2SModuleHiveIAP.tracking.getCurrentMarket() == 4) ) {
			itemInfo = new C2SRevenueInfo();
		}
		//if gameProduct exist
		if(product != null) {
			if(itemInfo != null) {
				itemInfo.gamePid = product.getPid();
			}
			C2SModuleArgument infoArg = new C2SModuleArgument();
			infoArg.put("pid", product.getPid());
			infoArg.put("marketPid", product.getMarketPid());
			infoArg.put("price", product.getPrice());
			infoArg.put("displayPrice", product.getDisplayPrice());
			infoArg.put("currency", product.getCurrency());
			infoArg.put("title", product.getTitle());
			infoArg.put("description", product.getDescription());
			// Missing image URLs become empty strings, so every key is present in the result.
			infoArg.put("badgeImageUrl", product.getBadgeImgUrl() == null ? "":product.getBadgeImgUrl());
			infoArg.put("productImageUrl", product.getProductImgUrl() == null ? "":product.getProductImgUrl());
			infoArg.put("titleLandscapeImageUrl", product.getTitleLandscapeImgUrl() == null ? "":product.getTitleLandscapeImgUrl());
			infoArg.put("titlePortraitImageUrl", product.getTitlePortraitImgUrl() == null ? "":product.getTitlePortraitImgUrl());
			infoArg.put("descLandscapeImageUrl", product.getDescLandscapeImgUrl() == null ? "":product.getDescLandscapeImgUrl());
			infoArg.put("descPortraitImageUrl", product.getDescPortraitImgUrl() == null ? "":product.getDescPortraitImgUrl());
			// TextUtils.isEmpty maps both a null and an empty product type to an empty string.
			infoArg.put("productType", TextUtils.isEmpty(product.getProductType()) ? "":product.getProductType());
			infoArg.put("salesStartUTC", product.getSalesStartUTC());
			infoArg.put("salesExpireUTC", product.getSalesExpireUTC());
			Product.SeriesInfo seriesInfo = product.getSeriesInfo();
			if(seriesInfo != null) {
				C2SModuleArgument seriesInfoArg = new C2SModuleArgument();
				seriesInfoArg.put("seriesPurchaseStatus", seriesInfo.getSeriesPurchaseStatus());
				seriesInfoArg.put("seriesSeq", seriesInfo.getSeriesSeq());
				seriesInfoArg.put("seriesTotalCount", seriesInfo.getSeriesTotalCount());
				infoArg.put("seriesInfo", seriesInfoArg);
			}
			// Without a product there is no gameProduct key; the handler still gets an argument,
			// which may be empty.
			gameProductArg.put("gameProduct", infoArg);
		}
		//if gameTransactionId exist
		if( iapTransactionId != null ) {
			gameProductArg.put("gameTransactionId", iapTransactionId);
		}
		//produce result handler
		handlerForCompletion.onComplete(gameProductArg, null);

		/* Tracking */
		if( marketProduct != null && (C2SModuleHiveIAP.tracking != null && C2SModuleHiveIAP.tracking.libTracking != null) 
			&& (C2SModuleHiveIAP.tracking.getCurrentMarket() == 2 || C2SModuleHiveIAP.tracking.getCurrentMarket() == 4) ) {
			// This always holds when the enclosing condition does, because a non-null
			// marketProduct also satisfied the check that created itemInfo.
			if( itemInfo != null ) {
				itemInfo.currency = marketProduct.getMarketCurrency();
				itemInfo.title = marketProduct.getMarketTitle();
				itemInfo.description = marketProduct.getMarketDescription();
				// The price is sent as text; for example, 1.99 becomes "1.99" and 3.0 becomes
				// "3.0".
				itemInfo.price = Double.toString(marketProduct.getMarketPrice());
				itemInfo.itemCount = 1;
				String refId = null;
				String receiptData = marketProduct.getReceipt();
				// For market 2 the reference id is orderId, falling back to purchaseToken when
				// orderId is missing or JSON null; for market 4 it is txid. An empty or unparsable
				// receipt, or a missing key, leaves refId null, and the event is still sent.
				if( C2SModuleHiveIAP.tracking.getCurrentMarket() == 2 ) {
					try {
						if(!TextUtils.isEmpty(receiptData)) {
							JSONObject jsonObj = new JSONObject(receiptData);
							if( jsonObj.isNull("orderId") ) {
								refId = jsonObj.getString("purchaseToken");
							}
							else {
								refId = jsonObj.getString("orderId");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else if( C2SModuleHiveIAP.tracking.getCurrentMarket() == 4 ) {
					try {
						if(!TextUtils.isEmpty(receiptData)) {
							JSONObject jsonObj = new JSONObject(receiptData);
							refId = jsonObj.getString("txid");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				itemInfo.refId = refId;
				C2SModuleHiveIAP.tracking.libTracking.SendRevenueEvent(itemInfo);
			}
		}
			
	}//end of run()	
}
