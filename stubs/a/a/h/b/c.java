package a.a.h.b;

/** Stand-in for the 3D engine's post-processing pass base (obfuscated a.a.h.b.c). */
public abstract class c
{
	public boolean toScreen;

	public void a(boolean on)
	{
		toScreen = on;
	}
}
