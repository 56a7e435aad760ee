package org.rajawali3d.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.scene.Scene;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the Rajawali 3D engine's renderer. There is no GL and no drawing: it keeps the scene, camera, frame rate and
 * viewport, and while visible it runs frames on the main looper, calling onRender(long, double).
 */
public abstract class Renderer
{
	private final Context context;
	private final Scene scene = new Scene();
	private final Camera camera = new Camera();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int frameRate = 60;
	private int width, height;
	private boolean sceneReady, visible;
	private long startTime, lastFrameTime;

	private final Runnable frame = new Runnable()
	{
		@Override
		public void run()
		{
			if (!sceneReady || !visible)
				return;
			long now = SystemClock.uptimeMillis();
			double elapsed = (now - lastFrameTime) / 1000.0;
			lastFrameTime = now;
			onRender(now - startTime, elapsed);
			scheduleFrame();
		}
	};

	public Renderer(Context context)
	{
		this.context = context;
	}

	public Context getContext()
	{
		return context;
	}

	public TextureManager getTextureManager()
	{
		return TextureManager.INSTANCE;
	}

	public Camera getCurrentCamera()
	{
		return camera;
	}

	public Scene getCurrentScene()
	{
		return scene;
	}

	public int getViewportWidth()
	{
		return width;
	}

	public int getViewportHeight()
	{
		return height;
	}

	public void setFrameRate(int framesPerSecond)
	{
		frameRate = framesPerSecond;
	}

	/** Sets the scene up; the host calls it once the surface has its size. */
	protected abstract void initScene();

	public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/** Host side: the surface has a size. The first time, the scene is set up; then frames may run. */
	public void onSurfaceReady(int width, int height)
	{
		onRenderSurfaceSizeChanged(null, width, height);
		if (!sceneReady)
		{
			initScene();
			sceneReady = true;
		}
		scheduleFrame();
	}

	/** The surface is gone: frames stop, and a new surface sets the scene up again. */
	public void onRenderSurfaceDestroyed(SurfaceTexture surface)
	{
		sceneReady = false;
		handler.removeCallbacks(frame);
	}

	public void onTouchEvent(MotionEvent event)
	{
	}

	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
	{
	}

	/** Visible: frames start. */
	public void onResume()
	{
		visible = true;
		scheduleFrame();
	}

	/** Hidden: frames stop. */
	public void onPause()
	{
		visible = false;
		handler.removeCallbacks(frame);
	}

	protected void onRender(long gameTime, double elapsedSeconds)
	{
	}

	private void scheduleFrame()
	{
		if (!sceneReady || !visible || handler.hasCallbacks(frame))
			return;
		if (startTime == 0)
			startTime = lastFrameTime = SystemClock.uptimeMillis();
		handler.postDelayed(frame, 1000 / Math.max(1, frameRate));
	}
}
