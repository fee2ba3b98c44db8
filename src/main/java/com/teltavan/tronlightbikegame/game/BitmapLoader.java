/*
 * Loads drawables as bitmaps for GL textures.
 */
package com.teltavan.tronlightbikegame.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teltavan.tronlightbikegame.AppState;

public class BitmapLoader {

	/**
	 * Decodes a drawable at its own size; null when it can't be decoded.
	 */
	public static Bitmap getBitmap(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inScaled off the decoder does not scale the drawable to the screen density, so the
		// bitmap keeps the image's own pixel size.
		options.inScaled = false;
		return BitmapFactory.decodeResource(AppState.getAppResources(), resId, options);
	}
}
