/*
 * Read-only view over one JSON object, where each getter looks its key up on every call. A missing
 * string comes back null, and a missing or non-numeric price comes back as NaN.
 */
package com.daldavel.module.hiveiap;

import org.json.JSONObject;

/**
 * A product as the market (store) describes it, with the purchase's receipt (JSON text).
 */
public class MarketProduct {
    private final JSONObject json;

    public MarketProduct(JSONObject json) {
        this.json = json;
    }

    public String getMarketCurrency() { return json.optString("marketCurrency", null); }
    public String getMarketTitle() { return json.optString("marketTitle", null); }
    public String getMarketDescription() { return json.optString("marketDescription", null); }
    public double getMarketPrice() { return json.optDouble("marketPrice"); }
    public String getReceipt() { return json.optString("receipt", null); }
}
