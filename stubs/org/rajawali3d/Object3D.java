package org.rajawali3d;

import org.rajawali3d.materials.Material;
import org.rajawali3d.math.vector.Vector3;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Rajawali 3D engine's scene object. Nothing is drawn: it keeps what the project sets, so a run can read it
 * back.
 */
public class Object3D implements Cloneable
{
	public Vector3 position = new Vector3(0, 0, 0);
	public Vector3 scale = new Vector3(1, 1, 1);
	/** Degrees turned about X, Y and Z, added up. */
	public Vector3 rotation = new Vector3(0, 0, 0);
	public Vector3 lookAt;
	public Vector3 up;
	public int color;
	public int alpha = 255;
	public boolean visible = true;
	public boolean transparent;
	public boolean doubleSided, backSided;
	/** The flag set through h(boolean), kept as set. */
	public boolean flagH;
	public Material material;
	public List<Object3D> children = new ArrayList<>();

	public void setPosition(double x, double y, double z)
	{
		position = new Vector3(x, y, z);
	}

	public void setPosition(Vector3 p)
	{
		position = new Vector3(p);
	}

	public void setMaterial(Material m)
	{
		material = m;
	}

	public void rotate(Vector3.Axis axis, double degrees)
	{
		switch (axis)
		{
		case X:
			rotation.x += degrees;
			break;
		case Y:
			rotation.y += degrees;
			break;
		case Z:
			rotation.z += degrees;
			break;
		}
	}

	public void setDoubleSided(boolean on)
	{
		doubleSided = on;
	}

	public void setLookAt(Vector3 target)
	{
		lookAt = new Vector3(target);
	}

	public void addChild(Object3D child)
	{
		children.add(child);
	}

	public void setBackSided(boolean on)
	{
		backSided = on;
	}

	public void setAlpha(int a)
	{
		alpha = a;
	}

	public void removeChild(Object3D child)
	{
		children.remove(child);
	}

	public void setTransparent(boolean on)
	{
		transparent = on;
	}

	public void setColor(int rgb)
	{
		color = rgb;
	}

	public void setScale(double x, double y, double z)
	{
		scale = new Vector3(x, y, z);
	}

	public void setUpAxis(Vector3 v)
	{
		up = new Vector3(v);
	}

	public void setVisible(boolean on)
	{
		visible = on;
	}

	/**
	 * One of the engine's render flags, set by the pieces from the smudge length. Its calls do not show which flag it is, so it
	 * keeps the short name they use.
	 */
	public void h(boolean on)
	{
		flagH = on;
	}

	/** A copy with its own position, scale, rotation and child list. */
	@Override
	public Object3D clone()
	{
		try
		{
			Object3D copy = (Object3D) super.clone();
			copy.position = new Vector3(position);
			copy.scale = new Vector3(scale);
			copy.rotation = new Vector3(rotation);
			copy.children = new ArrayList<>(children);
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
}
