package org.rajawali3d.materials.textures;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Rajawali 3D engine's texture manager: the textures made so far, until removeTexture forgets one. */
public class TextureManager
{
	public static final TextureManager INSTANCE = new TextureManager();

	public final List<ATexture> textures = new ArrayList<>();

	public void removeTexture(ATexture t)
	{
		textures.remove(t);
	}
}
