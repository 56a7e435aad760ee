package a.a.n;

/** Stand-in for the 3D engine's surface settings (obfuscated a.a.n.a_2); a_3 names the anti-aliasing modes. */
public class a_2
{
	public enum a_3 { MULTISAMPLING }
}
