/*
 * Robolectric tests of a running match driven the way a player drives it: taps on the activity,
 * frames advanced by Host.frames, and single cycle updates through step. aim, shared with
 * ArenaTest, turns a cycle and moves its current joint, so tests can set up exact crossings, wall
 * hits and trail contacts. Private fields such as the walls and the SoundManager players are read
 * through Host.field.
 */
package com.teltavan.tronlightbikegame.game;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import com.teltavan.tronlightbikegame.AppState;
import com.teltavan.tronlightbikegame.Host;
import com.teltavan.tronlightbikegame.LightBikeActivity;
import com.teltavan.tronlightbikegame.R;
import com.teltavan.tronlightbikegame.graphics.TrailJoint;
import com.teltavan.tronlightbikegame.sound.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A match as the start runs it: the cycles, the player's taps, and the crossing rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ToastWithView.class)
public class MatchTest {
    /**
     * Both fields are set again by start() before every test.
     */
    private LightBikeActivity activity;
    private GameController match;

    @Before
    public void start() throws Exception {
        activity = Host.start().get();
        match = Host.surface();
    }

    /** Turns the cycle to the heading and puts the joint it now rides at (x, y). */
    static LightCycle aim(LightCycle cycle, int heading, float x, float y) {
        // Adding 4 before % 4 keeps the count of turns from being negative: going from heading 3
        // to heading 1 gives (1 - 3 + 4) % 4 = 2.
        cycle.turn((heading - cycle.getHeading() + 4) % 4, 0);
        // Moves the joint the cycle now rides, so its head starts from (x, y) at z 0.
        cycle.getSegment(cycle.segmentIndex).pos = new Vec3(x, y, 0);
        return cycle;
    }

    /** A 50 ms step of one cycle: about one unit at the start speed, too short to reach a wall. */
    private void step(LightCycle cycle) throws Exception {
        // Uses the match's own walls and cycles, so collisions are checked against the live arena.
        cycle.update(50, 0, Host.field(match, "walls"), match.cycles);
    }

    @Test
    public void tapsTurnThePlayerAndTheMatchEndsWithTheEndTrackWhenItsCycleDies() throws Exception {
        LightCycle player = match.cycles[0];
        int heading = player.getHeading();
        float x = player.getHeadX(), y = player.getHeadY();
        // A tap near the left edge turns heading h into (h + 3) % 4, and a tap near the right edge
        // turns it back to h.
        Host.tap(activity, 10);
        Host.frames(match, 1);
        assertEquals((heading + 3) % 4, player.getHeading());
        Host.tap(activity, AppState.screenSize[0] - 10);
        Host.frames(match, 1);
        assertEquals(heading, player.getHeading());
        // Over the two frames the head moved more than half a unit, with x and y distances added
        // together.
        assertTrue(Math.abs(player.getHeadX() - x) + Math.abs(player.getHeadY() - y) > 0.5f);

        // With only 5 fuel and the head at x = 1 on heading 1, the wall hit empties the fuel
        // within five frames, and the player's death ends the match.
        player.fuel = 5;
        aim(player, 1, 1, 100);
        Host.frames(match, 5);
        assertTrue(player.isDead());
        assertTrue(Host.gameOver());
        // The music player's data source must be the raw end track, given as an android.resource
        // URI.
        MediaPlayer music = Host.field(SoundManager.class, "mMusicPlayer");
        assertEquals(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + R.raw.gameend_sound),
                shadowOf(music).getDataSource());
        Host.frames(match, 10);
        // The fade timer runs after death, and ten more frames bring it under 4.
        assertTrue(player.getFadeTimer() < 4);

        float endX = player.getHeadX(), endY = player.getHeadY();
        // After death a tap does nothing: speed is 0 and the head stays put.
        Host.tap(activity, 10);
        Host.frames(match, 2);
        assertEquals(0, player.speed, 0);
        assertEquals(endX, player.getHeadX(), 0);
        assertEquals(endY, player.getHeadY(), 0);
    }

    @Test
    public void crossingATrailCostsFuelShowsTheMessageAndResetsTheCrossedTrail() throws Exception {
        LightCycle player = match.cycles[0], rival = match.cycles[1];
        // One step gives the rival a first trail segment for the player to cross.
        step(rival);
        int along = rival.getHeading(), across = (along + 1) % 4;
        TrailJoint trail = rival.getSegment(0);
        // The midpoint of that segment is its position plus half its delta.
        float mx = trail.pos.components[0] + trail.delta.components[0] / 2;
        float my = trail.pos.components[1] + trail.delta.components[1] / 2;
        // The player starts half a unit short of the midpoint on the crossing heading, so a step
        // of about one unit carries it over the trail.
        aim(player, across, mx - player.dirX[across] / 2, my - player.dirY[across] / 2);
        float rivalX = rival.getHeadX(), rivalY = rival.getHeadY();

        step(player);
        // Lets the posted toast show.
        ShadowLooper.idleMainLooper();

        // The crossing costs at least 10 of the starting 100 fuel.
        assertTrue(player.fuel <= 90);
        assertTrue(ShadowToast.showedToast("You crossed a light trail"));
        // The crossed rival's trail restarts as a single zero-length segment at the rival's
        // current head.
        assertEquals(0, rival.segmentIndex);
        assertEquals(rivalX, rival.getSegment(0).pos.components[0], 0.001f);
        assertEquals(rivalY, rival.getSegment(0).pos.components[1], 0.001f);
        assertEquals(0, rival.getSegment(0).getLength(), 0);
        SoundPool sounds = Host.field(SoundManager.class, "mSoundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.crash_sound));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The crossing vibrates the device for 100 ms.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        // The crossing spawned exactly one impact quad.
        assertEquals(1, (int) Host.field(TrailSegment.class, "activeCount"));
        for (int i = 0; i < 100; i++) TrailSegment.spawn(player); // the pool of 100 wraps
        assertEquals(100, (int) Host.field(TrailSegment.class, "activeCount"));
    }

    @Test
    public void ridingAlongATrailOrPastItsEndCostsNothing() throws Exception {
        LightCycle player = match.cycles[0], rival = match.cycles[1];
        step(rival);
        int along = rival.getHeading(), across = (along + 1) % 4;
        TrailJoint trail = rival.getSegment(0);
        float x = trail.pos.components[0], y = trail.pos.components[1];
        // First the player rides along the trail from half a unit behind its start. Then it
        // crosses three units past the start, beyond the roughly one-unit segment, so neither move
        // touches the trail.
        aim(player, along, x - rival.dirX[along] / 2, y - rival.dirY[along] / 2);
        step(player);
        aim(player, across, x + 3 * rival.dirX[along] - player.dirX[across] / 2, y + 3 * rival.dirY[along] - player.dirY[across] / 2);
        step(player);
        assertEquals(100, player.fuel);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aWallCostsFuelAndTheCycleWrapsToTheFarSide() throws Exception {
        // Placed at x = 0.5 on heading 1, the player reaches the wall within three frames.
        LightCycle player = aim(match.cycles[0], 1, 0.5f, 100);
        Host.frames(match, 3);
        assertTrue(player.fuel < 100);
        assertTrue(ShadowToast.showedToast("You hit the wall"));
        Host.frames(match, 1);
        // One frame later the head has wrapped to within 5 units of the far side, with its heading
        // unchanged and the player still alive.
        assertTrue(player.getHeadX() > GameController.ARENA_SIZE - 5);
        assertEquals(1, player.getHeading());
        assertFalse(player.isDead());
    }
}
