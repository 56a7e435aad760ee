package org.rajawali3d.view;

/** Stand-in for the Rajawali 3D engine's surface settings; ANTI_ALIASING_CONFIG names the anti-aliasing modes. */
public interface ISurface
{
	enum ANTI_ALIASING_CONFIG { MULTISAMPLING }
}
