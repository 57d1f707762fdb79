/*
 * Runs on the UI thread after a restore the IAP layer reported as successful. Result code 10 is
 * answered with a RestoreNotOwnedItem error and no argument. Any other code yields an argument
 * with a gameProducts list and a gameTransactionIds list, one for each array that is non-null.
 * Separately, when tracking is active for market 2 or 4, one revenue event is sent per product,
 * pairing productList and marketProductList by index.
 */
package com.daldavel.module;

import android.text.TextUtils;
import android.util.Log;

import com.daldavel.module.hiveiap.HiveIAPResult;
import com.daldavel.module.hiveiap.MarketProduct;
import com.daldavel.module.hiveiap.Product;
import com.daldavel.module.tracking.C2SRevenueInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class RestoreSuccessRunnable implements Runnable {
	final RestoreResultListener outer;
	private final HiveIAPResult result;
	private final C2SModuleCompletionHandler handlerForCompletion;
	private final Product[] productList;
	private final String[] iapTransactionIdList;
	private final MarketProduct[] marketProductList;
	
	RestoreSuccessRunnable(RestoreResultListener outer, HiveIAPResult result, C2SModuleCompletionHandler handler, Product[] productList, String[] iapTransactionIdList, MarketProduct[] marketProductList){
		this.outer = outer;
		this.result = result;
		this.handlerForCompletion = handler;
		this.productList = productList;
		this.iapTransactionIdList = iapTransactionIdList;
		this.marketProductList = marketProductList;
	}
	
	public void run() {
		// This branch only chooses what the handler receives; the tracking block below runs for
		// code 10 as well.
		if(result.getResultCode() == 10) {
			handlerForCompletion.onComplete(null, new C2SModuleError("There is no item to restore.", C2SModuleError.Code.RestoreNotOwnedItem));
		}
		else {
			C2SModuleArgument gameProductArg = new C2SModuleArgument();
			//if gameProductList exists
			if(productList != null) {
				ArrayList<C2SModuleArgument> productListArr = new ArrayList<C2SModuleArgument>();
				// Each product gets the same keys as a single purchase result, with missing image
				// URLs and product type turned into empty strings.
				for(Product product : productList) {
					C2SModuleArgument infoArg = new C2SModuleArgument();
					infoArg.put("pid", product.getPid());
					infoArg.put("marketPid", product.getMarketPid());
					infoArg.put("price", product.getPrice());
					infoArg.put("displayPrice", product.getDisplayPrice());
					infoArg.put("currency", product.getCurrency());
					infoArg.put("title", product.getTitle());
					infoArg.put("description", product.getDescription());
					infoArg.put("badgeImageUrl", product.getBadgeImgUrl() == null ? "":product.getBadgeImgUrl());
					infoArg.put("productImageUrl", product.getProductImgUrl() == null ? "":product.getProductImgUrl());
					infoArg.put("titleLandscapeImageUrl", product.getTitleLandscapeImgUrl() == null ? "":product.getTitleLandscapeImgUrl());
					infoArg.put("titlePortraitImageUrl", product.getTitlePortraitImgUrl() == null ? "":product.getTitlePortraitImgUrl());
					infoArg.put("descLandscapeImageUrl", product.getDescLandscapeImgUrl() == null ? "":product.getDescLandscapeImgUrl());
					infoArg.put("descPortraitImageUrl", product.getDescPortraitImgUrl() == null ? "":product.getDescPortraitImgUrl());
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
					productListArr.add(infoArg);
				}
				// An empty productList array still produces an empty gameProducts list; only a
				// null array omits the key.
				gameProductArg.put("gameProducts", productListArr);
			}			
			//if gameTransactionIds exists
			if(iapTransactionIdList != null) {
				ArrayList<String> iapTransactionIdListArr = new ArrayList<String>();
				// Ids are copied in their original order, null entries included.
				for(String iapTransactionId : iapTransactionIdList) {
					iapTransactionIdListArr.add(iapTransactionId);
				}
				gameProductArg.put("gameTransactionIds", iapTransactionIdListArr);
			}
			//produce result handler
			handlerForCompletion.onComplete(gameProductArg, null);
		}
		
		/* Send revenue events for tracking (markets 2 and 4 only). */
		if(	C2SModuleHiveIAP.tracking != null && C2SModuleHiveIAP.tracking.libTracking != null ) {
			if( C2SModuleHiveIAP.tracking.getCurrentMarket() == 2 || C2SModuleHiveIAP.tracking.getCurrentMarket() == 4 ) {				
				// Both arrays must be non-empty and of equal length, because products and market
				// products are paired by position; otherwise an error is logged and no revenue
				// events are sent.
				if( (productList != null) && (productList.length > 0) && (marketProductList != null) && (marketProductList.length > 0) ) {				
					if( productList.length == marketProductList.length ) {
						// For example, two products with two market products give two revenue
						// events, each with itemCount 1 and the game pid of the product at the
						// same index.
						for( int i = 0 ; i < productList.length ; i++ ) {
							Product product = productList[i];
							MarketProduct marketProduct = marketProductList[i];
							C2SRevenueInfo itemInfo = new C2SRevenueInfo();
							itemInfo.gamePid = product.getPid();
							itemInfo.currency = marketProduct.getMarketCurrency();
							itemInfo.title = marketProduct.getMarketTitle();
							itemInfo.description = marketProduct.getMarketDescription();
							itemInfo.price = Double.toString(marketProduct.getMarketPrice());
							itemInfo.itemCount = 1;
							String refId = null;
							// The reference id comes from the receipt as for a single purchase:
							// orderId, or purchaseToken when orderId is missing or JSON null, for
							// market 2, and txid for market 4. Parsing failures leave it null, and
							// the event is still sent.
							String receiptData = marketProduct.getReceipt();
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
					else {
						Log.e(C2SModuleConstants.TAG, "Product's size doesn't match marketProduct's size.");
					}
				}
				else {
					Log.e(C2SModuleConstants.TAG, "Products or marketProducts is null.");
				}
			}
		}		
	}//end of run()			
}
