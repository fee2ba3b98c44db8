/*
 * Looks up string resources by id through the app-wide Resources object.
 */
package com.teltavan.tronlightbikegame.game;

import com.teltavan.tronlightbikegame.AppState;

public class StringResolver {

	public String getText(int resourceId) {
		return AppState.getAppResources().getString(resourceId);
	}
}
