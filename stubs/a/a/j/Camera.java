package a.a.j;

import a.a.g.a.a_2;

/** Stand-in for the 3D engine's camera: position, rotation, look-at point, up vector, field of view and far plane. */
public class Camera
{
	public a_2 position = new a_2(0, 0, 0);
	public a_2 rotation = new a_2(0, 0, 0);
	public a_2 lookAt = new a_2(0, 0, 0);
	public a_2 up = new a_2(0, 1, 0);
	public double fieldOfView = 45;
	public double farPlane = 100;

	public void a(double x, double y, double z)
	{
		position = new a_2(x, y, z);
	}

	public void a(a_2 p)
	{
		position = new a_2(p);
	}

	public void b(double x, double y, double z)
	{
		rotation = new a_2(x, y, z);
	}

	public void c(double x, double y, double z)
	{
		lookAt = new a_2(x, y, z);
	}

	public void d(double far)
	{
		farPlane = far;
	}

	public void d(a_2 v)
	{
		up = new a_2(v);
	}

	public void e(double degrees)
	{
		fieldOfView = degrees;
	}
}
