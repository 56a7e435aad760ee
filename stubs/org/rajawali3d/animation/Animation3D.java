package org.rajawali3d.animation;

import org.rajawali3d.Object3D;

/**
 * Stand-in for the Rajawali 3D engine's object animation. It keeps its settings and whether it plays; nothing is animated.
 */
public abstract class Animation3D extends Animation
{
	public Object3D target;
	public long duration;
	public long delay;
	public RepeatMode repeatMode;
	public boolean playing;

	public void setTransformable3D(Object3D o)
	{
		target = o;
	}

	public void setDurationMilliseconds(long ms)
	{
		duration = ms;
	}

	public void setDelayMilliseconds(long ms)
	{
		delay = ms;
	}

	public void setRepeatMode(RepeatMode mode)
	{
		repeatMode = mode;
	}

	public void play()
	{
		playing = true;
	}
}
