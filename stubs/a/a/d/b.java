package a.a.d;

import a.a.g.a.a_2;

/** Stand-in for the 3D engine's directional light (obfuscated a.a.d.b). */
public class b extends Light
{
	public final a_2 direction;

	public b(double x, double y, double z)
	{
		direction = new a_2(x, y, z);
	}
}
