/*
 * Creates OpenGL textures for arena surfaces on first request and keeps them for reuse.
 * getTextureId maps a surface name and model index to a texture handle through lazy getters, each
 * filling a cache slot the first time and returning it afterwards. An unknown name, or an index
 * past the cache, returns 0. The skybox image set is fixed from remote configuration when the
 * object is built.
 */
package com.teltavan.tronlightbikegame.game;

import android.opengl.GLES20;

import com.teltavan.tronlightbikegame.R;
import com.teltavan.tronlightbikegame.graphics.GlTexture;
import com.teltavan.tronlightbikegame.remoteconfig.RemoteConfigManager;

import java.util.Arrays;

class TextureCache
{
    private GlTexture floorDamageTexture = null;
    /**
     * floorTextures, wallTextures and skyboxTextures parallel these id arrays, one cache slot per
     * id.
     */
    private final int[] floorIds   = {R.drawable.floor_1, R.drawable.floor_2, R.drawable.floor_3};

    private final int[] damageIds  = {R.drawable.floor_damage};

    private final int[] wallIds    = {R.drawable.wall_1, R.drawable.wall_1, R.drawable.wall_1, R.drawable.wall_1};

    /**
     * Built during field initialization, before the constructor body runs, so skyboxTextures gets
     * six slots; the remote flag is read once per TextureCache.
     */
    private final int[] skyboxIds  = loadSkyboxIds();

    private GlTexture[] floorTextures;
    private GlTexture[] wallTextures;
    private GlTexture[] skyboxTextures;

    TextureCache()
    {
        floorTextures  = new GlTexture[floorIds.length];
        Arrays.fill(floorTextures, null);
        wallTextures   = new GlTexture[wallIds.length];
        Arrays.fill(wallTextures, null);
        skyboxTextures = new GlTexture[skyboxIds.length];
        Arrays.fill(skyboxTextures, null);
    }

    /**
     * Flag 2 selects the alternate side image; the first four faces share one image and the last
     * two share the top image.
     */
    private int[] loadSkyboxIds()
    {
        boolean altAvailable = new RemoteConfigManager().isEnabled(2);

        int front  = altAvailable ? R.drawable.skybox_2 : R.drawable.skybox_1;

        int top    = R.drawable.skybox_t;

        return new int[]{front, front, front, front, top, top};
    }

    private GlTexture getFloorTexture(final int idIndex)
    {
        GlTexture tex = idIndex < floorTextures.length ? floorTextures[idIndex] : null;
        if (tex == null)
        {
            int textureId = idIndex <= floorIds.length ? floorIds[idIndex] : floorIds[0];
            tex = new GlTexture(textureId);
            if (idIndex < floorTextures.length) floorTextures[idIndex] = tex;
        }
        return tex;
    }

    private GlTexture getDamageTexture()
    {
        GlTexture tex = floorDamageTexture;
        if (tex == null)
        {
            tex = new GlTexture(damageIds[0]);
            floorDamageTexture = tex;
        }
        return tex;
    }

    private GlTexture getSkyboxTexture(final int idIndex)
    {
        GlTexture tex = idIndex < skyboxTextures.length ? skyboxTextures[idIndex] : null;
        if (tex == null)
        {
            int textureId = idIndex < skyboxIds.length ? skyboxIds[idIndex] : skyboxIds[0];
            // Skybox and wall textures use clamp-to-edge wrapping in both directions, unlike floor
            // and damage textures, which use GlTexture's one-argument constructor.
            tex = new GlTexture(textureId, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE, true);
            if (idIndex < skyboxTextures.length) skyboxTextures[idIndex] = tex;
        }
        return tex;
    }

    private GlTexture getWallTexture(final int idIndex)
    {
        GlTexture tex = idIndex < wallTextures.length ? wallTextures[idIndex] : null;
        if (tex == null)
        {
            int textureId = idIndex < wallIds.length ? wallIds[idIndex] : wallIds[0];
            tex = new GlTexture(textureId, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE, true);
            if (idIndex < wallTextures.length) wallTextures[idIndex] = tex;
        }
        return tex;
    }

    /**
     * Each branch checks modelIndex against its cache before loading, so the first call for an
     * index creates the texture and later calls return the cached id.
     */
    int getTextureId(final String surfaceName, final int modelIndex)
    {
        switch (surfaceName)
        {
            case "TexIdFloor":
            {
                if (modelIndex < floorTextures.length)
                {
                    GlTexture tex = getFloorTexture(modelIndex);
                    return tex != null ? tex.getId() : 0;
                }
                return 0;
            }

            case "TexIdWall":
            {
                if (modelIndex < wallTextures.length)
                {
                    GlTexture tex = getWallTexture(modelIndex);
                    return tex != null ? tex.getId() : 0;
                }
                return 0;
            }

            // Any in-range floor index maps to the single shared damage texture.
            case "TexIdFloorPirate":
            {
                if (modelIndex < floorTextures.length)
                {
                    GlTexture tex = getDamageTexture();
                    return tex != null ? tex.getId() : 0;
                }
                return 0;
            }

            case "TexIdSkybox":
            {
                if (modelIndex < skyboxTextures.length)
                {
                    GlTexture tex = getSkyboxTexture(modelIndex);
                    return tex != null ? tex.getId() : 0;
                }
                return 0;
            }

            default:
            {
                return 0;
            }
        }
    }
}
