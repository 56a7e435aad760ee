package a.a.f.d;

import android.graphics.Bitmap;

/** Stand-in for the 3D engine's single-bitmap texture (obfuscated a.a.f.d.h). */
public class h extends Texture
{
	public h(String name, Bitmap bitmap)
	{
		super(name, bitmap);
	}
}
