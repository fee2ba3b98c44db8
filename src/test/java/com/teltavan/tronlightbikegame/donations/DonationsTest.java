/*
 * Robolectric tests of the donation screen opened from the game activity: its catalog spinner, the
 * store buy screen each donation launches, the not-supported dialog shown when no billing store is
 * installed, and the signature check before a purchase is consumed. Host.installStore() must run
 * before Host.openDonations, because a screen opened without a store reports not supported at
 * once. Host.donating() tells whether the screen is attached to the store, and the tests follow it
 * through pause, resume and destroy.
 */
package com.teltavan.tronlightbikegame.donations;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.widget.Spinner;

import com.android.vending.billing.StandInBillingService;
import com.teltavan.tronlightbikegame.Host;
import com.teltavan.tronlightbikegame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DonationsTest {
    /**
     * The application context, used to read the expected resource strings and arrays.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Donates the catalog item at the spinner position; the store's buy screen ends as the store decides. */
    private static Intent donate(DonationActivity screen, StandInBillingService store, int position) throws Exception {
        Intent buyScreen = Host.donate(screen, position);
        Host.finishBuyScreen(screen, store, buyScreen);
        return buyScreen;
    }

    @Test
    public void aDonationReachesTheStoreForTheChosenItemAndComesBackUnpaid() throws Exception {
        StandInBillingService store = Host.installStore();
        ActivityController<DonationActivity> screen = Host.openDonations(Host.start().get());
        assertTrue(Host.donating());
        Spinner spinner = screen.get().findViewById(R.id.donations__google_android_market_spinner);
        // The catalog has six entries, and position 2 must yield the product id "cup_of_coffee20",
        // so the spinner's order and the product id order line up.
        assertEquals(6, spinner.getAdapter().getCount());
        assertEquals("20 cups of coffee", spinner.getAdapter().getItem(2));

        assertEquals("cup_of_coffee20", donate(screen.get(), store, 2).getStringExtra("sku"));
        // An unpaid return from the store shows no dialog at all, neither thanks nor error.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Pausing drops the store connection and resuming restores it; a full pause, stop and
        // destroy leaves it dropped.
        screen.pause();
        assertFalse(Host.donating());
        screen.resume();
        assertTrue(Host.donating());
        screen.pause().stop().destroy();
        assertFalse(Host.donating());
    }

    @Test
    public void withNoStoreSetupFailsAndADonationShowsNotSupported() throws Exception {
        DonationActivity screen = Host.openDonations(Host.start().get()).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no store installed, setup fails while the screen opens, and the not-supported
        // message shows before any donation.
        assertEquals(app.getString(R.string.donations__google_android_market_not_supported), shadowOf(dialog).getMessage());
        dialog.dismiss();
        // Once the first dialog is dismissed, a donate press shows a new dialog.
        screen.findViewById(R.id.donations__google_android_market_donate_button).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void onlyAPurchaseSignedForTheAppsKeyIsConsumedAndThankedFor() throws Exception {
        // A fresh RSA pair is made for each run, and the store signs its purchases with the
        // private half.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        StandInBillingService store = Host.installStore();
        store.signWith(keys.getPrivate());
        DonationActivity screen = Host.openDonations(Host.start().get()).get();

        // The first screen was built without this public key, so the signed purchase at position 0
        // stays owned and brings no dialog.
        donate(screen, store, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(store.owns("cup_of_coffee"));

        // This replacement fragment carries the matching public key as Base64 with no line breaks,
        // together with the same product ids and catalog labels.
        DonationsFragment fragment = DonationsFragment.newInstance(false,
                Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP), DonationActivity.catalogProductIds,
                app.getResources().getStringArray(R.array.donation_google_catalog_values));
        // The old fragment is removed and the new one added under the same tag, both committed at
        // once, so the swap is complete before the looper runs the new fragment's setup.
        screen.getSupportFragmentManager().beginTransaction()
                .remove(screen.getSupportFragmentManager().findFragmentByTag("donationsFragment")).commitNow();
        screen.getSupportFragmentManager().beginTransaction()
                .add(R.id.donations_activity_container, fragment, "donationsFragment").commitNow();
        // Runs the new fragment's pending setup work before the donation is made.
        ShadowLooper.idleMainLooper();
        // Position 5 is the last of the six entries.
        assertEquals("cup_of_coffee400", donate(screen, store, 5).getStringExtra("sku"));
        assertEquals(app.getString(R.string.donations__thanks_dialog), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Consumption can finish after the thanks dialog and off the test thread, so ownership is
        // polled up to 100 times at 20 ms (two seconds in all) before the final check.
        for (int wait = 0; wait < 100 && store.owns("cup_of_coffee400"); wait++) {
            Thread.sleep(20);
        }
        assertFalse(store.owns("cup_of_coffee400"));
    }
}
