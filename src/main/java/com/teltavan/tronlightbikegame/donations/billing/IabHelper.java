/*
 * Wraps the store's billing service for one-off purchases. startSetup must succeed first: it binds
 * the service and keeps it in the service field only when billing is supported, and checkSetup
 * guards every later call on that field. launchPurchaseFlow asks for a buy intent, remembers the
 * request code, item type and listener, and starts the store's screen. handleActivityResult later
 * matches that request code, checks the signed data with verify and reports a Purchase.
 * consumeAsync then consumes the purchase's token on a worker thread and reports back on the main
 * thread.
 */
package com.teltavan.tronlightbikegame.donations.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.teltavan.tronlightbikegame.game.TronLog;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * In-app billing through the store's billing service: setup binds the service, a purchase opens the
 * store's buy screen for an item, the signed purchase that comes back is checked against the app's
 * public key, and a bought item is consumed so that it can be bought again.
 */
public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own failures take negative codes, so they never collide with a store response
     * such as 0 or 3 above.
     */
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    /**
     * Keys of the bundles and intent extras that the billing service returns.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    /** How the store's billing service is bound. */
    static final String BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String STORE_PACKAGE = "com.android.vending";
    /**
     * Passed with every service call.
     */
    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";

    private final Context context;
    private final String publicKey;
    private boolean debug;
    /**
     * Null until setup finds billing supported, and null again after the service disconnects.
     */
    private IInAppBillingService service;
    /**
     * Request code, item type and listener of the one purchase in flight, set by
     * launchPurchaseFlow and read by handleActivityResult.
     */
    private int requestCode;
    private String purchaseType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept, so the helper holds no activity.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    /**
     * Binds the store's billing service and reports whether it sells in-app items; reports failure
     * at once where no store is installed.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent(BILLING_BIND_ACTION).setPackage(STORE_PACKAGE);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService bound = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // Asks whether in-app items can be bought for this package; a RemoteException
                    // becomes -1001.
                    response = bound.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    service = bound;
                }
                // The message tests the field, not the response, so it reports success only once a
                // service has been kept.
                listener.onIabSetupFinished(new IabResult(response, service != null ? "Setup successful." : "In-app billing not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, checkSetup throws until setup runs again.
                service = null;
            }
        };
        // No resolving service means no store, and a false from bindService counts the same;
        // either way the listener hears response 3 at once instead of through onServiceConnected.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Opens the store's buy screen for the item; its result comes back through the activity's
     * onActivityResult to handleActivityResult with the same request code.
     *
     * @throws IllegalStateException before a successful setup
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetup("launchPurchaseFlow");
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            int response = buy.getInt(RESPONSE_CODE);
            // Any code other than 0 goes straight to the listener with no purchase, and nothing is
            // remembered.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before the screen starts, so that handleActivityResult has something to
            // compare the result against.
            this.requestCode = requestCode;
            this.purchaseType = itemType;
            this.purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // Drops the listener that may have been stored just before the send failed; both kinds
            // of exception report -1004.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Takes the buy screen's result: only the request code of the purchase in flight. The purchase
     * is reported only when its signature holds under the public key.
     *
     * @return whether the result was the purchase's
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Read into a local so that the field can be cleared before the listener runs.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // A result with another request code, or one that arrives after this purchase was already
        // answered, is left for the caller to handle.
        if (requestCode != this.requestCode || listener == null) {
            return false;
        }
        purchaseListener = null;
        // A missing intent counts as a bad response (-1002), while a missing RESPONSE_CODE extra
        // counts as success.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (debug) {
            TronLog.logDebugTagged(TAG, "Purchase result " + resultCode + ", response " + response);
        }
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // Example: the user backs out, so resultCode is RESULT_CANCELED while the response
            // stays 0, and the listener gets 1; a store error such as 3 is passed on as it is.
            int code = response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED : response;
            listener.onIabPurchaseFinished(new IabResult(code, "Purchase not completed."), null);
        } else if (!verify(publicKey, purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
        } else {
            try {
                // The item type remembered from the launch goes into the Purchase; a missing
                // productId or purchaseToken throws JSONException, which is reported as -1002.
                Purchase purchase = new Purchase(purchaseType, purchaseData);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        // True even on failure, because the result belonged to this purchase and has been
        // reported.
        return true;
    }

    /**
     * Asks the store to consume the purchase, off the main thread, and reports on the main thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetup("consume");
        // Captured before the thread starts, so a disconnect that clears the field meanwhile still
        // leaves the worker its reference.
        final IInAppBillingService store = service;
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int response;
            try {
                response = store.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
            } catch (RemoteException e) {
                response = IABHELPER_REMOTE_EXCEPTION;
            }
            IabResult result = new IabResult(response, "Consumption of " + purchase.sku);
            // Posted to the main looper so that the listener runs on the UI thread; the result
            // carries the store's code, 0 on success.
            mainThread.post(() -> listener.onConsumeFinished(purchase, result));
        }).start();
    }

    private void checkSetup(String operation) {
        if (service == null) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Whether signature is a SHA1withRSA signature of data under the base64 X.509 public key; false
     * for a key or signature that doesn't decode.
     */
    static boolean verify(String base64PublicKey, String data, String signature) {
        if (data == null || signature == null) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            // The data is checked as its UTF-8 bytes, while the key and the signature are both
            // Base64 text.
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
