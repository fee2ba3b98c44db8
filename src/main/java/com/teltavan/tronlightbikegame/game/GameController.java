/*
 * Runs the whole match as a GLSurfaceView renderer. onSurfaceCreated builds the renderers, the
 * four arena walls and the cycles, and must run before the first frame uses them. Each frame
 * applies the player's pending turn, lets BikeAi steer the rest, moves every cycle, and spawns and
 * checks the fuel flash. It then draws the trails, floor, walls, skybox and cycles through
 * drawQuad's shared buffers. The player's death ends the match once.
 */
package com.teltavan.tronlightbikegame.game;

import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.teltavan.tronlightbikegame.AppState;
import com.teltavan.tronlightbikegame.graphics.TrailJoint;
import com.teltavan.tronlightbikegame.sound.SoundManager;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The match, as the renderer of the game's GLSurfaceView: the arena is set up when the surface is
 * made, and every frame steps and draws it, on the GL thread.
 */
public class GameController implements GLSurfaceView.Renderer {
	/**
	 * The arena is the square from 0 to 200 in x and y; the camera, walls and skybox all scale
	 * with it.
	 */
	static final float ARENA_SIZE = 200f;
	private static final float SPEED = 2f;
	private static final float WALL_HEIGHT = 8f;
	/** Chance in percent, on each frame without a flash, that one appears. */
	private static final int FLASH_CHANCE = 1;
	private static final float[] WHITE = {1, 1, 1, 1};
	/**
	 * Reused by every drawQuad call, so they are only touched on the GL thread.
	 */
	private final FloatBuffer vertices = BufferUtil.toFloatBuffer(new float[12]);
	private final FloatBuffer uvs = BufferUtil.toFloatBuffer(new float[8]);
	private final float[] camera = new float[16];
	private final TrailJoint[] walls = new TrailJoint[4];
	private final BikeAi ai = new BikeAi();
	private SceneRenderer scene;
	private TrailRenderer trails;
	private TrailQuadDrawer drawer;
	/**
	 * Null until the surface is created, which is why turnPlayer checks it.
	 */
	LightCycle[] cycles;
	private long lastFrame;
	private boolean over;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		scene = new SceneRenderer();
		scene.setupGlState();
		// The plain quads carry their own colours; no lights are set.
		GLES20.glDisable(GLES10.GL_LIGHTING);
		TrailSegment.reset();
		Flash.clear();
		drawer = new TrailQuadDrawer();
		trails = new TrailRenderer(drawer);
		float[] xs = {0, ARENA_SIZE, ARENA_SIZE, 0}, ys = {0, 0, ARENA_SIZE, ARENA_SIZE};
		for (int i = 0; i < 4; i++) {
			walls[i] = new TrailJoint();
			walls[i].pos = new Vec3(xs[i], ys[i], 0);
			// Each wall runs from its corner to the next: wall 0 from (0,0) to (200,0), and wall 3
			// from (0,200) back to (0,0).
			walls[i].delta = new Vec3(xs[(i + 1) % 4] - xs[i], ys[(i + 1) % 4] - ys[i], 0);
		}
		// The player's cycle comes first, since it clears the colour claims.
		cycles = new LightCycle[AppConfig.playerCount];
		for (int i = 0; i < cycles.length; i++) {
			cycles[i] = new LightCycle(trails, i, ARENA_SIZE, SPEED);
		}
		BikeAi.setup(walls, cycles, ARENA_SIZE);
		lastFrame = SystemClock.uptimeMillis();
		over = false;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		GLES11.glMatrixMode(GLES11.GL_PROJECTION);
		GLES11.glLoadIdentity();
		// Math.max guards against a zero height; 1280 by 720 gives an aspect of about 1.78.
		float aspect = (float) width / Math.max(height, 1);
		GLES11.glFrustumf(-0.6f * aspect, 0.6f * aspect, -0.6f, 0.6f, 1f, 4 * ARENA_SIZE);
		GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
		// The eye at (100, -80, 160) looks at the arena centre (100, 100, 0) with z up.
		Matrix.setLookAtM(camera, 0, ARENA_SIZE / 2, -0.4f * ARENA_SIZE, 0.8f * ARENA_SIZE,
				ARENA_SIZE / 2, ARENA_SIZE / 2, 0, 0, 0, 1);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.uptimeMillis();
		// Milliseconds since the previous frame, handed to the cycle updates and to the trail
		// fade.
		long step = now - lastFrame;
		lastFrame = now;
		scene.clearScreen();
		GLES11.glMultMatrixf(camera, 0);

