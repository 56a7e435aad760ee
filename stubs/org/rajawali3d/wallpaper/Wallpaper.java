/*
 * Forwards wallpaper engine callbacks straight to the renderer: surface size, surface destruction,
 * visibility as resume or pause, touches and home-screen scroll offsets.
 */
package org.rajawali3d.wallpaper;

import android.content.Context;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.rajawali3d.renderer.Renderer;
import org.rajawali3d.view.ISurface;

/**
 * Stand-in for the Rajawali 3D engine's wallpaper service. Its WallpaperEngine does the host's part: it hands the framework's
 * callbacks to the renderer.
 */
public abstract class Wallpaper extends WallpaperService
{
	public class WallpaperEngine extends Engine
	{
		private final Renderer renderer;
		public final ISurface.ANTI_ALIASING_CONFIG antiAliasing;

		public WallpaperEngine(Context context, Renderer renderer, ISurface.ANTI_ALIASING_CONFIG antiAliasing)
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
			// A surface frame that is missing or zero in either dimension is skipped, and
			// onSurfaceChanged still reports the size afterwards.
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
			renderer.onRenderSurfaceDestroyed(null);
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			super.onVisibilityChanged(visible);
			if (visible)
				renderer.onResume();
			else
				renderer.onPause();
		}

		@Override
		public void onTouchEvent(MotionEvent event)
		{
			super.onTouchEvent(event);
			renderer.onTouchEvent(event);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
		{
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			renderer.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}
	}
}
