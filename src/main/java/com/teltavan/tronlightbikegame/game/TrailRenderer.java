/*
 * Keeps up to 200 fading trail segments in a ring and draws each one through a shared
 * TrailQuadDrawer. Each draw lowers the segment's remaining value by fadeRate times the elapsed
 * time, and the slot is freed once that value reaches zero.
 */
package com.teltavan.tronlightbikegame.game;

import android.opengl.GLES20;

import java.util.Arrays;

public class TrailRenderer
{
	private FadingTrail segments[];
	private int head;
	private int count;
	private float fadeRate;
	private TrailQuadDrawer drawer;

	TrailRenderer(TrailQuadDrawer trailQuadDrawer)
	{
		segments = new FadingTrail[200];
		head = 0;
		count = 0;
		drawer = trailQuadDrawer;
		reset();
	}

	void addSegment(TrailSample trailSamples[], int trailSamplesCount, float alpha, float color[])
	{
		FadingTrail seg = new FadingTrail(trailSamples, trailSamplesCount, alpha, color);

		// head is always below 200 after the modulo, so the 201st segment overwrites slot 0 and
		// count stays at 200.
		if (head < segments.length)
		{
			segments[head] = seg;
			head++;

			// ring buffer: once wrapped, every slot stays in use
			count = Math.min(Math.max(count, head), segments.length);
			head %= segments.length;
		}
	}

	void drawAndFade(float deltaMs)
	{
		if (count > segments.length)
			count = segments.length;

		GLES20.glDisable(GLES20.GL_CULL_FACE);

		for (int i = 0; i < count; i++)
		{
			FadingTrail s = segments[i];
			if (s == null)
				continue;

			float alphaVal = s.remaining;
			int samplesCount = s.steps;

			if (alphaVal > 0)
			{
				if (drawer != null)
				{
					drawer.draw(s.points, samplesCount, alphaVal, s.color);
					// With fadeRate 0.1, a segment starting at 1.0 is drawn until about 10 units
					// of deltaMs have passed.
					s.remaining -= fadeRate * deltaMs;
				}
			} else
				segments[i] = null;
		}

		GLES20.glEnable(GLES20.GL_CULL_FACE);
	}

	public void reset()
	{
		Arrays.fill(segments, null);
		fadeRate = 0.1F;
	}
}
