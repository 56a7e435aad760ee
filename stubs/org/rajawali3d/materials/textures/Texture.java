package org.rajawali3d.materials.textures;

import android.graphics.Bitmap;

/** Stand-in for the Rajawali 3D engine's single-bitmap texture. */
public class Texture extends ATexture
{
	public Texture(String name, Bitmap bitmap)
	{
		super(name, bitmap);
	}
}
