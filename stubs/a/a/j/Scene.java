package a.a.j;

import a.a.d.Light;
import a.a.d_2;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the 3D engine's scene: its objects, animations, lights and fog. */
public class Scene
{
	public final List<d_2> children = new ArrayList<>();
	public final List<a.a.a.b> animations = new ArrayList<>();
	public final List<Light> lights = new ArrayList<>();
	public a.a.f.b.a_2.b fog;

	public void add(d_2 child)
	{
		children.add(child);
	}

	public void remove(d_2 child)
	{
		children.remove(child);
	}

	public void add(a.a.a.b animation)
	{
		animations.add(animation);
	}

	public void remove(a.a.a.b animation)
	{
		animations.remove(animation);
	}

	public void a(d_2 child)
	{
		add(child);
	}

	public void b(d_2 child)
	{
		remove(child);
	}

	public void a(Light light)
	{
		lights.add(light);
	}

	public void b(Light light)
	{
		lights.remove(light);
	}

	public void a(a.a.f.b.a_2.b fog)
	{
		this.fog = fog;
	}
}
