package com.teltavan.tronlightbikegame.game;

import android.opengl.GLES11;

import com.teltavan.tronlightbikegame.AppState;
import com.teltavan.tronlightbikegame.R;
import com.teltavan.tronlightbikegame.sound.SoundManager;
import com.teltavan.tronlightbikegame.graphics.TrailJoint;

import java.util.Random;

/**
 * Light cycle state during game play.
 */
public class LightCycle {
	/**
	 * Names of the in-universe players assigned to each AI opponent slot.
	 */
	private final static String[] playerNames = {
			AppState.getString(R.string.Flynn), AppState.getString(R.string.Clu),
			AppState.getString(R.string.Rinzler),
			AppState.getString(R.string.Castor),
			AppState.getString(R.string.Quorra), AppState.getString(R.string.Tron) };
	/**
	 * Primary RGBA colors used for each player's light-cycle hull and trail.
	 */
	private final static float[][] primaryColors = { /* RGBA */
			{ 0.0f, 0.10f, 0.90f, 1.0f }, /* blue */
			{ 1.00f, 0.55f, 0.14f, 1.0f }, /* orange */
			{ 0.75f, 0.02f, 0.02f, 1.0f }, /* red */
			{ 0.80f, 0.80f, 0.80f, 1.0f }, /* silver */
			{ 0.12f, 0.75f, 0.00f, 1.0f }, /* green */
			{ 0.75f, 0.00f, 0.35f, 1.0f } /* fuschia */
	};
	/**
	 * Secondary RGBA colors used for each player's light-cycle accent lines.
	 */
	private final static float[][] secondaryColors = { /* RGBA */
			{ 0.00f, 0.10f, 0.90f, 1.0f }, /* blue */
			{ 0.50f, 0.50f, 0.00f, 1.0f }, /* yellow */
			{ 0.75f, 0.02f, 0.02f, 1.0f }, /* dark red */
			{ 1.00f, 1.00f, 1.00f, 1.0f }, /* white */
			{ 0.05f, 0.50f, 0.00f, 1.0f }, /* emerald */
			{ 0.50f, 0.00f, 0.50f, 1.0f } /* violet */
	};
	/**
	 * True for each palette index that has already been assigned to a cycle.
	 */
	private static boolean[] colorTaken = { /* is color taken? */
			false, false, false, false, false, false };
	/**
	 * Static, so all cycles share one value; every constructor, adjustSpeed and updateSpeedLevel
	 * overwrites it. It equals speed * 15 when set.
	 */
	public static int speedLevel;
	int maxFuel = 0; /* maximum fuel level */
	/**
	 * Current spin-out rotation angle.
	 */
	private float spinAngle;
	/**
	 * Spin-out counter; a spin is played while it is positive.
	 */
	private int spinCount;
	float pendingTurn = 0f;
	/**
	 * Heading before the last turn.
	 */
	private int lastHeading;
	/**
	 * The heading without adjusting for rotation.
	 */
	private int heading; /* direction of movement */
	/**
	 * Indexed by heading: 0 moves toward -y, 1 toward -x, 2 toward +y, 3 toward +x.
	 */
	final float[] dirX = {
			0f, -1f, 0f, 1f };
	final float[] dirY = {
			-1f, 0f, 1f, 0f };
	/**
	 * Angle for the rotation of each heading value.
	 */
	private final float[] turnAngles = { /* rotation angles */
			0f, -90f, -180f, 90f, 180f, -270f };
	private float arenaSize;
	// random number generator
	private Random random;

	/**
	 * Accumulates 10 per turn and 100 per trail reset.
	 */
	private int turnCount;

	private float baseSpeed;

	/**
	 * Acceleration factor applied to the speed on every update.
	 */
	private float speedMultiplier;

	float[] secondaryColor; /* secondary color */
	/**
	 * RGBA color of the primary trail and model.
	 */
	float[] primaryColor; /* primary color */
	/**
	 * 40 for player 0; other players get 80 in the constructor, so their crashes cost more fuel on
	 * average.
	 */
	private int randomRange = 40; /* random range for fuel used on a crash */
	int segmentLimit;
	/**
	 * The player number.
	 */
	int playerIndex; /* player number */
	/**
	 * Array of trail-segment joints building up the trail.
	 */
	TrailSample[] trail; /* trail joints */
	private float minX, maxX, minY, maxY; /* bounding volume */
	private float burstLevel;
	/**
	 * Current forward speed.
	 */
	float speed;

