/*
 * Steers computer bikes one decision at a time. update waits out a cooldown since the bike's last
 * turn, then casts four distance probes with castRays and finds the nearest moving bike. When that
 * bike is close and nearer than what lies straight ahead, planTurn steers by bike 0's position
 * through the turn tables; otherwise steerToOpenSide turns toward the clearest direction. Probes,
 * hit distances, the clock and the per-bike counters are static, so every instance shares them.
 * setup must run before the first update, and setTime supplies the clock that the cooldowns
 * compare against.
 */
package com.teltavan.tronlightbikegame.game;

import com.teltavan.tronlightbikegame.graphics.TrailJoint;

class BikeAi
{
    /**
     * Bikes indexed by player slot; slot 0 is the bike that player() returns and that planTurn
     * measures every other bike against.
     */
    private static LightCycle[] bikes; 

    private static TrailJoint[] boundaries;
    
    private static LightCycle player()
    {
        return bikes[0];
    }

    /**
     * Nearest hit distances along the forward, left, right and back-left probes, refilled by each
     * castRays call; 10000 remains when a probe hits nothing.
     */
    private static float nearestHit0;
    private static float nearestHit1;
    private static float nearestHit2;
    private static float nearestHit3;
    /**
     * Manhattan distance to the bike findNearestBike picked, or 10000 when no other bike moves.
     */
    private static float nearestBikeDist;  

    private static long currentTime;
    private static float arenaScale;
    /**
     * update skips a bike until turnCooldowns[3] clock units have passed since its last recorded
     * turn; steerBike scales the same value by speed into the clearance a turn needs.
     */
    private static final int[] turnCooldowns = {600, 400, 200, 100};

    private static final float[] lookAheadFractions = {0.6f, 0.3f, 0.3f, 0.3f};
    /**
     * steerToOpenSide reads index 3 of this array, lookAheadFractions, turnLimits and
     * steerOffsets: the first two as fractions of arenaScale, the limit as the bound on a bike's
     * net turn count, and the offset as a distance margin between probe hits.
     */
    private static final float[] clearanceFractions = {0.2f, 0.08037f, 0.08037f, 0.0837f};
    private static final int[] turnLimits = {10, 10, 10, 10}; 
    private static final int[] steerOffsets = {0, 10, 20, 30}; 

    /**
     * Net turns per bike: each left turn adds one and each right turn subtracts one, so
     * steerToOpenSide can refuse turns past ±turnLimits[3].
     */
    private static int[] steerCounts;
    /**
     * Clock time of each bike's last turn, compared with currentTime in update; it changes only
     * when a turn is actually made.
     */
    private static long[] lastTurnTimes;
    /**
     * Manhattan range, set to 48 in setup, beyond which the nearest bike is ignored and the bike
     * just seeks open space.
     */
    private static float maxDistance;

    private static final int LEFT = 1, RIGHT = 2;  // turn direction actions

    // Turn action per sector (row) and relative heading to the player (column).
    // LEFT and RIGHT turn the bike, any other value keeps its course.
    private static int[][] leftTurnTable =  {{2, 0, 2, 2},
                                             {0, 1, 1, 2},
                                             {0, 1, 1, 2},
                                             {0, 1, 1, 2},
                                             {0, 2, 2, 1},
                                             {0, 2, 2, 1},
                                             {0, 2, 2, 1},
                                             {1, 1, 1, 0},};

    private static int[][] rightTurnTable = {{1, 1, 2, 2},
                                             {1, 1, 2, 0},
                                             {1, 1, 2, 0},
                                             {1, 1, 2, 0},
                                             {2, 0, 1, 1},
                                             {2, 0, 1, 1},
                                             {2, 0, 1, 1},
                                             {2, 2, 1, 1},};

    /**
     * Scratch vectors reused between calls: planTurn fills ownDir and otherDir, castRays and
     * findNearestBike both overwrite ownPos, and findNearestBike fills otherPos.
     */
    private Vec3 ownDir = new Vec3();

    private Vec3 otherDir = new Vec3();


    private Vec3 ownPos = new Vec3();

    private Vec3 otherPos = new Vec3();

    private static TrailJoint ownRay = new TrailJoint();
    private static TrailJoint otherRay = new TrailJoint();


