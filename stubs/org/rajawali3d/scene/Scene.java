/*
 * Keeps scene objects, animations, lights and fog in public lists and a field, each changed at
 * once on every call.
 */
package org.rajawali3d.scene;

import org.rajawali3d.Object3D;
import org.rajawali3d.animation.Animation3D;
import org.rajawali3d.lights.ALight;
import org.rajawali3d.materials.plugins.FogMaterialPlugin;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Rajawali 3D engine's scene: its objects, animations, lights and fog. */
public class Scene
{
	public final List<Object3D> children = new ArrayList<>();
	public final List<Animation3D> animations = new ArrayList<>();
	public final List<ALight> lights = new ArrayList<>();
	public FogMaterialPlugin.FogParams fog;

	public void addChild(Object3D child)
	{
		children.add(child);
	}

	public void removeChild(Object3D child)
	{
		children.remove(child);
	}

	public void registerAnimation(Animation3D animation)
	{
		animations.add(animation);
	}

	public void unregisterAnimation(Animation3D animation)
	{
		animations.remove(animation);
	}

	public void addLight(ALight light)
	{
		lights.add(light);
	}

	public void removeLight(ALight light)
	{
		lights.remove(light);
	}

	public void setFog(FogMaterialPlugin.FogParams fog)
	{
		this.fog = fog;
	}
}
