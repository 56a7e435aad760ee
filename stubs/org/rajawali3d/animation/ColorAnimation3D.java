package org.rajawali3d.animation;

/** Stand-in for the Rajawali 3D engine's colour animation from one RGB colour to another. */
public class ColorAnimation3D extends Animation3D
{
	public final int from, to;

	public ColorAnimation3D(int from, int to)
	{
		this.from = from;
		this.to = to;
	}
}
