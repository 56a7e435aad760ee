package a.a.f;

import a.a.f.d.Texture;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the 3D engine's material (obfuscated a.a.f.b_2): its diffuse method, flags and textures. */
public class b_2
{
	public final List<Texture> textures = new ArrayList<>();
	public a.a.f.a.a_2.b diffuseMethod;
	public boolean flag;
	public float colorInfluence = 1;

	public void a(a.a.f.a.a_2.b method)
	{
		diffuseMethod = method;
	}

	public void a(boolean on)
	{
		flag = on;
	}

	public void a(float influence)
	{
		colorInfluence = influence;
	}

	/** Fails for a texture that holds no bitmap. */
	public void a(Texture t) throws a.a.f.d.d.b
	{
		if (!t.hasBitmaps())
			throw new a.a.f.d.d.b("Texture " + t.name + " has no bitmap");
		textures.add(t);
	}

	public void b(Texture t)
	{
		textures.remove(t);
	}
}
