package org.rajawali3d.animation;

/** Stand-in for the Rajawali 3D engine's animation base and its repeat modes. */
public abstract class Animation
{
	public enum RepeatMode { REVERSE_INFINITE }
}
