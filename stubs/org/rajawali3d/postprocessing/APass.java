package org.rajawali3d.postprocessing;

/** Stand-in for the Rajawali 3D engine's post-processing pass base. */
public abstract class APass
{
	public boolean renderToScreen;

	public void setRenderToScreen(boolean on)
	{
		renderToScreen = on;
	}
}
