package a.a.h.b;

/** Stand-in for the 3D engine's blur pass (obfuscated a.a.h.b.a_2) in one direction. */
public class a_2 extends c
{
	public enum a_3 { HORIZONTAL, VERTICAL }

	public final a_3 direction;
	public final float amount;
	public final int width, height;

	public a_2(a_3 direction, float amount, int width, int height)
	{
		this.direction = direction;
		this.amount = amount;
		this.width = width;
		this.height = height;
	}
}
