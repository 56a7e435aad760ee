package org.rajawali3d.materials.methods;

/** Stand-in for the Rajawali 3D engine's diffuse lighting methods; Lambert is the one the project uses. */
public class DiffuseMethod
{
	public static class Lambert
	{
	}
}
