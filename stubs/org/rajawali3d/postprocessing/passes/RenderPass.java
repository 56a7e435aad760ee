/*
 * Keeps the scene, camera and clear colour; renders nothing.
 */
package org.rajawali3d.postprocessing.passes;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.postprocessing.APass;
import org.rajawali3d.scene.Scene;

/** Stand-in for the Rajawali 3D engine's scene render pass. */
public class RenderPass extends APass
{
	public final Scene scene;
	public final Camera camera;
	public final int clearColor;

	public RenderPass(Scene scene, Camera camera, int clearColor)
	{
		this.scene = scene;
		this.camera = camera;
		this.clearColor = clearColor;
	}
}
