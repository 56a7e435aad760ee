/*
 * Tests the wallpaper's Settings activity under Robolectric, with its preference XML and a
 * TestConfigServer that serves the featured-apps config. Every test shares one SharedPreferences
 * file: setUp clears the static config fields of Settings and pins the locale, open() starts the
 * activity as the wallpaper does, and openFresh() first stamps a recent server access so that no
 * fetch runs. Preference rows are built through getView or found in a section's list, then edited
 * with click, drag and press, and the results are read back as stored ints or booleans. The
 * helpers at the end add fake intent handlers, scroll section lists, and compare the XML's keys
 * with the built hierarchy.
 */
package com.beltavio.nexus3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Settings as the wallpaper starts it, with its XML, on a local config server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/**
	 * Namespace of android: attributes, used by assertKeys to read each element's android:key.
	 */
	private static final String NS = "http://schemas.android.com/apk/res/android";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers of every opened Settings; tearDown skips those that close() already destroyed.
	 */
	private final List<ActivityController<Settings>> opened = new ArrayList<>();
	private Locale locale;
	private TestConfigServer server;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception
	{
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		server = new TestConfigServer();
		// These statics hold data fetched earlier and prompt state, and they survive between
		// tests, so each one is reset before the activity is opened.
		for (String field : new String[] { "titles", "icons", "packageNames", "splashTitle", "splashDescription", "splashImage", "splashPackage" })
			ReflectionHelpers.setStaticField(Settings.class, field, null);
		ReflectionHelpers.setStaticField(Settings.class, "splashFreq", 4);
		ReflectionHelpers.setStaticField(Settings.class, "currentScreen", "");
		Settings.splashChoice = -1;
		Settings.pendingProfile = -1;
		// Same preference file that Settings writes, named by the sh_prefs string; stored() and
		// key() read it back.
		prefs = app.getSharedPreferences(app.getString(R.string.sh_prefs), Context.MODE_PRIVATE);
	}

	@After
	public void tearDown()
	{
		for (ActivityController<Settings> c : opened)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		server.close();
		Locale.setDefault(locale);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void opensWithBannerRowsSensorsFeaturedAppsAndPrompt() throws Exception
	{
		// Only a gyroscope is added, so hasGyroscope must be true and hasAccelerometer false.
		shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		String feat = "";
		for (int i = 1; i <= 3; i++)
			feat += "title=Featured " + i + "\nicon=" + server.image("feat" + i + ".png", 0x30c060 * i) + "\npackage=com.example.feat" + i + "\n";
		// Three featured entries, plus a splash image URL that points at the config file itself
		// and so fails to decode as an image.
		server.config("feat_config_nexus_3d.pcfg", feat + "splashimage=" + server.url + "/_android_sets/feat_config_nexus_3d.pcfg\n");
		// A count of 4 makes this opening the fifth, which the prompt check below waits for.
		prefs.edit().putInt(key(R.string.dlgShowCnt), 4).commit();
		Settings s = open();
		AdView banner = s.findViewById(R.id.adViewBannerSettings);
		assertTrue(banner.isShown());
		assertNotNull(banner.lastRequest);
		assertKeys(s, R.xml.settings);
		assertNull(s.findPreference(key(R.string.consentEU)));
		// Builds every row of the root screen and of each section, so any row that fails to
		// inflate or bind fails the test.
		for (PreferenceScreen screen : screens(s))
			for (int i = 0; i < screen.getRootAdapter().getCount(); i++)
				assertNotNull(screen.getRootAdapter().getView(i, null, s.getListView()));
		assertTrue(s.hasGyroscope);
		assertFalse(s.hasAccelerometer);
		// the fetch is due, then the 5th opening prompts (the splash image is no image: the rate prompt)
		TestConfigServer.waitFor(() -> Settings.titles[2] != null && prompt() != null);
		assertEquals("Featured 3", Settings.titles[2]);
		assertEquals("com.example.feat3", Settings.packageNames[2]);
		assertEquals(app.getString(R.string.dlgRateTitle), shadowOf(prompt()).getTitle());
		assertTrue(prefs.getLong(key(R.string.lastServerAccess), 0) > 0);
		close(s);
		// the next opening: fetched < 15 min ago, so no fetch and no progress dialog; not yet 5 opens
		prefs.edit().putInt(key(R.string.dlgShowCnt), 3).commit();
		// The latest dialog before reopening must still be the latest afterwards: no progress
		// dialog and no prompt was created.
		Dialog latest = ShadowDialog.getLatestDialog();
		s = open();
		assertSame(latest, ShadowDialog.getLatestDialog());
		assertEquals(4, prefs.getInt(key(R.string.dlgShowCnt), 0));
		for (int i = 0; i < 3; i++)
		{
			Preference featured = s.findPreference(key(new int[] { R.string.featApp1, R.string.featApp2, R.string.featApp3 }[i]));
			assertEquals("Featured " + (i + 1), featured.getTitle());
			assertNotNull(featured.getIcon());
		}
	}

	@Test
	public void eachKindOfPreferencePersistsItsEdit()
	{
		Settings s = openFresh();
		// Each kind of preference row is edited through its own widget, and the test reads the
		// result straight from SharedPreferences.
		drag(row(s, R.string.piecesCount).findViewById(R.id.ponti_seekbar), 5);
		assertEquals(60, stored(R.string.piecesCount));
		row(s, R.string.color1on).performClick();
		AlertDialog colour = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) colour.findViewById(R.id.r_seekbar)).setProgress(0x10);
		((SeekBar) colour.findViewById(R.id.g_seekbar)).setProgress(0x20);
		((SeekBar) colour.findViewById(R.id.b_seekbar)).setProgress(0x30);
		press(colour, DialogInterface.BUTTON_POSITIVE);
		// The colour picked with the three bars, 0x10, 0x20 and 0x30, ends up in the low three
		// bytes of the stored int.
		assertEquals(0x01102030, stored(R.string.color1on));
		row(s, R.string.color2on).findViewById(R.id.color_switch).performClick();
		// Switching colour 2 off changes only the top byte to 0x00; the colour bytes keep
		// 0xFFFF00.
		assertEquals(0x00FFFF00, stored(R.string.color2on));
		click(s, R.string.linesColor);
		AlertDialog gray = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) gray.findViewById(R.id.gray_seekbar)).setProgress(100);
		press(gray, DialogInterface.BUTTON_POSITIVE);
		// One gray bar at 100 (0x64) gives the same value in all three channels, 0x646464.
		assertEquals(0x646464, stored(R.string.linesColor));
		row(s, R.string.moving).findViewById(R.id.minus_x).performClick();
		// The expected values fit one bit per direction box in the order minus_x, minus_y,
		// minus_z, plus_x, plus_y, plus_z (1 up to 32). 62 is all six boxes with minus_x cleared.
		assertEquals(62, stored(R.string.moving));
		row(s, R.string.animLights).findViewById(R.id.animatedlights).performClick();
		assertEquals(R.id.animatedlights, stored(R.string.animLights));
		click(s, R.string.dirLights);
		assertTrue(prefs.getBoolean(key(R.string.dirLights), false));
	}

	@Test
	public void builtInProfileAsksThenSetsEverySetting()
	{
		Settings s = openFresh();
		click(s, R.string.BlurryBlue);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.profAreYouSure), ((TextView) shadowOf(ask).getView()).getText().toString());
		// Before the confirmation is accepted, the setting still has its earlier value of 180, so
		// the profile is applied only on the positive button.
		assertEquals(180, stored(R.string.piecesCount));
		press(ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals(160, stored(R.string.piecesCount));
		assertEquals(0x0100C0FF, stored(R.string.color1on));
		assertEquals(0x434343, stored(R.string.linesColor));
		assertEquals(6, stored(R.string.flingRotLeft));
		assertEquals(R.id.animatedlights, stored(R.string.animLights));
		assertTrue(prefs.getBoolean(key(R.string.dirLights), false));
		assertEquals("Profile 'Blurry Blue' loaded", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userProfileSavedThenLoadedRestoresEverySetting()
	{
		Settings s = openFresh();
		click(s, R.string.SaveUserProfile2);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("User profile 2 saved", ShadowToast.getTextOfLatestToast());
		// A copy of the whole preference map; loading profile 2 must restore exactly this map,
		// with every key the same.
		HashMap<String, ?> saved = new HashMap<>(prefs.getAll());
		click(s, R.string.BlurryBlue);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertNotEquals(saved, prefs.getAll());
		click(s, R.string.LoadUserProfile2);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(saved, prefs.getAll());
		click(s, R.string.LoadUserProfile5);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Loading an empty slot shows a toast and leaves every preference as it was.
		assertEquals("User profile 5 is empty", ShadowToast.getTextOfLatestToast());
		assertEquals(saved, prefs.getAll());
	}

	@Test
	public void otherEntriesStartTheirPages() throws Exception
	{
		Settings s = openFresh();
		// From here on, an intent that no registered activity handles throws, so each entry can
		// only start what handle() has registered.
		shadowOf(app).checkActivities(true);
		handle("browser", new IntentFilter(Intent.ACTION_VIEW), "http", "https");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addDataType("text/plain");
		handle("share", send);
		click(s, R.string.rateApp);
		// With only a browser registered, rating falls back to the web listing, and the app is
		// still marked as rated.
		assertStarted(s, "http://play.google.com/store/apps/details?id=com.beltavio.nexus3d");
		assertTrue(prefs.getBoolean(key(R.string.appRated), false));
		// Once a market: handler exists, the same entry opens the store listing instead.
		handle("store", new IntentFilter(Intent.ACTION_VIEW), "market");
		click(s, R.string.rateApp);
		assertStarted(s, "market://details?id=com.beltavio.nexus3d");
		click(s, R.string.moreApps);
		assertStarted(s, "market://search?q=pub:SampleStudio");
		click(s, R.string.featApp1);
		assertStarted(s, "market://details?id=com.samplestudio.christmassparks");
		click(s, R.string.privacyPolicy);
		assertStarted(s, "http://software-house.example/privacy-policy/");
		click(s, R.string.shareApp);
		Intent share = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Try this live wallpaper: http://play.google.com/store/apps/details?id=com.beltavio.nexus3d", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void euConsentEntryShowsTheFormAndPassesTheChoice()
	{
		// Germany makes Settings load settings_eu, which has the consent entry. The stored
		// PERSONALIZED status means the first request carries no npa flag.
		Locale.setDefault(Locale.GERMANY);
		ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED);
		Settings s = openFresh();
		assertKeys(s, R.xml.settings_eu);
		assertNull(npa(s.adHelper.interstitial.lastRequest));
		click(s, R.string.consentEU);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(form != null && form.isShowing());
		press(form, DialogInterface.BUTTON_NEGATIVE);
		// After the form's negative answer, both the interstitial and the banner are requested
		// again with npa=1.
		assertEquals("1", npa(s.adHelper.interstitial.lastRequest));
		assertEquals("1", npa(((AdView) s.findViewById(R.id.adViewBannerSettings)).lastRequest));
	}

	@Test
	public void socialLinksOpenTheirPagesAndAreTracked()
	{
		Settings s = openFresh();
		// The social links are custom views inside one preference row, so that row is built and
		// its image views are clicked directly.
		View links = s.findPreference("socialLinks").getView(null, s.getListView());
		int[] ids = { R.id.img_link1, R.id.img_link2, R.id.img_link3, R.id.img_link4, R.id.img_link5 };
		String[] sites = { "facebook.com", "twitter.com", "plus.google.com", "youtube.com", "instagram.com" };
		String[] names = { "Facebook", "Twitter", "Google+", "YouTube", "Instagram" };
		for (int i = 0; i < ids.length; i++)
		{
			links.findViewById(ids[i]).performClick();
			Intent page = shadowOf(s).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertTrue(page.getDataString(), page.getData().getHost().endsWith(sites[i]));
			String hit = "category=Nexus3D Social Links action=" + names[i] + " clicked";
			assertTrue(hit, ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains(hit)));
		}
	}

	@Test
	public void ratePromptAndPromotionSplash() throws Exception
	{
		// One pass for each way out of the rate prompt: positive, negative, and 0, which stands
		// for Back. Each pass sets the prompt as due again and opens a new Settings.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0 })
		{
			dueForPrompt(System.currentTimeMillis());
			Settings s = open();
			AlertDialog rate = prompt();
			assertEquals(app.getString(R.string.dlgRateTitle), shadowOf(rate).getTitle());
			if (button == 0)
				rate.onBackPressed();
			else
				press(rate, button);
			idle();
			assertFalse(rate.isShowing());
			// Any answer resets the open count to 0, but appRated is set only by the positive
			// button.
			assertEquals(0, prefs.getInt(key(R.string.dlgShowCnt), -1));
			Intent listing = shadowOf(s).getNextStartedActivity();
			assertEquals(button == DialogInterface.BUTTON_POSITIVE, prefs.getBoolean(key(R.string.appRated), false));
			if (button == DialogInterface.BUTTON_POSITIVE)
				assertEquals("market://details?id=com.beltavio.nexus3d", listing.getDataString());
			else
				assertNull(listing);
			close(s);
		}
		server.config("feat_config_nexus_3d.pcfg", "splashtitle=Try Promo\nsplashdescription=A promoted app\nsplashimage=" + server.image("promo.png", 0xc03060)
				+ "\nsplashpackage=com.example.promo\n");
		// With splashChoice at 0 and a fetch due (last access 0), the fetched splash entries give
		// the promotion dialog instead of the rate prompt.
		Settings.splashChoice = 0;
		dueForPrompt(0);
		Settings s = open();
		TestConfigServer.waitFor(() -> prompt() != null);
		assertEquals("Try Promo", shadowOf(prompt()).getTitle());
		assertEquals("A promoted app", ((TextView) prompt().findViewById(R.id.splashText)).getText().toString());
		press(prompt(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.example.promo", shadowOf(s).getNextStartedActivity().getDataString());
	}

	@Test
	public void seekBarTablesStoreTheirEntryOrIndexAndZeroShowsDisabled()
	{
		Settings s = openFresh();
		View glowSize = row(s, R.string.glowSize), line1 = row(s, R.string.line1Length), mode = row(s, R.string.displayMode), fog = row(s, R.string.fogStart);
		assertEquals(2, ((SeekBar) glowSize.findViewById(R.id.ponti_seekbar)).getProgress());
		assertEquals(5, ((SeekBar) line1.findViewById(R.id.ponti_seekbar)).getProgress());
		drag(glowSize.findViewById(R.id.ponti_seekbar), 5);
		assertEquals(32, stored(R.string.glowSize));
		drag(line1.findViewById(R.id.ponti_seekbar), 7);
		assertEquals(96, stored(R.string.line1Length));
		drag(mode.findViewById(R.id.ponti_seekbar), 1);
		assertEquals(1, stored(R.string.displayMode));
		assertEquals("Smudges only", label(mode));
		// A fog start of 0 shows "Disabled" instead of a percentage, and 5 shows "5%".
		assertEquals("Disabled", label(fog));
		drag(fog.findViewById(R.id.ponti_seekbar), 5);
		assertEquals("5%", label(fog));
		// A seek bar that keeps its value in the saved state, restored before its row is built, shows it on that row.
		PontiSeekBarPreference streaks = (PontiSeekBarPreference) s.findPreference(key(R.string.glowStreaks));
		// With persistence off, the value lives only in the saved instance state. Restoring it
		// before the row is built must still show 2 on the new row.
		streaks.setPersistent(false);
		streaks.setValue(2);
		Bundle state = new Bundle();
		streaks.saveHierarchyState(state);
		streaks.setValue(0);
		streaks.restoreHierarchyState(state);
		assertEquals(2, ((SeekBar) row(s, R.string.glowStreaks).findViewById(R.id.ponti_seekbar)).getProgress());
	}

	@Test
	public void fogStartStaysAtOrBelowFogEnd()
	{
		Settings s = openFresh();
		SeekBar start = row(s, R.string.fogStart).findViewById(R.id.ponti_seekbar), end = row(s, R.string.fogEnd).findViewById(R.id.ponti_seekbar);
		// Fog start is kept at or below fog end. Start 80 pushes end from 60 up to 80, end 30
		// pulls start down to 30, start 10 leaves end at 30, and end 50 leaves start at 10.
		drag(end, 60);
		drag(start, 80);
		assertEquals(80, stored(R.string.fogEnd));
		drag(end, 30);
		assertEquals(30, stored(R.string.fogStart));
		drag(start, 10);
		assertEquals(30, stored(R.string.fogEnd));
		drag(end, 50);
		assertEquals(10, stored(R.string.fogStart));
	}

	@Test
	public void lastColourAndLastDirectionCannotBeTurnedOff()
	{
		Settings s = openFresh();
		int[] on = { R.string.color1on, R.string.color2on, R.string.color3on, R.string.color4on, R.string.color5on, R.string.color6on };
		Switch last = null;
		for (int colour : on)
			(last = row(s, colour).findViewById(R.id.color_switch)).performClick();
		assertTrue(last.isChecked());
		assertEquals(0x01FF00FF, stored(R.string.color6on));
		// Colour 5 was switched off, so its top byte is 0x00 while its colour bytes stay the same.
		assertEquals(0x0000FF, stored(R.string.color5on));
		assertEquals(app.getString(R.string.colorsWarn), ShadowToast.getTextOfLatestToast());
		View moving = row(s, R.string.moving);
		int[] boxes = { R.id.minus_x, R.id.minus_y, R.id.minus_z, R.id.plus_x, R.id.plus_y, R.id.plus_z };
		for (int box : boxes)
			moving.findViewById(box).performClick();
		assertTrue(((CheckBox) moving.findViewById(R.id.plus_z)).isChecked());
		// After all six boxes are clicked, only plus_z (32) is left, because the last direction
		// cannot be cleared.
		assertEquals(32, stored(R.string.moving));
		assertEquals(app.getString(R.string.directionsWarn), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void seekBarRowScrolledIntoViewEditsItsOwnSetting()
	{
		Settings s = openFresh();
		// The section list is scrolled until colorSpd's row appears, so that row may be a reused
		// view.
		View row = scrolledTo(s, section(s, "Objects main settings"), R.string.colorSpd);
		Map<String, ?> before = new HashMap<>(prefs.getAll());
		drag(row.findViewById(R.id.ponti_seekbar), 5);
		Map<String, ?> after = new HashMap<>(prefs.getAll());
		// Dragging must change colorSpd and leave every other key in the preference map as it was.
		assertNotEquals(before.remove(key(R.string.colorSpd)), after.remove(key(R.string.colorSpd)));
		assertEquals(before, after);
	}

	@Test
	public void rowsScrolledIntoViewAnswerTheirTap()
	{
		Settings s = openFresh();
		ListView profiles = section(s, "Profiles");
		// Rows reached by scrolling must still answer a list item click with their own action.
		tap(profiles, scrolledTo(s, profiles, R.string.SkyAndStars));
		assertEquals("Load profile 'Sky And Stars'", shadowOf(prompt()).getTitle());
		prompt().dismiss();
		tap(profiles, scrolledTo(s, profiles, R.string.SaveUserProfile2));
		assertEquals(app.getString(R.string.userProfSaving), shadowOf(prompt()).getTitle());
		prompt().dismiss();
		tap(s.getListView(), scrolledTo(s, s.getListView(), R.string.privacyPolicy));
		assertStarted(s, "http://software-house.example/privacy-policy/");
	}

	@Test
	public void profileDirectionsAreStoredWhateverBoxesWereLeftChecked()
	{
		Settings s = openFresh();
		View moving = shown(s, section(s, "Objects main settings"), R.string.moving);
		for (int box : new int[] { R.id.minus_x, R.id.minus_y, R.id.plus_x, R.id.plus_y, R.id.plus_z })
			moving.findViewById(box).performClick();
		// Clicking five of the six boxes leaves only minus_z, stored as 4. The Matrix profile must
		// then store its own value, 16, whatever boxes were checked.
		assertEquals(4, stored(R.string.moving));
		click(s, R.string.Matrix);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(16, stored(R.string.moving));
	}

	@Test
	public void sensorRowsFollowTheDeviceSensors()
	{
		Settings s = openFresh();
		assertFalse(s.findPreference(key(R.string.sensorsOn)).isEnabled());
		// A newly made switch preference is enabled, so a disabled sensorsOn row must have been
		// disabled by Settings when it found no sensor.
		assertTrue(new PontiSwitchPreference(s).isEnabled());
		// Building the row first makes sure the enabled check below sees the state the row leaves
		// behind.
		row(s, R.string.sensorSelected);
		assertFalse(s.findPreference(key(R.string.sensorSelected)).isEnabled());
		close(s);
		shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		s = openFresh();
		assertTrue(s.findPreference(key(R.string.sensorsOn)).isEnabled());
		View sensor = row(s, R.string.sensorSelected);
		assertFalse(s.findPreference(key(R.string.sensorSelected)).isEnabled());
		// With an accelerometer present, the sensor row selects it, and its view id is what gets
		// stored.
		assertTrue(((RadioButton) sensor.findViewById(R.id.accelerometer)).isChecked());
		assertEquals(R.id.accelerometer, stored(R.string.sensorSelected));
	}

	@Test
	public void userProfileStringKeepsEveryFieldInPlace()
	{
		// header, then 54 fields of 8 hex digits: a distinct value each, negative ones among them,
		// the three switches (33, 49, 51) and the lights mode (38) in their own encodings
		StringBuilder profile = new StringBuilder("00010000");
		// The string is the 8-character header plus 54 fields of 8 characters, 440 in all. Fields
		// below 42 hold i+1, and the others hold -i in two's-complement hex, so field 42 is
		// ffffffd6 (-42). Fields 33 and 51 hold 1, field 49 holds 0, and field 38 holds 2.
		for (int i = 0; i < 54; i++)
			profile.append(i == 33 || i == 51 ? "00000001" : i == 49 ? "00000000" : i == 38 ? "00000002" : String.format("%08x", i < 42 ? i + 1 : -i));
		prefs.edit().putString(key(R.string.user3), profile.toString()).commit();
		Settings s = openFresh();
		click(s, R.string.LoadUserProfile3);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Field 0 (value 1) becomes displayMode, field 42 becomes rotSpeedX (-42), and field 53
		// becomes flingRotRight (-53).
		assertEquals(1, stored(R.string.displayMode));
		assertEquals(-42, stored(R.string.rotSpeedX));
		assertEquals(-53, stored(R.string.flingRotRight));
		assertEquals(R.id.animatedlights, stored(R.string.animLights));
		assertTrue(prefs.getBoolean(key(R.string.dirLights), false));
		assertFalse(prefs.getBoolean(key(R.string.sensorsOn), true));
		click(s, R.string.SaveUserProfile4);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Saving the loaded settings into slot 4 must give back the very same string, which shows
		// every field is read and written at the same place.
		assertEquals(profile.toString(), prefs.getString(key(R.string.user4), ""));
	}

	private Settings open()
	{
		// FLAG_ACTIVITY_NEW_TASK matches how the wallpaper starts Settings from outside an
		// activity. Idling afterwards runs whatever onCreate posted.
		ActivityController<Settings> c = Robolectric.buildActivity(Settings.class, new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
		opened.add(c);
		idle();
		return c.get();
	}

	/** Opens after a fetch less than 15 minutes ago, so no fetch is due. */
	private Settings openFresh()
	{
		// Marks a server access just now, so the less-than-15-minutes rule skips the fetch and its
		// progress dialog.
		prefs.edit().putLong(key(R.string.lastServerAccess), System.currentTimeMillis()).commit();
		return open();
	}

	private void close(Settings s)
	{
		for (ActivityController<Settings> c : opened)
			if (c.get() == s)
				c.pause().stop().destroy();
	}

	private void dueForPrompt(long lastServerAccess)
	{
		// The open count of 4 makes the next opening the fifth. allowIncMod and an unrated app
		// keep the prompt possible, and the given access time decides whether a fetch is also due.
		prefs.edit().putInt(key(R.string.dlgShowCnt), 4).putBoolean(key(R.string.allowIncMod), true).putBoolean(key(R.string.appRated), false)
				.putLong(key(R.string.lastServerAccess), lastServerAccess).commit();
	}

	/** The showing prompt (rate or splash), if any. */
	private static AlertDialog prompt()
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is itself an AlertDialog, so it is excluded here so that the fetch
		// spinner never counts as a prompt.
		return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog) ? d : null;
	}

	private String key(int id)
	{
		return app.getString(id);
	}

	private int stored(int key)
	{
		// Integer.MIN_VALUE marks a missing key, so an unset preference fails any equality check
		// against a real value.
		return prefs.getInt(key(key), Integer.MIN_VALUE);
	}

	private View row(Settings s, int key)
	{
		// Building with a null convertView gives a new row bound to the preference, independent of
		// what the list is showing.
		return s.findPreference(key(key)).getView(null, s.getListView());
	}

	private static String label(View seekBarRow)
	{
		return ((TextView) seekBarRow.findViewById(R.id.ponti_seekbar_value)).getText().toString();
	}

	private static List<PreferenceScreen> screens(Settings s)
	{
		// Takes the root screen and its direct child screens only, one level deep, which is as far
		// as click() and section() search.
		List<PreferenceScreen> screens = new ArrayList<>(List.of(s.getPreferenceScreen()));
		for (int i = 0; i < s.getPreferenceScreen().getPreferenceCount(); i++)
			if (s.getPreferenceScreen().getPreference(i) instanceof PreferenceScreen)
				screens.add((PreferenceScreen) s.getPreferenceScreen().getPreference(i));
		return screens;
	}

	/** Opens the section with this title, as a tap on its row does, and gives its list. */
	private static ListView section(Settings s, String title)
	{
		for (PreferenceScreen screen : screens(s))
			if (title.equals(String.valueOf(screen.getTitle())))
			{
				click(s, screen);
				// Clicking a nested PreferenceScreen shows it in its own dialog, whose list holds
				// the section's rows.
				return screen.getDialog().findViewById(android.R.id.list);
			}
		throw new AssertionError("no section " + title);
	}

	/** The row on screen that shows the preference's title, if any. */
	private View shown(Settings s, ListView list, int key)
	{
		CharSequence title = s.findPreference(key(key)).getTitle();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			TextView t = list.getChildAt(i).findViewById(android.R.id.title);
			// Rows are matched by their visible title text, because the list holds only the views
			// now on screen.
			if (t != null && title.equals(t.getText().toString()))
				return list.getChildAt(i);
		}
		return null;
	}

	/** Scrolls the list the way a finger does until the preference's row shows, and gives that row. */
	private View scrolledTo(Settings s, ListView list, int key)
	{
		View row;
		for (int i = 0; (row = shown(s, list, key)) == null; i++)
		{
			// Stops after 50 scrolls of 100 px each, so a row that never appears fails the test
			// instead of looping forever.
			assertTrue(i < 50);
			list.scrollListBy(100);
			idle();
		}
		return row;
	}

	/** Taps a row that the list shows. */
	private static void tap(ListView list, View row)
	{
		// Gives the adapter position for a view that may have been reused, so the click goes to
		// whatever item that row now shows.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Clicks the preference's row in the list of its screen. */
	private void click(Settings s, int key)
	{
		click(s, s.findPreference(key(key)));
	}

	private static void click(Settings s, Preference p)
	{
		for (PreferenceScreen screen : screens(s))
		{
			ListAdapter a = screen.getRootAdapter();
			for (int i = 0; i < a.getCount(); i++)
				if (a.getItem(i) == p)
				{
					// Calls the screen's own item click with a newly built row, as a tap on that
					// row would, then runs the posted work.
					screen.onItemClick(s.getListView(), a.getView(i, null, s.getListView()), i, a.getItemId(i));
					idle();
					return;
				}
		}
		// The preference is in no adapter of the root screen or its sections.
		fail("no row " + p.getKey());
	}

	/** A drag to progress: the bar moves, then the touch ends. */
	private static void drag(SeekBar bar, int progress)
	{
		bar.setProgress(progress);
		// setProgress reports the change as not coming from the user. Calling onStopTrackingTouch
		// ends the gesture as a lifted finger would, and the listener receives it.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	private static void press(AlertDialog d, int button)
	{
		d.getButton(button).performClick();
		idle();
	}

	private void assertKeys(Settings s, int xml)
	{
		try (XmlResourceParser x = s.getResources().getXml(xml))
		{
			// Every start tag with an android:key must have a matching preference.
			for (int e = x.next(); e != XmlResourceParser.END_DOCUMENT; e = x.next())
				if (e == XmlResourceParser.START_TAG && x.getAttributeValue(NS, "key") != null)
				{
					int id = x.getAttributeResourceValue(NS, "key", 0);
					// A key given as @string is resolved through its resource id; a literal key is
					// used as written.
					String key = id != 0 ? key(id) : x.getAttributeValue(NS, "key");
					assertNotNull(key, s.findPreference(key));
				}
		}
		catch (Exception e)
		{
			// Parser errors become assertion failures. A failed assertNotNull is an Error, not an
			// Exception, so it passes through unchanged.
			throw new AssertionError(e);
		}
	}

	private void handle(String name, IntentFilter filter, String... schemes)
	{
		// An implicit startActivity matches only filters that include CATEGORY_DEFAULT, so every
		// fake handler gets it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String scheme : schemes)
			filter.addDataScheme(scheme);
		ComponentName c = new ComponentName("com.example." + name, "com.example." + name + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
	}

	private static void assertStarted(Settings s, String uri)
	{
		Intent started = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(uri, started.getDataString());
	}

	private static String npa(AdRequest request)
	{
		// Without AdMobAdapter extras the request has no npa flag, and null is returned.
		return request.networkExtras.containsKey(AdMobAdapter.class) ? request.networkExtras.get(AdMobAdapter.class).getString("npa") : null;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
