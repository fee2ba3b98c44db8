/*
 * Runs an in-app donation flow: a spinner lists amounts, a button launches a Google Play purchase
 * of the product at the same position through IabHelper, and a successful purchase is consumed and
 * answered with a thank-you dialog. newInstance packs the arguments that onCreate reads;
 * onActivityCreated then fills the spinner, wires the button and starts billing setup. The host
 * activity forwards purchase results to onActivityResult, the helper reports them to
 * purchaseListener, and that starts consumption reported to consumeListener. Lifecycle methods set
 * AppState's donating flag on create and resume and clear it on pause, stop and destroy.
 */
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

public class DonationsFragment
        extends Fragment
{
    // Google Play static test product ids, offered instead of the catalog in debug mode
    private static final String[] testProductIds = new String[]{"android.test.purchased", "android.test.canceled", "android.test.refunded", "android.test.item_unavailable"};
    /**
     * These defaults hold until onCreate copies the values from the arguments.
     */
    private boolean debug = false;
    /**
     * Null until onActivityCreated creates it; both listeners and onActivityResult return early
     * while it is null.
     */
    private IabHelper iabHelper;
    private Spinner marketSpinner;
    private String publicKey = "";
    private String[] catalogIds = new String[0];
    private String[] catalogValues = new String[0];
    /**
     * Only a successful result is acted on: consumption is started and the thanks dialog opens at
     * once, without waiting for consumption to finish. A failed or cancelled purchase shows
     * nothing.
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
                String message = DonationsFragment.this.getString(R.string.donations__thanks_dialog);
                fragment.showInfoDialog(android.R.drawable.ic_dialog_info, title, message);
            }
        }
    };
    /**
     * Only logs, and only in debug mode; neither a successful nor a failed consumption shows
     * anything to the user.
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
     * what is shown because the adapter in onActivityCreated uses testProductIds in debug and catalogValues
     * otherwise. With an empty adapter the position is -1 and the lookup throws.
     */
    private void donateSelected(View view)
    {
        // Follows the spinner's current selection, which is the first item once a non-empty
        // adapter is set.
        int i = this.marketSpinner.getSelectedItemPosition();
        if (this.debug) {
            TronLog.logDebugTagged("Donations Library", "selected item in spinner: " + i);
        }
        if (this.debug) {
            // Item type "inapp", request code 0 and no extra payload are passed; an
            // IllegalStateException thrown here is caught by the button listener.
            this.iabHelper.launchPurchaseFlow(getActivity(), testProductIds[i], "inapp", 0, this.purchaseListener, null);
        } else {
            this.iabHelper.launchPurchaseFlow(getActivity(), this.catalogIds[i], "inapp", 0, this.purchaseListener, null);
        }
    }

    /**
     * The argument keys must match those read back in onCreate.
     */
    static DonationsFragment newInstance ( boolean debug, String publicKey, String[] catalog, String[] catalogValues )
    {
        DonationsFragment fragment = new DonationsFragment ();
        Bundle arguments = new Bundle ();
        arguments.putBoolean ( "debug", debug );
        arguments.putString ( "googlePubkey", publicKey );
        arguments.putStringArray ( "googleCatalog", catalog );
        arguments.putStringArray ( "googleCatalogValues", catalogValues );
        fragment.setArguments ( arguments );
        return fragment;
    }

    /**
     * Builds on getActivity(), so the fragment must still be attached; the dialog can be cancelled
     * and its neutral close button only dismisses it.
     */
    private void showInfoDialog ( int iconId, int titleId, String message )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder ( getActivity () );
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

    public void onPause ()
    {
        AppState.setDonating(false);
        super.onPause ();
    }

    /**
     * onResume sets the donating flag; onPause, onStop and onDestroy clear it.
     */
    public void onResume ()
    {
        AppState.setDonating(true);
        super.onResume ();
    }

    public void onStop ()
    {
        AppState.setDonating(false);
        super.onStop ();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onActivityCreated ( Bundle savedInstanceState )
    {
        super.onActivityCreated ( savedInstanceState );
        AppState.setDonating(true);
        ((ViewStub) getActivity().findViewById(R.id.donations__google_stub)).inflate();

        // The spinner and donate button are looked up through the activity's view tree after the
        // stub has been inflated.
        this.marketSpinner = getActivity().findViewById(R.id.donations__google_android_market_spinner);
        ArrayAdapter<String> adapter;
        if (this.debug) {
            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, testProductIds);
        } else {
            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, this.catalogValues);
        }
        // The opened list uses the dropdown item layout while the closed spinner keeps
        // simple_spinner_item.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.marketSpinner.setAdapter(adapter);

        int buttonId = R.id.donations__google_android_market_donate_button;
        Button donateButton = getActivity().findViewById(buttonId);
        donateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // An IllegalStateException from the purchase launch is shown as the not-supported
                // dialog instead of ending the app.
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
                    String message = DonationsFragment.this.getString(R.string.donations__google_android_market_not_supported);
                    fragment.showInfoDialog(icon, title, message);
                }
            }
        });
        if ( this.debug )
            TronLog.logDebugTagged ( "Donations Library", "Creating IAB helper." );
        // The helper gets the public key from the arguments, and its debug logging follows the
        // debug argument.
        this.iabHelper = new IabHelper ( getActivity (), this.publicKey );
        this.iabHelper.enableDebugLogging ( this.debug );
        if ( this.debug )
            TronLog.logDebugTagged ( "Donations Library", "Starting setup." );
        this.iabHelper.startSetup ( new IabHelper.OnIabSetupFinishedListener()
                                    {
                                        // Success ends silently; any failure shows the same
                                        // not-supported dialog as a failed launch.
                                        public void onIabSetupFinished(IabResult result) {
                                            if (DonationsFragment.this.debug) {
                                                TronLog.logDebugTagged("Donations Library", "Setup finished.");
                                            }
                                            if (result.isSuccess()) {
                                                return;
                                            }
                                            DonationsFragment fragment = DonationsFragment.this;
                                            int icon = android.R.drawable.ic_dialog_alert;
                                            int title = R.string.donations__google_android_market_not_supported_title;
                                            String message = DonationsFragment.this.getString(R.string.donations__google_android_market_not_supported);
                                            fragment.showInfoDialog(icon, title, message);
                                        }
                                    } );
    }

    /**
     * Receives the results the host activity forwards. Results the helper does not claim go to the
     * superclass, and all results are dropped while the helper is null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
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
            super.onActivityResult(requestCode, resultCode, data);
        } else if (this.debug) {
            TronLog.logDebugTagged("Donations Library", "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Sets the donating flag as soon as the fragment is created. The bundle from newInstance
     * supplies all four values, and a missing debug key reads as false.
     */
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        AppState.setDonating(true);
        this.debug = getArguments () != null ? getArguments ().getBoolean ( "debug" ) : false;
        this.publicKey = getArguments ().getString ( "googlePubkey" );
        this.catalogIds = getArguments ().getStringArray ( "googleCatalog" );
        this.catalogValues = getArguments ().getStringArray ( "googleCatalogValues" );
    }

    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // attachToRoot is false, so the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate ( R.layout.donations__fragment, container, false );
    }

    public void onDestroy ()
    {
        AppState.setDonating(false);
        super.onDestroy ();
    }
}
