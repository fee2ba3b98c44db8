/*
 * Holds the scene's GL texture ids and powerup flags in static fields and sets common GL state for
 * each frame. The constructor resets all of that state to -1, false or 0, initialises
 * PowerupTextures, then loads wall, floor and skybox ids from a TextureCache. setupGlState calls
 * loadTextures again, which only fetches floor ids still at -1 or arrays that IntArrays reports as
 * unset.
 */
package com.teltavan.tronlightbikegame.game;

import android.opengl.GLES11;
import android.opengl.GLES20;

import com.teltavan.tronlightbikegame.graphics.TileAtlas;

import java.util.Arrays;
import java.util.Random;

public class SceneRenderer
{

	private static Random random;
	private static TextureCache textureCache;

	public SceneRenderer()
	{
		random = new Random();
		textureCache = new TextureCache();
		variant = 0;
		wallIndices = new int[4];
		Arrays.fill(wallIndices, -1);
		wallTextures = new int[4];
		Arrays.fill(wallTextures, -1);
		skyboxTextures = new int[6];
		Arrays.fill(skyboxTextures, -1);
		floorTextureId = -1;
		floorPirateTextureId = -1;
		bonusActive = false;
		damageActive = false;
		tileAtlas = null;
		BufferUtil.init();
		counter = 0;
		new PowerupTextures().init();
		loadTextures();
	}

	public static TileAtlas getTileAtlas()
	{
		// Built once on first call: 256 / 32 gives 8 tiles per row and 64 tiles in all, and each
		// tile spans 32 / 256 = 0.125 of the texture coordinate range.
		if (tileAtlas == null)
		{
			tileAtlas = new TileAtlas();
			tileAtlas.size = 256;
			tileAtlas.tileWidth = 32;
			tileAtlas.tileHeight = 32;
			tileAtlas.edgeA = tileAtlas.baseA;
			tileAtlas.edgeB = tileAtlas.baseB;
			tileAtlas.edgeC = tileAtlas.baseC;
			tileAtlas.tilesPerRow = 256 / 32;
			tileAtlas.tileCount = tileAtlas.tilesPerRow * tileAtlas.tilesPerRow;
			tileAtlas.uvScale = 32F / 256F;
		}
		return tileAtlas;
	}

	static void loadTextures()
	{
		loadWallTextures();
		loadFloorTextures();
		loadSkyboxTextures();
		// counter is zeroed on every call, even when no texture is reloaded;
		// PowerupTextures.getActiveTextureId shows the pirate floor only while counter is
		// positive.
		resetCounter();
	}

	private static void loadFloorTextures()
	{
		if (floorTextureId == -1 || floorPirateTextureId == -1)
		{
			// Floor and pirate floor share one random variant from 0 to 2, so the pair always
			// matches.
			variant = random.nextInt(3);
			floorTextureId = textureCache.getTextureId("TexIdFloor", variant);
			floorPirateTextureId = textureCache.getTextureId("TexIdFloorPirate", variant);
		}
	}

	private static void loadSkyboxTextures()
	{
		if (IntArrays.isUnset(skyboxTextures))
		{
			// nextInt(1) always returns 0, so the six skybox ids come from indices 0 to 5.
			int variant = random.nextInt(1);
			for (int i = 0; i < skyboxTextures.length; i++)
				skyboxTextures[i] = textureCache.getTextureId("TexIdSkybox", variant * 6 + i);

		}
	}

	private static void loadWallTextures()
	{
		if (IntArrays.isUnset(wallIndices) || IntArrays.isUnset(wallTextures))
		{
			// As with the skybox the variant is 0, giving wall indices 0 to 3.
			int variant = random.nextInt(1);
			for (int i = 0; i < wallIndices.length; i++)
			{
				wallIndices[i] = variant * 4 + i;
				wallTextures[i] = textureCache.getTextureId("TexIdWall", wallIndices[i]);
			}

		}
	}

	private static void resetCounter()
	{
		counter = 0;
	}

	public void setupGlState()
	{
		// Sets smooth shading, standard alpha blending, depth test and lighting.
		GLES11.glShadeModel(GLES11.GL_SMOOTH);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES11.GL_LIGHTING);
		loadTextures();
	}

	public void clearScreen()
	{
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
		// Both buffers are cleared, to opaque black and far depth.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		GLES11.glLoadIdentity();
	}

	private static int variant;
	private static int wallIndices[];
	public static int wallTextures[];
	public static int skyboxTextures[];
	static int floorTextureId;
	static int floorPirateTextureId;
	static int counter;
	static boolean bonusActive;
	static boolean damageActive;
	private static TileAtlas tileAtlas;
}
