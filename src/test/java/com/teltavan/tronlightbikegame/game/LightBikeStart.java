package com.teltavan.tronlightbikegame.game;

import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltavan.tronlightbikegame.Host;
import com.teltavan.tronlightbikegame.LightBikeActivity;
import com.teltavan.tronlightbikegame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the game screen in its host, Robolectric, plays a match with a tap every two
 * seconds and prints what it did, then opens the donation screen from the menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ToastWithView.class)
public class LightBikeStart {

    @Test
    public void play() throws Exception {
        LightBikeActivity activity = Host.start().get();
        GameController controller = Host.surface();
        int toasts = 0;
        for (int frame = 1; frame <= 60 * 60 && !Host.gameOver(); frame++) {
            if (frame % 120 == 0) {
                Host.tap(activity, frame % 240 == 0 ? 100 : 1000);
            }
            Host.frames(controller, 1);
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                Toast toast = ShadowToast.getLatestToast();
                System.out.println(frame * 16 / 1000f + " s: " + ((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).getText());
            }
            if (frame % 600 == 0 || Host.gameOver()) {
                StringBuilder line = new StringBuilder(frame * 16 / 1000f + " s: fuel");
                for (LightCycle cycle : controller.cycles) {
                    line.append(' ').append(cycle.fuel).append(cycle.isDead() ? " (out)" : "");
                }
                System.out.println(line);
            }
        }
        System.out.println(Host.gameOver() ? "The match is over: the end track plays." : "The player is still riding.");
        shadowOf(activity).clickMenuItem(R.string.action_donate);
        System.out.println("Menu opened: " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
