/*
 * Reads booleans and ints from the private preferences file, returning the fallback where a key is
 * absent.
 */
package com.teltavan.tronlightbikegame.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltavan.tronlightbikegame.AppState;

/**
 * The values stored in the app's shared preferences.
 */
public class Preferences {
	/**
	 * Opened when the object is made, so AppState's context must already be set.
	 */
	private final SharedPreferences stored =
			AppState.getAppContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);

	public boolean getBoolean(String key, boolean fallback) {
		return stored.getBoolean(key, fallback);
	}

	int getInt(String key, int fallback) {
		return stored.getInt(key, fallback);
	}
}
