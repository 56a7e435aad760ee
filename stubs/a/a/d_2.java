package a.a;

import a.a.f.b_2;
import a.a.g.a.a_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the 3D engine's scene object (obfuscated a.a.d_2). Nothing is drawn: it keeps what the project sets, so a run can
 * read it back.
 */
public class d_2 implements Cloneable
{
	public a_2 position = new a_2(0, 0, 0);
	public a_2 scale = new a_2(1, 1, 1);
	/** Degrees turned about X, Y and Z, added up. */
	public a_2 rotation = new a_2(0, 0, 0);
	public a_2 lookAt;
	public a_2 up;
	public int color;
	public int alpha = 255;
	public boolean visible = true;
	public boolean transparent;
	/** Render flags b(), c() and h(), kept as set. */
	public boolean flagB = true, flagC, flagH;
	public b_2 material;
	public List<d_2> children = new ArrayList<>();

	public void a(double x, double y, double z)
	{
		position = new a_2(x, y, z);
	}

	public void a(a_2 p)
	{
		position = new a_2(p);
	}

	public void a(b_2 m)
	{
		material = m;
	}

	public void a(a_2.a_3 axis, double degrees)
	{
		switch (axis)
		{
		case X:
			rotation.a_5 += degrees;
			break;
		case Y:
			rotation.b += degrees;
			break;
		case Z:
			rotation.c += degrees;
			break;
		}
	}

	public void b(boolean on)
	{
		flagB = on;
	}

	public void b(a_2 target)
	{
		lookAt = new a_2(target);
	}

	public void b(d_2 child)
	{
		children.add(child);
	}

	public void c(boolean on)
	{
		flagC = on;
	}

	public void c(int a)
	{
		alpha = a;
	}

	public void c(d_2 child)
	{
		children.remove(child);
	}

	public void d(boolean on)
	{
		transparent = on;
	}

	public void d(int rgb)
	{
		color = rgb;
	}

	public void d(double x, double y, double z)
	{
		scale = new a_2(x, y, z);
	}

	public void d(a_2 v)
	{
		up = new a_2(v);
	}

	public void f(boolean on)
	{
		visible = on;
	}

	public void h(boolean on)
	{
		flagH = on;
	}

	/** A copy with its own position, scale, rotation and child list. */
	public d_2 s()
	{
		try
		{
			d_2 copy = (d_2) super.clone();
			copy.position = new a_2(position);
			copy.scale = new a_2(scale);
			copy.rotation = new a_2(rotation);
			copy.children = new ArrayList<>(children);
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
}