	/**
	 * The index of the array element to which the trail is being added.
	 */
	int segmentIndex; /* trail joint number */
	/**
	 * The remaining life of the trail after the light cycle has been destroyed.
	 */
	float fadeTimer; /* alpha value for destroyed trail */
	/**
	 * The remaining amount of fuel.
	 */
	int fuel;
	/**
	 * True if the player has run out of fuel.
	 */
	boolean dead; /* light cycle is destroyed */
	/**
	 * The time of the last turn or trail reset.
	 */
	long lastTurnTime;

	/**
	 * Constructs a light cycle for the given player.
	 *
	 * @param surface the containing surface
	 * @param player player index
	 * @param arenaSize size of the arena
	 * @param velocity movement speed
	 */
	LightCycle(TrailRenderer surface, int player, float arenaSize, float velocity) {
		random = new Random();
		fuel = 100;
		dead = false; /* initially alive */

		this.arenaSize = arenaSize;
		scene = surface; /* container surface */
		/* pick random direction */
		lastHeading = heading = random.nextInt(4);
		/* initial position */
		trail = new TrailSample[100];
		// 100 joints; turn resets the trail before the index could pass the end.
		trail[0] = new TrailSample();
		segmentIndex = 0;
		if (player == 0) {
			trail[segmentIndex].pos.components[0] = arenaSize * 0.50f;
			trail[segmentIndex].pos.components[1] = arenaSize * 0.50f;
		} else {
			// (1..99) * 2 * 0.005 places computer cycles between 1% and 99% of the arena on each
			// axis. With arenaSize 200 and nextInt giving 49, the position is 50 * 0.01 * 200 =
			// 100.
			trail[segmentIndex].pos.components[0] = (1 + random.nextInt(99)) * 2 * 0.005f
					* arenaSize;
			trail[segmentIndex].pos.components[1] = (1 + random.nextInt(99)) * 2 * 0.005f
					* arenaSize;
			randomRange = 80;
		}
		trail[segmentIndex].delta.components[0] = 0;
		trail[segmentIndex].delta.components[1] = 0;

		fadeTimer = 4.0f; /* initial trail alpha */
		segmentLimit = 10; /* segments before the trail is reset */

		/* initial bounding volume */
		maxX = minX = trail[segmentIndex].pos.components[0];
		maxY = minY = trail[segmentIndex].pos.components[1];

		// initial speed
		speed = velocity;
		baseSpeed = velocity;
		// initial speed multiplier (acceleration)
		// impacts velocity by: speed * this value,
		// where speed is base velocity
		speedMultiplier = 1.001f;
		// For example, velocity 2 gives speedLevel 30.
		speedLevel = (int) (velocity * 15.0f);

		/**
		 * get player number and copy color values
		 */
		playerIndex = player;
		turnCount = 0;
		// A human cycle clears every colour claim, so it must be built before the computer cycles,
		// or their colours can be given out twice.
		if (AppConfig.isHumanPlayer(player)) {
			for (int i = 0; i < 6; i++) {
				colorTaken[i] = false;
			}

			/* mark the human player's chosen color as taken */
			colorTaken[AppConfig.colorPicker.pickColorIndex()] = true;

			// Both calls must return the same index, or the claimed colour differs from the one
			// used.
			int colorIndex = AppConfig.colorPicker.pickColorIndex();
			primaryColor = primaryColors[colorIndex]; /* same color */
			secondaryColor = secondaryColors[colorIndex]; /* for human */
		} else {
			/* pick first available color for each computer player */
			boolean searching = true;
			int i = 0;
			// Requires a free slot among the six colours; the loop only stops at a free one.
			while (searching) {
				if (!colorTaken[i]) {
					colorTaken[i] = true;
					primaryColor = primaryColors[i];
					secondaryColor = secondaryColors[i];
					searching = false;
				}
				i++;
			}
		}
	}

	private TrailRenderer scene;

