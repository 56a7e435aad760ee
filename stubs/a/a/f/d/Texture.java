package a.a.f.d;

import android.graphics.Bitmap;

/** Stand-in for the 3D engine's texture base: a named set of bitmaps, known to the texture manager until it forgets it. */
public abstract class Texture
{
	public final String name;
	public final Bitmap[] bitmaps;
	public float influence = 1;

	protected Texture(String name, Bitmap... bitmaps)
	{
		this.name = name;
		this.bitmaps = bitmaps;
		a.a.j.TextureManager.INSTANCE.textures.add(this);
	}

	public void a(float value)
	{
		influence = value;
	}

	public boolean hasBitmaps()
	{
		if (bitmaps == null || bitmaps.length == 0)
			return false;
		for (Bitmap b : bitmaps)
			if (b == null)
				return false;
		return true;
	}
}
