package a.a.a;

/** Stand-in for the 3D engine's animation base (obfuscated a.a.a.a_2) and its repeat modes. */
public abstract class a_2
{
	public enum a_3 { REVERSE_INFINITE }
}
