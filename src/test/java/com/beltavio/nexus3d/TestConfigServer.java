package com.beltavio.nexus3d;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import configserver.ConfigServer;

/** Runs the config server on files a test writes, and points the app's config setting at it. */
final class TestConfigServer implements AutoCloseable
{
	final Path folder;
	final String url;
	private final ConfigServer server;

	TestConfigServer() throws Exception
	{
		folder = Files.createTempDirectory("config");
		Files.createDirectories(folder.resolve("_android_sets"));
		server = new ConfigServer(folder);
		url = server.start();
		System.setProperty("nexus3d.configServer", url);
	}

	/** Writes one of the app's config files, e.g. main_config_nexus_3d.pcfg. */
	void config(String name, String text) throws Exception
	{
		Files.writeString(folder.resolve("_android_sets").resolve(name), text);
	}

	/** Writes a small solid PNG and returns its URL. */
	String image(String name, int rgb) throws Exception
	{
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 16; y++)
				image.setRGB(x, y, rgb);
		ImageIO.write(image, "png", folder.resolve(name).toFile());
		return url + "/" + name;
	}

	/** Runs the main looper until the app's config thread has done what the test waits for (a few seconds at most). */
	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	@Override
	public void close()
	{
		server.stop();
		System.clearProperty("nexus3d.configServer");
		try (java.util.stream.Stream<Path> files = Files.walk(folder))
		{
			files.sorted(java.util.Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
		}
		catch (java.io.IOException e)
		{
			throw new java.io.UncheckedIOException(e);
		}
	}
}
