/*
 * Read-only view over one product JSON object whose getters read their keys on every call. Only
 * the nested seriesInfo object is wrapped, once, at construction. Every string getter returns null
 * when its key is missing. Numeric getters return 0 for a missing int or long and NaN for a
 * missing price.
 */
package com.daldavel.module.hiveiap;

import org.json.JSONObject;

/**
 * A game product as the IAP library describes it. Missing image URLs and product type stay null.
 */
public class Product {
    private final JSONObject json;
    private final SeriesInfo seriesInfo;

    public Product(JSONObject json) {
        this.json = json;
        JSONObject series = json.optJSONObject("seriesInfo");
        // A seriesInfo that is absent or not an object gives a null SeriesInfo, so callers must
        // check getSeriesInfo for null.
        this.seriesInfo = series == null ? null : new SeriesInfo(series);
    }

    public String getPid() { return json.optString("pid", null); }
    public String getMarketPid() { return json.optString("marketPid", null); }
    /**
     * optDouble returns NaN when price is missing or not a number, so test it with Double.isNaN
     * rather than ==.
     */
    public double getPrice() { return json.optDouble("price"); }
    public String getDisplayPrice() { return json.optString("displayPrice", null); }
    public String getCurrency() { return json.optString("currency", null); }
    public String getTitle() { return json.optString("title", null); }
    public String getDescription() { return json.optString("description", null); }
    public String getBadgeImgUrl() { return json.optString("badgeImgUrl", null); }
    public String getProductImgUrl() { return json.optString("productImgUrl", null); }
    public String getTitleLandscapeImgUrl() { return json.optString("titleLandscapeImgUrl", null); }
    public String getTitlePortraitImgUrl() { return json.optString("titlePortraitImgUrl", null); }
    public String getDescLandscapeImgUrl() { return json.optString("descLandscapeImgUrl", null); }
    public String getDescPortraitImgUrl() { return json.optString("descPortraitImgUrl", null); }
    public String getProductType() { return json.optString("productType", null); }
    /**
     * optLong gives 0 for a missing or non-numeric time, so 0 cannot be told apart from an
     * explicit 0.
     */
    public long getSalesStartUTC() { return json.optLong("salesStartUTC"); }
    public long getSalesExpireUTC() { return json.optLong("salesExpireUTC"); }
    public SeriesInfo getSeriesInfo() { return seriesInfo; }

    public static class SeriesInfo {
        private final JSONObject json;

        public SeriesInfo(JSONObject json) {
            this.json = json;
        }

        public String getSeriesPurchaseStatus() { return json.optString("seriesPurchaseStatus", null); }
        /**
         * A missing seriesSeq or seriesTotalCount reads as 0.
         */
        public int getSeriesSeq() { return json.optInt("seriesSeq"); }
        public int getSeriesTotalCount() { return json.optInt("seriesTotalCount"); }
    }
}
