package a.a.i;

import a.a.d_2;

/** Stand-in for the 3D engine's sphere (obfuscated a.a.i.e). */
public class e extends d_2
{
	public final float radius;
	public final int segmentsW, segmentsH;

	public e(float radius, int segmentsW, int segmentsH)
	{
		this.radius = radius;
		this.segmentsW = segmentsW;
		this.segmentsH = segmentsH;
	}
}
