package org.rajawali3d.lights;

/** Stand-in for the Rajawali 3D engine's light base: power and colour. */
public abstract class ALight
{
	public float power = 1;
	public int color = 0xffffff;

	public void setPower(float p)
	{
		power = p;
	}

	public void setColor(int rgb)
	{
		color = rgb;
	}
}
