package org.rajawali3d.materials.plugins;

/** Stand-in for the Rajawali 3D engine's fog: FogParams holds one fog's settings, FogType its kinds. */
public class FogMaterialPlugin
{
	public enum FogType { LINEAR }

	public static class FogParams
	{
		public final FogType type;
		public final int color;
		public final float near, far;

		public FogParams(FogType type, int color, float near, float far)
		{
			this.type = type;
			this.color = color;
			this.near = near;
			this.far = far;
		}
	}
}
