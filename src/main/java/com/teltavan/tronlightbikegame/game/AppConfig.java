/*
 * Static fields shared by the game package. preferences and settings stay null until they are set
 * elsewhere, and pickColorIndex reads preferences, so it needs them set first.
 */
package com.teltavan.tronlightbikegame.game;

import com.teltavan.tronlightbikegame.settings.GameSettings;

/**
 * Process-wide game configuration: the stored preferences, the current settings and the match
 * line-up.
 */
public class AppConfig {
	public static Preferences preferences;
	/** Set by GameSettings.load(true). */
	public static GameSettings settings;
	/** At most six: the colour, name and steering tables hold six cycles. */
	static int playerCount = 4;
	/** Whether the recognizer loop may play with the game track. */
	public static boolean recognizerMode = true;
	/**
	 * One picker and one toast helper serve the whole process.
	 */
	static final ColorPicker colorPicker = new ColorPicker();
	private static final ToastHelper hud = new ToastHelper();

	/** Slot 0 is the player; every other slot is a computer cycle. */
	static boolean isHumanPlayer(int player) {
		// Matches GameController, which steers only cycles[0] from taps and hands the other cycles
		// to BikeAi.
		return player == 0;
	}

	/** Messages to the player are shown as toasts. */
	static ToastHelper getHud() {
		return hud;
	}

	static class ColorPicker {
		/** The player's stored colour, blue (0) where none is stored. */
		int pickColorIndex() {
			return preferences.getInt("playerColor", 0);
		}
	}
}
