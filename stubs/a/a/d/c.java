package a.a.d;

import a.a.g.a.a_2;

/** Stand-in for the 3D engine's point light (obfuscated a.a.d.c). */
public class c extends Light
{
	public a_2 position = new a_2(0, 0, 0);

	public void a(a_2 p)
	{
		position = new a_2(p);
	}
}
