package org.rajawali3d.cameras;

import org.rajawali3d.math.vector.Vector3;

/** Stand-in for the Rajawali 3D engine's camera: position, rotation, look-at point, up vector, field of view and far plane. */
public class Camera
{
	public Vector3 position = new Vector3(0, 0, 0);
	public Vector3 rotation = new Vector3(0, 0, 0);
	public Vector3 lookAt = new Vector3(0, 0, 0);
	public Vector3 up = new Vector3(0, 1, 0);
	public double fieldOfView = 45;
	public double farPlane = 100;

	public void setPosition(double x, double y, double z)
	{
		position = new Vector3(x, y, z);
	}

	public void setPosition(Vector3 p)
	{
		position = new Vector3(p);
	}

	public void setRotation(double x, double y, double z)
	{
		rotation = new Vector3(x, y, z);
	}

	public void setLookAt(double x, double y, double z)
	{
		lookAt = new Vector3(x, y, z);
	}

	public void setFarPlane(double far)
	{
		farPlane = far;
	}

	public void setUpAxis(Vector3 v)
	{
		up = new Vector3(v);
	}

	public void setFieldOfView(double degrees)
	{
		fieldOfView = degrees;
	}
}
