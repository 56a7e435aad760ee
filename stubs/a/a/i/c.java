package a.a.i;

import a.a.d_2;

/** Stand-in for the 3D engine's plane (obfuscated a.a.i.c). */
public class c extends d_2
{
	public final float width, height;
	public final int segmentsW, segmentsH;

	public c(float width, float height, int segmentsW, int segmentsH)
	{
		this.width = width;
		this.height = height;
		this.segmentsW = segmentsW;
		this.segmentsH = segmentsH;
	}
}
