/*
 * A mutable pair of doubles with Euclidean distance and squared length.
 */
package com.bi.util;

/**
 * A 2D point or vector, used by TouchDrag for rest positions and drag offsets.
 */
public class Vec2 {
	public double x;
	public double y;

	public Vec2(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double distanceTo(Vec2 o) {
		// From (0,0) to (3,4) this gives sqrt(9 + 16) = 5.
		return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y));
	}

	/**
	 * The squared magnitude, compared with a squared distance to save the root.
	 */
	public double msqr() {
		return x * x + y * y;
	}
}
