/*
 * Holds the data for one fading trail segment handed to TrailRenderer.
 */
package com.teltavan.tronlightbikegame.game;

/**
 * Keeps the caller's arrays as given. TrailRenderer lowers remaining and drops the segment once it
 * reaches zero or below.
 */
class FadingTrail
{
	float remaining;
	/**
	 * How many entries of points are in use, given separately from the array's length.
	 */
	int steps;
	TrailSample points[];
	float color[];

	FadingTrail(TrailSample trailSamples[], int pointCount, float remainingAlpha, float col[])
	{
		remaining = remainingAlpha;
		steps = pointCount;
		points = trailSamples;
		color = col;
	}
}
