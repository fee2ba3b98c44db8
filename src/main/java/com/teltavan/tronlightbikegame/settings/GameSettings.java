/*
 * Holds three flags that load reads from preferences; all three are false until load runs.
 */
package com.teltavan.tronlightbikegame.settings;

import com.teltavan.tronlightbikegame.game.AppConfig;

/**
 * The player's sound settings, each on where nothing is stored.
 */
public class GameSettings {
	private boolean musicOn, soundOn, recognizerOn;

	/**
	 * Reads the stored settings; with current set they become the ones the game plays by.
	 */
	public void load(boolean current) {
		// AppConfig.preferences must be set before load is called.
		musicOn = AppConfig.preferences.getBoolean("music", true);
		soundOn = AppConfig.preferences.getBoolean("sound", true);
		recognizerOn = AppConfig.preferences.getBoolean("recognizer", true);
		// load(false) reads the values without replacing AppConfig.settings.
		if (current) {
			AppConfig.settings = this;
		}
	}

	public boolean isMusicOn() {
		return musicOn;
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	public boolean isRecognizerOn() {
		return recognizerOn;
	}
}
