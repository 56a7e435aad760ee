package org.rajawali3d.primitives;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.vector.Vector3;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/** Stand-in for the Rajawali 3D engine's line: its points, thickness and colour. */
public class Line3D extends Object3D
{
	public final List<Vector3> points = new ArrayList<>();
	public final float thickness;
	public final int lineColor;

	public Line3D(Stack<Vector3> points, float thickness, int color)
	{
		for (Vector3 p : points)
			this.points.add(new Vector3(p));
		this.thickness = thickness;
		this.lineColor = color;
	}
}
