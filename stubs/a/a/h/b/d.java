package a.a.h.b;

import a.a.j.Camera;
import a.a.j.Scene;

/** Stand-in for the 3D engine's scene render pass (obfuscated a.a.h.b.d). */
public class d extends c
{
	public final Scene scene;
	public final Camera camera;
	public final int clearColor;

	public d(Scene scene, Camera camera, int clearColor)
	{
		this.scene = scene;
		this.camera = camera;
		this.clearColor = clearColor;
	}
}