	/**
	 * Determines whether a segment hits this trail's bounding volume.
	 *
	 * @param px segment x
	 * @param py segment y
	 * @param dx segment delta x
	 * @param dy segment delta y
	 * @return true if the segment hits this trail's bounding volume
	 */
	private boolean intersectsSegment(float px, float py, float dx, float dy) {
		// A coarse reject test that only rejects axis-aligned segments (dx or dy zero) lying
		// wholly outside the box. A segment with both deltas non-zero always passes to the exact
		// test.
		boolean xFlag = true, yFlag = true;

		/* vertical segment outside bounds? */
		if ((dx == 0) && ((px < minX) || (px > maxX) || (py < minY && py + dy <= minY)
				|| (py > maxY && py + dy >= maxY))) {
			xFlag = false;
		}

		/* horizontal segment outside bounds? */
		if ((dy == 0) && ((py < minY) || (py > maxY) || (px < minX && px + dx <= minX)
				|| (px > maxX && px + dx >= maxX))) {
			yFlag = false;
		}

		return xFlag && yFlag;
	}

	/**
	 * Determines whether the player crossed another player's trail.
	 *
	 * @param opponents other players
	 * @param time time step
	 */
	private void checkCollisions(final LightCycle[] opponents, long time) {
		/* trail segment representing light cycle trail during movement */
		TrailJoint move = trail[segmentIndex];

		float px = move.pos.components[0];
		float py = move.pos.components[1];
		float dx = move.delta.components[0];
		float dy = move.delta.components[1];

		/* check segment against opponents */
		for (int i = 0; i < AppConfig.playerCount; i++) {
			LightCycle op = opponents[i];
			/**
			 * skip players that are already dead.
			 */
			if (op.dead)
				continue;

			/* segment outside opponent's bounds? */
			if (!op.intersectsSegment(px, py, dx, dy))
				continue;

			/* check collision against each opponent's trail segment */
			for (int j = 0; j < op.segmentIndex + 1; j++) {
				/* opponent colliding with itself on current segment? */
				if (op == this && j >= segmentIndex - 1)
					break;

				Vec3 v = move.intersect(op.getSegment(j));
				// A hit counts only when both intersection parameters lie in [0, 1), that is,
				// within both segments.
				if (v != null && move.hitT < 1 && move.hitT >= 0
						&& move.hitU < 1 && move.hitU >= 0) {
					/*
					 * clip trail segment to hit location
					 */
					move.delta.components[0] = v.components[0]
							- move.pos.components[0];
					move.delta.components[1] = v.components[1]
							- move.pos.components[1];
					// Longer opponent trails cost more: an opponent at joint 20 adds 20 / 4 = 5
					// before clamping to 0..100.
					consumeFuel(time, op.segmentIndex / 4, 0, 100,
							false, true);
					/* show a message indicating a hit */
					String message = String.format("%s %s",
							AppConfig.isHumanPlayer(playerIndex) ? new StringResolver().getText(R.string.you)
									: playerNames[playerIndex],
							new StringResolver().getText(R.string.player_crash));
					AppConfig.getHud().showToast(message, 0);
					// The crossed opponent also loses its trail, though it pays no fuel.
					op.resetTrail(time);
					SoundManager.playEffect(2, false);
					if (AppConfig.isHumanPlayer(playerIndex)) {
						new CrashFeedback().trigger();
					}
				}
			}
		}
	}

	/**
	 * Wraps the trail around the arena edges and handles hits on the arena walls.
	 *
	 * @param arena arena held by game
	 * @param time  time step
	 */
	private void checkWallCollisions(TrailJoint[] arena, long time) {
		TrailJoint trailSegment = trail[segmentIndex];
		float x = trailSegment.pos.components[0];
		float y = trailSegment.pos.components[1];
		/* hit a wall? */
		if (x <= 0) {
			// Wraps to the opposite edge. With arena 100, the head lands at 99.5 - 0.5 = 99, still
			// moving toward -x; the other three branches mirror this.
			trailSegment.pos.components[0] = arenaSize - 0.5f;
			trailSegment.delta.components[0] = -0.5f;
			trailSegment.delta.components[1] = 0;
		}
		else if (x >= arenaSize) {
			trailSegment.pos.components[0] = 0.5f;
			trailSegment.delta.components[0] = 0.5f;
			trailSegment.delta.components[1] = 0;
		}
		if (y <= 0) {
			trailSegment.pos.components[1] = arenaSize - 0.5f;
			trailSegment.delta.components[0] = 0;
			trailSegment.delta.components[1] = -0.5f;
		}
		else if (y >= arenaSize) {
			trailSegment.pos.components[1] = 0.5f;
			trailSegment.delta.components[0] = 0;
			trailSegment.delta.components[1] = 0.5f;
		}

		/* intersect contents of trail segment delta with arena sides */
		for (int i = 0; i < 4; i++) {
			Vec3 v = trailSegment.intersect(arena[i]);
			if ((v != null) && (trailSegment.hitT < 1 && trailSegment.hitT >= 0)
					&& (trailSegment.hitU < 1 && trailSegment.hitU >= 0)) {
				/* scale segment to hit location */
				trailSegment.delta.components[0] = v.components[0]
						- trailSegment.pos.components[0];

				trailSegment.delta.components[1] = v.components[1]
						- trailSegment.pos.components[1];

				// A wall crash has no extra cost term; fuel used is clamped to 0..100.
				consumeFuel(time, 0, 0, 100, false, true);

				/* reset speed while fuel is left */
				if (fuel > 0) {
					speed = baseSpeed; /* reset speed */
				}
				/* show a message indicating a hit */
				String message = String.format("%s %s",
						AppConfig.isHumanPlayer(playerIndex) ? new StringResolver().getText(R.string.you)
								: playerNames[playerIndex],
						new StringResolver().getText(R.string.player_crash1));
				AppConfig.getHud().showToast(message, 0);
				SoundManager.playEffect(2, false);
				if (AppConfig.isHumanPlayer(playerIndex)) {
					new CrashFeedback().trigger();
				}
				return;
			}
		}
	}

