package a.a.o;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import a.a.j.d;

/**
 * Stand-in for the 3D engine's wallpaper service (obfuscated a.a.o.a_2). Its engine a_3 does the host's part: it hands the
 * framework's callbacks to the renderer.
 */
public abstract class a_2 extends WallpaperService
{
	public class a_3 extends Engine
	{
		private final d renderer;
		public final a.a.n.a_2.a_3 antiAliasing;

		public a_3(Context context, d renderer, a.a.n.a_2.a_3 antiAliasing)
		{
			this.renderer = renderer;
			this.antiAliasing = antiAliasing;
		}

		@Override
		public void onCreate(SurfaceHolder holder)
		{
			super.onCreate(holder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder)
		{
			super.onSurfaceCreated(holder);
			Rect frame = holder.getSurfaceFrame();
			if (frame != null && frame.width() > 0 && frame.height() > 0)
				renderer.onSurfaceReady(frame.width(), frame.height());
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			super.onSurfaceChanged(holder, format, width, height);
			renderer.onSurfaceReady(width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder)
		{
			renderer.a((SurfaceTexture) null);
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			super.onVisibilityChanged(visible);
			if (visible)
				renderer.f();
			else
				renderer.e();
		}

		@Override
		public void onTouchEvent(MotionEvent event)
		{
			super.onTouchEvent(event);
			renderer.a(event);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
		{
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			renderer.a(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}
	}
}
