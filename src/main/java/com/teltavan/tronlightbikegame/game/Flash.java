package com.teltavan.tronlightbikegame.game;

import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Short-lived textured flash effect oriented to match the cycle's heading.
 */
class Flash {
	static boolean enabled;
	/** Singleton active flash, if any. */
	static Flash instance = null;
	/** Remaining lifetime of the active flash. */
	private static float timer = 0;
	/** Shared vertex buffer for the flash quad. */
	private static FloatBuffer vertexBuffer = null;
	/** Texture coordinates for the full-sprite flash polygon. */
	private final static float[] texCoords = {
			0.0f, 1.0f, // top left (V2)
			0.0f, 0.0f, // bottom left (V1)
			1.0f, 0.0f, // bottom right (V4)
			1.0f, 1.0f // top right (V3)
	};
	/**
	 * Four corners match the four quad vertices built in rebuildGeometry, in the same order.
	 */
	private static final FloatBuffer texBuffer = BufferUtil.toFloatBuffer(texCoords);
	/**
	 * Two triangles over the four corners, 0-1-2 and 0-2-3, cover the quad.
	 */
	private final static byte[] indices = {0, 1, 2, 0, 2, 3};
	private static final ByteBuffer indexBuffer = BufferUtil.toByteBuffer(indices);
	/**
	 * Six indices, read as unsigned bytes by glDrawElements.
	 */
	private static final int indexCount = indexBuffer.limit();
	/** X position of the flash. */
	private float centerX = 0;
	/** Y position of the flash. */
	private float centerY = 0;
	/** Vertical position of the flash centre. */
	private float height = 0;
	/** Half-width offset along the x axis. */
	private float offsetX = 0;
	/** Half-width offset along the y axis. */
	private float offsetY = 0;
	/** Half-thickness of the flash above and below {@link #height}. */
	private float extent = 20;
	/** Minimum height the flash descends to. */
	private float minHeight = 8; /* miminum altitude of flash */
	/** Horizontal width of the flash quad. */
	private float size = 20;
	/** Heading used to orient the flash quad. */
	private int direction = 0;
	/** Flash duration in ms. */
	private int duration = 0;

	/**
	 * Creates a flash at the given position and heading.
	 *
	 * @param centerX X position
	 * @param centerY Y position
	 * @param direct  heading
	 */
	private Flash(float centerX, float centerY, int direct) {
		init(centerX, centerY, direct);
	}

	/**
	 * Creates a flash at the given position and heading.
	 *
	 * @param x  X position
	 * @param y  Y position
	 * @param heading heading
	 */
	private static void create(float x, float y, int heading) {
		// Only one flash exists at a time; a spawn while one is active is ignored.
		if (instance == null) {
			instance = new Flash(x, y, heading);
		}
	}

	/**
	 * Draws the flash using the currently selected powerup texture.
	 */
	private void draw() {
		// Culling is off so the flat quad shows from both sides. Culling is switched back on and
		// blending off afterwards, whatever their state was before.
		GLES20.glDisable(GLES10.GL_CULL_FACE);
		GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
		GLES11.glVertexPointer(3, GLES10.GL_FLOAT, 0, vertexBuffer);

		// Set color blending mode
		GLES20.glEnable(GLES10.GL_BLEND);
		GLES20.glEnable(GLES10.GL_TEXTURE_2D);
		GLES20.glBindTexture(GLES10.GL_TEXTURE_2D, PowerupTextures.getSelectedTextureId());

		// Enable texture mapping
		GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
		GLES11.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texBuffer);