	/**
	 * Adjusts movement speed with each turn.
	 *
	 * @param amount amount added to the turn count
	 */
	private void adjustSpeed(int amount) {
		/* accumulate turn count */
		turnCount = turnCount + amount;

		/* set speed limits */
		int max = Math.round(baseSpeed * 15) + 50;
		int min = Math.round(baseSpeed * 15) - 50;

		/* choose amount of speed change */
		float adjust = 0.05f * random.nextFloat();

		if (speedLevel > max)
			adjust = 0.10f * random.nextFloat();
		else if (speedLevel < min)
			adjust = 0f;

		/* compute new speed */
		speed *= 1f - adjust;
		if (speed < baseSpeed)
			speed = baseSpeed;
		speedLevel = (int) (speed * 15);
		burstLevel = 3;

		/* determine burst level */
		float decided = 0;
		// decided is a floor for burstLevel: 1 below the band, 0.5 inside it, 0 above it.
		if (speedLevel < min)
			decided = 1;
		else if (speedLevel < max)
			decided = 0.5f;

		if (speedLevel > 0) {
			// burstLevel is 0, 1 or 2, so speedMultiplier ends between 1.000 and 1.002.
			burstLevel = Math.round(2 * random.nextFloat());
			if (burstLevel < decided) {
				burstLevel = decided;
			}
			/* recompute speed multiplier from burst level */
			speedMultiplier = 1.0f + (burstLevel * 0.001f);

			/* show new speed and acceleration level (debugging) */
			if (AppConfig.isHumanPlayer(playerIndex)) {
				StringBuilder buff = new StringBuilder(" ");
				for (int i = 0; i < burstLevel; i++) {
					buff.append("*");
				}
			}
		}
	}

	/**
	 * Returns the rotation angle for the current heading, interpolated while a
	 * turn is in progress.
	 *
	 * @param dt time since the last turn
	 * @return rotation angle
	 */
	private float turnProgress(long dt) {
		float rotation;

		/* is the turn within the pending period? */
		if (dt < 200) {
			int lastHeading = this.lastHeading;
			int curHeading = heading;

			/* use equivalent angles so the animation takes the short way */
			if (curHeading == 3 && lastHeading == 2)
				lastHeading = 4;
			if (curHeading == 2 && lastHeading == 3)
				lastHeading = 5;
			// Linear blend: halfway through, at dt 100, a turn from 0 to -90 gives -45.
			rotation = turnAngles[lastHeading] + (turnAngles[curHeading] - turnAngles[lastHeading]) * dt / 200.0f;
		} else { /* turn not pending */
			rotation = turnAngles[heading];
		}

		return rotation;
	}

	/**
	 * The head must be read before segmentIndex is reset, since it depends on the current joint.
	 * The old joints are passed to scene before joint 0 is replaced.
	 */
	private void resetTrail(long time) {
		/* save position of player before resetting trail */
		float px = getHeadX();
		float py = getHeadY();

		/* add trail segment for current state, reset trail */
		scene.addSegment(trail, segmentIndex, fadeTimer, primaryColor);
		segmentIndex = 0;
		trail[segmentIndex] = new TrailSample();
		trail[segmentIndex].pos.components[0] = px;
		trail[segmentIndex].pos.components[1] = py;
		trail[segmentIndex].delta.components[0] = 0;
		trail[segmentIndex].delta.components[1] = 0;

		lastHeading = heading; /* reset heading for animation */
		// lastHeading equals heading, so no turn animation plays after a reset.
		lastTurnTime = time; /* no active turns after hit */

		/* reset trail bounds to current position */
		minX = maxX = px;
		minY = maxY = py;

		// adjust speed
		adjustSpeed(100);
	}

