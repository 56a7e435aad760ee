package com.beltavio.nexus3d;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric the way Android does: MainActivity through its launcher intent, Settings, and the wallpaper
 * Service attached, visible and running frames, on config files served by the config server. Writes screenshots of the two screens under target/.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screens() throws Exception
	{
		TestConfigServer server = new TestConfigServer();
		String mainConfig = "", feat = "";
		for (int i = 1; i <= 4; i++)
			mainConfig += "title=App " + i + "\nicon=" + server.image("icon" + i + ".png", 0x3060c0 * i) + "\npackage=com.example.app" + i + "\n";
		for (int i = 1; i <= 3; i++)
			feat += "title=Featured " + i + "\nicon=" + server.image("feat" + i + ".png", 0xc06030 * i) + "\npackage=com.example.feat" + i + "\n";
		server.config("main_config_nexus_3d.pcfg", mainConfig);
		server.config("feat_config_nexus_3d.pcfg", feat);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.beltavio.nexus3d");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		WallpaperHost.idle(1000);
		screenshot(main.getWindow().getDecorView(), "main-screen.png");
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		WallpaperHost.idle(1000);
		screenshot(settings.getWindow().getDecorView(), "settings-screen.png");
		server.close();
	}

	/** The legacy graphics mode gives the wallpaper's surface its size. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void wallpaper() throws Exception
	{
		WallpaperHost wallpaper = new WallpaperHost(false);
		wallpaper.visible(true);
		WallpaperHost.idle(2000);
		System.out.println("Wallpaper running: " + wallpaper.renderer().getScene().children.size() + " objects in the scene");
	}

	private static void screenshot(View root, String name) throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
