package a.a.i;

import a.a.d_2;

/** Stand-in for the 3D engine's cube (obfuscated a.a.i.a_2). */
public class a_2 extends d_2
{
	public final float size;

	public a_2(float size)
	{
		this.size = size;
	}
}
