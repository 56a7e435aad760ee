package org.rajawali3d.lights;

import org.rajawali3d.math.vector.Vector3;

/** Stand-in for the Rajawali 3D engine's directional light. */
public class DirectionalLight extends ALight
{
	public final Vector3 direction;

	public DirectionalLight(double x, double y, double z)
	{
		direction = new Vector3(x, y, z);
	}
}