    private static TrailJoint turnFrame = new TrailJoint();

    private static TrailJoint turnFrameB = new TrailJoint();

    /**
     * Rays created in setup and re-aimed from the bike's head on each castRays call.
     */
    private static TrailJoint[] probes = new TrailJoint[4];


    // Casts four probes (forward, left, right and the back-left diagonal) against all
    // trails and the arena boundaries and keeps the nearest hit distance of each.
    private void castRays(int playerIndex)
    {
        final LightCycle p = bikes[playerIndex];
        int heading = p.getHeading();
        // turn(1) steps the heading one way and turn(3) the other, so adding 3 gives the left
        // neighbour and adding 1 the right; for heading 0, left is 3 and right is 1.
        int leftDir = (heading + 3) % 4;
        int rightDir = (heading + 1) % 4;

        ownPos.set(p.getHeadX(), p.getHeadY(), 0);

        for (int i = 0; i < 4; i++)
        {
            probes[i].reset();
            probes[i].pos.setFrom(ownPos);
        }

        probes[0].delta.components[0] = bikes[playerIndex].dirX[heading];
        probes[0].delta.components[1] = bikes[playerIndex].dirY[heading];
        
        probes[1].delta.components[0] = bikes[playerIndex].dirX[leftDir];
        probes[1].delta.components[1] = bikes[playerIndex].dirY[leftDir];
        
        probes[2].delta.components[0] = bikes[playerIndex].dirX[rightDir];
        probes[2].delta.components[1] = bikes[playerIndex].dirY[rightDir];

        // Left minus forward points diagonally back and to the left; this is the one probe that is
        // normalized.
        probes[3].delta.components[0] = bikes[playerIndex].dirX[leftDir] - bikes[playerIndex].dirX[heading];
        probes[3].delta.components[1] = bikes[playerIndex].dirY[leftDir] - bikes[playerIndex].dirY[heading];
        probes[3].delta.normalize2D();

        // 10000 stands for no hit; a real hit must beat it to count.
        nearestHit0 = 10000f;
        nearestHit1 = 10000f;
        nearestHit2 = 10000f;
        nearestHit3 = 10000f;

        Vec3 ix;
        float t0, u0, t1, u1, t2, u2, t3, u3;

        for (int pi = 0; pi < AppConfig.playerCount; pi++)
        {
            final TrailJoint[] trail = bikes[pi].getTrail();

            // Trails of bikes whose fade timer is below 4 are left out of the probes.
            if (bikes[pi].getFadeTimer() < 4f)
            {
                continue;
            }

            for (int n = 0; n < (bikes[pi].segmentIndex + 1); n++)
            {
                // The bike's own newest segment touches its head, where every probe begins, so it
                // is skipped to keep probes from hitting their own origin.
                if (pi != playerIndex || n != bikes[pi].segmentIndex)
                {
                    ix = probes[0].intersect(trail[n]);
                    t0 = probes[0].hitT;
                    u0 = probes[0].hitU;

                    // Each probe counts a hit only in front of itself (t > 0), within the
                    // segment's span (u from 0 to 1) and nearer than its best so far.
                    if (ix != null && t0 > 0 && t0 < nearestHit0 && u0 >= 0f && u0 <= 1f)
                    {
                        nearestHit0 = t0;
                    }

                    ix = probes[1].intersect(trail[n]);
                    t1 = probes[1].hitT;
                    u1 = probes[1].hitU;

                    if (ix != null && t1 > 0 && t1 < nearestHit1 && u1 >= 0f && u1 <= 1f)
                    {
                        nearestHit1 = t1;
                    }

                    ix = probes[2].intersect(trail[n]);
                    t2 = probes[2].hitT;
                    u2 = probes[2].hitU;

                    if (ix != null && t2 > 0 && t2 < nearestHit2 && u2 >= 0f && u2 <= 1f)
                    {
                        nearestHit2 = t2;
                    }

                    ix = probes[3].intersect(trail[n]);
                    t3 = probes[3].hitT;
                    u3 = probes[3].hitU;

                    if (ix != null && t3 > 0 && t3 < nearestHit3 && u3 >= 0.00f && u3 <= 1f)
                    {
                        nearestHit3 = t3;
                    }
                }
            }

        }
        // The four arena boundaries go through the same tests, so a probe that meets no trail
        // still reports the wall distance.
        for (int i = 0; i < 4; i++)
        {
            ix = probes[0].intersect(boundaries[i]);

            t0 = probes[0].hitT;
            u0 = probes[0].hitU;

            if (ix != null && t0 > 0 && t0 < nearestHit0 && u0 >= 0 && u0 <= 1f)
            {
                nearestHit0 = t0;
            }

            ix = probes[1].intersect(boundaries[i]);

            t1 = probes[1].hitT;
            u1 = probes[1].hitU;

            if (ix != null && t1 > 0 && t1 < nearestHit1 && u1 >= 0 && u1 <= 1f)
            {
                nearestHit1 = t1;
            }

            ix = probes[2].intersect(boundaries[i]);

            t2 = probes[2].hitT;
            u2 = probes[2].hitU;

            if (ix != null && t2 > 0 && t2 < nearestHit2 && u2 >= 0 && u2 <= 1f)
            {
                nearestHit2 = t2;
            }


            ix = probes[3].intersect(boundaries[i]);
            t3 = probes[3].hitT;
            u3 = probes[3].hitU;

            if (ix != null && t3 > 0 && t3 < nearestHit3 && u3 >= 0 && u3 <= 1f)
            {
                nearestHit3 = t3;
            }
        }
    }

