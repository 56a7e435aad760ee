package a.a.f.d.d;

/** Stand-in for the 3D engine's texture exception (obfuscated a.a.f.d.d.b). */
public class b extends Exception
{
	public b(String message)
	{
		super(message);
	}
}
