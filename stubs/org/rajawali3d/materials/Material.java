package org.rajawali3d.materials;

import org.rajawali3d.materials.methods.DiffuseMethod;
import org.rajawali3d.materials.textures.ATexture;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Rajawali 3D engine's material: its diffuse method, lighting switch and textures. */
public class Material
{
	public final List<ATexture> textures = new ArrayList<>();
	public DiffuseMethod.Lambert diffuseMethod;
	public boolean lightingEnabled;
	public float colorInfluence = 1;

	public void setDiffuseMethod(DiffuseMethod.Lambert method)
	{
		diffuseMethod = method;
	}

	public void enableLighting(boolean on)
	{
		lightingEnabled = on;
	}

	public void setColorInfluence(float influence)
	{
		colorInfluence = influence;
	}

	/** Fails for a texture that holds no bitmap. */
	public void addTexture(ATexture t) throws ATexture.TextureException
	{
		if (!t.hasBitmaps())
			throw new ATexture.TextureException("Texture " + t.name + " has no bitmap");
		textures.add(t);
	}

	public void removeTexture(ATexture t)
	{
		textures.remove(t);
	}
}