	/**
	 * Adjusts the min and max bounds of the trail based on the supplied location.
	 *
	 * @param x x location to include
	 * @param y y location to include
	 */
	private void expandBounds(float x, float y) {
		/* modify bounding volume to include current trail segment */
		if (x < minX)
			minX = x;
		else if (x > maxX)
			maxX = x;
		if (y < minY)
			minY = y;
		else if (y > maxY)
			maxY = y;
	}

	/**
	 * Increases speed according to the acceleration factor and updates the
	 * speed level when it changed noticeably.
	 */
	private void updateSpeedLevel() {
		/* increase speed according to acceleration factor */
		speed *= speedMultiplier;
		int level = (int) (speed * 15);

		// speedLevel follows speed only after it drifts more than 5 levels.
		if ((Math.abs(level - speedLevel) > 5)) {
			if (AppConfig.isHumanPlayer(playerIndex)) {
				StringBuilder buff = new StringBuilder(" ");
				for (int i = 0; i < burstLevel; i++) {
					buff.append("*");
				}
			}
			speedLevel = level;
		}
	}

	/**
	 * Moves player head distance amount using {@code heading}.
	 *
	 * @param distance movement distance
	 */
	private void moveHead(float distance) {
		/* move trail delta in current screen direction */
		trail[segmentIndex].delta.components[0] += distance * dirX[heading];
		trail[segmentIndex].delta.components[1] += distance * dirY[heading];

		expandBounds(getHeadX(), getHeadY());
	}

	/**
	 * Applies a heading rotation to the current modelview matrix. If a turn is
	 * in effect then the rotation is adjusted accordingly.
	 *
	 * @param clock current time
	 */
	void applyRotation(long clock) {
		// clock is an absolute time here and must share a time base with lastTurnTime.
		long dt = clock - lastTurnTime; /* time since last turn */

		/**
		 * starting with current time step rotation (i.e., new heading) subtract
		 * remaining turn angle
		 */
		float rotation = dt < 200 ? turnProgress(dt) : turnAngles[heading];

		/**
		 * applying rotation to correct orientation to current heading
		 */
		GLES11.glRotatef(rotation, 0.0f, 0.0f, 1.0f);

		/**
		 * add spin while a spin-out is pending
		 */
		if (spinCount > 0) {
			if (spinAngle < 360) {
				// Adds 20 degrees per frame, so a spin-out lasts 18 frames. All pending spins are
				// then cleared at once.
				GLES11.glRotatef((spinAngle += 20), 0.0f, 0.0f, 1.0f);
			} else {
				spinCount = 0;
				spinAngle = 0.0f;
			}
		}
	}

	/**
	 * Updates fuel level. If fuel is zero then mark ship as dead.
	 *
	 * @param time current time
	 * @param extraCost extra fuel used
	 * @param minUsed minimum fuel used
	 * @param maxUsed maximum fuel used
	 * @param extend if true then add fuel instead of using it
	 * @param spinOut if true then count a spin-out
	 */
	void consumeFuel(long time, final int extraCost, final int minUsed, final int maxUsed, final boolean extend, final boolean spinOut) {
		/**
		 * if extend is true, add fuel for enough trail length
		 */
		if (extend) {
			/**
			 * increase fuel by fixed value (not random)
			 */
			fuel += AppState.trailLength;
		} else {
			/**
			 * decrease fuel
			 */
			int used = extraCost + random.nextInt(randomRange)
					+ AppState.startLength;

			/**
			 * clamp fuel used between minUsed and maxUsed
			 */
			if (used >= minUsed) {
				// For example, with minUsed 0 and maxUsed 100, a raw cost of 130 becomes 100.
				if (used > maxUsed) {
					used = maxUsed;
				}
			} else {
				used = minUsed;
			}

			TrailSegment.spawn(this);

			fuel -= used;
			/**
			 * check for no fuel left
			 */
			if (fuel <= 0) {
				fuel = 0;
				dead = true;
				speed = 0f;
			} else {
				/**
				 * there is still fuel left
				 */
				/**
				 * reset trail, then reset speed
				 */
				resetTrail(time);
				// This overrides the speed adjustSpeed chose inside resetTrail.
				speed = baseSpeed;
				if (spinOut) {
					spinCount++;
				}
			}
		}
	}

