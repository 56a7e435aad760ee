package a.a.h;

import a.a.h.b.c;
import a.a.j.d;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the 3D engine's post-processing list (obfuscated a.a.h.e). Its passes are kept; nothing is drawn. */
public class e
{
	public final d renderer;
	public final List<c> passes = new ArrayList<>();
	public int framesRendered;

	public e(d renderer)
	{
		this.renderer = renderer;
	}

	public void a(c pass)
	{
		passes.add(pass);
	}

	public void a(long gameTime, double elapsedSeconds)
	{
		framesRendered++;
	}
}
