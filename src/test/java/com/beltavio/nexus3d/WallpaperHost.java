/*
 * Stands in for the system side of a live wallpaper in tests. The constructor turns the default
 * display on, binds Service with the wallpaper service intent and attaches through a connection
 * stub whose attachEngine callback stores the engine. Later calls drive that engine: visibility
 * changes and touches go through the engine interface, and each then runs the tasks due on the
 * main looper. renderer reads the engine's renderer field for assertions.
 */
package com.beltavio.nexus3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Binder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Test host: attaches Service the way the system attaches a live wallpaper, and drives its engine. */
final class WallpaperHost
{
	final Service service = Robolectric.setupService(Service.class);
	/**
	 * Null until the connection's attachEngine callback runs during the constructor; visible and
	 * touch need it set.
	 */
	IWallpaperEngine engine;

	WallpaperHost(boolean preview) throws Exception
	{
		DisplayInfo info = DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY);
		info.committedState = Display.STATE_ON;
		// Marks the default display's committed state as on and commits it through the display
		// shadow, so the engine starts with a display that is on.
		ReflectionHelpers.callInstanceMethod(Shadow.extract(DisplayManagerGlobal.getInstance()), "changeDisplay",
				ClassParameter.from(int.class, Display.DEFAULT_DISPLAY), ClassParameter.from(DisplayInfo.class, info));
		// The preview flag and a 1080 by 1920 size go to attach; the remaining callbacks ignore
		// what they receive.
		IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE))).attach(new IWallpaperConnection.Stub()
		{
			public void attachEngine(IWallpaperEngine e, int displayId) { engine = e; }
			public void engineShown(IWallpaperEngine e) { }
			public ParcelFileDescriptor setWallpaper(String name) { return null; }
			public void onWallpaperColorsChanged(WallpaperColors colors, int displayId) { }
			public void onLocalWallpaperColorsChanged(RectF area, WallpaperColors colors, int displayId) { }
		}, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 1080, 1920, new Rect(), Display.DEFAULT_DISPLAY,
				WallpaperManager.FLAG_SYSTEM, null);
		// Runs the work attach left on the main looper before the constructor returns.
		idle(0);
	}

	Nexus3DEngine renderer()
	{
		return ReflectionHelpers.getField(service.engine, "renderer");
	}

	void visible(boolean visible) throws Exception
	{
		engine.setVisibility(visible);
		idle(0);
	}

	/** Sends one touch event through the system's path and runs what it posts. */
	void touch(long downTime, long time, int action, float x, float y) throws Exception
	{
		engine.dispatchPointer(MotionEvent.obtain(downTime, time, action, x, y, 0));
		idle(0);
	}

	/** Runs the main looper for the given time, frames included. */
	static void idle(long millis)
	{
		// idleFor advances the looper's clock and runs each task due within that span, so idle(0)
		// runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
