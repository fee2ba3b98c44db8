/*
 * Plain public fields with no logic, all zero until something fills them.
 */
package com.teltavan.tronlightbikegame.graphics;

/**
 * The layout of square tiles in a texture atlas, filled in by SceneRenderer.getTileAtlas.
 */
public class TileAtlas {
	public int size, tileWidth, tileHeight, tilesPerRow, tileCount;
	public float uvScale, baseA, baseB, baseC, edgeA, edgeB, edgeC;
}
