package com.teltavan.tronlightbikegame.donations;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.teltavan.tronlightbikegame.AppState;
import com.teltavan.tronlightbikegame.R;
import com.teltavan.tronlightbikegame.donations.billing.IabHelper;
import com.teltavan.tronlightbikegame.donations.billing.IabResult;
import com.teltavan.tronlightbikegame.donations.billing.Purchase;
import com.teltavan.tronlightbikegame.game.TronLog;

/**
 * One-off donation screen. The spinner picks an item and the button launches the purchase. Each
 * successful purchase is consumed right away, so the same item can be bought again.
 */
public class DonationsFragment
        extends Fragment
{
    // Google Play static test product ids, offered instead of the catalog in debug mode
    private static final String[] testProductIds = new String[]{"android.test.purchased", "android.test.canceled", "android.test.refunded", "android.test.item_unavailable"};
    /**
     * These defaults hold until n0 copies the values from the arguments.
     */
    private boolean debug = false;
    private IabHelper iabHelper;
    private Spinner marketSpinner;
    private String publicKey = "";
    private String[] catalogIds = new String[0];
    private String[] catalogValues = new String[0];
    /**
     * Returns early once iabHelper is null. Only a successful result acts; failures and
     * cancellations are merely logged in debug mode. The thanks dialog is shown as soon as
     * consumption starts, not when it completes.
     */
    private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            boolean debugMode = DonationsFragment.this.debug;
            if (debugMode) {
                TronLog.logDebugTagged("Donations Library", "Purchase finished: " + result + ", purchase: " + purchase);
            }
            if (DonationsFragment.this.iabHelper == null) {
                return;
            }
            if (result.isSuccess())
            {
                if (DonationsFragment.this.debug) {
                    TronLog.logDebugTagged("Donations Library", "Purchase successful.");
                }
                DonationsFragment.this.iabHelper.consumeAsync(purchase, DonationsFragment.this.consumeListener);
                DonationsFragment fragment = DonationsFragment.this;
                int title = R.string.donations__thanks_dialog_title;
                String message = DonationsFragment.this.L(R.string.donations__thanks_dialog);
                fragment.showInfoDialog(17301659, title, message);
            }
        }
    };
    /**
     * Consumption only logs. Neither success nor failure changes the UI.
     */
    private IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener()
    {
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            if (DonationsFragment.this.debug) {
                TronLog.logDebugTagged("Donations Library", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            }
            if (DonationsFragment.this.iabHelper == null) {
                return;
            }
            if (result.isSuccess()) {
                if (DonationsFragment.this.debug) {
                    TronLog.logDebugTagged("Donations Library", "Consumption successful. Provisioning.");
                }
            }
            if (DonationsFragment.this.debug) {
                TronLog.logDebugTagged("Donations Library", "End consumption flow.");
            }
        }
    };

    /**
     * The spinner position indexes straight into testProductIds or catalogIds. This only matches
     * what is shown because the adapter in h0 uses testProductIds in debug and catalogValues
     * otherwise. With an empty adapter the position is -1 and the lookup throws.
     */
    private void donateSelected(View view)
    {
        int i = this.marketSpinner.getSelectedItemPosition();
        if (this.debug) {
            TronLog.logDebugTagged("Donations Library", "selected item in spinner: " + i);
        }
        if (this.debug) {
            this.iabHelper.launchPurchaseFlow(l(), testProductIds[i], "inapp", 0, this.purchaseListener, null);
        } else {
            this.iabHelper.launchPurchaseFlow(l(), this.catalogIds[i], "inapp", 0, this.purchaseListener, null);
        }
    }

    /**
     * The argument keys must match those read back in n0.
     */
    static DonationsFragment newInstance ( boolean debug, String publicKey, String[] catalog, String[] catalogValues )
    {
        DonationsFragment fragment = new DonationsFragment ();
        Bundle arguments = new Bundle ();
        arguments.putBoolean ( "debug", debug );
        arguments.putString ( "googlePubkey", publicKey );
        arguments.putStringArray ( "googleCatalog", catalog );
        arguments.putStringArray ( "googleCatalogValues", catalogValues );
        fragment.t1 ( arguments );
        return fragment;
    }

    /**
     * The dialog can be cancelled, and its single neutral button only dismisses it.
     */
    private void showInfoDialog ( int iconId, int titleId, String message )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder ( l () );
        builder.setIcon ( iconId );
        builder.setTitle ( titleId );
        builder.setMessage ( message );
        builder.setCancelable ( true );
        builder.setNeutralButton ( R.string.donations__button_close, new DialogInterface.OnClickListener ()
        {
            public void onClick ( DialogInterface dialog, int which )
            {
                dialog.dismiss ();
            }
        } );
        builder.show ();
    }

    public void D0 ()
    {
        AppState.setDonating(false);
        super.D0 ();
    }

    /**
     * K0 sets the donating flag; D0, L0 and s0 clear it.
     */
    public void K0 ()
    {
        AppState.setDonating(true);
        super.K0 ();
    }

    public void L0 ()
    {
        AppState.setDonating(false);
        super.L0 ();
    }

    /**
     * Views are looked up through the activity, not this fragment's own view, so these ids must be
     * unique in the activity layout.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void h0 ( Bundle savedInstanceState )
    {
        super.h0 ( savedInstanceState );
        AppState.setDonating(true);
        ((ViewStub) l().findViewById(R.id.donations__google_stub)).inflate();

        this.marketSpinner = ((Spinner) l().findViewById(R.id.donations__google_android_market_spinner));
        ArrayAdapter<String> adapter;
        if (this.debug) {
            adapter = new ArrayAdapter<>(l(), 17367048, testProductIds);
        } else {
            adapter = new ArrayAdapter<>(l(), 17367048, this.catalogValues);
        }
        adapter.setDropDownViewResource(17367049);
        this.marketSpinner.setAdapter(adapter);

        int buttonId = R.id.donations__google_android_market_donate_button;
        Button donateButton = (Button) l().findViewById(buttonId);
        donateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // An IllegalStateException from launching the purchase shows the not-supported
                // dialog instead of crashing.
                try {
                    DonationsFragment.this.donateSelected(view);
                } catch (IllegalStateException exception) {
                    boolean debugMode = DonationsFragment.this.debug;
                    if (debugMode) {
                        TronLog.logErrorTagged("Donations Library", exception.getMessage());
                    }
                    DonationsFragment fragment = DonationsFragment.this;
                    int icon = android.R.drawable.ic_dialog_alert;
                    int title = R.string.donations__google_android_market_not_supported_title;
                    String message = DonationsFragment.this.L(R.string.donations__google_android_market_not_supported);
                    fragment.showInfoDialog(icon, title, message);
                }
            }
        });
        if ( this.debug )
            TronLog.logDebugTagged ( "Donations Library", "Creating IAB helper." );
        this.iabHelper = new IabHelper ( l (), this.publicKey );
        this.iabHelper.enableDebugLogging ( this.debug );
        if ( this.debug )
            TronLog.logDebugTagged ( "Donations Library", "Starting setup." );
        this.iabHelper.startSetup ( new IabHelper.OnIabSetupFinishedListener()
                                    {
                                        public void onIabSetupFinished(IabResult result) {
                                            if (DonationsFragment.this.debug) {
                                                TronLog.logDebugTagged("Donations Library", "Setup finished.");
                                            }
                                            // After a successful setup nothing more happens. A
                                            // failed setup shows the same not-supported dialog as
                                            // a failed click.
                                            if (result.isSuccess()) {
                                                return;
                                            }
                                            DonationsFragment fragment = DonationsFragment.this;
                                            int icon = 17301543;
                                            int title = R.string.donations__google_android_market_not_supported_title;
                                            String message = DonationsFragment.this.L(R.string.donations__google_android_market_not_supported);
                                            fragment.showInfoDialog(icon, title, message);
                                        }
                                    } );
    }

    /**
     * Results go to the helper first. If there is no helper, the result is dropped without
     * reaching the superclass.
     */
    public void i0(int requestCode, int resultCode, Intent data)
    {
        if (this.debug) {
            TronLog.logDebugTagged("Donations Library", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        }
        IabHelper helper = this.iabHelper;
        if (helper == null) {
            return;
        }
        boolean handled = helper.handleActivityResult(requestCode, resultCode, data);
        if (!handled) {
            super.i0(requestCode, resultCode, data);
        } else if (this.debug) {
            TronLog.logDebugTagged("Donations Library", "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * A missing key leaves the matching field null rather than the empty default.
     */
    public void n0 ( Bundle savedInstanceState )
    {
        super.n0 ( savedInstanceState );
        AppState.setDonating(true);
        this.debug = q () != null ? q ().getBoolean ( "debug" ) : false;
        this.publicKey = q ().getString ( "googlePubkey" );
        this.catalogIds = q ().getStringArray ( "googleCatalog" );
        this.catalogValues = q ().getStringArray ( "googleCatalogValues" );
    }

    public View r0 ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // attachToRoot is false; the container is passed only for layout parameters.
        return inflater.inflate ( R.layout.donations__fragment, container, false );
    }

    public void s0 ()
    {
        AppState.setDonating(false);
        super.s0 ();
    }
}
