/*
 * Robolectric tests of the pieces a match steers and draws, all reached through a running match
 * built by Host.start() and Host.surface(). Cycles are placed with MatchTest.aim and frames are
 * advanced with Host.frames. Private state, such as the impact-quad pool, the flash centre and the
 * texture cache, is read by reflection through Host.field. Flash, SceneRenderer and TrailSegment
 * keep their state in statics, which the launch in start() sets up before each test.
 */
package com.teltavan.tronlightbikegame.game;

import android.media.SoundPool;

import com.teltavan.tronlightbikegame.Host;
import com.teltavan.tronlightbikegame.R;
import com.teltavan.tronlightbikegame.graphics.TrailJoint;
import com.teltavan.tronlightbikegame.sound.SoundManager;
import com.google.firebase.remoteconfig.RemoteConfigBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.teltavan.tronlightbikegame.game.MatchTest.aim;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the match steers and draws: computer cycles, flashes, impact quads, trails and the scene.
 */
@RunWith(RobolectricTestRunner.class)
public class ArenaTest {
    /**
     * The running match; its cycles array holds the player at index 0 and the computer cycles
     * after it.
     */
    private GameController match;

    @Before
    public void start() throws Exception {
        Host.start();
        match = Host.surface();
    }

    @Test
    public void aComputerCycleTurnsAwayFromAWallAheadTowardTheOpenSide() {
        // Cycles 2 and 3 are parked away from cycle 1, which is put at (195, 20) on heading 3
        // facing a wall; heading 2 is the side the test expects to be open.
        aim(match.cycles[2], 0, 10, 190);
        aim(match.cycles[3], 0, 30, 190);
        LightCycle computer = aim(match.cycles[1], 3, 195, 20);
        BikeAi ai = new BikeAi();
        ai.setTime(1000);
        ai.update(1);
        assertEquals(2, computer.getHeading());
    }

    @Test
    public void aSunkFlashHitAddsFuelBelowTheMaximumAndBringsTheDamageFloor() throws Exception {
        LightCycle player = match.cycles[0];
        Flash.spawn(GameController.ARENA_SIZE, 100);
        // Repeats the texture selection, setting Flash.enabled before each try, until it leaves
        // SceneRenderer.damageActive set.
        do {
            Flash.enabled = true;
            PowerupTextures.getSelectedTextureId();
        } while (!SceneRenderer.damageActive);
        float x = Host.field(Flash.instance, "centerX"), y = Host.field(Flash.instance, "centerY");
        aim(player, 0, x, y);
        for (int i = 1; i < match.cycles.length; i++) {
            aim(match.cycles[i], 3, 10, 10 * i); // the computer cycles ride by a corner, out of the flash's reach
        }
        player.turn(0, 0);
        assertEquals(0, Flash.checkHit(player));
        // 300 updates let the flash sink, after which the active texture is back to the plain
        // floor.
        for (int i = 0; i < 300; i++) {
            Flash.updateFlash();
        }
        assertEquals(SceneRenderer.floorTextureId, PowerupTextures.getActiveTextureId());
        player.fuel = 50;
        player.maxFuel = 100;
        // The fuel bonus equals the player's joint count, so that count is saved before the frame.
        // With fuel 50, a maximum of 100 and 3 joints, fuel ends at 53.
        int joints = player.segmentIndex;

        Host.frames(match, 1);

        assertEquals(50 + joints, player.fuel);
        assertNull(Flash.instance);
        assertEquals(1, SceneRenderer.counter);
        assertEquals(SceneRenderer.floorPirateTextureId, PowerupTextures.getActiveTextureId());
        SoundPool sounds = Host.field(SoundManager.class, "mSoundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.bonus_sound));
    }

    @Test
    public void anImpactQuadLastsOneFrameForEachSixteenthOfSpeed() throws Exception {
        LightCycle player = match.cycles[0];
        TrailSegment.spawn(player);
        TrailSegment[] pool = Host.field(TrailSegment.class, "pool");
        // The quad lasts speed × 16 updates, rounded. At a speed of 0.5 it survives 8 updates and
        // is gone on the ninth.
        for (int i = Math.round(player.getSpeed() * 16); i > 0; i--) {
            TrailSegment.updateAll();
        }
        assertNotNull(pool[0]);
        TrailSegment.updateAll();
        assertNull(pool[0]);
    }

    @Test
    public void aResetTrailIsDrawnUntilItHasFaded() {
        // A one-element array lets the anonymous drawer count its calls.
        int[] draws = {0};
        TrailRenderer trails = new TrailRenderer(new TrailQuadDrawer() {
            @Override
            void draw(TrailJoint[] joints, int length, float alpha, float[] color) {
                draws[0]++;
            }
        });
        new LightCycle(trails, 1, GameController.ARENA_SIZE, 2).extendFuel(100, 0);
        for (int i = 0; i < 4; i++) {
            // Four fade passes of 20 draw the trail only twice, because after two passes it has
            // faded and is no longer drawn.
            trails.drawAndFade(20);
        }
        assertEquals(2, draws[0]);
    }

    @Test
    public void theSceneLoadsEveryTextureAndTheSkyboxSideFollowsFlagTwo() throws Exception {
        // Every wall and skybox slot must hold a loaded texture id.
        assertFalse(IntArrays.isUnset(SceneRenderer.wallTextures));
        assertFalse(IntArrays.isUnset(SceneRenderer.skyboxTextures));
        assertNotEquals(SceneRenderer.floorTextureId, SceneRenderer.floorPirateTextureId);
        // With flag two off, the first skybox id is skybox_1. textureCache is private, so it is
        // reached by reflection.
        assertEquals(R.drawable.skybox_1, ((int[]) Host.field(Host.field(SceneRenderer.class, "textureCache"), "skyboxIds"))[0]);
        assertEquals(64, SceneRenderer.getTileAtlas().tileCount);
        // The flag takes effect only on a new launch, so the game is started and its surface
        // rebuilt before skyboxIds is read again. Clearing in finally keeps the published value
        // out of later tests.
        RemoteConfigBackend.publish("NewYearWalls_enabled", "true");
        try {
            Host.start();
            Host.surface();
            assertEquals(R.drawable.skybox_2, ((int[]) Host.field(Host.field(SceneRenderer.class, "textureCache"), "skyboxIds"))[0]);
        } finally {
            RemoteConfigBackend.clear();
        }
    }
}