	/**
	 * Updates heading, speed, and bounding volume.
	 *
	 * @param step time since the last update, which scales movement and fading
	 * @param now current time, passed on to collision handling
	 * @param arena arena held by game
	 * @param opponents other players
	 */
	void update(long step, long now, TrailJoint[] arena, final LightCycle[] opponents) {
		if (speed > 0) {
			updateSpeedLevel();
			// For example, speed 2 over a 16 ms step moves 2 * 16 * 0.01 = 0.32 units.
			float delta = speed * step * 0.01f; /* move amount */
			moveHead(delta);

			/* check collisions after updating delta */
			checkCollisions(opponents, now);
			checkWallCollisions(arena, now);
		} else if (dead && fadeTimer > 0) {
			/* start fading out trail */
			fadeTimer -= (step * 4.0f / 1000);
		}
	}

	/**
	 * If the fuel in the cycle is less than {@code max} add the current trail
	 * length to the fuel. Then reset the trail and speed, and take note of
	 * another "spin out".
	 *
	 * @param max maximum fuel level
	 * @param time time step
	 */
	void extendFuel(final int max, long time) {
		if (fuel < max) {
			// Adds the joint count, not trailLength, so fuel can end above max by up to
			// segmentIndex.
			fuel += segmentIndex;
		}
		resetTrail(time);
		speed = baseSpeed; /* reset speed */
		spinCount++;
	}

	/**
	 * Initiates a turn in the current {@code heading}.
	 *
	 * @param delta
	 *            delta in 90 degree increment
	 * @param time
	 *            timestamp of turn
	 */
	void turn(final int delta, long time) {
		/* position of player at start of turn */
		float px = getHeadX();
		float py = getHeadY();

		/* reset a full trail before starting new segment */
		if (segmentIndex > (trail.length - 2) || segmentIndex > segmentLimit) {
			resetTrail(time);
		}

		/* add new trail segment */
		trail[++segmentIndex] = new TrailSample();
		trail[segmentIndex].pos.components[0] = px;
		trail[segmentIndex].pos.components[1] = py;
		trail[segmentIndex].delta.components[0] = 0;
		trail[segmentIndex].delta.components[1] = 0;

		/* new heading based on proposed delta */
		lastHeading = heading;
		// delta must be non-negative, because Java's % keeps the sign of a negative operand and
		// dirX cannot take a negative index. A left turn is delta 3.
		heading = (lastHeading + delta) % 4;

		lastTurnTime = time;
		expandBounds(px, py); /* update trail bounds */

		adjustSpeed(10); /* adjust speed after turning */
	}

	/**
	 * @return heading
	 */
	int getHeading() {
		return heading;
	}

	/**
	 * @return lastHeading
	 */
	int getLastHeading() {
		return lastHeading;
	}

	/**
	 * @return turnCount
	 */
	int getTurnCount() {
		return turnCount;
	}

	/**
	 * @return speed
	 */
	float getSpeed() {
		return speed;
	}

	/**
	 * @param segment
	 *            index value
	 * @return segment at index value
	 */
	TrailJoint getSegment(int segment) {
		return trail[segment];
	}

	/**
	 * @return fadeTimer
	 */
	float getFadeTimer() {
		return fadeTimer;
	}

	/**
	 * @return trail
	 */
	TrailJoint[] getTrail() {
		return trail;
	}

	/**
	 * @return current location of the front of the Light Cycle
	 */
	float getHeadX() {
		// The head is the current joint's start plus its accumulated delta.
		return trail[segmentIndex].pos.components[0]
				+ trail[segmentIndex].delta.components[0];
	}

	/**
	 * @return current location of the front of the Light Cycle
	 */
	float getHeadY() {
		return trail[segmentIndex].pos.components[1]
				+ trail[segmentIndex].delta.components[1];
	}

	/**
	 * @return true if it has stopped (dead for whatever reason)
	 */
	boolean isDead() {
		return dead;
	}

	/**
	 * @param speed new speed
	 */
	void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * Records the highest fuel level reached.
	 */
	void updateMaxFuel() {
		if (fuel > maxFuel) {
			maxFuel = fuel;
		}
	}
}
