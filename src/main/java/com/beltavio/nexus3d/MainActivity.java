/*
 * Main screen activity that lets the user set the bundled live wallpaper, open promoted apps or
 * social pages, and that fetches a remote key=value config to replace the promoted app buttons and
 * to offer a randomly chosen splash dialog. onCreate either forwards a "link" or "app" extra and
 * finishes, or calls init, which wires the buttons, shows a progress spinner and starts a
 * background thread. That thread loads the config once, then loops with 100 ms sleeps to show a
 * timed interstitial. Each click stores its target in pendingAction and goes through
 * onButtonAction, which may show an interstitial first, so the action runs either at once or from
 * onAdClosed. The volatile flags running and adSuppressed, set by the lifecycle callbacks and the
 * ad listener, stop and pause that thread.
 */
package com.beltavio.nexus3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;
import java.util.StringTokenizer;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * onDestroy sets it to null, which is why the ad thread and the lifecycle callbacks test it
	 * before use.
	 */
	public AdHelper adHelper;
	/**
	 * Background loop started by init; it exits once running turns false.
	 */
	public volatile Thread adThread;
	private Tracker tracker;
	/**
	 * Labels used as analytics names for the four app buttons; setupButtons fills them from string
	 * resources and updateButtons replaces them with config titles.
	 */
	private String[] buttonTexts;
	/**
	 * Store targets for the four app buttons, by index; updateButtons overwrites entries with
	 * packages read from the config.
	 */
	private String[] appPackages = {
			"com.beltavio.hoverhearts3d",
			"com.beltavio.christmassparks",
			"com.beltavio.cubesanddices",
			"com.beltavio.hoverblocks3d"
	};
	
	/**
	 * Static, so downloaded icons, titles and packages outlive one activity instance; init
	 * allocates them only while still null, and loadConfig fills them by index up to their
	 * buttonCount slots.
	 */
	public static Bitmap[] icons;
	public static String[] titles, packages;
	
	/**
	 * adTime and longTime are milliseconds between timed interstitials; each Freq pair gives a
	 * chance of val out of base, checked as randomInt(base) < val, so the defaults 1 and 1 always
	 * pass.
	 */
	private int 
		buttonCount = 4, 
		adTime, longTime, 
		baseAdFreq = 1, valAdFreq = 1, 
		baseSplashFreq = 1, valSplashFreq = 1;
	
	private long lastAdTime;
	private Random random;
	/**
	 * Written on the UI thread and read by the ad thread, hence volatile; running ends the ad
	 * loop, adSuppressed holds it in a 50 ms wait, and unsupportedDismissed lets the not-supported
	 * event be tracked only once.
	 */
	private volatile boolean adSuppressed, running, unsupportedDismissed = false;
	/**
	 * Self reference used by the anonymous runnables and the ad listener to reach the activity.
	 */
	private MainActivity activity;
	ProgressDialog progressDialog;
	private AlertDialog splashDialog;
	private View splashView;
	private ConsentManager consentChecker;
	
	/**
	 * Analytics event categories for button clicks, wallpaper launches and interstitial events.
	 */
	private String buttonsTrackingLabel = "Nexus3D Main Buttons", wallpaperTrackingLabel = "Nexus3D initWallpaper", adTrackingLabel = "Nexus3D Main Buttons Ads";
	// -3 means no pending action; dialog button codes (-1, -2) come from the splash dialog
	private int pendingAction = -3;
	
	/**
	 * Background drawables; onCreate picks one at random.
	 */
	private int[] backgroundImages = {
		R.drawable.intro_bg1,
		R.drawable.intro_bg2,
		R.drawable.intro_bg3,
		R.drawable.intro_bg4
	};
	
	/**
	 * firstLoad makes the ad thread run loadConfig only on its first pass; adsEnabled keeps the
	 * consent result for reloading the interstitial after it closes.
	 */
	private boolean firstLoad = true, adsEnabled = false;
	
	/**
	 * Fetches an image over the network and draws it into outBitmap, allocating a new ARGB_8888
	 * bitmap of the image's size when outBitmap is null or recycled; returns null if the
	 * connection fails or the data does not decode. It does blocking network I/O, and its callers
	 * loadConfig and showSplash run on the ad thread.
	 */
	private Bitmap downloadBitmap(String url, Bitmap outBitmap) {
		// Initialize the return value
		Bitmap retBitmap = null;
		try {
			// A random query value from 0 to 255 is appended, so repeated fetches of the same file
			// use differing URLs.
			URL dUrl = new URL(url + "?r=" + randomInt(256));
			URLConnection connection = dUrl.openConnection();
	        // A connect timeout of 5 s surfaces as an IOException, which yields null.
	        connection.setConnectTimeout(5000);
	        connection.connect();
			BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
			// Decode the bitmap, reuse the icon item
			Bitmap tmpBitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream returns null for data it cannot decode; turning that into an
			// IOException sends it to the same null result as a network failure.
			if(tmpBitmap == null)
				throw new IOException("Not an image: " + url);
			Canvas canvas = new Canvas();
			Paint paint = new Paint();
			if(outBitmap == null || (outBitmap != null && outBitmap.isRecycled()) )
				outBitmap = Bitmap.createBitmap(tmpBitmap.getWidth(), tmpBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			canvas.setBitmap(outBitmap);
			// The target is cleared to transparent first, so pixels from an earlier, larger image
			// do not show around a smaller one.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			canvas.drawBitmap(tmpBitmap, 0, 0, paint);
			retBitmap = outBitmap;
			// Only the temporary decode is recycled; the returned bitmap stays held by the
			// caller's field.
			tmpBitmap.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Return the obtained bitmap
		return retBitmap;
	}
	
	/**
	 * Applies config results to the first newButtonCount app buttons: icon as background, title as
	 * label and tracking text, package as store target. Slots whose icon failed to download keep
	 * their resource defaults. newButtonCount must not exceed 4, the size of the id tables;
	 * loadConfig only calls it with counts from 1 to appPackages.length.
	 */
	private void updateButtons(int newButtonCount) {
		int[] buttons = {
				R.id.appButton1
		       ,R.id.appButton2
		       ,R.id.appButton3
		       ,R.id.appButton4
	    };
		int[] texts = {
				R.id.textButton1
		       ,R.id.textButton2
		       ,R.id.textButton3
		       ,R.id.textButton4
	    };

		Button btn;
		TextView tView;
		Drawable d;
		
		for(int i = 0; i < newButtonCount; i++) {

			if(icons[i] != null) {
				
				btn = (Button)findViewById(buttons[i]);
				d = new BitmapDrawable(getResources(), icons[i]);
				// setBackground exists from API 16; older devices use setBackgroundDrawable.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					btn.setBackground(d);
				} else {
					btn.setBackgroundDrawable(d);
				}
				tView = (TextView)findViewById(texts[i]);
				buttonTexts[i] = titles[i];
				tView.setText(buttonTexts[i]);
				
				appPackages[i] = packages[i];
			}
		}
	}
	
	/**
	 * Entry picked by showSplash; static, so inflateSplashView, the dialog callbacks and
	 * performPendingAction read the same choice.
	 */
	private static String currentTitle, currentDescription, currentSplashPackage;
	private static Bitmap currentSplashImage;
	/**
	 * Runs on the ad thread: picks a random entry, downloads its image there, and only when all
	 * four values are present and the package is not installed posts inflation and display to the
	 * UI thread. Example: with baseSplashFreq 4 and valSplashFreq 1, randomInt(4) must return 0,
	 * so the dialog appears about one time in four.
	 */
	private void showSplash(int splashTitleCount, String[] splashTitles, String[] splashDescriptions, String[] splashUrls, String[] splashPackages) {
		// The index runs from 0 to count-1, always a filled slot, since loadConfig fills entries
		// from index 0.
		int randIndex = randomInt(splashTitleCount);
		
		currentTitle = splashTitles[randIndex];
		currentDescription = splashDescriptions[randIndex];
		// The bitmap from an earlier call is passed back in and reused as the drawing target.
		currentSplashImage = downloadBitmap(splashUrls[randIndex], currentSplashImage);
		currentSplashPackage = splashPackages[randIndex];

		if(currentDescription != null && currentTitle != null && currentSplashImage != null && currentSplashPackage != null) {

			//check if already installed or not
			PackageManager pm = getPackageManager();
			if( !isPackageInstalled(currentSplashPackage, pm) ) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						inflateSplashView();

						if(splashView != null) {
							if(randomInt(baseSplashFreq) < valSplashFreq) {
								showSplashDialog();
							}
						}
					}
				});
			}
		}
		
	}

	/**
	 * Each counter counts accepted config lines for its key and is also the next free index in its
	 * array; entries beyond the array length are dropped.
	 */
	private int titleCount = 0, iconCount = 0, packageCount = 0;
	private int splashTitleCount = 0, splashDescriptionCount = 0, splashPackageCount = 0, splashImageCount = 0;
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not present, which maps to
	 * false.
	 */
	private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
	    try {
	        packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	/**
	 * Downloads the config and parses one key=value per line, skipping blank lines and lines
	 * starting with '#'. Keys match case-insensitively, and the value is the second '='-separated
	 * token, so "icon=a=b" stores "a". Numeric keys that fail to parse keep their previous value.
	 * Button updates are posted to the UI thread, while the splash check runs on this thread. An
	 * IOException ends parsing; values read up to then stay set, but neither buttons nor splash
	 * are applied.
	 */
	private void loadConfig() {
		URLConnection connection;
		BufferedInputStream urlin;
		// The server base comes from the nexus3d.configServer system property, with a built-in
		// default.
		String configurationUrl = System.getProperty("nexus3d.configServer", "http://appmaker.example") + "/_android_sets/main_config_nexus_3d.pcfg";
		BufferedReader in;
		String line = null, key = null;
		StringTokenizer tokenizer;

		//splash arrays
		int splashCapacity = 4;
		// Splash arrays hold up to four entries and are recreated on each call.
		splashTitles = new String[splashCapacity];
		splashDescriptions = new String[splashCapacity];
		splashPackages = new String[splashCapacity];
		splashUrls = new String[splashCapacity];
		
		try {
			connection = (new URL(configurationUrl+"?r="+randomInt(256))).openConnection();
			connection.setConnectTimeout(5000);
	        connection.connect();

			urlin = new BufferedInputStream(connection.getInputStream());
			in = new BufferedReader(new InputStreamReader(urlin));
			while ((line = in.readLine()) != null) {
				if(line.length() == 0 || line.charAt(0) == '#') {
					continue;
				}
				tokenizer = new StringTokenizer(line, "=");
				// Lines without '=' or with an empty value give fewer than two tokens and are
				// ignored.
				if(tokenizer.countTokens() >= 2) {
					key = tokenizer.nextToken().trim();
					if(key.equalsIgnoreCase("title")) {
						if(titleCount<titles.length) {
							titles[titleCount] = tokenizer.nextToken().trim();
							titleCount++;
						}
						continue;
					}
					if(key.equalsIgnoreCase("icon")) {
						if(iconCount<icons.length) {
							// A failed download stores null in the slot but still advances
							// iconCount; updateButtons skips null icons.
							icons[iconCount] = downloadBitmap(tokenizer.nextToken(), icons[iconCount]);
							iconCount++;
						}
						continue;
					}
					if(key.equalsIgnoreCase("package")) {
						if(packageCount<packages.length) {
							packages[packageCount] = tokenizer.nextToken().trim();
							packageCount++;
						}
						continue;
					}
					if(key.equalsIgnoreCase("splashtitle")) {
						if(splashTitleCount<splashTitles.length) {
							splashTitles[splashTitleCount] = tokenizer.nextToken().trim();
							splashTitleCount++;
						}
						continue;
					}
					if(key.equalsIgnoreCase("splashdescription")) {
						if(splashDescriptionCount<splashDescriptions.length) {
							splashDescriptions[splashDescriptionCount] = tokenizer.nextToken().trim();
							splashDescriptionCount++;
						}
						continue;
					}
					if(key.equalsIgnoreCase("splashimage")) {
						if(splashImageCount<splashUrls.length) {
							splashUrls[splashImageCount] = tokenizer.nextToken().trim();
							splashImageCount++;
						}
						continue;
					}
					if(key.equalsIgnoreCase("splashpackage")) {
						if(splashPackageCount<splashPackages.length) {
							splashPackages[splashPackageCount] = tokenizer.nextToken().trim();
							splashPackageCount++;
						}
						continue;
					}
					if(key.equalsIgnoreCase("baseAdFreq")) {
						try {
							baseAdFreq = Integer.parseInt(tokenizer.nextToken().trim());
						} catch(NumberFormatException e) {
							e.printStackTrace();
						}
						continue;
					}
					if(key.equalsIgnoreCase("valAdFreq")) {
						try {
							valAdFreq = Integer.parseInt(tokenizer.nextToken().trim());
						} catch(NumberFormatException e) {
							e.printStackTrace();
						}
						continue;
					}
					if(key.equalsIgnoreCase("longTime")) {
						try {
							longTime = Integer.parseInt(tokenizer.nextToken().trim());
							// longTime also resets the current interval adTime, so the new value
							// applies to the next timed ad.
							adTime = longTime;
						} catch(NumberFormatException e) {
							e.printStackTrace();
						}
						continue;
					}
					if(key.equalsIgnoreCase("baseSplashFreq")) {
						try {
							baseSplashFreq = Integer.parseInt(tokenizer.nextToken().trim());
						} catch(NumberFormatException e) {
							e.printStackTrace();
						}
						continue;
					}
					if(key.equalsIgnoreCase("valSplashFreq")) {
						try {
							valSplashFreq = Integer.parseInt(tokenizer.nextToken().trim());
						} catch(NumberFormatException e) {
							e.printStackTrace();
						}
						continue;
					}
				}
			}
			in.close();
			
			//call on UI-thread
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Buttons change only when titles, icons and packages arrived in equal,
					// non-zero counts no larger than the four buttons; for example, 4 titles, 4
					// icons and 3 packages leave all defaults.
					if(titleCount > 0 && titleCount <= appPackages.length && titleCount == iconCount && titleCount == packageCount) {
						updateButtons(titleCount);
					}
				}
			});
			// The splash image is downloaded on this thread; showSplash shows its dialog on the UI thread.
			if(splashTitleCount > 0 
					&& splashTitleCount == splashDescriptionCount 
					&& splashTitleCount == splashImageCount
					&& splashTitleCount == splashPackageCount) {
				showSplash(splashTitleCount, splashTitles, splashDescriptions, splashUrls, splashPackages);
			}
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
	}
	
	/**
	 * Filled by loadConfig and passed on to showSplash as parameters.
	 */
	private String[] splashTitles = null, splashDescriptions = null, splashPackages = null, splashUrls = null;
	
	/**
	 * Called from onCreate after the content view, tracker and flags are set up; it must run on
	 * the UI thread because it finds views and shows a dialog. It creates the ad helper and
	 * consent manager, wires click handlers, allocates the shared arrays if needed, shows a
	 * spinner, and starts the ad thread, which dismisses the spinner after the config load.
	 */
	private void init() {
	
		adHelper = new AdHelper(this, getResources().getString(R.string.interstitial_ad_main_unit_id));
		consentChecker = new ConsentManager(this);
		
		setupButtons();

		if(titles == null) titles = new String[buttonCount];
		if(icons == null) icons = new Bitmap[buttonCount];
		if(packages == null) packages = new String[buttonCount];
		
        //make progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.tPleaseWait));
        progressDialog.setCanceledOnTouchOutside(false);
        // Neither back nor outside taps close the spinner; only the ad thread dismisses it, once
        // loadConfig returns, whether or not the load succeeded.
        progressDialog.setCancelable(false);
        progressDialog.show();
		
		/*
		 * init ADS thread
		 * interstitial on timer
		 */		
		adThread = new Thread() {
			public void run() {
				try {
					while(running) {
						// While an ad is open or the activity is paused, the loop waits here in 50
						// ms steps and neither loads config nor posts ads.
						while(adSuppressed) {
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						synchronized(this) {
							sleep(100);
						}
						// The config load happens on the first pass, after at least 100 ms, so its
						// network work stays off the UI thread.
						if(firstLoad) {
							firstLoad = false;
							loadConfig();
							if(progressDialog != null) {
								if(progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								progressDialog = null;
							}
						}
						
						// lastAdTime is set only in onCreate and onResume, so once adTime has
						// passed, each pass posts another check until the activity pauses or an ad
						// opens, both of which set adSuppressed. Example: with longTime 30000,
						// checks begin 30 s after resume.
						if (System.currentTimeMillis() - lastAdTime > adTime) {
					        activity.runOnUiThread(new Runnable() {
								@Override
				                public void run() {
									// Checked again on the UI thread because the state may have
									// changed since the post.
									if(!adSuppressed && adHelper != null && adHelper.interstitial.isLoaded()) {
										adTime = longTime;
										adHelper.interstitial.show();
									}
				                }
				            });
				        }
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		adThread.start();
	}

	/**
	 * Builds the splash content from the layout with the current description and image; showSplash
	 * calls it on the UI thread before showSplashDialog, which uses splashView.
	 */
	private void inflateSplashView() {
		splashView = View.inflate(this, R.layout.splash_dlg, null);
		
		TextView splashText = (TextView)splashView.findViewById(R.id.splashText);
		splashText.setText(currentDescription);

		//set image
		ImageView splashImage = (ImageView)splashView.findViewById(R.id.splashImage);
		Drawable d = new BitmapDrawable(getResources(), currentSplashImage);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			splashImage.setBackground(d);
		} else {
			splashImage.setBackgroundDrawable(d);
		}
		
	}
	
	/**
	 * Replaces any visible splash dialog with a new one. Both buttons and a back cancel store a
	 * dialog code in pendingAction and go through onButtonAction, so an interstitial may come
	 * first; only the positive code later opens the store page for currentSplashPackage.
	 */
	private void showSplashDialog() {

		//check existing dialog before
		if(splashDialog != null && splashDialog.isShowing()) {
			splashDialog.dismiss();
		}
		
		//create dialog
		splashDialog = new AlertDialog.Builder(this)
	    //set title
	    .setTitle(currentTitle)
	    //set view
	    .setView(splashView)
	    //set positive button
	    .setPositiveButton(R.string.splashPositive, new DialogInterface.OnClickListener(){
	        @Override
	        public void onClick(DialogInterface dialog,int which) {
				pendingAction = which;
				onButtonAction(currentTitle + " Install", true);
	        }
	    })
	    //set negative button
	    .setNegativeButton(R.string.splashNegative, new DialogInterface.OnClickListener(){
	        @Override
	        public void onClick(DialogInterface dialog,int which) {
	        	pendingAction = which;
				onButtonAction(currentTitle + " Cancel", true);
	        }
	    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Back counts as the negative button, which performPendingAction ignores.
				pendingAction = DialogInterface.BUTTON_NEGATIVE;
				onButtonAction(currentTitle + " BACK", true);
			}
		}).create();
		splashDialog.show();
	}
	
	/**
	 * Sends the click event, then either shows an interstitial, leaving pendingAction for
	 * onAdClosed, or runs the action now. With showAd, an ad is shown only when one is loaded and
	 * randomInt(baseAdFreq) < valAdFreq. A null label returns before both steps, leaving
	 * pendingAction unchanged.
	 */
	private void onButtonAction(String trackLabel, boolean showAd) {
		if(buttonsTrackingLabel != null && trackLabel != null) {
			tracker.send(new HitBuilders.EventBuilder().setCategory(buttonsTrackingLabel).setAction("'" + trackLabel + "' clicked").build());
		} else {
			return;
		}
		if(showAd) {
			if(adHelper != null && adHelper.interstitial.isLoaded() && randomInt(baseAdFreq) < valAdFreq) {
				adHelper.interstitial.show();
			} else {
				performPendingAction();
			}
		} else {
			performPendingAction();
		}
	}
	
	/**
	 * Example: nextInt returns -1, unsigned 4294967295; multiplied by 4 and shifted right by 32,
	 * that gives 3, the top of the range for max 4. With max 1 the result is always 0.
	 */
	private int randomInt(int max) {
		// scales an unsigned random 32-bit value into the range [0, max)
		return (int)(((random.nextInt() & 0xffffffffL) * max) >> 32);
	}
	
	/**
	 * Runs the action stored in pendingAction and then resets it, so a later ad close with nothing
	 * pending does nothing. The app button ids index appPackages, which follows the config.
	 */
	private void performPendingAction() {
		switch(pendingAction) {
		case R.id.setWallpaper:
			setWallpaper();
			break;
		case R.id.appButton1:
			openMarket(appPackages[0]);
			break;
		case R.id.appButton2:
			openMarket(appPackages[1]);
			break;
		case R.id.appButton3:
			openMarket(appPackages[2]);
			break;
		case R.id.appButton4:
			openMarket(appPackages[3]);
			break;
		case DialogInterface.BUTTON_POSITIVE:
			openMarket(currentSplashPackage);
			break;
		case R.id.ttButton:
			openUrl("https://twitter.com/example_account");
			break;
		case R.id.fbButton:
			openUrl("https://www.facebook.com/examplepage/");
			break;
		case R.id.gplusButton:
			openUrl("https://plus.google.com/000000000000000000000");
			break;
		case R.id.ytButton:
			openUrl("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
			break;
		case R.id.instaButton:
			openUrl("https://www.instagram.com/exampleaccount/");
			break;
		case R.id.privacyPolicy:
			openUrl("http://appmaker.example/privacy-policy/");
			break;
		default:
			break;
		}
		pendingAction = -3;
	}
	
	/**
	 * Registers this activity as click listener on all eleven buttons and fills the default labels
	 * from resources.
	 */
	private void setupButtons() {
		int[] buttons = {R.id.appButton1, R.id.appButton2, R.id.appButton3, R.id.appButton4, R.id.setWallpaper
							, R.id.privacyPolicy, R.id.fbButton, R.id.ttButton, R.id.gplusButton, R.id.ytButton, R.id.instaButton};

		// buttonTexts is allocated once and reused across calls.
		if(buttonTexts == null) buttonTexts = new String[buttonCount];
        
		buttonTexts[0] = getString(R.string.tAppBtn1);
		buttonTexts[1] = getString(R.string.tAppBtn2);
		buttonTexts[2] = getString(R.string.tAppBtn3);
		buttonTexts[3] = getString(R.string.tAppBtn4);

        for(int i = 0; i < buttons.length; i++) {
        	((Button)findViewById(buttons[i])).setOnClickListener(this);
        }
	}

	/**
	 * From API 16 it asks the system to preview this package's Service directly; if nothing
	 * handles that intent, or on older versions, it falls back to the generic chooser. Before
	 * launching it stops the ad loop, and onActivityResult finishes this activity when request 123
	 * returns.
	 */
	private void setWallpaper() {
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT 
							,new ComponentName(getPackageName(), com.beltavio.nexus3d.Service.class.getCanonicalName()));

			//test the local intent
			if(	intent.resolveActivityInfo(getPackageManager(), 0) != null ) {
				tracker.send(new HitBuilders.EventBuilder().setCategory(wallpaperTrackingLabel).setAction("ACTION_CHANGE_LIVE_WALLPAPER").build());
				
				adSuppressed = false;
				// running false ends the ad thread, so no interstitial is posted while the
				// wallpaper screen is open.
				running = false;
				startActivityForResult(intent, 123);
			} else {
				openWallpaperChooser();
			}
			
		} else {
			openWallpaperChooser();
		}
		
	}
	
	/**
	 * Opens the system live wallpaper chooser with a toast naming the wallpaper, or shows the
	 * not-supported dialog when no activity handles the chooser intent.
	 */
	private void openWallpaperChooser() {
		Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		
		//test the local intent
		if(intent.resolveActivityInfo(getPackageManager(), 0) != null) {
			
			//show toast with instructions
			Resources resources = getResources();
	        Toast.makeText(MainActivity.this
	        		, resources.getString(R.string.picker_toast_prefix)
	        		+ resources.getString(R.string.lwp_name)
	        		+ resources.getString(R.string.picker_toast_suffix), Toast.LENGTH_LONG).show();
	        
	        tracker.send(new HitBuilders.EventBuilder().setCategory(wallpaperTrackingLabel).setAction("ACTION_LIVE_WALLPAPER_CHOOSER").build());
	        
			adSuppressed = false;
			running = false;
			startActivityForResult(intent, 123);
		} else {
			showNotSupportedDialog();
		}
		
	}
	
	/**
	 * Padding scales with the screen from a 1080x1920 reference: a 720x1280 screen gets
	 * 720*10/1080 = 6 px at the sides and 1280*48/1920 = 32 px at top and bottom. The close button
	 * and a cancel both report the unsupported event, guarded so it is sent at most once per
	 * activity.
	 */
	private void showNotSupportedDialog() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		int paddingHorizontal = size.x*10 / 1080;
		int paddingVertical = size.y*48/1920;
		
        TextView tView = new TextView(this);
        tView.setText(R.string.tNotSupported);
        tView.setGravity(Gravity.CENTER);
        tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        tView.setTextColor(Color.WHITE);
        
        
		new AlertDialog.Builder(this)
	    //set title
	    .setTitle(getString(R.string.app_name))
	    //set view
	    .setView(tView)
	    //set positive button
	    .setPositiveButton(R.string.tClose, new DialogInterface.OnClickListener(){
	    	@Override
	        public void onClick(DialogInterface dialog,int which) {
	    		if(!unsupportedDismissed) {
	    			trackUnsupported();
	    			unsupportedDismissed = true;
	    		}
	        }
	    })
	    .setOnCancelListener(new DialogInterface.OnCancelListener() {
			
	    	@Override
			public void onCancel(DialogInterface dialog) {
	    		if(!unsupportedDismissed) {
	    			trackUnsupported();
	    			unsupportedDismissed = true;
	    		}
			}
		}).show();
		
	}
	
	private void trackUnsupported() {
		tracker.send(new HitBuilders.EventBuilder().setCategory(wallpaperTrackingLabel).setAction("Wallpaper not supported").build());
	}
	
	/**
	 * Flags for every external launch: the started activity is kept out of history, and
	 * MULTIPLE_TASK with NEW_DOCUMENT places it in its own task.
	 */
	private int getFlags() {
		int flags = 0;
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		}
		
		flags = Intent.FLAG_ACTIVITY_NO_HISTORY
			|Intent.FLAG_ACTIVITY_MULTIPLE_TASK
			|Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
		return flags;
	}
	
	/**
	 * Tries the market: URI first; when no app handles it, ActivityNotFoundException switches to
	 * the store's web page with the same id query.
	 */
	public void openMarket(String packageName) {
		int flags = getFlags();
		try{
			Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(String.format("%s?id=%s", "market://details",packageName)));  
			marketIntent.addFlags(flags);
			startActivity(marketIntent);
		} catch(ActivityNotFoundException exc){
			Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(String.format("%s?id=%s", "http://play.google.com/store/apps/details",packageName)));
			marketIntent.addFlags(flags);
			startActivity(marketIntent);
		}
	}

	/**
	 * Loads the interstitial and the banner with the consent result and attaches a listener that
	 * reports each ad event to analytics. onAdOpened pauses the ad thread; onAdClosed runs the
	 * deferred pendingAction and loads the next interstitial with the stored consent flag.
	 */
	public void onConsentResult(boolean areAdsEnabled) {
		adsEnabled = areAdsEnabled;
		adHelper.loadInterstitial(areAdsEnabled);
		adHelper.loadBanner((AdView) findViewById(R.id.adViewBannerMain), areAdsEnabled);
		adHelper.interstitial.setAdListener(new AdListener() {
			
			@Override
			public void onAdLoaded() {
				tracker.send(new HitBuilders.EventBuilder().setCategory(adTrackingLabel).setAction("AdLoaded").build());
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				String errorMessage = "OTHER";
				// Codes other than these four are reported as OTHER.
				switch(errorCode) {
					case AdRequest.ERROR_CODE_INTERNAL_ERROR:
						errorMessage = "ERROR_CODE_INTERNAL_ERROR";
						break;
					case AdRequest.ERROR_CODE_INVALID_REQUEST:
						errorMessage = "ERROR_CODE_INVALID_REQUEST";
						break;
					case AdRequest.ERROR_CODE_NETWORK_ERROR:
						errorMessage = "ERROR_CODE_NETWORK_ERROR";
						break;
					case AdRequest.ERROR_CODE_NO_FILL:
						errorMessage = "ERROR_CODE_NO_FILL";
						break;
				}
				tracker.send(new HitBuilders.EventBuilder().setCategory(adTrackingLabel).setAction("ERROR: " + errorMessage).build());
			}

			@Override
			public void onAdOpened() {
				tracker.send(new HitBuilders.EventBuilder().setCategory(adTrackingLabel).setAction("AdOpened").build());
				// Cleared again by onResume, which also restarts the interval.
				adSuppressed = true;
			}
			
			@Override
			public void onAdClosed() {
				tracker.send(new HitBuilders.EventBuilder().setCategory(adTrackingLabel).setAction("AdClosed").build());
				performPendingAction();
				if( adHelper != null ) adHelper.loadInterstitial(activity.adsEnabled );
			}
			
			@Override
			public void onAdImpression() {
				tracker.send(new HitBuilders.EventBuilder().setCategory(adTrackingLabel).setAction("AdImpression").build());
			}
			
			public void onAdClicked() {
				tracker.send(new HitBuilders.EventBuilder().setCategory(adTrackingLabel).setAction("AdClicked").build());
			}
		});
	}
	
	/**
	 * Opens the URL in whatever app handles ACTION_VIEW, with the same flags as store launches.
	 */
	public void openUrl(String url) {
		int flags = getFlags();
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		intent.addFlags(flags);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 123 is the request code of both wallpaper launches; returning from the wallpaper screen
		// closes this activity.
		if (requestCode == 123) {
			if (!isFinishing()) {
				finish();
			}
		}
	}
		
	@Override
	public void onBackPressed() {
		// Clearing adSuppressed lets a thread waiting in its 50 ms loop reach the running check
		// and exit.
		adSuppressed = false;
		running = false;
		super.onBackPressed();
	}

	/**
	 * Stores the view id before dispatching, so performPendingAction knows the target even after
	 * an ad. App buttons report their current label, and the privacy policy passes false, so it
	 * never waits for an interstitial.
	 */
	@Override
	public void onClick(View v) {
		pendingAction = v.getId();

		switch(v.getId()) {
		case R.id.setWallpaper:
			onButtonAction("setWallpaper", true);
			break;
		case R.id.appButton1:
			onButtonAction(buttonTexts[0], true);
			break;
		case R.id.appButton2:
			onButtonAction(buttonTexts[1], true);
			break;
		case R.id.appButton3:
			onButtonAction(buttonTexts[2], true);
			break;
		case R.id.appButton4:
			onButtonAction(buttonTexts[3], true);
			break;
		case R.id.ttButton:
			onButtonAction("Twitter", true);
			break;
		case R.id.fbButton:
			onButtonAction("Facebook", true);
			break;
		case R.id.gplusButton:
			onButtonAction("Google+", true);
			break;
		case R.id.ytButton:
			onButtonAction("YouTube", true);
			break;
		case R.id.instaButton:
			onButtonAction("Instagram", true);
			break;
		case R.id.privacyPolicy:
			onButtonAction("Privacy Policy", false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * random must exist before the first randomInt call for the background. When the intent
	 * carries a "link" or "app" extra, it opens that target and finishes without init, so no
	 * buttons, config or ad thread are set up. lastAdTime, adTime and running are set before init
	 * because the ad thread reads them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//choose random background
		random = new Random();
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.activityMainId);
		mainLayout.setBackgroundResource(backgroundImages[ randomInt(backgroundImages.length) ]);
		
		// Obtain the shared Tracker instance.
		tracker = AnalyticsTrackers.getInstance(this).getTracker(AnalyticsTrackers.Target.APP);
		
		tracker.c(true);
		tracker.setScreenName(buttonsTrackingLabel + " screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Allows every operation the thread policy would otherwise flag on this thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		
		Intent intent; 
		activity = MainActivity.this;
		lastAdTime = System.currentTimeMillis();
		adSuppressed = false;
		// Default interval of 30 s until the config sets longTime.
		longTime = 30*1000;
		adTime = longTime;
		running = true;
		
		intent = getIntent();
		if(intent.getExtras() != null && intent.getExtras().get("link") != null) {
			String link = (String) intent.getExtras().get("link");
			openUrl(link);
			finish();
		} else if(intent.getExtras() != null && intent.getExtras().get("app") != null) {
			String app = (String) intent.getExtras().get("app");
			openMarket(app);
			finish();
		} else {
			init();
		}
	}
	
	/**
	 * Stops the ad thread, releases the banner and dialogs, drops the splash image and background,
	 * then stops the wallpaper Service.
	 */
	@Override
	public void onDestroy() {
		// adSuppressed is cleared too, so the thread cannot stay in its wait loop after running
		// turns false.
		adSuppressed = false;
		running = false;
		if(adHelper != null) {
			adHelper.destroyBanner();
			adHelper = null;
		}
		if(progressDialog != null) {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
		
		if(splashDialog != null) {
			if(splashDialog.isShowing()) {
				splashDialog.dismiss();
			}
			splashDialog = null;
		}
		if(splashView != null) {
			ImageView splashImage = (ImageView)splashView.findViewById(R.id.splashImage);
			if(splashImage != null) {
				splashImage.setImageBitmap(null);
			}
			splashView = null;
		}
		
		//free background image
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.activityMainId);
		mainLayout.setBackgroundResource(0);
		
		super.onDestroy();
		stopService(new Intent(this, Service.class));
		System.gc();
	}
	
	/**
	 * Pauses the banner and holds the ad thread, so no interstitial is posted while the activity
	 * is in the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if(adHelper != null && adHelper.adView != null) adHelper.adView.pause();
		adSuppressed = true;
	}

	/**
	 * Resumes the banner and restarts the interval from now, so the next timed ad comes at least
	 * adTime ms later.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(adHelper != null && adHelper.adView != null) adHelper.adView.resume();
		lastAdTime = System.currentTimeMillis();
		adSuppressed = false;
	}
	
}
