package a.a.a;

import a.a.d_2;

/**
 * Stand-in for the 3D engine's object animation (obfuscated a.a.a.b). It keeps its settings and whether it plays; nothing is
 * animated.
 */
public abstract class b extends a_2
{
	public d_2 target;
	public int duration;
	public int delay;
	public a_3 repeatMode;
	public boolean playing;

	public void a(d_2 o)
	{
		target = o;
	}

	public void b(int ms)
	{
		duration = ms;
	}

	public void a(int ms)
	{
		delay = ms;
	}

	public void a(a_3 mode)
	{
		repeatMode = mode;
	}

	public void f()
	{
		playing = true;
	}
}
