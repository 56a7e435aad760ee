package org.rajawali3d.postprocessing.passes;

/** Stand-in for the Rajawali 3D engine's blur pass in one direction. */
public class BlurPass extends EffectPass
{
	public enum Direction { HORIZONTAL, VERTICAL }

	public final Direction direction;
	public final float amount;
	public final int width, height;

	public BlurPass(Direction direction, float amount, int width, int height)
	{
		this.direction = direction;
		this.amount = amount;
		this.width = width;
		this.height = height;
	}
}
