/*
 * Runs the settings screen as a PreferenceActivity that loads one of two preference layouts,
 * chosen by whether consent is required. It tracks screens and clicks through the analytics
 * tracker and shows AdMob banner and interstitial ads through AdHelper. A background thread
 * started in onCreate shares volatile flags with the UI thread. It runs a pending remote config
 * fetch, then posts setupRatePrompt, and checks every 100 ms whether currentTimeout has passed
 * since lastShownTime so it can show a loaded interstitial. The config fills static arrays and
 * static frequency fields, so its values outlive one activity instance. A counter in shared
 * preferences decides when a rate dialog or a splash dialog for another package appears.
 */
package com.beltavio.nexus3d;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;
import java.util.StringTokenizer;

@SuppressWarnings("deprecation")
public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
	{
	/**
	 * Set to this in onCreate so that anonymous listeners and the background thread can reach the
	 * activity.
	 */
	private Settings activity;
	/**
	 * Splash dialog content read from the remote config. setupRatePrompt builds the splash view
	 * only when all four of these are non-null.
	 */
	private static String splashTitle;
	private static String splashDescription;
	private static String splashPackage;
	private static Bitmap splashImage;
	public AdHelper adHelper;

	/**
	 * Set only to true, by detectSensors; they start false.
	 */
	public boolean hasGyroscope = false;
	public boolean hasAccelerometer = false;

	/**
	 * Slot count used when onCreate first allocates the static titles, icons and packageNames
	 * arrays. Config entries beyond it are dropped.
	 */
	public int defaultCount = 3;
	public static String titles[];
	public static Bitmap icons[];
	public static String packageNames[];

	public volatile Thread backgroundThread;
	/**
	 * running ends the background loop and paused makes it wait. The UI thread writes both and the
	 * background thread reads them.
	 */
	private volatile boolean running;
	private volatile boolean paused;
	private Random random;
	/**
	 * Set in onCreate when a fetch is due. The background thread clears it before fetching.
	 */
	private volatile boolean needsServerCheck = false;
	/**
	 * Shown during a startup fetch. The background thread treats a non-null value as the signal to
	 * post setupRatePrompt afterwards.
	 */
	ProgressDialog progressDialog;
	public AlertDialog dialog;

	/**
	 * Milliseconds the background loop waits between interstitial attempts. currentTimeout is
	 * normally longTimeout and drops to shortTimeout after trackScreen picks an ad, so the loop
	 * then tries again after about a second.
	 */
	private static int shortTimeout = 1000;
	private static int longTimeout = 60000;
	private static int currentTimeout = longTimeout;
	/**
	 * trackScreen picks an ad with chance valAdFreq / baseAdFreq, which is 1 in 2 by default.
	 */
	private static int baseAdFreq = 2;
	private static int valAdFreq = 1;
	/**
	 * Start of the current timeout window. It is reset in onCreate, onResume and trackScreen.
	 */
	private long lastShownTime;

	/**
	 * A prompt appears only once the counted calls exceed this. With 4, the fifth counted call
	 * shows one.
	 */
	private static int splashFreq = 4;
	/**
	 * Holds 0 or 1 once maybeShowPrompt has picked, and -1 when unpicked. Being static, the pick
	 * survives until a prompt dialog closes.
	 */
	public static int splashChoice = -1;

	private AlertDialog promptDialog;
	private View rateView;
	private View splashView;

	/**
	 * Last tracked page. Being static, a repeated page name is ignored even in a new activity
	 * instance.
	 */
	private static String currentScreen = "";

	/**
	 * Index into profileKeys of a profile to load when the interstitial closes, or -1 for none.
	 */
	public static int pendingProfile = -1;

	public ConsentManager consentChecker;

	public Tracker tracker;
	private String splashLabel = "Nexus3D Splash";
	private String adLabel = "Nexus3D Settings Ads";

	/**
	 * Last consent result, reused when a new interstitial is requested after one closes.
	 */
	private boolean adsEnabled = false;

	/**
	 * Preference keys of the built-in profiles. A position in this array is what pendingProfile
	 * stores.
	 */
	private static int[] profileKeys = { R.string.Nexus3D, R.string.NexusWhite, R.string.NexusClassic, R.string.SpaceWarp, R.string.GlowSlow, R.string.Matrix,
			R.string.MatDesign, R.string.FogMode, R.string.CloudsFlight, R.string.SlowWarp, R.string.NexusDawn, R.string.GlowsDawn, R.string.SpringBubbles,
			R.string.Winter, R.string.SpringGlows, R.string.FreshMeetings, R.string.TwilightSharpness, R.string.FogAndLights, R.string.SummerGlows,
			R.string.NexusGrey, R.string.NexusSepia, R.string.WhirlingCubes, R.string.CubesGrey, R.string.PinkFlashes, R.string.BlurryBlue, R.string.HexaCross,
			R.string.HexaCrossBlur, R.string.BWGhosts, R.string.FuzzyReprises, R.string.ShiningGoldenStars, R.string.IndependenceDay, R.string.SkyAndStars };

	/**
	 * Five load keys followed by five save keys.
	 */
	private static int[] userProfileKeys = { R.string.LoadUserProfile1, R.string.LoadUserProfile2, R.string.LoadUserProfile3, R.string.LoadUserProfile4, R.string.LoadUserProfile5,
			R.string.SaveUserProfile1, R.string.SaveUserProfile2, R.string.SaveUserProfile3, R.string.SaveUserProfile4, R.string.SaveUserProfile5 };

	/**
	 * Returns target, or a new ARGB_8888 bitmap if target is null or recycled, or null on
	 * IOException or content that is no image. The image is drawn at 0,0 without scaling. A
	 * reused target therefore keeps its own size: a larger source is clipped, and a smaller one
	 * leaves cleared transparent pixels.
	 */
	private Bitmap downloadBitmap(String url, Bitmap target)
		{
		try
			{
			// Appends a random value from 0 to 255, so repeated requests use differing URLs.
			url = url + "?r=" + nextRandomInt(256);
			final URL aURL = new URL(url);
			final URLConnection conn = aURL.openConnection();
			conn.setConnectTimeout(5000);
			conn.connect();
			final BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
			final Bitmap bmSrc = BitmapFactory.decodeStream(bis);
			bis.close();
			// decodeStream returns null for data it cannot decode. Throwing here sends that case
			// through the same null-returning path as a network failure.
			if (bmSrc == null)
				throw new IOException("Not an image: " + url);

			final Canvas canvas = new Canvas();
			final Paint paint = new Paint();
			// A null or recycled target gets a new bitmap of the source's size. Otherwise the old
			// bitmap is drawn into again.
			if (target == null || (target != null && target.isRecycled()))
				{
				target = Bitmap.createBitmap(bmSrc.getWidth(), bmSrc.getHeight(), Bitmap.Config.ARGB_8888);
				}
			canvas.setBitmap(target);
			// Clears a reused bitmap first, or pixels of the previous image would remain wherever
			// the new one is transparent or smaller.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			canvas.drawBitmap(bmSrc, 0f, 0f, paint);

			// The source is needed only for the copy, so it is recycled once drawn.
			bmSrc.recycle();
			}
		catch (IOException e)
			{
			target = null;
			e.printStackTrace();
			}
		return target;
		}

	private boolean isPackageInstalled(String packagename, PackageManager pm)
		{
		try
			{
			// Throws NameNotFoundException for a package that is not installed, which becomes
			// false.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
			}
		catch (PackageManager.NameNotFoundException e)
			{
			return false;
			}
		}

	private void trackButtonClick(String action)
		{
		// Events go under the splashLabel category with the action quoted. For example, Rate App
		// Cancel is sent as 'Rate App Cancel' clicked.
		if (splashLabel != null && action != null)
			{
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(splashLabel).setAction("'" + action + "' clicked").build());
			}
		}

	// uniform value in [0, upper)
	private int nextRandomInt(int upper)
		{
		// Maps the unsigned 32-bit value u to floor(u * upper / 2^32), computed in long. Example:
		// upper 2 and u = 3 * 2^30 give 6 * 2^30 >> 32 = 1. With upper 0 the result is always 0.
		return (int) ((random.nextInt() & 0xFFFFFFFFL) * upper >> 32);
		}

	private void setupRatePrompt()
		{
		// Inflated again on every call; showRateDialog uses it as its content.
		rateView = View.inflate(activity, R.layout.rate_request_dlg, null);

		// The splash view is built only when the config supplied all four splash fields and the
		// advertised package is not installed. Otherwise splashView is left as is, and
		// maybeShowPrompt may fall back to the rate dialog.
		if (splashDescription != null && splashTitle != null && splashImage != null && splashPackage != null)
			{
			final PackageManager pm = getPackageManager();
			if (!isPackageInstalled(splashPackage, pm))
				{
				buildSplashView();
				}
			}

		maybeShowPrompt();
		}

	private void resetDefaultConfig()
		{
		// Restores the field initializer values after a failed fetch, so partly parsed numbers are
		// dropped. Splash strings, arrays and bitmaps are left untouched.
		shortTimeout = 1000;
		longTimeout = 60000;
		baseAdFreq = 2;
		valAdFreq = 1;
		currentTimeout = longTimeout;
		splashFreq = 4;
		}

	private long getLastServerAccess()
		{
		final SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.sh_prefs), Activity.MODE_PRIVATE);
		// Defaults to 0 when nothing was saved, so a first run always counts as overdue for a
		// fetch.
		return prefs.getLong(getString(R.string.lastServerAccess), 0);
		}

	private void buildSplashView()
		{
		splashView = View.inflate(this, R.layout.splash_dlg, null);
		final TextView descr = (TextView) splashView.findViewById(R.id.splashText);
		descr.setText(splashDescription);
		final Drawable image = new BitmapDrawable(Settings.splashImage);
		final ImageView img = (ImageView) splashView.findViewById(R.id.splashImage);
		// setBackground exists from API 16 onward; older versions need the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
			img.setBackground(image);
			}
		else
			{
			img.setBackgroundDrawable(image);
			}
		}

	private void saveServerAccessTime()
		{
		SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.sh_prefs), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(getString(R.string.lastServerAccess), System.currentTimeMillis());
		editor.commit();
		}

	private void fetchRemoteConfig()
		{
		try
			{
			// Takes the server base from a system property with a built-in default, then adds a
			// random query value.
			final URL aURL = new URL(System.getProperty("nexus3d.configServer", "https://config.example") + "/_android_sets/feat_config_nexus_3d.pcfg?r=" + nextRandomInt(256));
			final URLConnection conn = aURL.openConnection();
			conn.setConnectTimeout(5000);
			conn.connect();
			final BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
			final BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
			String str = null;
			int titleCount = 0;
			int iconCount = 0;
			int packageCount = 0;

			// Each line has the form key=value, and keys match regardless of case. Empty lines and
			// lines starting with # are skipped, and so is a line such as title= because it yields
			// one token. Only the text up to a second = is taken as the value.
			while ((str = reader.readLine()) != null)
				{
				if (str.length() != 0 && str.charAt(0) != '#')
					{
					final StringTokenizer tokens = new StringTokenizer(str, "=");
					if (tokens.countTokens() >= 2)
						{
						String attribute = tokens.nextToken().trim();
						if (attribute.equalsIgnoreCase("title"))
							{
							// Titles, icons and package names fill their arrays in order of
							// appearance. Extra entries are dropped, and slots this fetch does not
							// reach keep their earlier values.
							if (titleCount < titles.length)
								{
								titles[titleCount] = tokens.nextToken().trim();
								titleCount++;
								}
							}
						else if (attribute.equalsIgnoreCase("icon"))
							{
							if (iconCount < Settings.icons.length)
								{
								// The icon value is not trimmed. downloadBitmap catches its own
								// IOException, so a failed download stores null in the slot and
								// the fetch goes on.
								Settings.icons[iconCount] = downloadBitmap(tokens.nextToken(), Settings.icons[iconCount]);
								iconCount++;
								}
							}
						else if (attribute.equalsIgnoreCase("package"))
							{
							if (packageCount < Settings.packageNames.length)
								{
								Settings.packageNames[packageCount] = tokens.nextToken().trim();
								packageCount++;
								}
							}
						else if (attribute.equalsIgnoreCase("splashtitle"))
							{
							Settings.splashTitle = tokens.nextToken().trim();
							}
						else if (attribute.equalsIgnoreCase("splashdescription"))
							{
							Settings.splashDescription = tokens.nextToken().trim();
							}
						else if (attribute.equalsIgnoreCase("splashimage"))
							{
							Settings.splashImage = downloadBitmap(tokens.nextToken().trim(), Settings.splashImage);
							}
						else if (attribute.equalsIgnoreCase("splashpackage"))
							{
							Settings.splashPackage = tokens.nextToken().trim();
							}
						else if (attribute.equalsIgnoreCase("baseAdFreq"))
							{
							try
								{
								// A value that is not an integer is logged and the previous value
								// is kept.
								baseAdFreq = Integer.parseInt(tokens.nextToken().trim());
								}
							catch (NumberFormatException ex)
								{
								ex.printStackTrace();
								}
							}
						else if (attribute.equalsIgnoreCase("valAdFreq"))
							{
							try
								{
								valAdFreq = Integer.parseInt(tokens.nextToken().trim());
								}
							catch (NumberFormatException ex)
								{
								ex.printStackTrace();
								}
							}
						else if (attribute.equalsIgnoreCase("shortTime"))
							{
							try
								{
								shortTimeout = Integer.parseInt(tokens.nextToken().trim());
								}
							catch (NumberFormatException ex)
								{
								ex.printStackTrace();
								}
							}
						else if (attribute.equalsIgnoreCase("longTime"))
							{
							try
								{
								longTimeout = Integer.parseInt(tokens.nextToken().trim());
								// A new long timeout also restarts the current wait at that
								// length.
								currentTimeout = longTimeout;
								}
							catch (NumberFormatException ex)
								{
								ex.printStackTrace();
								}
							}
						else if (attribute.equalsIgnoreCase("splashFreq"))
							{
							try
								{
								splashFreq = Integer.parseInt(tokens.nextToken().trim());
								}
							catch (NumberFormatException ex)
								{
								ex.printStackTrace();
								}
							}

						}
					}
				}
			reader.close();
			// Saved only after the whole file was read. Any IOException, a bad URL included, skips
			// this save and resets the numeric settings, so the next onCreate fetches again.
			saveServerAccessTime();
			}
		catch (IOException e)
			{
			resetDefaultConfig();
			e.printStackTrace();
			}
		}

	private void maybeShowPrompt()
		{
		final SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.sh_prefs), Activity.MODE_PRIVATE);
		// Counts calls since a prompt last closed.
		int dlgShowCnt = prefs.getInt(getString(R.string.dlgShowCnt), 0);

		if (splashChoice == -1)
			{
			// Picks splash (0) or rate (1) once. The pick lasts until a dialog button or a cancel
			// resets it.
			splashChoice = nextRandomInt(2);
			}

		boolean dialogAppRated = prefs.getBoolean(getString(R.string.appRated), false);

		boolean allowIncMod = prefs.getBoolean(getString(R.string.allowIncMod), true);
		// Counting happens only while allowIncMod is true, which is its default.
		// saveDialogShowCount sets it to false, so after any save this method shows nothing until
		// the flag is true again.
		if (allowIncMod)
			{
			dlgShowCnt++;

			// Example: with splashFreq 4 and a stored count of 4, the count becomes 5 and a prompt
			// appears without saving. A stored 3 becomes 4, which is saved.
			if (dlgShowCnt > splashFreq)
				{
				// Drops any prompt still open, so a second prompt does not stack on top of it.
				if (promptDialog != null)
					{
					if (promptDialog.isShowing())
						{
						promptDialog.dismiss();
						}
					promptDialog = null;
					}

				// The splash dialog needs a built splash view and is chosen when the pick is 0, or
				// whenever the app is rated. Otherwise the rate dialog appears only for an unrated
				// app, so a rated app with no splash view gets no prompt.
				if (splashView != null && (splashChoice == 0 || dialogAppRated))
					{
					showSplashDialog();
					}
				else if (!dialogAppRated)
					{
					showRateDialog();
					}
				}
			else
				{
				saveDialogShowCount(dlgShowCnt);
				}
			}
		}

	private void showSplashDialog()
		{
		// Each exit (install, cancel or back) stores a count of 0 and clears splashChoice so the
		// next prompt picks again. Install does not mark the app rated.
		promptDialog = new AlertDialog.Builder(activity).setTitle(splashTitle).setView(splashView).setPositiveButton(R.string.splashPositive, new DialogInterface.OnClickListener()
			{
			public void onClick(DialogInterface dialog, int whichButton)
				{
				PontiCustomPreference prefApp = (PontiCustomPreference) findPreference(getString(R.string.rateApp));
				prefApp.trackAndOpenApp(splashLabel, "'Install' clicked", splashPackage);
				saveDialogShowCount(0);
				splashChoice = -1;
				}
			}).setNegativeButton(R.string.splashNegative, new DialogInterface.OnClickListener()
			{
			public void onClick(DialogInterface dialog, int whichButton)
				{
				trackButtonClick(splashTitle + " Cancel");
				saveDialogShowCount(0);
				splashChoice = -1;
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener()
			{
			public void onCancel(DialogInterface dialog)
				{
				trackButtonClick(splashTitle + " BACK");
				saveDialogShowCount(0);
				splashChoice = -1;
				}
			}).show();
		}

	private void showRateDialog()
		{
		// Exits behave as in the splash dialog, except that only the positive button marks the app
		// rated. That sends later prompts to the splash dialog.
		promptDialog = new AlertDialog.Builder(activity).setTitle(R.string.dlgRateTitle).setView(rateView).setPositiveButton(R.string.dlgRatePositive, new DialogInterface.OnClickListener()
			{
			public void onClick(DialogInterface dialog, int whichButton)
				{
				PontiCustomPreference prefApp = (PontiCustomPreference) findPreference(getString(R.string.rateApp));
				prefApp.openAppListing(splashLabel, "'Rate App' clicked");
				saveDialogShowCount(0);
				markAppRated();
				splashChoice = -1;
				}
			}).setNegativeButton(R.string.dlgRateNegative, new DialogInterface.OnClickListener()
			{
			public void onClick(DialogInterface dialog, int whichButton)
				{
				trackButtonClick("Rate App Cancel");
				saveDialogShowCount(0);
				splashChoice = -1;
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener()
			{
			public void onCancel(DialogInterface dialog)
				{
				trackButtonClick("Rate App BACK");
				saveDialogShowCount(0);
				splashChoice = -1;
				}
			}).show();
		}

	private void detectSensors()
		{
		SensorManager sensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);

		// gyroscope
		if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null)
			{
			hasGyroscope = true;
			}
		// accelerometer
		if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null)
			{
			hasAccelerometer = true;
			}
		}

	private void clearProfilePreferences()
		{
		for (int i = 0; i < profileKeys.length; i++)
			{
			// Profiles absent from the loaded preference layout come back null and are skipped.
			PontiProfilePreference prefProfile = (PontiProfilePreference) findPreference(getString(profileKeys[i]));
			if (prefProfile != null)
				{
				prefProfile.release();
				}
			}

		for (int i = 0; i < userProfileKeys.length; i++)
			{
			PontiUserProfilePreference prefProfile = (PontiUserProfilePreference) findPreference(getString(userProfileKeys[i]));
			if (prefProfile != null)
				{
				prefProfile.releaseImage();
				}
			}
		}

	@SuppressLint("CommitPrefEdits")
	public void markAppRated()
		{
		final SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.sh_prefs), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Once stored, maybeShowPrompt stops offering the rate dialog.
		editor.putBoolean(getString(R.string.appRated), true);
		editor.commit();
		}

	@SuppressLint("CommitPrefEdits")
	public void saveDialogShowCount(int count)
		{
		final SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.sh_prefs), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(getString(R.string.dlgShowCnt), count);
		// Clearing allowIncMod stops maybeShowPrompt from counting and makes onCreate skip the
		// remote fetch until the flag is true again.
		editor.putBoolean(getString(R.string.allowIncMod), false);
		editor.commit();
		}

	@SuppressLint("CommitPrefEdits")
	public void saveUserProfile(int index, String name)
		{
		final SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.sh_prefs), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor;
		// Indexes 1 to 5 map to the user1 to user5 keys. Any other index writes nothing.
		switch (index)
			{
		case 1:
			editor = prefs.edit();
			editor.putString(getString(R.string.user1), name);
			editor.commit();
			break;
		case 2:
			editor = prefs.edit();
			editor.putString(getString(R.string.user2), name);
			editor.commit();
			break;
		case 3:
			editor = prefs.edit();
			editor.putString(getString(R.string.user3), name);
			editor.commit();
			break;
		case 4:
			editor = prefs.edit();
			editor.putString(getString(R.string.user4), name);
			editor.commit();
			break;
		case 5:
			editor = prefs.edit();
			editor.putString(getString(R.string.user5), name);
			editor.commit();
			break;
			}
		}

	public void resetOtherProfiles(String profileName)
		{
		for (int i = 0; i < profileKeys.length; i++)
			{
			// Compared case-insensitively with each profile's string. The named profile keeps its
			// view, and any other releases its view only when it is not on screen.
			if (!getString(profileKeys[i]).equalsIgnoreCase(profileName))
				{
				PontiProfilePreference prefProfile = (PontiProfilePreference) findPreference(getString(profileKeys[i]));
				if (prefProfile != null && prefProfile.profileView != null)
					{
					if (!prefProfile.profileView.isShown())
						{
						prefProfile.releaseView();
						}
					}
				}
			}
		}

	public void trackScreen(String page, boolean showAd)
		{
		// A repeated page sends nothing and never rolls for an ad.
		if (!currentScreen.equals(page))
			{
			tracker.setScreenName(page + " screen");
			tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
			if (showAd)
				{
				// With the defaults 1 and 2, nextRandomInt(2) gives 0 or 1, so an ad is picked
				// half the time. With the coin flip below, a loaded interstitial is shown at once
				// in a quarter of calls.
				if (nextRandomInt(baseAdFreq) < valAdFreq)
					{
					// When interstitial.isLoaded() holds, show() is called at once half the time. Otherwise,
					// and whenever isLoaded() fails, the timer is rearmed with shortTimeout so the
					// background loop retries soon.
					if ((adHelper != null) && (adHelper.interstitial.isLoaded()))
						{
						// Clears any queued profile, so closing this ad loads none.
						pendingProfile = -1;
						if (nextRandomInt(2) == 0)
							{
							adHelper.interstitial.show();
							}
						else
							{
							lastShownTime = System.currentTimeMillis();
							currentTimeout = shortTimeout;
							}
						}
					else
						{
						lastShownTime = System.currentTimeMillis();
						currentTimeout = shortTimeout;
						}
					}
				}
			currentScreen = page;
			}
		}

	public void onConsentResult(boolean adState)
		{
		// Kept for the reload after an ad closes. The same state decides personalization for both
		// requests.
		adsEnabled = adState;
		adHelper.loadInterstitial(adState);
		adHelper.loadBanner((AdView) findViewById(R.id.adViewBannerSettings), adState);
		adHelper.interstitial.setAdListener(new com.google.android.gms.ads.AdListener()
			{
			@Override
			public void onAdLoaded()
				{
				tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(adLabel).setAction("AdLoaded").build());
				}

			@Override
			public void onAdFailedToLoad(int errorCode)
				{
				// The four known AdRequest codes are reported by name; any other code is reported
				// as OTHER.
				String action = "OTHER";
				switch (errorCode)
					{
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					action = "ERROR_CODE_INTERNAL_ERROR";
					break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					action = "ERROR_CODE_INVALID_REQUEST";
					break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					action = "ERROR_CODE_NETWORK_ERROR";
					break;
				case AdRequest.ERROR_CODE_NO_FILL:
					action = "ERROR_CODE_NO_FILL";
					break;
					}
				tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(adLabel).setAction("ERROR: " + action).build());
				}

			@Override
			public void onAdOpened()
				{
				tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(adLabel).setAction("AdOpened").build());
				// Holds the background loop so it shows no further interstitial; onResume sets
				// paused back to false.
				paused = true;
				}

			@Override
			public void onAdClosed()
				{
				tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(adLabel).setAction("AdClosed").build());
				// A profile queued behind the ad is loaded only now that the ad has closed.
				if (pendingProfile > -1)
					{
					PontiProfilePreference prefProfile = (PontiProfilePreference) findPreference(getString(profileKeys[pendingProfile]));
					prefProfile.loadProfile();
					pendingProfile = -1;
					}

				if (adHelper != null)
					{
					// Requests the next interstitial with the same consent state as the last
					// onConsentResult call.
					adHelper.loadInterstitial(activity.adsEnabled);
					}
				}

			@Override
			public void onAdImpression()
				{
				tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(adLabel).setAction("AdImpression").build());
				}

			@Override
			public void onAdClicked()
				{
				tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(adLabel).setAction("AdClicked").build());
				}
			});
		}

	public String getUserProfile(int index)
		{
		final SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.sh_prefs), Activity.MODE_PRIVATE);
		String res;
		switch (index)
			{
		case 1:
			res = prefs.getString(getString(R.string.user1), "");
			break;
		case 2:
			res = prefs.getString(getString(R.string.user2), "");
			break;
		case 3:
			res = prefs.getString(getString(R.string.user3), "");
			break;
		case 4:
			res = prefs.getString(getString(R.string.user4), "");
			break;
		case 5:
			res = prefs.getString(getString(R.string.user5), "");
			break;
		default:
			res = "";
			};
		return res;
		}

	@Override
	public void onBackPressed()
		{
		// Stops the background loop before the activity finishes.
		paused = false;
		running = false;
		super.onBackPressed();
		}

	@SuppressLint("CommitPrefEdits")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// Must be set before the background thread starts, because the thread posts through it.
		this.activity = this;
		adHelper = new AdHelper(this, getResources().getString(R.string.interstitial_ad_settings_unit_id));
		consentChecker = new ConsentManager(this);

		detectSensors();

		tracker = AnalyticsTrackers.getInstance(this).getTracker(AnalyticsTrackers.Target.APP);
		tracker.c(true);

		// Lifts all StrictMode thread checks for this thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

		random = new Random();
		// Opens the first timeout window.
		lastShownTime = System.currentTimeMillis();

		paused = false;
		running = true;
		// Needs the tracker set above. With showAd false it does not touch random.
		trackScreen("Main", false);

		// Allocated once per process with defaultCount slots. fetchRemoteConfig indexes these
		// arrays, so they must exist before the background thread starts.
		if (Settings.titles == null)
			{
			Settings.titles = new String[defaultCount];
			}
		if (Settings.icons == null)
			{
			Settings.icons = new Bitmap[defaultCount];
			}
		if (Settings.packageNames == null)
			{
			Settings.packageNames = new String[defaultCount];
			}

		backgroundThread = new Thread()
			{
			@Override
			public void run()
				{
				try
					{
					while (running)
						{
						// Waits in 50 ms steps while paused. An interrupt here is only logged and
						// the wait goes on.
						while (paused)
							{
							try
								{
								Thread.sleep(50);
								}
							catch (InterruptedException e)
								{
								e.printStackTrace();
								}
							}

						if (needsServerCheck)
							{
							// Cleared before fetching, so each request triggers a single fetch.
							needsServerCheck = false;
							fetchRemoteConfig();
							// A non-null progressDialog marks a startup fetch, and the prompt is
							// then set up on the UI thread. If onDestroy has already cleared it,
							// no prompt is set up.
							if (progressDialog != null)
								{
								if (progressDialog.isShowing())
									{
									progressDialog.dismiss();
									}
								progressDialog = null;

								activity.runOnUiThread(new Runnable()
									{
									public void run()
										{
										setupRatePrompt();
										}
									});
								}
							}

						synchronized (this)
							{
							// Sleeps 100 ms per pass. An interrupt here ends the thread through
							// the outer catch.
							sleep(100);
							}

						// Example: after trackScreen sets the 1000 ms short timeout, the first
						// pass more than a second later posts a show attempt. If no ad has loaded,
						// another attempt is posted on each later pass.
						if ((System.currentTimeMillis() - lastShownTime) > currentTimeout)
							{
							activity.runOnUiThread(new Runnable()
								{
								public void run()
									{
									if (!paused)
										{
										if (adHelper != null && adHelper.interstitial.isLoaded())
											{
											// Returns to the long wait once an ad is shown.
											currentTimeout = longTimeout;
											adHelper.interstitial.show();
											}
										}
									}
								});
							}

						}
					}
				catch (InterruptedException e)
					{
					e.printStackTrace();
					}
				}
			};
		backgroundThread.start();

		// Naming the file before loading the XML binds the preferences to the same sh_prefs file
		// the rest of this class reads.
		getPreferenceManager().setSharedPreferencesName(getString(R.string.sh_prefs));

		// A separate layout is loaded when consent is required.
		if(consentChecker.isConsentRequired()) {
			addPreferencesFromResource(R.xml.settings_eu);
		} else {
			addPreferencesFromResource(R.xml.settings);
		}

		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.sh_prefs), Activity.MODE_PRIVATE);
		boolean needsUpdate = prefs.getBoolean(getString(R.string.allowIncMod), true);

		// Fetches at most once per 15 minutes (900000 ms), and only while allowIncMod is true.
		// Otherwise the prompt is set up at once.
		if (needsUpdate && (System.currentTimeMillis() - getLastServerAccess()) > (1000 * 60 * 15))
			{
			// A spinner that cannot be cancelled covers the screen until the background thread
			// dismisses it after the fetch.
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.tPleaseWait));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

			// Set only after the dialog exists, because the background thread reads progressDialog
			// right after fetching.
			needsServerCheck = true;
			}
		else
			{
			setupRatePrompt();
			}
		}

	@Override
	protected void onDestroy()
		{
		// Clears paused as well, so a thread waiting in its paused loop reaches the running check
		// and ends.
		paused = false;
		running = false;

		if (adHelper != null)
			{
			adHelper.destroyBanner();
			// With the helper null, the background loop and onAdClosed skip their ad calls.
			adHelper = null;
			}

		if (progressDialog != null)
			{
			if (progressDialog.isShowing())
				{
				progressDialog.dismiss();
				}
			progressDialog = null;
			}

		if (promptDialog != null)
			{
			if (promptDialog.isShowing())
				{
				promptDialog.dismiss();
				}
			promptDialog = null;
			}

		if (dialog != null)
			{
			if (dialog.isShowing())
				{
				dialog.dismiss();
				}
			dialog = null;
			}

		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// Drops image references held by the inflated dialog views before the views are released.
		if (rateView != null)
			{
			ImageView img = (ImageView) rateView.findViewById(R.id.rateRequestImage);
			if (img != null)
				{
				img.setImageResource(0);
				}
			rateView = null;
			}

		if (splashView != null)
			{
			ImageView img = (ImageView) splashView.findViewById(R.id.splashImage);
			if (img != null)
				{
				img.setImageBitmap(null);
				}
			splashView = null;
			}

		clearProfilePreferences();

		// Asks for a garbage collection after the bitmaps are released; the runtime may ignore the
		// request.
		System.gc();

		super.onDestroy();
		}

	@Override
	protected void onPause()
		{
		super.onPause();
		// Pauses the banner and the background loop, so no interstitial is shown while the
		// activity is paused.
		if (adHelper != null && adHelper.adView != null)
			{
			adHelper.adView.pause();
			}
		paused = true;
		}

	@Override
	protected void onResume()
		{
		super.onResume();
		if (adHelper != null && adHelper.adView != null)
			{
			adHelper.adView.resume();
			}
		SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		// Both flags are set to true on every resume, in the preference manager's file.
		editor.putBoolean("settingsModified", true);
		editor.putBoolean("settingsModifiedPrv", true);
		editor.commit();

		// Restarts the timeout window, so no ad appears right after returning.
		lastShownTime = System.currentTimeMillis();
		paused = false;
		}

	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
		{
		}

	}
