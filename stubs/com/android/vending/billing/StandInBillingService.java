/*
 * Stand-in: a plain billing service in place of the store's (the store is a host program that
 * can't be had here). It answers unpaid: its buy screen ends cancelled, unless a test's own call
 * to signWith makes it sell, signing each purchase with the test's key.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub {
    public static final String BUY_ACTION = "com.android.vending.billing.PURCHASE";
    private final Context context;
    /** Bought and not yet consumed: purchase token to sku. */
    private final Map<String, String> owned = new HashMap<>();
    private PrivateKey signingKey;
    private int sold;

    public StandInBillingService(Context context) {
        this.context = context;
    }

    /** For a test's own call only: sell from now on, signing with this key. */
    public void signWith(PrivateKey key) {
        signingKey = key;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Answers 3 for "subs" too, where the store's service supports subscriptions at API 3 and
        // up; packageName is never checked.
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent buyScreen = new Intent(BUY_ACTION).putExtra("sku", sku).putExtra("packageName", packageName);
        Bundle buy = new Bundle();
        // Always 0, with no check of the sku, package or payload; the store's service answers 7
        // when the item is already owned and not consumed.
        buy.putInt("RESPONSE_CODE", 0);
        buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return buy;
    }

    /**
     * How the buy screen that this intent opened ends: cancelled (response 1) while unpaid,
     * otherwise with the signed purchase data.
     */
    public Instrumentation.ActivityResult finishBuyScreen(Intent buyScreen) throws GeneralSecurityException, JSONException {
        if (signingKey == null) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        }
        String token = "token" + (++sold);
        String sku = buyScreen.getStringExtra("sku");
        String data = new JSONObject().put("packageName", buyScreen.getStringExtra("packageName"))
                .put("productId", sku).put("purchaseToken", token).put("purchaseState", 0).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(signingKey);
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        synchronized (owned) {
            owned.put(token, sku);
        }
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.NO_WRAP)));
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (owned) {
            return owned.remove(purchaseToken) != null ? 0 : 8;
        }
    }

    /** Whether an item of this sku is bought and not yet consumed. */
    public boolean owns(String sku) {
        synchronized (owned) {
            return owned.containsValue(sku);
        }
    }
}
