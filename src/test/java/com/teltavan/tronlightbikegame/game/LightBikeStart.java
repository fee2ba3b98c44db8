/*
 * Runs a whole session end to end and prints what happened instead of asserting. The store is
 * installed first, then the game is launched and its surface built. Up to 3600 frames follow, with
 * a tap every 120 frames. Each new toast is printed with a timestamp, and so is every cycle's
 * fuel, every 600 frames and at game over. Afterwards the donation screen opens from the game
 * activity, lists its catalog and donates position 1, reporting how the buy screen ended.
 */
package com.teltavan.tronlightbikegame.game;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.StandInBillingService;
import com.teltavan.tronlightbikegame.Host;
import com.teltavan.tronlightbikegame.LightBikeActivity;
import com.teltavan.tronlightbikegame.R;
import com.teltavan.tronlightbikegame.donations.DonationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the game screen in its host, Robolectric, with the store installed, plays a match
 * with a tap every two seconds and prints what it did, then opens the donation screen from the menu
 * and donates once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ToastWithView.class)
public class LightBikeStart {

    @Test
    public void play() throws Exception {
        StandInBillingService store = Host.installStore();
        LightBikeActivity activity = Host.start().get();
        GameController controller = Host.surface();
        int toasts = 0;
        // 60 × 60 frames at 16 ms each is about 57.6 s of play; the loop stops early once the
        // match is over.
        for (int frame = 1; frame <= 60 * 60 && !Host.gameOver(); frame++) {
            if (frame % 120 == 0) {
                // Taps alternate between the two x positions: 1000 at frames 120, 360, 600 and so
                // on, and 100 at frames 240, 480 and so on.
                Host.tap(activity, frame % 240 == 0 ? 100 : 1000);
            }
            Host.frames(controller, 1);
            // toasts counts the toasts already printed, so each new one is printed once.
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                Toast toast = ShadowToast.getLatestToast();
                // Time is frame × 16 ms, shown in seconds; frame 120 prints 1.92 s.
                System.out.println(frame * 16 / 1000f + " s: " + ((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).getText());
            }
            if (frame % 600 == 0 || Host.gameOver()) {
                // Dead cycles are marked "(out)" after their fuel.
                StringBuilder line = new StringBuilder(frame * 16 / 1000f + " s: fuel");
                for (LightCycle cycle : controller.cycles) {
                    line.append(' ').append(cycle.fuel).append(cycle.isDead() ? " (out)" : "");
                }
                System.out.println(line);
            }
        }
        System.out.println(Host.gameOver() ? "The match is over: the end track plays." : "The player is still riding.");

        DonationActivity screen = Host.openDonations(activity).get();
        Spinner catalog = screen.findViewById(R.id.donations__google_android_market_spinner);
        System.out.print("Menu opened the donation screen; it offers:");
        for (int i = 0; i < catalog.getCount(); i++) {
            System.out.print((i == 0 ? " " : ", ") + catalog.getItemAtPosition(i));
        }
        System.out.println();
        Intent buyScreen = Host.donate(screen, 1);
        System.out.println("Donated " + catalog.getSelectedItem() + ": the store's buy screen opened for " + buyScreen.getStringExtra("sku"));
        // RESULT_CANCELED is reported as unpaid, and any other result code as paid.
        Instrumentation.ActivityResult result = Host.finishBuyScreen(screen, store, buyScreen);
        System.out.println("It ended " + (result.getResultCode() == Activity.RESULT_CANCELED ? "cancelled (unpaid)" : "paid")
                + "; " + (ShadowAlertDialog.getLatestAlertDialog() == null ? "no thanks dialog showed." : "a dialog showed."));
    }
}
