package a.a.j;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the 3D engine's renderer (obfuscated a.a.j.d). There is no GL and no drawing: it keeps the scene, camera, frame
 * rate and viewport, and while visible it runs frames on the main looper, calling a(long, double).
 */
public abstract class d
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
			a(now - startTime, elapsed);
			scheduleFrame();
		}
	};

	public d(Context context)
	{
		this.context = context;
	}

	public Context h()
	{
		return context;
	}

	public TextureManager i()
	{
		return TextureManager.INSTANCE;
	}

	public Camera p()
	{
		return camera;
	}

	public Scene q()
	{
		return scene;
	}

	public int n()
	{
		return width;
	}

	public int o()
	{
		return height;
	}

	public int getFrameRate()
	{
		return frameRate;
	}

	public void b(int framesPerSecond)
	{
		frameRate = framesPerSecond;
	}

	/** Sets the scene up; the host calls it once the surface has its size. */
	public abstract void a();

	public void a(GL10 gl, int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/** Host side: the surface has a size. The first time, the scene is set up; then frames may run. */
	public void onSurfaceReady(int width, int height)
	{
		a((GL10) null, width, height);
		if (!sceneReady)
		{
			a();
			sceneReady = true;
		}
		scheduleFrame();
	}

	/** The surface is gone: frames stop, and a new surface sets the scene up again. */
	public void a(SurfaceTexture surface)
	{
		sceneReady = false;
		handler.removeCallbacks(frame);
	}

	public void a(MotionEvent event)
	{
	}

	public void a(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
	{
	}

	/** Visible: frames start. */
	public void f()
	{
		visible = true;
		scheduleFrame();
	}

	/** Hidden: frames stop. */
	public void e()
	{
		visible = false;
		handler.removeCallbacks(frame);
	}

	protected void a(long gameTime, double elapsedSeconds)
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
