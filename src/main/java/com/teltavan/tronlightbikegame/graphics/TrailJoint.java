/*
 * Two-dimensional segment geometry on Vec3: intersect solves where the lines through two segments
 * cross and stores each segment's parameter for the caller to range-check.
 */
package com.teltavan.tronlightbikegame.graphics;

import com.teltavan.tronlightbikegame.game.Vec3;

/**
 * A segment from pos to pos + delta: a joint of a light-cycle trail, an arena wall or a probe.
 */
public class TrailJoint {
	public Vec3 pos = new Vec3();
	public Vec3 delta = new Vec3();
	/** Parameters of the last intersect: the point is pos + hitT * delta = other.pos + hitU * other.delta. */
	public float hitT, hitU;

	/**
	 * Intersects the two lines through the segments in x and y. Sets hitT and hitU and returns
	 * the point, or null when the segments are parallel (or either has no length).
	 */
	public Vec3 intersect(TrailJoint other) {
		float dx = delta.components[0], dy = delta.components[1];
		float ox = other.delta.components[0], oy = other.delta.components[1];
		// The 2D cross product of the two directions, which is zero for parallel or empty
		// segments.
		float denom = dx * oy - dy * ox;
		if (denom == 0) {
			return null;
		}
		float wx = other.pos.components[0] - pos.components[0];
		float wy = other.pos.components[1] - pos.components[1];
		// Example: this runs from (0,0) along (10,0) and other from (5,-5) along (0,10), giving
		// denom 100, hitT 0.5, hitU 0.5 and the point (5,0).
		hitT = (wx * oy - wy * ox) / denom;
		hitU = (wx * dy - wy * dx) / denom;
		// Taken on the other segment, so a point on an axis-aligned wall lies exactly on it.
		return new Vec3(other.pos.components[0] + hitU * ox, other.pos.components[1] + hitU * oy, 0);
	}

	public void reset() {
		pos.setZero();
		delta.setZero();
		hitT = hitU = 0;
	}

	public float getLength() {
		return delta.length();
	}
}