    /**
     * Turns only if the probe on that side is clear beyond minClear = turnCooldowns[3] × speed /
     * 1000 + 20, which is 25 at speed 50. turn(1) is right and turn(3) left. A table value of 0
     * matches neither case and leaves the bike on course. Unlike steerToOpenSide, it does not
     * check turnLimits.
     */
    private static void steerBike(int direction, int bike)
    {
        float minClear = turnCooldowns[3] * bikes[bike].getSpeed() / 1000f + 20f;

        switch (direction)
        {
            case RIGHT:
                if (nearestHit2 > minClear)
                {
                    bikes[bike].turn(1, currentTime);

                    steerCounts[bike]--;

                    lastTurnTimes[bike] = currentTime;
                }

                return;

            case LEFT:
            if (nearestHit1 > minClear)
            {
                bikes[bike].turn(3, currentTime);

                steerCounts[bike]++;

                lastTurnTimes[bike] = currentTime;
            }
        }
    }

    /**
     * Uses the relative heading as the column: this bike's heading minus bike 0's, wrapped to
     * 0..3. For own heading 1 and bike 0's heading 3, (1 + 4 − 3) % 4 = 2; the +4 keeps the modulo
     * from going negative.
     */
    private static void steerWithLeftTable(int playerIndex, int quadrant)
    {
        final LightCycle p  = bikes[playerIndex];
        final LightCycle e  = player();
        int rawDirection    = (p.getHeading() + 4 - e.getHeading()) % 4;
        int turnDirection   = leftTurnTable[quadrant][rawDirection];

        steerBike(turnDirection, playerIndex);
    }

    /**
     * Same lookup as steerWithLeftTable, but on rightTurnTable.
     */
    private static void steerWithRightTable(int playerIndex, int quadrant)
    {
        final LightCycle p  = bikes[playerIndex];
        final LightCycle e  = player();
        int rawDirection    = (p.getHeading() + 4 - e.getHeading()) % 4;
        int turnDirection   = rightTurnTable[quadrant][rawDirection];

        steerBike(turnDirection, playerIndex);
    }

