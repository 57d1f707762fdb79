/*
 * Groups the callback interfaces for balance, purchase, restore, shop info, market and badge
 * results. Every callback receives a HiveIAPResult first, followed by that operation's data.
 */
package com.daldavel.module.hiveiap;

public class HiveIAPInterface {
    public interface OnBalanceListener {
        public abstract void onBalanceListener(HiveIAPResult result, int nYCash);
    }
    
    public interface OnPurchaseListener {
        public abstract void onPurchaseListener(HiveIAPResult result, MarketProduct marketProduct, Product product, String nCID);
    }
    
    public interface OnRestoreListener {
        /**
         * Delivers the restored items as three separate arrays rather than one combined list.
         */
        public abstract void onRestoreListener(HiveIAPResult result, MarketProduct[] marketProducts, Product[] products, String[] nCIDs);
    }
    
    public interface OnShopInfoListener {
        public abstract void onShopInfoListener(HiveIAPResult result, Shop shopInfo, int nRestoreCount);
    }

    public interface OnMarketListener {
        /**
         * Declared as varargs, so an implementation may receive zero or more preferred category
         * indexes.
         */
        public abstract void onMarketListener(HiveIAPResult result, int... nPreferCatIdx);
    }

    public interface OnBadgeListener {
        public abstract void onBadgeListener(HiveIAPResult result, Badge badgeInfo);
    }
}
