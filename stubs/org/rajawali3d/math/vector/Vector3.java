package org.rajawali3d.math.vector;

/**
 * Stand-in for the Rajawali 3D engine's vector: x, y and z with rotations about the axes and the angle between two vectors.
 */
public class Vector3
{
	public enum Axis { X, Y, Z }

	public double x, y, z;

	public Vector3(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3(Vector3 v)
	{
		this(v.x, v.y, v.z);
	}

	public Vector3(double[] p)
	{
		this(p[0], p[1], p[2]);
	}

	/** Rotates about the X axis by an angle in radians. */
	public Vector3 rotateX(double angle)
	{
		double cos = Math.cos(angle), sin = Math.sin(angle), y = this.y;
		this.y = y * cos - z * sin;
		z = y * sin + z * cos;
		return this;
	}

	/** Rotates about the Y axis by an angle in radians. */
	public Vector3 rotateY(double angle)
	{
		double cos = Math.cos(angle), sin = Math.sin(angle), x = this.x;
		this.x = x * cos + z * sin;
		z = -x * sin + z * cos;
		return this;
	}

	/** Rotates about the Z axis by an angle in radians. */
	public Vector3 rotateZ(double angle)
	{
		double cos = Math.cos(angle), sin = Math.sin(angle), x = this.x;
		this.x = x * cos - y * sin;
		y = x * sin + y * cos;
		return this;
	}

	/** Angle to v in degrees, 0 to 180. */
	public double angle(Vector3 v)
	{
		double cos = (x * v.x + y * v.y + z * v.z) / Math.sqrt((x * x + y * y + z * z) * (v.x * v.x + v.y * v.y + v.z * v.z));
		return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
	}
}
