package a.a.f.b;

/** Stand-in for the 3D engine's fog (obfuscated a.a.f.b.a_2): b holds one fog's settings, c its kinds. */
public class a_2
{
	public enum c { LINEAR }

	public static class b
	{
		public final c type;
		public final int color;
		public final float near, far;

		public b(c type, int color, float near, float far)
		{
			this.type = type;
			this.color = color;
			this.near = near;
			this.far = far;
		}
	}
}
