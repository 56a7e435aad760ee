package a.a.d;

/** Stand-in for the 3D engine's light base: power and colour. */
public abstract class Light
{
	public float power = 1;
	public int color = 0xffffff;

	public void a(float p)
	{
		power = p;
	}

	public void a(int rgb)
	{
		color = rgb;
	}
}
