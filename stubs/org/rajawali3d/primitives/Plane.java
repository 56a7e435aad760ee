/*
 * Stores its size and segment counts; builds no mesh.
 */
package org.rajawali3d.primitives;

import org.rajawali3d.Object3D;

/** Stand-in for the Rajawali 3D engine's plane. */
public class Plane extends Object3D
{
	public final float width, height;
	public final int segmentsW, segmentsH;

	public Plane(float width, float height, int segmentsW, int segmentsH)
	{
		this.width = width;
		this.height = height;
		this.segmentsW = segmentsW;
		this.segmentsH = segmentsH;
	}
}
