package org.rajawali3d.materials.textures;

import android.graphics.Bitmap;

/** Stand-in for the Rajawali 3D engine's texture base: a named set of bitmaps, known to the texture manager until it forgets it. */
public abstract class ATexture
{
	public final String name;
	public final Bitmap[] bitmaps;
	public float influence = 1;

	protected ATexture(String name, Bitmap... bitmaps)
	{
		this.name = name;
		this.bitmaps = bitmaps;
		TextureManager.INSTANCE.textures.add(this);
	}

	public void setInfluence(float value)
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

	public static class TextureException extends Exception
	{
		public TextureException(String message)
		{
			super(message);
		}
	}
}
