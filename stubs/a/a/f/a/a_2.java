package a.a.f.a;

/** Stand-in for the 3D engine's diffuse lighting methods (obfuscated a.a.f.a.a_2); b is the one the project uses. */
public class a_2
{
	public static class b
	{
	}
}
