package a.a.a;

/** Stand-in for the 3D engine's colour animation (obfuscated a.a.a.c) from one RGB colour to another. */
public class c extends b
{
	public final int from, to;

	public c(int from, int to)
	{
		this.from = from;
		this.to = to;
	}
}
