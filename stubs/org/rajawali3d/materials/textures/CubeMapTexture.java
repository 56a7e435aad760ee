package org.rajawali3d.materials.textures;

import android.graphics.Bitmap;

/** Stand-in for the Rajawali 3D engine's six-sided texture. */
public class CubeMapTexture extends ATexture
{
	public boolean skyTexture;

	public CubeMapTexture(String name, Bitmap[] bitmaps)
	{
		super(name, bitmaps);
	}

	public void isSkyTexture(boolean on)
	{
		skyTexture = on;
	}
}
