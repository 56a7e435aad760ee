package org.rajawali3d.postprocessing;

import org.rajawali3d.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Rajawali 3D engine's post-processing list. Its passes are kept; nothing is drawn. */
public class PostProcessingManager
{
	public final Renderer renderer;
	public final List<APass> passes = new ArrayList<>();
	public int framesRendered;

	public PostProcessingManager(Renderer renderer)
	{
		this.renderer = renderer;
	}

	public void addPass(APass pass)
	{
		passes.add(pass);
	}

	public void render(long gameTime, double elapsedSeconds)
	{
		framesRendered++;
	}
}
