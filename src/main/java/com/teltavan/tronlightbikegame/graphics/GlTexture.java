/*
 * Creates one texture object per instance, sets its filtering and wrapping, then uploads the
 * decoded drawable and frees the bitmap.
 */
package com.teltavan.tronlightbikegame.graphics;

import android.graphics.Bitmap;
import android.opengl.GLES11;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.teltavan.tronlightbikegame.game.BitmapLoader;

/**
 * A GL texture made from a drawable. Construct it on the GL thread, where a context is current.
 */
public class GlTexture {
	private final int id;

	/** A repeating, mipmapped texture. */
	public GlTexture(int resId) {
		this(resId, GLES20.GL_REPEAT, GLES20.GL_REPEAT, true);
	}

	public GlTexture(int resId, int wrapS, int wrapT, boolean mipmap) {
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		id = ids[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
		// Mipmapped sampling needs the levels that GL_GENERATE_MIPMAP builds when the image is
		// uploaded below.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
				mipmap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapS);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapT);
		// Set before texImage2D, since the levels are generated when level 0 is loaded.
		GLES11.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, mipmap ? 1 : 0);
		Bitmap bitmap = BitmapLoader.getBitmap(resId);
		// An undecodable drawable leaves the texture allocated but with no image.
		if (bitmap != null) {
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
	}

	public int getId() {
		return id;
	}
}
