/*
 * A three-float vector: cross, subtract and perpendicular return new vectors, while normalize,
 * scale and add write into an existing one.
 */
package com.teltavan.tronlightbikegame.game;

public class Vec3
{
	public float components[];

	public Vec3()
	{
		components = new float[3];
		setZero();
	}

	public Vec3(float x, float y, float z)
	{
		components = (new float[] {
				x, y, z
		});
	}

	public Vec3 cross(Vec3 other)
	{
		Vec3 crossp = new Vec3();
		crossp.components[0] = components[1] * other.components[2] - components[2] * other.components[1];
		crossp.components[1] = components[2] * other.components[0] - components[0] * other.components[2];
		crossp.components[2] = components[0] * other.components[1] - components[1] * other.components[0];

		return crossp;
	}

	public float dot(Vec3 other)
	{
		return components[0] * other.components[0] + components[1] * other.components[1] + components[2] * other.components[2];
	}

	public float length()
	{
		return (float)Math.sqrt(components[0] * components[0] + components[1] * components[1] + components[2] * components[2]);
	}

	float length2D()
	{
		return (float)Math.sqrt(components[0] * components[0] + components[1] * components[1]);
	}

	/**
	 * A zero-length vector is left unchanged rather than divided by zero.
	 */
	void normalize()
	{
		float length = length();
		if (length != 0.0F)
		{
			for (int i = 0; i < 3; i++)
				components[i] /= length;

		}
	}

	/**
	 * Only x and y are divided, so z is kept: (3, 4, 9) becomes (0.6, 0.8, 9).
	 */
	void normalize2D()
	{
		float length = length2D();
		if (length != 0.0F)
		{
			for (int i = 0; i < 2; i++)
				components[i] /= length;

		}
	}

	/**
	 * Turns x and y a quarter turn clockwise and sets z to 0: (1, 0, 5) gives (0, -1, 0).
	 */
	public Vec3 perpendicular()
	{
		Vec3 vec = new Vec3();
		vec.components[0] = components[1];
		vec.components[1] = -components[0];

		return vec;
	}

	void scale(float amount)
	{
		for (int i = 0; i < 3; i++)
		{
			components[i] *= amount;
		}

	}

	/**
	 * Writes into sum, which may be this or other, since each index is read before it is written;
	 * a null sum does nothing.
	 */
	public void add(Vec3 other, Vec3 sum)
	{
		if (sum != null)
			for (int i = 0; i < 3; i++)
				sum.components[i] = components[i] + other.components[i];


	}

	/**
	 * Replaces the components array instead of writing into it, so code still holding the old
	 * array does not see the new values; set and setZero do the same.
	 */
	public void setFrom(Vec3 other)
	{
		components = (new float[] {
				other.components[0], other.components[1], other.components[2]
		});
	}

	void set(float x, float y, float z)
	{
		components = (new float[] {
				x, y, z
		});
	}

	public void setZero()
	{
		components = (new float[] {
				0.0F, 0.0F, 0.0F
		});
	}

	public Vec3 subtract(Vec3 other)
	{
		Vec3 difference = new Vec3();
		for (int i = 0; i < 3; i++)
			difference.components[i] = components[i] - other.components[i];

		return difference;
	}
}
