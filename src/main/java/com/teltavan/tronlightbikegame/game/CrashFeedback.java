/*
 * Vibrates the device briefly when the player crashes, through the app context.
 */
package com.teltavan.tronlightbikegame.game;

import android.content.Context;
import android.os.Vibrator;

import com.teltavan.tronlightbikegame.AppState;

class CrashFeedback {

	/**
	 * A short vibration for the player's crash.
	 */
	void trigger() {
		Vibrator vibrator = (Vibrator) AppState.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
		// Skipped when no vibrator service is returned.
		if (vibrator != null) {
			vibrator.vibrate(100);
		}
	}
}
