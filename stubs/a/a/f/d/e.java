package a.a.f.d;

import android.graphics.Bitmap;

/** Stand-in for the 3D engine's six-sided texture (obfuscated a.a.f.d.e). */
public class e extends Texture
{
	public boolean flag;

	public e(String name, Bitmap[] bitmaps)
	{
		super(name, bitmaps);
	}

	public void b(boolean on)
	{
		flag = on;
	}
}
