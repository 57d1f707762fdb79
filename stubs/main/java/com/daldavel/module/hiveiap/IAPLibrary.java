// Stand-in for the in-app purchase library and its store (billing). The store answers a purchase
// as unpaid and finds nothing to restore; only a test's own call to own(...) makes a product owned.
package com.daldavel.module.hiveiap;

import android.util.Log;

import java.util.LinkedHashMap;

public class IAPLibrary {
    private static final String TAG = "IAPLibrary";
    private static final LinkedHashMap<String, Owned> owned = new LinkedHashMap<String, Owned>();

    private static class Owned {
        Product product;
        MarketProduct marketProduct;
        String transactionId;
    }

    /** A test's call: the store holds this product as paid, with the purchase's transaction id. */
    public static void own(Product product, MarketProduct marketProduct, String transactionId) {
        Owned item = new Owned();
        item.product = product;
        item.marketProduct = marketProduct;
        item.transactionId = transactionId;
        owned.put(product.getPid(), item);
    }

    /** A test's call: the store forgets what was owned. */
    public static void reset() {
        owned.clear();
    }

    public static void purchase(String pid, HiveIAPInterface.OnPurchaseListener listener) {
        Log.i(TAG, "purchase(" + pid + ")");
        Owned item = owned.get(pid);
        if (item == null) {
            listener.onPurchaseListener(new HiveIAPResult(1, "The purchase of " + pid + " was not paid."), null, null, null);
        } else {
            listener.onPurchaseListener(new HiveIAPResult(0, "Paid."), item.marketProduct, item.product, item.transactionId);
        }
    }

    public static void restore(HiveIAPInterface.OnRestoreListener listener) {
        Log.i(TAG, "restore()");
        if (owned.isEmpty()) {
            listener.onRestoreListener(new HiveIAPResult(10, "Nothing to restore."), null, null, null);
            return;
        }
        int count = owned.size();
        MarketProduct[] marketProducts = new MarketProduct[count];
        Product[] products = new Product[count];
        String[] transactionIds = new String[count];
        int i = 0;
        for (Owned item : owned.values()) {
            marketProducts[i] = item.marketProduct;
            products[i] = item.product;
            transactionIds[i++] = item.transactionId;
        }
        listener.onRestoreListener(new HiveIAPResult(0, "Restored."), marketProducts, products, transactionIds);
    }
}
