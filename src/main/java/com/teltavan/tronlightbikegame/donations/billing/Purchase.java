/*
 * Parses the store's purchase JSON once, at construction, keeping the product id and the purchase
 * token that IabHelper uses to consume it.
 */
package com.teltavan.tronlightbikegame.donations.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its signed JSON data and what IabHelper reads from it.
 */
public class Purchase {
    final String itemType;
    final String sku;
    final String token;
    private final String originalJson;

    Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        // getString throws JSONException when productId or purchaseToken is missing, so no
        // Purchase is built without them.
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        sku = json.getString("productId");
        token = json.getString("purchaseToken");
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "): " + originalJson;
    }
}