    /**
     * Works out where this bike sits relative to bike 0 and how their paths meet, then picks a
     * table or falls back to open space; it always aims at bike 0, even when findNearestBike chose
     * another bike.
     */
    private void planTurn(int playerIndex)
    {
        ownRay.reset();
        otherRay.reset();
        ownRay.pos.components[0] = bikes[playerIndex].getHeadX();
        ownRay.pos.components[1] = bikes[playerIndex].getHeadY();
        otherRay.pos.components[0] = player().getHeadX();
        otherRay.pos.components[1] = player().getHeadY();
        ownRay.delta.components[0] = bikes[playerIndex].dirX[bikes[playerIndex].getHeading()] * bikes[playerIndex].getSpeed();
        ownRay.delta.components[1] = bikes[playerIndex].dirY[bikes[playerIndex].getHeading()] * bikes[playerIndex].getSpeed();
        otherRay.delta.components[0] = player().dirX[player().getHeading()] * player().getSpeed();
        otherRay.delta.components[1] = player().dirY[player().getHeading()] * player().getSpeed();

        // offset points from bike 0's head to this bike's head; its angle to bike 0's travel
        // direction gives the sector below.
        Vec3 offset = ownRay.pos.subtract(otherRay.pos);

        ownDir.set(offset.components[0], offset.components[1], 0);
        otherDir.set(otherRay.delta.components[0], otherRay.delta.components[1], 0);

        ownDir.normalize();
        otherDir.normalize();

        Vec3 cross = ownDir.cross(otherDir);

        cross.normalize();

        float dot = ownDir.dot(otherDir);

        if (dot < -1) dot = -1f;
        else if (dot > 1) dot = 1f;

        // acos only spans 0 to π, and the clamp above keeps rounding from pushing dot outside its
        // domain. The cross product's z sign then maps one side to π..2π, so the angle covers the
        // full turn.
        float angle = (float)Math.acos(dot);

        if (cross.dot(new Vec3(0, 0, 1)) > 0) angle = 2 * (float) Math.PI - angle;

        // 45 degree sector (0-7) of this bike's offset from the player, measured against the player's heading
        int quadrant = -1;
        for (int i = 0; i < 8; i++)
        {
            // Each pass removes 45°, so the loop stops at floor(angle / 45°): a bike straight
            // ahead of bike 0 gives angle 0 and sector 0, and one directly behind gives π and
            // sector 4. If no pass goes negative, quadrant stays -1 and the switch makes no turn.
            angle -= (float) (Math.PI / 4);

            if (angle < 0)
            {
                quadrant = i;
                break;
            }
        }

        // turnFrame runs along bike 0's velocity, and turnFrameB leaves this bike's head at right
        // angles to it, scaled to this bike's speed. crossT counts bike 0's velocity steps to
        // their meeting point, and crossU counts this bike's speed steps, made positive below.
        turnFrame.reset();
        turnFrameB.reset();
        turnFrame.pos.setFrom(otherRay.pos);
        turnFrame.delta.setFrom(otherRay.delta);
        turnFrameB.pos.setFrom(ownRay.pos);
        turnFrameB.delta = otherRay.delta.perpendicular();
        turnFrameB.delta.normalize();
        turnFrameB.delta.scale(ownRay.delta.length2D());
        turnFrame.intersect(turnFrameB);

        float crossT = turnFrame.hitT;
        float crossU = turnFrame.hitU;

        if (crossU < 0) crossU *= -1f;

        switch (quadrant)
        {
            case 0:
            case 1:
            case 6:
            case 7:
                // && binds before ||, so the left table is used when this bike reaches the meeting
                // point first, or when crossT is at least 0.8 and less than 0.5 more than crossU.
                // crossT 3 and crossU 2 give left; crossT 1 and crossU 2 also give left, since 1 −
                // 2 < 0.5; crossT 0.5 and crossU 2 give right. Sectors 2 to 5 put this bike behind
                // bike 0.
                if (crossU < crossT || !(crossT < 0.8f) && crossT - crossU < 0.5f) steerWithLeftTable(playerIndex, quadrant);
                else steerWithRightTable(playerIndex, quadrant);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                steerToOpenSide(playerIndex);
                break;
        }
    }

