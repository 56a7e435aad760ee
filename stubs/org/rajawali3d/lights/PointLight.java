package org.rajawali3d.lights;

import org.rajawali3d.math.vector.Vector3;

/** Stand-in for the Rajawali 3D engine's point light. */
public class PointLight extends ALight
{
	public Vector3 position = new Vector3(0, 0, 0);

	public void setPosition(Vector3 p)
	{
		position = new Vector3(p);
	}
}
