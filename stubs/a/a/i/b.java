package a.a.i;

import a.a.d_2;
import a.a.g.a.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/** Stand-in for the 3D engine's line (obfuscated a.a.i.b): its points, thickness and colour. */
public class b extends d_2
{
	public final List<a_2> points = new ArrayList<>();
	public final float thickness;
	public final int lineColor;

	public b(Stack<a_2> points, float thickness, int color)
	{
		for (a_2 p : points)
			this.points.add(new a_2(p));
		this.thickness = thickness;
		this.lineColor = color;
	}
}
