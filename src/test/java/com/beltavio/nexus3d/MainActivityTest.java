/*
 * Drives MainActivity through Robolectric, started by its launcher intent while TestConfigServer
 * serves the config that the activity's background thread loads. Each test clears the activity's
 * static button arrays and pins the default locale in setUp, then starts activities through
 * start(), which records their controllers so tearDown can destroy them and wait for their ad
 * threads. The helpers loaded() and idle() run the main looper after the config arrives, so posted
 * UI work has happened before the assertions. Results are read back from shadows: started intents,
 * shown dialogs and toasts, Analytics log lines, and private fields read by reflection.
 */
package com.beltavio.nexus3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.RemoteMessage;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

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
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity, started through its launcher intent on config files from TestConfigServer, and the push service. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Name of the main config file; server.config(MAIN, ...) sets its contents for the activity to
	 * fetch.
	 */
	private static final String MAIN = "main_config_nexus_3d.pcfg";
	/**
	 * The three arrays line up by index: button view, its caption view, and the caption's default
	 * string, for promoted apps 1 to 4.
	 */
	private static final int[] BUTTONS = {R.id.appButton1, R.id.appButton2, R.id.appButton3, R.id.appButton4};
	private static final int[] TEXTS = {R.id.textButton1, R.id.textButton2, R.id.textButton3, R.id.textButton4};
	private static final int[] TITLES = {R.string.tAppBtn1, R.string.tAppBtn2, R.string.tAppBtn3, R.string.tAppBtn4};

	/**
	 * Every controller made by start(), kept so tearDown can take each activity down after the
	 * test, including tests that start several.
	 */
	private final List<ActivityController<MainActivity>> started = new ArrayList<>();
	private final Locale locale = Locale.getDefault();
	private TestConfigServer server;

	@Before
	public void setUp() throws Exception
	{
		// These statics outlive a single test, so they are cleared here to stop one test's loaded
		// buttons from showing up in the next.
		MainActivity.titles = null;
		MainActivity.icons = null;
		MainActivity.packages = null;
		// The EEA checks in consentDecidesAdRequests depend on the default locale, so every test
		// starts outside the EEA with Locale.US and tearDown puts the JVM's locale back.
		Locale.setDefault(Locale.US);
		server = new TestConfigServer();
	}

	@After
	public void tearDown() throws Exception
	{
		for (ActivityController<MainActivity> controller : started)
		{
			// The activity is driven through pause, stop and destroy, and then its ad thread gets
			// up to 2 s to finish, so it cannot run into the next test.
			controller.pause().stop().destroy();
			if (controller.get().adThread != null)
				controller.get().adThread.join(2000);
		}
		server.close();
		Locale.setDefault(locale);
	}

	/** Layout, one of the four backgrounds, default titles, banner, spinner until the config is loaded, screen view tracked. */
	@Test
	public void opensWithBackgroundTitlesBannerSpinnerAndScreenView() throws Exception
	{
		MainActivity a = start(launcher());
		// The shadow records which resource the background drawable came from; the test accepts
		// any of the four intro images.
		int background = shadowOf(a.findViewById(R.id.activityMainId).getBackground()).getCreatedFromResId();
		assertTrue(Arrays.asList(R.drawable.intro_bg1, R.drawable.intro_bg2, R.drawable.intro_bg3, R.drawable.intro_bg4).contains(background));
		for (int i = 0; i < 4; i++)
			assertEquals(a.getString(TITLES[i]), text(a, TEXTS[i]));
		assertTrue(a.findViewById(R.id.adViewBannerMain) instanceof AdView);
		// The first dialog shown is the spinner, which must still be on screen before loaded()
		// lets the config arrive.
		Dialog spinner = ShadowDialog.getShownDialogs().get(0);
		assertTrue(spinner instanceof ProgressDialog);
		loaded(a);
		assertFalse(spinner.isShowing());
		assertTrue(logged("hit=screenview screen=Nexus3D Main Buttons screen "));
	}

	/** Complete title/icon/package entries replace the buttons'; the frequencies and longTime are applied. */
	@Test
	public void configSetsButtonsAndFrequencies() throws Exception
	{
		// Builds four complete title/icon/package triples; server.image serves a generated image
		// at the returned URL, with a different colour value for each icon.
		String config = "# main config\n";
		for (int i = 1; i <= 4; i++)
			config += "title=Promo " + i + "\nicon=" + server.image("icon" + i + ".png", 0x204080 * i) + "\npackage=com.example.app" + i + "\n";
		server.config(MAIN, config + "baseAdFreq=5\nvalAdFreq=2\nlongTime=1234\nbaseSplashFreq=7\nvalSplashFreq=3\n");
		MainActivity a = loaded(start(launcher()));
		for (int i = 0; i < 4; i++)
		{
			assertEquals("Promo " + (i + 1), text(a, TEXTS[i]));
			assertSame(MainActivity.icons[i], ((BitmapDrawable) a.findViewById(BUTTONS[i]).getBackground()).getBitmap());
			assertEquals("market://details?id=com.example.app" + (i + 1), open(a, BUTTONS[i]).getDataString());
		}
		// longTime=1234 shows up twice because both longTime and adTime hold it after loading; the
		// order matches the field list in frequencies().
		assertEquals(Arrays.asList(5, 2, 1234, 1234, 7, 3), frequencies(a));
	}

	/** The buttons change only when the title, icon and package counts are equal (one icon, then one package short). */
	@Test
	public void buttonsChangeOnlyWhenCountsMatch() throws Exception
	{
		// First pass: the fourth icon is missing (4 titles, 3 icons, 4 packages). Second pass: the
		// fourth package is missing. In both passes the config is one entry short, so every button
		// must keep its default.
		for (String shortOf : new String[] {"icon", "package"})
		{
			String config = "";
			for (int i = 1; i <= 4; i++)
			{
				config += "title=Promo " + i + "\n";
				if (i < 4 || !shortOf.equals("icon"))
					config += "icon=" + server.image("icon" + i + ".png", 0x406020 * i) + "\n";
				if (i < 4 || !shortOf.equals("package"))
					config += "package=com.example.app" + i + "\n";
			}
			server.config(MAIN, config);
			MainActivity a = loaded(start(launcher()));
			// appPackages is private and is read by reflection; a default package never starts
			// with the com.example prefix that the config uses.
			String[] packages = ReflectionHelpers.getField(a, "appPackages");
			for (int i = 0; i < 4; i++)
			{
				assertEquals(a.getString(TITLES[i]), text(a, TEXTS[i]));
				assertFalse(packages[i].startsWith("com.example"));
			}
		}
	}

	/** A bad number or an icon that is no image leaves its default and the lines after it are still read. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void badNumberIsSkipped() throws Exception
	{
		// The icon URL points at the config file itself, so the download works but does not decode
		// as an image, and the single title/icon/package entry stays at its default.
		server.config(MAIN, "title=Promo 1\nicon=" + server.url + "/_android_sets/" + MAIN + "\npackage=com.example.app1\n"
				+ "baseAdFreq=many\nvalAdFreq=2\nlongTime=1.5\nbaseSplashFreq= \nvalSplashFreq=x3\n");
		MainActivity a = loaded(start(launcher()));
		// baseAdFreq "many", longTime "1.5", baseSplashFreq " " and valSplashFreq "x3" all fail to
		// parse, so they keep the defaults 1, 30000 (also in adTime) and 1, 1. The valid
		// valAdFreq=2 after "many" is still applied.
		assertEquals(Arrays.asList(1, 2, 30000, 30000, 1, 1), frequencies(a));
		assertEquals(a.getString(TITLES[0]), text(a, TEXTS[0]));
	}

	/** The splash shows title, description and image; Install opens the listing; Cancel and Back close it. */
	@Test
	public void splashOffersPromotedApp() throws Exception
	{
		server.config(MAIN, "splashtitle=Cubes\nsplashdescription=Try Cubes\nsplashimage=" + server.image("splash.png", 0xc04020)
				+ "\nsplashpackage=com.example.cubes\n");
		// Three passes with a new activity each: Install, Cancel, and 0, which stands for the Back
		// key. Only Install may start an activity.
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0})
		{
			MainActivity a = loaded(start(launcher()));
			AlertDialog splash = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(splash.isShowing());
			assertEquals("Cubes", shadowOf(splash).getTitle().toString());
			assertEquals("Try Cubes", ((TextView) splash.findViewById(R.id.splashText)).getText().toString());
			assertTrue(((ImageView) splash.findViewById(R.id.splashImage)).getBackground() instanceof BitmapDrawable);
			if (which == 0)
				splash.onBackPressed();
			else
				splash.getButton(which).performClick();
			idle();
			assertFalse(splash.isShowing());
			Intent next = shadowOf(a).getNextStartedActivity();
			if (which == DialogInterface.BUTTON_POSITIVE)
				assertEquals("market://details?id=com.example.cubes", next.getDataString());
			else
				assertNull(next);
		}
	}

	/** The splash image is fetched off the main thread, so the buttons are set while it is still on its way. */
	@Test
	public void splashImageWaitsOffTheMainThread() throws Exception
	{
		// A listening socket with a backlog of one: the connection to it succeeds, but nothing
		// ever accepts or answers the request, so the image download hangs.
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			server.config(MAIN, "title=Promo 1\nicon=" + server.image("icon1.png", 0x204080) + "\npackage=com.example.app1\nsplashtitle=Cubes\n"
					+ "splashdescription=Try Cubes\nsplashimage=http://localhost:" + slow.getLocalPort() + "/splash.png\nsplashpackage=com.example.cubes\n");
			// The splash image's server takes the request and never answers; it closes after 3 s.
			new Thread(() -> {
				try
				{
					Thread.sleep(3000);
					slow.close();
				}
				catch (Exception e)
				{
				}
			}).start();
			MainActivity a = start(launcher());
			// The caption changes while the splash image request is still hanging; the next check
			// proves this happened within the 3 s before the socket closes.
			TestConfigServer.waitFor(() -> text(a, TEXTS[0]).equals("Promo 1"));
			assertFalse(slow.isClosed());
		}
	}

	/** Not-supported dialog, then the chooser with its toast, then the change screen naming this app's Service. */
	@Test
	public void setWallpaperOpensChangeScreenChooserOrNotSupported() throws Exception
	{
		MainActivity a = loaded(start(launcher()));
		a.findViewById(R.id.setWallpaper).performClick();
		// With no handler for either wallpaper intent, the click starts nothing and shows the
		// not-supported dialog instead.
		assertNull(shadowOf(a).getNextStartedActivity());
		TextView notSupported = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(a.getString(R.string.tNotSupported), notSupported.getText().toString());

		ShadowPackageManager pm = shadowOf(a.getPackageManager());
		// The shadow package manager resolves only intents registered like this, so the chooser
		// becomes available first.
		pm.addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), handler("Chooser"));
		a.findViewById(R.id.setWallpaper).performClick();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		assertEquals(a.getString(R.string.picker_toast_prefix) + a.getString(R.string.lwp_name) + a.getString(R.string.picker_toast_suffix),
				ShadowToast.getTextOfLatestToast());

		// The change screen is added while the chooser is still registered; starting it anyway
		// shows the change screen is preferred when both resolve.
		pm.addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER), handler("Change"));
		a.findViewById(R.id.setWallpaper).performClick();
		Intent change = shadowOf(a).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, change.getAction());
		// The live wallpaper extra must name this app's Service component.
		assertEquals(new ComponentName(a, Service.class),
				change.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName.class));
	}

	/** Buttons 1-4 open their package's listing, on the web store when nothing handles market:. */
	@Test
	public void appButtonsOpenListings() throws Exception
	{
		MainActivity a = loaded(start(launcher()));
		String[] packages = ReflectionHelpers.getField(a, "appPackages");
		for (int i = 0; i < 4; i++)
			assertEquals("market://details?id=" + packages[i], open(a, BUTTONS[i]).getDataString());
		// From here on, starting an intent that nothing resolves throws, so the market: intent
		// fails and the button falls back to the web store URL, which is the only one registered.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		String web = "http://play.google.com/store/apps/details?id=" + packages[2];
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), handler("Browser"));
		assertEquals(web, open(a, BUTTONS[2]).getDataString());
	}

	/** The social and privacy-policy buttons open their pages. */
	@Test
	public void pageButtonsOpenPages() throws Exception
	{
		MainActivity a = loaded(start(launcher()));
		int[] buttons = {R.id.fbButton, R.id.ttButton, R.id.gplusButton, R.id.ytButton, R.id.instaButton, R.id.privacyPolicy};
		String[] hosts = {"www.facebook.com", "twitter.com", "plus.google.com", "www.youtube.com", "www.instagram.com", "appmaker.example"};
		for (int i = 0; i < buttons.length; i++)
		{
			Intent page = open(a, buttons[i]);
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(hosts[i], page.getData().getHost());
		}
	}

	/** A "link" or "app" extra opens that page or listing and finishes. */
	@Test
	public void extraOpensAndFinishes() throws Exception
	{
		// Each extra is passed through the launcher intent, and the activity is expected to start
		// the target and finish without waiting for the config.
		MainActivity page = start(launcher().putExtra("link", "https://example.com/news"));
		assertEquals("https://example.com/news", shadowOf(page).getNextStartedActivity().getDataString());
		assertTrue(page.isFinishing());
		MainActivity listing = start(launcher().putExtra("app", "com.example.other"));
		assertEquals("market://details?id=com.example.other", shadowOf(listing).getNextStartedActivity().getDataString());
		assertTrue(listing.isFinishing());
	}

	/** Outside the EEA the ads are requested personalized; in the EEA the form's non-personalized choice adds npa=1. */
	@Test
	public void consentDecidesAdRequests() throws Exception
	{
		MainActivity us = start(launcher());
		idle();
		// Outside the EEA a request is made at once, and its AdMob network extras carry no npa
		// entry.
		assertNull(npa(us.adHelper.interstitial.lastRequest));
		assertNull(npa(((AdView) us.findViewById(R.id.adViewBannerMain)).lastRequest));
		assertTrue(logged("category=Nexus3D Main Buttons Ads action=ERROR: ERROR_CODE_NO_FILL "));

		// Germany puts the next activity inside the EEA, where no interstitial is requested until
		// consent is known.
		Locale.setDefault(Locale.GERMANY);
		MainActivity eea = start(launcher());
		idle();
		assertNull(eea.adHelper.interstitial.lastRequest);
		// A form that fails to load still gives the screen its result, non-personalized as it stands.
		((ConsentManager) ReflectionHelpers.getField(eea, "consentChecker")).new ConsentFormHandler().onConsentFormError("offline");
		// The form error alone already gives a request with npa=1; pressing the negative button on
		// the dialog shown next must keep it.
		assertEquals("1", npa(eea.adHelper.interstitial.lastRequest));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("1", npa(eea.adHelper.interstitial.lastRequest));
		assertEquals("1", npa(((AdView) eea.findViewById(R.id.adViewBannerMain)).lastRequest));
		// The stored choice answers the next start without the form.
		MainActivity again = start(launcher());
		idle();
		assertEquals("1", npa(again.adHelper.interstitial.lastRequest));
	}

	/** The manifest's messaging service takes MESSAGING_EVENT, and a message it receives is dropped. */
	@Test
	public void pushMessageIsDropped()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		// The manifest must register MyFirebaseMessagingService for the MESSAGING_EVENT action
		// within this package.
		assertEquals(MyFirebaseMessagingService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage());
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());
		// Dropping the message means no activity or service is started and nothing is logged under
		// the Analytics tag.
		assertTrue(ShadowLog.getLogsForTag("Analytics").isEmpty());
	}

	private static Intent launcher()
	{
		// The package is set so the launch intent targets this app only, as the launcher's intent
		// does.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.beltavio.nexus3d");
	}

	private MainActivity start(Intent intent)
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
		started.add(controller);
		// setup() runs create, start, post-create, resume and visible before the activity is
		// returned.
		return controller.setup().get();
	}

	/** Runs the main looper until the config thread has loaded the config and dismissed the spinner (a few seconds at most). */
	private static MainActivity loaded(MainActivity a) throws InterruptedException
	{
		// progressDialog becomes null once the config thread has finished; idle() then runs the UI
		// work it posted to the main looper.
		TestConfigServer.waitFor(() -> a.progressDialog == null);
		idle();
		return a;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The click's startActivity is captured by the shadow rather than run; null means nothing was
	 * started.
	 */
	private static Intent open(MainActivity a, int id)
	{
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(MainActivity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<Integer> frequencies(MainActivity a)
	{
		List<Integer> values = new ArrayList<>();
		// adTime appears in this list next to longTime, so callers can check that one config value
		// sets both fields.
		for (String field : new String[] {"baseAdFreq", "valAdFreq", "longTime", "adTime", "baseSplashFreq", "valSplashFreq"})
			values.add(ReflectionHelpers.getField(a, field));
		return values;
	}

	private static boolean logged(String part)
	{
		return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains(part));
	}

	private static String npa(AdRequest request)
	{
		// Ad requests keep network extras per adapter class; without an AdMobAdapter bundle there
		// is no npa flag, and the result is null.
		Bundle extras = request.networkExtras.get(AdMobAdapter.class);
		return extras == null ? null : extras.getString("npa");
	}

	/**
	 * A ResolveInfo needs an activityInfo for the shadow package manager to report the intent as
	 * handled; the names only need to be distinct.
	 */
	private static ResolveInfo handler(String name)
	{
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.host";
		info.activityInfo.name = "com.example.host." + name;
		return info;
	}
}