		GLES11.glColor4f(1, 1, 1, 1);
		GLES20.glDrawElements(GLES10.GL_TRIANGLES, indexCount, GLES10.GL_UNSIGNED_BYTE,
				indexBuffer);
		GLES11.glDisableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
		GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);

		GLES20.glEnable(GLES10.GL_CULL_FACE);
		GLES20.glDisable(GLES10.GL_BLEND);
	}

	/**
	 * Advances the active flash animation and tears it down when timed out.
	 */
	static void updateFlash() {
		if (instance != null) {
			// timer drops by one per call, not per millisecond, so a flash lasts 3000 updates
			// unless checkHit zeroes it.
			if (timer > 0) {
				// rebuildGeometry also draws, so updateFlash must run where a GL context is
				// current.
				instance.rebuildGeometry();
				timer--;
			} else
				instance = null; /* release instance */
		}
	}

	/**
	 * Randomly spawns a flash within the arena.
	 *
	 * @param arenaSize size of the square arena
	 * @param probability spawn probability from 0 to 100
	 */
	static void spawn(float arenaSize, int probability) {
		Random generator = new Random();
		// A probability of 0 or less never spawns; 100 or more spawns on every call.
		if (generator.nextInt(100) < probability) {
			// Keeps the flash in the middle 60% of the arena: with arenaSize 100, x and y fall
			// between 20 and 80.
			float x = arenaSize * (0.2f + 0.6f * generator.nextFloat());
			float y = arenaSize * (0.2f + 0.6f * generator.nextFloat());
			// nextInt(3) yields heading 0, 1 or 2.
			create(x, y, generator.nextInt(3));
		}
	}

	/**
	 * Clears the current flash without releasing shared resources.
	 */
	static void clear() {
		instance = null;
	}

	/**
	 * Clears all flash state and frees shared resources.
	 */
	static void release() {
		instance = null;
		// The next rebuildGeometry allocates a fresh vertex buffer.
		vertexBuffer = null;
	}

	/**
	 * Checks whether the supplied cycle collides with the active flash.
	 *
	 * @param cycle cycle being checked
	 * @return 1 if hit, otherwise 0
	 */
	static int checkHit(LightCycle cycle) {
		float x = cycle.getHeadX();
		float y = cycle.getHeadY();

		/* no active flash? */
		if (instance == null)
			return 0; /* not hit */

		// The flash takes the heading of the cycle last checked, which turns the quad on the next
		// frame.
		instance.direction = cycle.getHeading();

		/* flash still above minimum altitude? */
		if (instance.height > instance.minHeight)
			return 0; /* not hit */

		/* flash hit position? */
		float x1 = instance.centerX;
		float y1 = instance.centerY;
		// Squared distance below 100 means the head is within 10 units of the centre.
		if (((x - x1) * (x - x1) + (y - y1) * (y - y1) < 100)) {
			// The instance survives until the next updateFlash sees the zero timer.
			timer = 0; /* remove flash */
			return 1; /* hit */
		}

		return 0; /* not hit */
	}

	/**
	 * Rebuilds and draws the flash quad for the current animation frame.
	 */
	private void rebuildGeometry() {
		/* make flash oriented properly */
		if (direction == 0 || direction == 2) {
			// Headings 0 and 2 span the quad along x; any other heading spans it along y.
			offsetX = size / 2;
			offsetY = 0;
		} else {
			offsetX = 0;
			offsetY = size / 2;
		}
		/* local variables easier to type and read */
		float e = extent;
		float osx = offsetX;
		float osy = offsetY;

		/* gradually decrease flash altitude */
		if ((duration > 0) && (height > minHeight)) {
			// Sinking 0.2 per update from 64 to 8 takes (64 - 8) / 0.2 = 280 updates, well inside
			// the 3000-update lifetime.
			height = height - 0.2f;
		}

		/* create quad for flash */
		float[] vertexCoords = {centerX - osx, centerY - osy, height + e, /* V1 */
				centerX - osx, centerY - osy, height - e, /* V2 */
				centerX + osx, centerY + osy, height - e, /* V3 */
				centerX + osx, centerY + osy, height + e, /* V4 */
		};

		/* create vertex buffer for quad */
		if (vertexBuffer == null) {
			// The quad always has 12 floats, so the buffer made on the first frame is refilled in
			// place afterwards.
			vertexBuffer = BufferUtil.toFloatBuffer(vertexCoords);
		} else {
			// Rewind before put so writing starts at zero, and after so GL reads from the first
			// vertex.
			vertexBuffer.rewind();
			vertexBuffer.put(vertexCoords);
			vertexBuffer.rewind();
		}

		/* draw using vertex buffer */
		draw();
	}

	/**
	 * Initializes the flash animation parameters.
	 *
	 * @param x X position
	 * @param y Y position
	 * @param heading heading
	 */
	private void init(float x, float y, int heading) {
		/* set position of flash */
		centerX = x;
		centerY = y;

		/* initialize flash */
		height = 8 * 8; /* initial altitude */
		direction = heading;
		size = 8; /* side length of flash */
		extent = 8; /* half-height of flash */
		duration = 3 * 1000; /* lifetime of flash */

		/* make flash oriented properly */
		if (heading == 0 || heading == 2) {
			offsetX = size / 2;
			offsetY = 0;
		} else {
			offsetX = 0;
			offsetY = size / 2;
		}

		// timer is static, so it belongs to the single active instance.
		timer = duration; /* init timer */
	}
}
