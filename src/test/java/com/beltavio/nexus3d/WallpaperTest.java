/*
 * Drives the live wallpaper through WallpaperHost and checks its behaviour against the settings.
 * Each test writes its settings into the app's preferences before it creates a host. Private
 * fields and methods of the renderer and its pieces are read or called through reflection. Helpers
 * build gestures from single touch events and add fake sensors to the sensor manager's shadow.
 * Time passes through WallpaperHost.idle, except where the engine times taps by the wall clock.
 */
package com.beltavio.nexus3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import org.rajawali3d.animation.Animation3D;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.postprocessing.PostProcessingManager;
import org.rajawali3d.primitives.Sphere;
import org.rajawali3d.scene.Scene;

/** The live wallpaper, attached as the system attaches it (Service, its engine, Nexus3DEngine, Tunnel). */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest
{
	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		// Opens the private preferences file named by R.string.sh_prefs; each key the tests write
		// is a string resource, resolved through key.
		prefs = context.getSharedPreferences(context.getString(R.string.sh_prefs), Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor edit()
	{
		return prefs.edit();
	}

	private String key(int id)
	{
		return context.getString(id);
	}

	private static Tunnel[] pieces(Nexus3DEngine r)
	{
		return ReflectionHelpers.getField(r, "pieces");
	}

	private static double[] angles(Nexus3DEngine r)
	{
		// Cloned so that a snapshot taken before some frames stays fixed even if the renderer
		// later writes into the same array.
		return ((double[]) ReflectionHelpers.getField(r, "angles")).clone();
	}

	private static double distance(Vector3 p, Vector3 q)
	{
		return Math.sqrt((p.x - q.x) * (p.x - q.x) + (p.y - q.y) * (p.y - q.y) + (p.z - q.z) * (p.z - q.z));
	}

	@Test
	public void runBuildsTheSceneFromTheSettingsAndAnimatesIt() throws Exception
	{
		// World colours 0x000000 and 0x204060 should give fog colour 0x102030, their per-channel
		// midpoint, and fog 20 to 80 should become 14 to 56, which is 0.7 of each setting. Two
		// lights and 20 pieces set the counts asserted below.
		edit().putInt(key(R.string.worldColor1), 0x000000).putInt(key(R.string.worldColor2), 0x204060).putInt(key(R.string.fogStart), 20)
				.putInt(key(R.string.fogEnd), 80).putBoolean(key(R.string.dirLights), true).putInt(key(R.string.animLights), R.id.animatedlights)
				.putInt(key(R.string.numLights), 2).putInt(key(R.string.defocus), 3).putInt(key(R.string.piecesCount), 20).commit();
		WallpaperHost host = new WallpaperHost(false);
		host.visible(true);
		Nexus3DEngine r = host.renderer();
		Scene scene = r.getScene();

		assertEquals(0x102030, r.fogColor);
		assertEquals(400f, ((Sphere) scene.children.get(0)).radius, 0);
		assertEquals(512, scene.children.get(0).material.textures.get(0).bitmaps[0].getWidth());
		assertEquals(14f, scene.fog.near, 0.01);
		assertEquals(56f, scene.fog.far, 0.01);
		assertEquals(2, scene.lights.size());
		assertEquals(10, r.glowMaterials.length);
		assertEquals(10, r.ringMaterials.length);
		assertEquals(1, r.ringMaterials[9].textures.size());
		assertEquals(3, ((PostProcessingManager) ReflectionHelpers.getField(r, "layers")).passes.size());
		assertEquals(20, pieces(r).length);
		// Three children before any piece shows; each of the 20 pieces later adds its sprite and
		// mesh, which gives 3 + 40.
		assertEquals(3, scene.children.size());

		double[] before = angles(r);
		Tunnel piece = pieces(r)[0];
		// Each wait is one 40 ms frame; the sprite stays null until the piece is first placed.
		while (piece.sprite == null)
			WallpaperHost.idle(40);
		assertTrue(scene.children.contains(piece.sprite) && scene.children.contains(piece.mesh));
		// With the default rotation speeds the angles move by themselves; other tests set the
		// speeds to 0 to keep them still.
		assertNotEquals(before[0], angles(r)[0], 0.001);
		// One crossing of the world cube: fade in through the 10 glow materials, fade out, then placed on a face again.
		List<Integer> fades = new ArrayList<>();
		Set<String> faces = new HashSet<>();
		// 130 frames of 40 ms cover 5.2 s.
		for (int frame = 0; frame < 130; frame++)
		{
			WallpaperHost.idle(40);
			// Records which glow material the sprite uses in this frame, or -1 if it uses none.
			fades.add(java.util.Arrays.asList(r.glowMaterials).indexOf(piece.sprite.material));
			Vector3 p = piece.sprite.position;
			// Every position must stay inside the cube of half-size worldSize.
			assertTrue(Math.abs(p.x) <= r.worldSize && Math.abs(p.y) <= r.worldSize && Math.abs(p.z) <= r.worldSize);
			// Positions are truncated to integers; more than 100 distinct ones over 130 frames
			// means the piece moves on almost every frame.
			faces.add((int) p.x + "," + (int) p.y + "," + (int) p.z);
		}
		// The first eleven frames step through all ten materials and hold the last one. Indexes 8,
		// 3 and 0 must also occur, and a 0 after frame 100 shows the sprite is back on the first
		// material late in the run.
		assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 9), fades.subList(0, 11));
		assertTrue(fades.containsAll(List.of(8, 3, 0)) && fades.lastIndexOf(0) > 100);
		assertTrue(faces.size() > 100);
		assertEquals(3 + 40, scene.children.size());

		// A reload removes the previous pieces, lights and sky before it adds new ones.
		r.needsRestart = true;
		// One 40 ms frame after needsRestart is set, the counts are back at their start values and
		// the old mesh is gone, so the old objects were removed and not kept alongside the new
		// ones.
		WallpaperHost.idle(40);
		assertEquals(3, scene.children.size());
		assertEquals(2, scene.lights.size());
		assertFalse(scene.children.contains(piece.mesh));
	}

	/** With the camera at (0, 0, 10) looking at the origin, a piece behind it is hidden and one far ahead of it shows. */
	@Test
	public void piecesShowOnlyInFrontOfTheCamera() throws Exception
	{
		// Zero rotation speeds keep the camera at its start point (0, 0, 10), which the visibility
		// checks depend on.
		edit().putInt(key(R.string.rotSpeedX), 0).putInt(key(R.string.rotSpeedY), 0).putInt(key(R.string.rotSpeedZ), 0).commit();
		WallpaperHost host = new WallpaperHost(false);
		host.visible(true);
		Nexus3DEngine r = host.renderer();
		Tunnel piece = pieces(r)[0];
		while (piece.sprite == null)
			WallpaperHost.idle(40);
		assertEquals(0, distance(r.eye, new Vector3(0, 0, 10)), 0.001);
		// Each row holds x, y, z and the expected visibility as 1 or 0. (0, 0, 40) lies 30 units
		// behind a camera looking toward the origin; (0, 30, -55) lies 65 units ahead, about 25
		// degrees off the view axis.
		for (double[] at : new double[][] {{0, 0, 40, 0}, {0, 30, -55, 1}})
		{
			ReflectionHelpers.setField(piece, "position", new Vector3(at));
			// Both visibility updates are private; they are called directly with the renderer's
			// maxViewAngle instead of waiting for frames.
			ReflectionHelpers.callInstanceMethod(piece, "updateMeshVisibility", ReflectionHelpers.ClassParameter.from(int.class, r.maxViewAngle));
			ReflectionHelpers.callInstanceMethod(piece, "updateSpriteVisibility", ReflectionHelpers.ClassParameter.from(int.class, r.maxViewAngle));
			assertEquals(at[3] == 1, piece.mesh.visible);
			assertEquals(at[3] == 1, piece.sprite.visible);
		}
	}

	@Test
	public void aPiecePlacedWithAOneColourPairIsNoLongerAnimated() throws Exception
	{
		// Pair 1 has the top byte set on both halves (red to green). Pair 2 flags only its on
		// colour, so both its ends should be the same yellow. Every other pair is 0 and dropped.
		edit().putInt(key(R.string.color1on), 0x01ff0000).putInt(key(R.string.color1off), 0x0100ff00).putInt(key(R.string.color2on), 0x01ffff00)
				.putInt(key(R.string.color2off), 0x00808080).putInt(key(R.string.color3on), 0).putInt(key(R.string.color3off), 0)
				.putInt(key(R.string.color4on), 0).putInt(key(R.string.color4off), 0).putInt(key(R.string.color5on), 0)
				.putInt(key(R.string.color5off), 0).putInt(key(R.string.color6on), 0).putInt(key(R.string.color6off), 0)
				.putInt(key(R.string.piecesCount), 20).commit();
		WallpaperHost host = new WallpaperHost(false);
		host.visible(true);
		Nexus3DEngine r = host.renderer();
		// 400 frames of 40 ms let pieces be placed many times, so some of them get the one-colour
		// pair.
		WallpaperHost.idle(40 * 400);
		// For each piece whose start and end colours match, no animation in the scene may target
		// its mesh or its sprite.
		for (Tunnel piece : pieces(r))
			if ((int) ReflectionHelpers.getField(piece, "startColor") == (int) ReflectionHelpers.getField(piece, "endColor"))
				for (Animation3D animation : r.getScene().animations)
					assertTrue(animation.target != piece.mesh && animation.target != piece.sprite);
	}

	@Test
	public void eachEngineRestartsOnceAfterTheSettingsChange() throws Exception
	{
		edit().putLong(key(R.string.lastServerAccess), System.currentTimeMillis()).commit();
		WallpaperHost preview = new WallpaperHost(true), home = new WallpaperHost(false);
		// The settings screen runs through its whole lifecycle to destroy. After that both
		// engines, created before it, are expected to restart once when next shown.
		Robolectric.buildActivity(Settings.class).setup().pause().stop().destroy();
		preview.visible(true);
		// The flag is raised on becoming visible and cleared by the frames in the next 100 ms;
		// hiding and showing again must not raise it a second time.
		assertTrue(preview.renderer().needsRestart);
		WallpaperHost.idle(100);
		assertFalse(preview.renderer().needsRestart);
		preview.visible(false);
		preview.visible(true);
		assertFalse(preview.renderer().needsRestart);
		// The home engine gets its own restart even though the preview has already had one.
		home.visible(true);
		assertTrue(home.renderer().needsRestart);
		WallpaperHost.idle(100);
		home.visible(false);
		home.visible(true);
		assertFalse(home.renderer().needsRestart);
	}

	/**
	 * Down, two moves and up, 10 ms apart and sharing one down time, form one gesture; the middle
	 * move adds a sample at the midpoint.
	 */
	private void swipe(WallpaperHost host, float x1, float y1, float x2, float y2) throws Exception
	{
		long t = SystemClock.uptimeMillis();
		host.touch(t, t, MotionEvent.ACTION_DOWN, x1, y1);
		host.touch(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		host.touch(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2);
		host.touch(t, t + 30, MotionEvent.ACTION_UP, x2, y2);
	}

	/**
	 * One tap lasting 50 ms at (100, 100); two calls 150 ms apart make a double tap.
	 */
	private void tap(WallpaperHost host, long t) throws Exception
	{
		host.touch(t, t, MotionEvent.ACTION_DOWN, 100, 100);
		host.touch(t, t + 50, MotionEvent.ACTION_UP, 100, 100);
	}

	@Test
	public void swipeDownFreezesAndScrollSpins() throws Exception
	{
		// Zero rotation speeds, so the angles change only through the swipes below.
		edit().putInt(key(R.string.rotSpeedX), 0).putInt(key(R.string.rotSpeedY), 0).putInt(key(R.string.rotSpeedZ), 0).commit();
		WallpaperHost host = new WallpaperHost(false);
		host.visible(true);
		Nexus3DEngine r = host.renderer();
		WallpaperHost.idle(2000);

		// A swipe down from y 50 to y 400 toggles frozen: the first one freezes and the same swipe
		// again unfreezes.
		swipe(host, 160, 50, 160, 400);
		assertTrue(r.frozen);
		Tunnel piece = pieces(r)[0];
		// The sprite may still be unplaced after 2 s, and then the position check is skipped; a
		// placed sprite must not move at all during 400 ms while frozen.
		Vector3 at = piece.sprite == null ? null : new Vector3(piece.sprite.position);
		WallpaperHost.idle(400);
		if (at != null)
			assertEquals(distance(at, piece.sprite.position), 0, 0);
		swipe(host, 160, 50, 160, 400);
		assertFalse(r.frozen);

		// Swiping left spins the angles flagged in flingRotLeft (default X and Z).
		double[] before = angles(r);
		// A swipe left from x 300 to x 20 with 10 px of vertical drift; afterwards the X and Z
		// angles differ and the Y angle is exactly as before.
		swipe(host, 300, 200, 20, 210);
		WallpaperHost.idle(200);
		double[] after = angles(r);
		assertNotEquals(before[0], after[0], 0.001);
		assertEquals(before[1], after[1], 0);
		assertNotEquals(before[2], after[2], 0.001);
	}

	@Test
	public void quickAccessOpensSettingsButNeverInPreview() throws Exception
	{
		// In preview a double tap must start no activity.
		WallpaperHost preview = new WallpaperHost(true);
		preview.visible(true);
		long t = SystemClock.uptimeMillis();
		tap(preview, t);
		tap(preview, t + 150);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		preview.visible(false);

		WallpaperHost home = new WallpaperHost(false);
		home.visible(true);
		t = SystemClock.uptimeMillis();
		tap(home, t);
		tap(home, t + 150);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.class.getName(), started.getComponent().getClassName());
		// An activity started from outside an activity needs FLAG_ACTIVITY_NEW_TASK, so the intent
		// must carry it.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Two confirmed single taps within 500 ms (the engine times taps by the wall clock).
		Thread.sleep(600);
		// The 600 ms real sleep moves the earlier taps out of the 500 ms window. Each tap then
		// gets 350 ms of looper time so that it is confirmed as a single tap, and only the second
		// one opens settings.
		tap(home, SystemClock.uptimeMillis());
		WallpaperHost.idle(350);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		tap(home, SystemClock.uptimeMillis());
		WallpaperHost.idle(350);
		assertEquals(Settings.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// With quick access set to swipe up, a double tap does nothing and a swipe up opens settings.
		edit().putInt(key(R.string.qAccessType), R.id.swipeUp).commit();
		// Runs the looper so that anything posted after the preference change is handled before
		// the taps.
		WallpaperHost.idle(1000);
		t = SystemClock.uptimeMillis();
		tap(home, t);
		tap(home, t + 150);
		WallpaperHost.idle(1000);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A swipe up, from y 400 to y 50.
		swipe(home, 160, 400, 160, 50);
		assertEquals(Settings.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Adds one fake sensor per type to the shadow of the app's sensor manager; with no types it
	 * only returns the shadow. Sensors added stay for the rest of the test.
	 */
	private ShadowSensorManager sensors(int... types)
	{
		ShadowSensorManager shadow = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		for (int type : types)
			shadow.addSensor(ShadowSensor.newInstance(type));
		return shadow;
	}

	@Test
	public void tiltMovesTheCameraWhileVisible() throws Exception
	{
		edit().putInt(key(R.string.rotSpeedX), 0).putInt(key(R.string.rotSpeedY), 0).putInt(key(R.string.rotSpeedZ), 0).commit();
		ShadowSensorManager shadow = sensors(Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER);
		Sensor gyroscope = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		WallpaperHost host = new WallpaperHost(false);
		host.visible(true);
		Nexus3DEngine r = host.renderer();
		SensorEventListener listener = ReflectionHelpers.getField(r, "sensorListener");
		// While the host is visible, the renderer's listener is registered with the gyroscope.
		assertTrue(shadow.hasListener(listener, gyroscope));
		WallpaperHost.idle(200);
		assertEquals(0, distance(r.eye, new Vector3(0, 0, 10)), 0.001);

		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope).setTimestamp(1_000_000_000L).setValues(new float[] {0, 0, 0}).build());
		// The second reading comes 0.1 s after the first (timestamps are in nanoseconds) and turns
		// at 2 rad/s about x. The camera is then expected more than 0.1 away from (0, 0, 10), with
		// the current camera at the same point.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope).setTimestamp(1_100_000_000L).setValues(new float[] {2, 0, 0}).build());
		WallpaperHost.idle(400);
		assertTrue(distance(r.eye, new Vector3(0, 0, 10)) > 0.1);
		assertEquals(distance(r.eye, r.getCurrentCamera().position), 0, 0.001);
		// A still device (no angular speed) adds no tilt.
		float pitch = ReflectionHelpers.getField(r, "tiltPitch");
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope).setTimestamp(1_200_000_000L).setValues(new float[] {0, 0, 0}).build());
		assertEquals(pitch, (float) ReflectionHelpers.getField(r, "tiltPitch"), 0.001);

		host.visible(false);
		// Hiding the wallpaper must unregister the listener from every sensor.
		assertFalse(shadow.hasListener(listener));
	}

	@Test
	public void theAccelerometerServesWithoutGyroscopeAndNothingRegistersWithoutSensors() throws Exception
	{
		WallpaperHost none = new WallpaperHost(false);
		none.visible(true);
		// Called after the first host became visible while no sensors were added, so no listener
		// could have registered.
		ShadowSensorManager shadow = sensors();
		assertTrue(shadow.getListeners().isEmpty());
		none.visible(false);

		// Adds only an accelerometer, to the same manager the shadow above belongs to.
		sensors(Sensor.TYPE_ACCELEROMETER);
		Sensor accelerometer = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		WallpaperHost host = new WallpaperHost(false);
		host.visible(true);
		Nexus3DEngine r = host.renderer();
		assertTrue(shadow.hasListener(ReflectionHelpers.getField(r, "sensorListener"), accelerometer));
		// Five identical readings of (0, 5, 8.5), a gravity vector of about 9.86 m/s² tilted
		// toward y, should move the camera off its start point once the looper runs.
		for (int i = 0; i < 5; i++)
			shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0, 5, 8.5f}).build());
		WallpaperHost.idle(400);
		assertTrue(distance(r.eye, new Vector3(0, 0, 10)) > 0.1);
	}

	@Test
	public void visibilityIsTrackedAsScreenViews() throws Exception
	{
		WallpaperHost host = new WallpaperHost(false);
		host.visible(true);
		host.visible(false);
		List<String> hits = new ArrayList<>();
		// Screen views are read from log messages under the Analytics tag, which ShadowLog keeps
		// in order, so the invisible hit must come later than the visible one.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
			hits.add(item.msg);
		assertTrue(hits.toString(), hits.contains("hit=screenview screen=WP Nexus3D visible category=null action=null label=null"));
		assertTrue(hits.indexOf("hit=screenview screen=WP Nexus3D invisible category=null action=null label=null")
				> hits.indexOf("hit=screenview screen=WP Nexus3D visible category=null action=null label=null"));
	}

	@Test
	public void directionsColoursAndFogFollowTheirRules() throws Exception
	{
		// Only +Y (bit 1) and -Z (bit 5) move; colour 1 has only its first half on, colour 2 none, colour 3 both.
		edit().putInt(key(R.string.moving), 0b100010).putInt(key(R.string.color1on), 0x01ff0000).putInt(key(R.string.color1off), 0x0000ff00)
				.putInt(key(R.string.color2on), 0x00ffff00).putInt(key(R.string.color2off), 0x00808080)
				.putInt(key(R.string.color3on), 0x01000011).putInt(key(R.string.color3off), 0x01000022)
				.putInt(key(R.string.color4on), 0x00000001).putInt(key(R.string.color4off), 0x01000044)
				.putInt(key(R.string.color5on), 0).putInt(key(R.string.color5off), 0).putInt(key(R.string.color6on), 0).putInt(key(R.string.color6off), 0)
				.putInt(key(R.string.fogStart), 50).putInt(key(R.string.fogEnd), 50).commit();
		WallpaperHost host = new WallpaperHost(false);
		host.visible(true);
		Nexus3DEngine r = host.renderer();
		Set<Integer> directions = new HashSet<>();
		// 200 draws make it practically certain that every allowed direction shows up; only 1 and
		// 5 may.
		for (int i = 0; i < 200; i++)
			directions.add(pieces(r)[0].pickDirection());
		assertEquals(Set.of(1, 5), directions);
		assertEquals(2, r.movingAxisCount);
		// The top byte flags a colour as used. A pair keeps both colours when both are flagged and
		// repeats the flagged one when only one is. It is dropped when neither is, as pair 2 and
		// pairs 5 and 6 are, so of four pairs set three are kept, with the flag byte stripped.
		assertEquals(3, r.colorPairs.length);
		assertEquals(List.of(0xff0000, 0xff0000), List.of(r.colorPairs[0][0], r.colorPairs[0][1]));
		assertEquals(List.of(0x11, 0x22), List.of(r.colorPairs[1][0], r.colorPairs[1][1]));
		assertEquals(List.of(0x44, 0x44), List.of(r.colorPairs[2][0], r.colorPairs[2][1]));
		// Fog start equal to fog end gives no fog; raising start to 60, above the end of 50, and
		// rebuilding still gives none.
		assertNull(r.getScene().fog);
		edit().putInt(key(R.string.fogStart), 60).commit();
		r.needsRestart = true;
		WallpaperHost.idle(40);
		assertNull(r.getScene().fog);
	}
}
