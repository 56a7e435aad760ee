package org.rajawali3d.primitives;

import org.rajawali3d.Object3D;

/** Stand-in for the Rajawali 3D engine's cube. */
public class Cube extends Object3D
{
	public final float size;

	public Cube(float size)
	{
		this.size = size;
	}
}
