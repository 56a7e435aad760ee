package org.rajawali3d.primitives;

import org.rajawali3d.Object3D;

/** Stand-in for the Rajawali 3D engine's sphere. */
public class Sphere extends Object3D
{
	public final float radius;
	public final int segmentsW, segmentsH;

	public Sphere(float radius, int segmentsW, int segmentsH)
	{
		this.radius = radius;
		this.segmentsW = segmentsW;
		this.segmentsH = segmentsH;
	}
}