    /**
     * Keeps course while the forward probe is clear beyond clearanceFractions[3] × arenaScale and
     * the current segment is shorter than lookAheadFractions[3] × arenaScale; with arenaScale
     * 1000, that means forward clear beyond 83.7 and a segment under 300. Otherwise it turns only
     * when forward is not strictly more open than both sides.
     */
    private static void steerToOpenSide(int playerIndex)
    {
        TrailJoint p = bikes[playerIndex].getSegment(bikes[playerIndex].segmentIndex);

        if (nearestHit0 > clearanceFractions[3] * arenaScale &&
               p.getLength() < lookAheadFractions[3] * arenaScale) return;

        if (nearestHit0 <= nearestHit2 ||
               nearestHit0 <= nearestHit1)
        {
            // Left is preferred when it is open beyond 30, within 30 of right, and the back-left
            // diagonal is clearer still. Otherwise the bike turns toward the more open side within
            // the ±turnLimits[3] bound. If neither applies, it turns right when the net count is
            // positive and left otherwise.
            if (nearestHit1 > steerOffsets[3] &&
                   Math.abs(nearestHit2 - nearestHit1) < steerOffsets[3] &&
                   nearestHit3 > nearestHit1 &&
                   steerCounts[playerIndex] < turnLimits[3])
            {
                bikes[playerIndex].turn(3, currentTime);

                steerCounts[playerIndex]++;
            }
            else if (nearestHit2 > nearestHit1 &&
                    steerCounts[playerIndex] > -turnLimits[3])
            {
                bikes[playerIndex].turn(1, currentTime);

                steerCounts[playerIndex]--;
            }
            else if (nearestHit2 < nearestHit1 &&
                    steerCounts[playerIndex] < turnLimits[3])
            {
                bikes[playerIndex].turn(3, currentTime);

                steerCounts[playerIndex]++;
            }
            else if (steerCounts[playerIndex] > 0)
            {
                bikes[playerIndex].turn(1, currentTime);

                steerCounts[playerIndex]--;
            }
            else
            {
                bikes[playerIndex].turn(3, currentTime);

                steerCounts[playerIndex]++;
            }

            // Keeping course leaves lastTurnTimes unchanged, so the bike is re-evaluated on the
            // next update rather than after a cooldown.
            lastTurnTimes[playerIndex] = currentTime;
        }
    }

    /**
     * Scans every other bike with positive speed by Manhattan distance |dx| + |dy|. Ties keep the
     * lower index because the test is strict. A result of -1 with nearestBikeDist at 10000 means
     * no bike qualified.
     */
    private int findNearestBike(int playerIndex)
    {
        final LightCycle p = bikes[playerIndex];

        ownPos.set(p.getHeadX(), p.getHeadY(), 0);

        nearestBikeDist = 10000f;

        int nearestIndex = -1;

        for (int i = 0; i < AppConfig.playerCount; i++)
        {
            if (i != playerIndex && bikes[i].getSpeed() > 0)
            {
                otherPos.set(bikes[i].getHeadX(), bikes[i].getHeadY(), 0);

                Vec3 diff = ownPos.subtract(otherPos);

                // Manhattan distance
                float dist = Math.abs(diff.components[0])
                        + Math.abs(diff.components[1]);

                if (dist < nearestBikeDist)
                {
                    nearestBikeDist = dist;
                    nearestIndex = i;
                }
            }
        }
        return nearestIndex;
    }

    /**
     * Stores the shared bikes, the four boundaries castRays reads and the arena size. It sizes the
     * per-bike arrays for six bikes and creates the probes. Calling it again resets every bike's
     * turn count and cooldown.
     */
    static void setup(TrailJoint[] bounds, LightCycle[] bikesArray, float arenaSz)
    {
        boundaries = bounds;
        bikes      = bikesArray;
        arenaScale = arenaSz;

        maxDistance = 48f;

        steerCounts  = new int[6];
        lastTurnTimes = new long[6];

        for (int i = 0; i < 6; i++)
        {
            steerCounts[i]   = 0;
            lastTurnTimes[i] = 0;
        }

        for (int i = 0; i < 4; i++)
        {
            probes[i] = new TrailJoint();
        }
    }

    /**
     * Called per bike; a bike that just turned keeps course until turnCooldowns[3] has passed.
     */
    void update(int playerIndex)
    {
        long elapsed = currentTime - lastTurnTimes[playerIndex];

        if (elapsed < turnCooldowns[3])
        {
            return;
        }

        castRays(playerIndex);

        int nearestIndex = findNearestBike(playerIndex);

        // Seeks open space when no other bike moves, when the nearest is beyond maxDistance, or
        // when the obstacle straight ahead is nearer than that bike; only a close bike with the
        // path ahead clear leads to planTurn.
        if (nearestIndex == -1 ||
               nearestBikeDist > maxDistance ||
               nearestHit0 < nearestBikeDist)
        {
            steerToOpenSide(playerIndex);
        }
        else
        {
            planTurn(playerIndex);
        }
    }

    /**
     * Sets the clock shared by all instances; update and the turn methods read it, so it must be
     * set before they run.
     */
    void setTime(long time)
    {
        currentTime = time;
    }
}