		LightCycle player = cycles[0];
		// The tap stored from the UI thread is applied here, on the GL thread; a dead player's
		// turn stays pending, unapplied.
		if (player.pendingTurn != 0 && !player.isDead()) {
			player.turn((int) player.pendingTurn, now);
			player.pendingTurn = 0;
		}
		ai.setTime(now);
		// Starts at 1 because slot 0 is the player.
		for (int i = 1; i < cycles.length; i++) {
			if (!cycles[i].isDead()) {
				ai.update(i);
			}
		}
		for (LightCycle cycle : cycles) {
			cycle.update(step, now, walls, cycles);
			cycle.updateMaxFuel();
		}
		// At most one flash exists, so no new one is rolled while one is present.
		if (Flash.instance == null) {
			Flash.spawn(ARENA_SIZE, FLASH_CHANCE);
			// A new flash picks its texture on its first draw.
			Flash.enabled = Flash.instance != null;
		}
		for (LightCycle cycle : cycles) {
			// A living cycle that hits the flash refills to its maxFuel, raises
			// SceneRenderer.counter and plays a sound effect.
			if (!cycle.isDead() && Flash.checkHit(cycle) == 1) {
				cycle.extendFuel(cycle.maxFuel, now);
				SceneRenderer.counter++;
				SoundManager.playEffect(4, false);
			}
		}
		Flash.updateFlash();
		TrailSegment.updateAll();

		// Finished segments are drawn and faded first, then each cycle's own trail up to
		// segmentIndex while its fade timer runs.
		trails.drawAndFade(step);
		for (LightCycle cycle : cycles) {
			if (cycle.getFadeTimer() > 0) {
				drawer.draw(cycle.getTrail(), cycle.segmentIndex, cycle.getFadeTimer(), cycle.primaryColor);
			}
		}
		float a = ARENA_SIZE, tiles = SceneRenderer.getTileAtlas().tilesPerRow;
		drawQuad(PowerupTextures.getActiveTextureId(), tiles, WHITE, 0, 0, 0, a, 0, 0, a, a, 0, 0, a, 0);
		drawBox(SceneRenderer.wallTextures, 0, a, 0, WALL_HEIGHT);
		// The skybox spans -200 to 400 in x and y and -200 to 200 in z, around the whole arena.
		drawBox(SceneRenderer.skyboxTextures, -a, 2 * a, -a, a);
		for (LightCycle cycle : cycles) {
			if (!cycle.isDead()) {
				GLES11.glPushMatrix();
				GLES11.glTranslatef(cycle.getHeadX(), cycle.getHeadY(), 0);
				cycle.applyRotation(now);
				drawQuad(0, 0, cycle.primaryColor, -1, 0, 1, 1, 0, 1, 1, 4, 1, -1, 4, 1);
				GLES11.glPopMatrix();
			}
		}

		// over makes this block run once per surface; onSurfaceCreated resets it.
		if (!over && player.isDead()) {
			over = true;
			AppState.setGameOver(true);
			SoundManager.playGameEndSound();
		}
	}

	/**
	 * A player's tap: 3 turns left, 1 right. It is taken on the next frame, on the GL thread.
	 */
	public void turnPlayer(int delta) {
		if (cycles != null) {
			// Only stored, so a later tap before the next frame replaces an earlier one.
			cycles[0].pendingTurn = delta;
		}
	}

	/** Four sides from the textures' first four ids; a skybox's fifth and sixth are its top and bottom. */
	private void drawBox(int[] textures, float lo, float hi, float bottom, float top) {
		float[] xs = {lo, hi, hi, lo}, ys = {lo, lo, hi, hi};
		for (int i = 0; i < 4; i++) {
			int j = (i + 1) % 4;
			drawQuad(textures[i], 1, WHITE, xs[i], ys[i], bottom, xs[j], ys[j], bottom, xs[j], ys[j], top, xs[i], ys[i], top);
		}
		if (textures.length > 4) {
			drawQuad(textures[4], 1, WHITE, lo, lo, top, hi, lo, top, hi, hi, top, lo, hi, top);
			drawQuad(textures[5], 1, WHITE, lo, lo, bottom, hi, lo, bottom, hi, hi, bottom, lo, hi, bottom);
		}
	}

	/** One quad; texture 0 draws it untextured, otherwise the texture repeats uv times. */
	private void drawQuad(int texture, float uv, float[] color, float... corners) {
		// corners are four xyz points, 12 floats; rewind returns the buffer to position 0 for GL
		// and for the next call.
		vertices.put(corners);
		vertices.rewind();
		GLES20.glDisable(GLES10.GL_CULL_FACE);
		GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
		GLES11.glVertexPointer(3, GLES10.GL_FLOAT, 0, vertices);
		if (texture != 0) {
			// Example: uv 1 maps the texture once over the quad, and with repeat wrapping uv 4
			// tiles it four times along each side.
			uvs.put(new float[]{0, 0, uv, 0, uv, uv, 0, uv});
			uvs.rewind();
			GLES20.glEnable(GLES10.GL_TEXTURE_2D);
			GLES20.glBindTexture(GLES10.GL_TEXTURE_2D, texture);
			GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
			GLES11.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, uvs);
		} else {
			GLES20.glDisable(GLES10.GL_TEXTURE_2D);
		}
		GLES11.glColor4f(color[0], color[1], color[2], color[3]);
		GLES20.glDrawArrays(GLES10.GL_TRIANGLE_FAN, 0, 4);
		GLES11.glDisableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
		GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);
	}
}
