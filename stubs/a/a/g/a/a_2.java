package a.a.g.a;

/**
 * Stand-in for the 3D engine's vector (obfuscated a.a.g.a.a_2): x, y and z with rotations about the axes and the angle between two vectors.
 */
public class a_2
{
	public enum a_3 { X, Y, Z }

	public double a_5, b, c;

	public a_2(double x, double y, double z)
	{
		a_5 = x;
		b = y;
		c = z;
	}

	public a_2(a_2 v)
	{
		this(v.a_5, v.b, v.c);
	}

	public a_2(double[] p)
	{
		this(p[0], p[1], p[2]);
	}

	/** Rotates about the X axis by an angle in radians. */
	public a_2 c(double angle)
	{
		double cos = Math.cos(angle), sin = Math.sin(angle), y = b;
		b = y * cos - c * sin;
		c = y * sin + c * cos;
		return this;
	}

	/** Rotates about the Y axis by an angle in radians. */
	public a_2 d(double angle)
	{
		double cos = Math.cos(angle), sin = Math.sin(angle), x = a_5;
		a_5 = x * cos + c * sin;
		c = -x * sin + c * cos;
		return this;
	}

	/** Rotates about the Z axis by an angle in radians. */
	public a_2 e(double angle)
	{
		double cos = Math.cos(angle), sin = Math.sin(angle), x = a_5;
		a_5 = x * cos - b * sin;
		b = x * sin + b * cos;
		return this;
	}

	/** Angle to v in degrees, 0 to 180. */
	public double f(a_2 v)
	{
		double cos = (a_5 * v.a_5 + b * v.b + c * v.c) / Math.sqrt((a_5 * a_5 + b * b + c * c) * (v.a_5 * v.a_5 + v.b * v.b + v.c * v.c));
		return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
	}
}
