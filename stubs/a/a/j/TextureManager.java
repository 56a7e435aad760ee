package a.a.j;

import a.a.f.d.Texture;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the 3D engine's texture manager: the textures made so far, until c() forgets one. */
public class TextureManager
{
	public static final TextureManager INSTANCE = new TextureManager();

	public final List<Texture> textures = new ArrayList<>();

	public void c(Texture t)
	{
		textures.remove(t);
	}
}
