/*
 * Hosts the match: onCreate sets up the shared AppState, builds a GameController and hands it to a
 * GLSurfaceView as its renderer, so every frame runs on the GL thread. Taps reach the controller
 * through turnPlayer, and the options menu opens the donation screen. onResume and onPause flip
 * the shared running, first-run and paused flags before asking SoundManager to play whatever fits
 * the new state.
 */
package com.teltavan.tronlightbikegame;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.teltavan.tronlightbikegame.donations.DonationActivity;
import com.teltavan.tronlightbikegame.game.GameController;
import com.teltavan.tronlightbikegame.sound.SoundManager;

/**
 * The game screen and the app's start: the match runs in a GLSurfaceView.
 */
public class LightBikeActivity extends Activity {
    private GLSurfaceView surface;
    private GameController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.init(getApplicationContext(), this);
        AppState.initSharedVariables();
        controller = new GameController();
        // Registered so that other code, such as Host.surface, can reach this controller through
        // AppState.
        AppState.setController(controller);
        surface = new GLSurfaceView(this);
        surface.setRenderer(controller);
        setContentView(surface);
    }

    /**
     * A tap on the left half of the screen turns the player's cycle left, on the right half right.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Example: with screenSize[0] at 1280, a tap at x 500 falls below 640 and sends 3
            // (left), while a tap at x 700 sends 1 (right).
            controller.turnPlayer(event.getX() < AppState.screenSize[0] / 2f ? 3 : 1);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.action_donate);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item opens the donation screen, since the menu holds only the one added in
        // onCreateOptionsMenu.
        startActivity(new Intent(this, DonationActivity.class));
        return true;
    }

    /**
     * A running match plays the game track with the engine loop; once the match is over nothing
     * starts again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        surface.onResume();
        AppState.setGameRunning(true);
        // firstRun is true only while the match is not yet over.
        AppState.setFirstRun(!AppState.isGameOver());
        AppState.setPaused(false);
        SoundManager.playAppropriateSound();
    }

    /**
     * A pause stops all sound.
     */
    @Override
    protected void onPause() {
        // Paused is set before the sound call so that playAppropriateSound sees the pause.
        AppState.setPaused(true);
        SoundManager.playAppropriateSound();
        surface.onPause();
        super.onPause();
    }
}
