/*
 * Keeps lazily created GL textures for the impact, bonus and damage powerups in static fields,
 * plus the id of the one currently picked. init sets the resource ids, clears every texture to
 * null and every id to -1, then loads all three; the getters load again on demand if a texture is
 * still null. getSelectedTextureId flips a coin between damage and bonus only while
 * AppState.isMusicOn() or Flash.enabled is true. It records the pick in SceneRenderer.damageActive
 * and bonusActive and clears both triggers, so one trigger yields one pick.
 */
package com.teltavan.tronlightbikegame.game;

import android.opengl.GLES20;

import com.teltavan.tronlightbikegame.AppState;
import com.teltavan.tronlightbikegame.R;
import com.teltavan.tronlightbikegame.graphics.GlTexture;

import java.util.Random;

public class PowerupTextures {
    public PowerupTextures() {
    }

    /**
     * After this call getSelectedTextureId returns -1 until a trigger causes a new pick.
     */
    static void resetSelection() {
        selectedTextureId = -1;
    }

    private static void loadImpactTexture() {
        if (impactTexture == null) {
            impactTexture = new GlTexture(impactResId, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE, true);
            impactTextureId = impactTexture.getId();
        }
    }

    private static void loadDamageTexture() {
        if (damageTexture == null) {
            damageTexture = new GlTexture(damageResId, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE, true);
            damageTextureId = damageTexture.getId();
        }
    }

    /**
     * Exactly one of the two SceneRenderer flags ends up true, matching the chosen texture; with
     * no trigger set nothing changes and the previous pick is returned again.
     */
    private static void chooseTexture() {
        if (AppState.isMusicOn() || Flash.enabled) {
            Random random = new Random();
            if (random.nextBoolean()) {
                SceneRenderer.bonusActive = false;
                SceneRenderer.damageActive = true;
                selectedTextureId = getDamageTexture();
            } else {
                SceneRenderer.bonusActive = true;
                SceneRenderer.damageActive = false;
                selectedTextureId = getBonusTextureId();
            }
            // Clearing both triggers here stops later calls from picking again until one of them
            // is set anew.
            Flash.enabled = false;
            AppState.setMusicOn(false);
        }
    }

    private static int getDamageTexture() {
        loadDamageTexture();
        return damageTextureId;
    }

    static int getSelectedTextureId() {
        chooseTexture();
        return selectedTextureId;
    }

    static int getImpactTextureId() {
        loadImpactTexture();
        return impactTextureId;
    }

    /**
     * The pirate floor is returned only when the counter is positive and the damage pick set
     * damageActive. Otherwise the plain floor is returned.
     */
    public static int getActiveTextureId() {
        if (SceneRenderer.counter > 0) {
            if (SceneRenderer.damageActive)
                return SceneRenderer.floorPirateTextureId;
        }
        return SceneRenderer.floorTextureId;
    }

    private static int getBonusTextureId() {
        loadBonusTexture();
        return bonusTextureId;
    }

    private static void loadBonusTexture() {
        if (bonusTexture == null) {
            bonusTexture = new GlTexture(bonusResId, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE, true);
            bonusTextureId = bonusTexture.getId();
        }
    }

    /**
     * Setting the textures to null before loadAll forces three new GlTexture objects on every
     * call, since each load method only creates a texture when its field is null.
     */
    void init() {
        impactResId = R.drawable.impact;
        bonusResId = R.drawable.bonus;
        damageResId = R.drawable.damage;
        impactTexture = null;
        bonusTexture = null;
        damageTexture = null;
        impactTextureId = -1;
        bonusTextureId = -1;
        damageTextureId = -1;
        selectedTextureId = -1;
        loadAll();
    }

    private void loadAll() {
        loadImpactTexture();
        loadBonusTexture();
        loadDamageTexture();
    }

    private static GlTexture impactTexture;
    private static int impactResId;
    private static int impactTextureId;
    private static int bonusTextureId;
    private static int damageTextureId;
    private static int selectedTextureId;
    private static GlTexture bonusTexture;
    private static int bonusResId;
    private static GlTexture damageTexture;
    private static int damageResId;
}
