/*
 * Draws a spinning field of Tunnel pieces inside a gradient sky sphere, with optional fog, lights
 * and a two-pass blur, as an Android live wallpaper renderer. reloadSettings reads the
 * preferences, then tears down and rebuilds textures, materials, sky, lights, post-processing and
 * pieces in a fixed order. It runs from initScene, and again at the start of any frame in which
 * needsRestart is set. Each frame, onRender eases the tilt toward the latest sensor angles and
 * rotates the eye, up vector and helper vectors by tilt and the three spin angles. It then
 * advances the angles by spin and fling and updates the pieces. Sensor and gesture callbacks reach
 * the frame loop only through shared fields: pitchAngle, rollAngle, flingVelocity and frozen.
 */
package com.beltavio.nexus3d;

import org.rajawali3d.lights.DirectionalLight;
import org.rajawali3d.lights.PointLight;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.methods.DiffuseMethod;
import org.rajawali3d.materials.plugins.FogMaterialPlugin;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.CubeMapTexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.postprocessing.PostProcessingManager;
import org.rajawali3d.postprocessing.passes.BlurPass;
import org.rajawali3d.postprocessing.passes.EffectPass;
import org.rajawali3d.postprocessing.passes.RenderPass;
import org.rajawali3d.primitives.Sphere;
import org.rajawali3d.renderer.Renderer;
import org.rajawali3d.scene.Scene;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Live wallpaper engine that rebuilds its whole scene from shared preferences in reloadSettings
 * and animates it from spin speeds, fling gestures and tilt sensors. Frames arrive through
 * onRender(long, double).
 */
public class Nexus3DEngine extends Renderer
{
	/**
	 * Display modes read from preferences. Only MODE_MONO changes behaviour here: it sets
	 * glowOffset to zero.
	 */
	public static int MODE_NONE = 0;
	public static int MODE_MONO = 1;
	public static int MODE_STEREO = 2;

	/**
	 * Built with the false flag in reloadSettings next to the pieces, and released with them in
	 * releasePieces.
	 */
	public Tunnel template;
	public int lineThickness;
	
	/**
	 * Ten cube maps whose influence steps from 0.1 to 1.0. Ring material i owns ring texture i.
	 */
	public CubeMapTexture[] ringTextures;
	private Sphere skySphere;
	public Material[] ringMaterials;
	public Material lineMaterial;
	public Texture[] glowTextures;
	public Material[] glowMaterials;
	public Texture skyTexture;
	public Material skyMaterial;
	/**
	 * Static, so the 10 by 6 array outlives an engine instance. Each initRings call refills it
	 * with new bitmaps.
	 */
	private static Bitmap[][] pieceBitmaps;
	private static Bitmap[] glowBitmaps;

	private static Bitmap skyBitmap;

	private boolean directionalLightsOn;
	private Vector3[] lightPositions;
	private DirectionalLight standingLight;
	private PointLight[] animatedLights;
	
	private SensorManager sensorManager;
	/**
	 * Multiplier from the sensorRange preference divided by 90. The default of 90 gives 1, and 45
	 * would halve every tilt angle.
	 */
	private float sensorRange = 1;
	private float lastSensorTimestamp;
	private float pitchAngle = 0;
	private float rollAngle = 0;
	/**
	 * -1000 is a sentinel meaning no smoothed value yet. smoothAngle then returns the raw angle
	 * instead of easing toward it.
	 */
	private float lastPitch = -1000;
	private float lastRoll = -1000;
	
	/**
	 * Ring buffer of the last five accelerometer tilt samples in degrees. updateTiltHistory
	 * averages it.
	 */
	private int tiltHistory[][] = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};   
	private float tiltPitch = 0;
	private float tiltRoll = 0;
	private int tiltHistoryIndex = 0;
	/**
	 * Delta rotation from the latest pair of gyroscope samples, stored as x, y, z, w. It is filled
	 * from the second sample after a reset onward.
	 */
	private final float[] sensorQuaternion = new float[4];
	
	/**
	 * Toggled by a downward swipe. While set, onRender stops the angles and fling and calls
	 * refresh on the pieces instead of update.
	 */
	public boolean frozen = false;
	/**
	 * Checked at the top of every frame. When set, that frame rebuilds everything through
	 * reloadSettings and draws nothing.
	 */
	public boolean needsRestart = false;
	public int maxViewAngle = 60;
	public int displayMode = MODE_STEREO;
	public int[][] colorPairs;
	/**
	 * Recomputed in reloadSettings as 6000 times a speed step picked in reverse order of the
	 * colorSpd preference.
	 */
	public int colorPeriod = 6000;
	public int glowSize = 8;
	public int smudgeLength = 24;
	public float glowIntensity = 0.5f;
	public int linesColor = 0xff808080;
	public int[] lineLengths = {48, 0, 0, 0};
	public int worldSize = 60;
	/**
	 * Percentage of worldSize, so the defaults 60 and 50 give 30.
	 */
	public int worldDensity = 30;
	/**
	 * Channel-wise average of the two world colors, written by buildSky and used as the fog color.
	 */
	public int fogColor = 0;
	/**
	 * Recomputed every frame in rotated space. cameraPos is the point opposite the eye through the
	 * origin, and cameraOffset is that point pushed glowOffset further back.
	 */
	public Vector3 cameraPos;
	public Vector3 cameraOffset;
	public Vector3 xAxis;
	
	/**
	 * Spin angles in degrees about X, Y and Z, kept within plus or minus 360 by the modulo in
	 * onRender.
	 */
	private double[] angles = {0, 0, 0};
	/**
	 * Degrees added per frame. loadRotation overwrites them with the preference divided by 20.
	 */
	private double[] angleSpeeds = {0.5, 0, 0};
	/**
	 * 0 or 1 per angle, from bit masks in loadFling. They pick which angles a leftward or
	 * rightward drag turns.
	 */
	private int[] flingLeftFlags = {0, 0, 0};
	private int[] flingRightFlags = {0, 0, 0};
	/**
	 * Sum of the horizontal scroll distances from onScroll. onRender turns it into extra rotation
	 * and decays it by a twentieth per frame.
	 */
	private float flingVelocity = 0;
	
	/**
	 * Extra distance along z that separates cameraOffset from cameraPos. It is half of glowSize,
	 * or zero in mono mode.
	 */
	private int glowOffset = 0;
	
	private int numLights = 2;
	private int lightMode = R.id.standinglight;
	private float lightSpeed = 3;
	private float lightIntensity = 100;
	
	/**
	 * Per-light rotation rates in degrees about X, Y and Z, scaled by lightSpeed in updateLights.
	 * Entry i serves animated light i.
	 */
	private Vector3[] basePositions = {new Vector3 (4, 4, 0), new Vector3 (-5, 5, 0), new Vector3 (0, 0, 3)};
	/**
	 * One flag per bit of the moving preference. The default mask 0x3f sets all six.
	 */
	public boolean[] movingAxes = {true, true, true, true, true, true};
	public int movingAxisCount = 6;
		
	/**
	 * Number of pieces that onRender touches. It is zero while reloadSettings rebuilds the array.
	 */
	private int pieceCount = 0;
	public float pieceSpeed = 1;
	private float parallaxDepth = 10;

	/**
	 * Speed multipliers indexed by preference values. Index 3 is 1, the neutral speed.
	 */
	private float[] speedSteps = {0.125f, 0.25f, 0.5f, 1, 2, 4, 8};
	// bit 24 marks a color as enabled, the low 24 bits hold the RGB value
	private int[][] defaultColors = {
			{0x01ff0000, 0x00808080},
			{0x01ffff00, 0x00808080},
			{0x0100ff00, 0x00808080},
			{0x0100ffff, 0x00808080},
			{0x010000ff, 0x00808080},
			{0x01ff00ff, 0x00808080}
	};
	private Tunnel[] pieces;
	/**
	 * Rebuilt by initBlur on every reload. onRender draws each frame through it rather than
	 * directly.
	 */
	private PostProcessingManager layers;
	private Random random;
	public com.google.android.gms.analytics.Tracker tracker;
	private SensorEventListener sensorListener;
	
	private GestureDetector gestureDetector;
	
	/**
	 * The camera sits at eye and always looks at the origin. parallaxDepth sets the distance
	 * before rotation.
	 */
	public Vector3 eye = new Vector3 (0, 0, parallaxDepth);
	public Vector3 upVector = new Vector3 (0, 1, 0);
	private SharedPreferences prefs;
	private Display display;
	private Service service;

	public Nexus3DEngine(Service service)
	{
		super(service);
		this.service = service;
		// All preferences come from one private file whose name is a string resource. Keys are
		// resolved from resource ids on every read.
		prefs = getContext().getSharedPreferences(getContext().getResources().getString(R.string.sh_prefs), Context.MODE_PRIVATE);
		gestureDetector = new GestureDetector(getContext(), new GestureListener());
		WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		// Kept so the sensor listener can map tilt axes to the current screen rotation.
		display = windowManager.getDefaultDisplay();
		tracker = AnalyticsTrackers.getInstance(service).getTracker(AnalyticsTrackers.Target.APP);
		tracker.c(true);
	}

	/**
	 * Removes the current glow, ring and sky textures from the texture manager when the surface
	 * goes away. The arrays themselves are left in place.
	 */
	private void releaseTextures()
	{
		int i;
		if (glowTextures != null)
		{
			for (i = 0; i < glowTextures.length; i++)
				if (glowTextures[i] != null)
					getTextureManager().removeTexture(glowTextures[i]);
		}
		if (ringTextures != null)
		{
			for (i = 0; i < ringTextures.length; i++)
				if (ringTextures[i] != null)
					getTextureManager().removeTexture(ringTextures[i]);
		}
		if (skyTexture != null)
			getTextureManager().removeTexture(skyTexture);
	}
	
	/**
	 * With a defocus of zero the new manager gets no passes. Otherwise the scene is rendered to a
	 * buffer, blurred horizontally, then blurred vertically, and only that last pass draws to the
	 * screen.
	 */
	private void initBlur()
		{
		int defocus = getIntPref(R.string.defocus, 0);
		layers = new PostProcessingManager(this);
		if (defocus > 0)
		{
		    RenderPass base = new RenderPass(getCurrentScene(), getCurrentCamera(), 0);
	        layers.addPass(base);
	        BlurPass hblur = new BlurPass(BlurPass.Direction.HORIZONTAL, defocus, getViewportWidth(), getViewportHeight());
	        layers.addPass(hblur);
	        EffectPass vblur = new BlurPass(BlurPass.Direction.VERTICAL, defocus, getViewportWidth(), getViewportHeight());
	        vblur.setRenderToScreen(true);
	        layers.addPass(vblur);					
		}
	}
	
	/**
	 * Detaches and unloads the sky texture before dropping the material, so buildSky can create
	 * fresh ones.
	 */
	private void releaseSky()
	{
		if (skyTexture != null)
		{
			skyMaterial.removeTexture(skyTexture);
			getTextureManager().removeTexture(skyTexture);
			skyTexture = null;
		}
		skyMaterial = null;
	}

	private void buildSky()
	{
		int i, width, height = 512;
		int[] skyColor1 = {0, 0, 0}, 
			skyColor2 = {0, 0, 0}, 
			channelShift = {16, 8, 0},
			color = new int [3];
		Canvas canvas;
		Paint paint;
		
		// The old sky material and sphere are removed first so repeated reloads do not stack spheres
		// in the world.
		if (skyMaterial != null)
			releaseSky();
		if (skySphere != null)
			getCurrentScene().removeChild(skySphere);
		fogColor = 0;
		for (i = 0; i < 3; i++)
		{
			// channelShift holds the shift amounts for red, green and blue. fogColor is the
			// channel-wise average of the two world colors. The defaults 0 and 0x404040 give
			// 0x202020.
			skyColor1[i] = (getIntPref(R.string.worldColor1, 0) >> channelShift[i]) & 0xff;				
			skyColor2[i] = (getIntPref(R.string.worldColor2, 0x404040) >> channelShift[i]) & 0xff;
			fogColor |= ((skyColor1[i] + skyColor2[i]) / 2) << channelShift[i];
			// Per-channel difference used by the gradient loop below.
			color[i] = skyColor2[i] - skyColor1[i];
		}
		// A radius of 400 keeps the sphere inside the far plane of 1000 set on the camera.
		skySphere = new Sphere(400.0f, 24, 24);
		width = 512;
		ensureSkyBitmap(width);
		if (skyBitmap != null)
		{
			canvas = new Canvas(skyBitmap);
			paint = new Paint();
			paint.setColor(0xff000000 + (skyColor1[0] << 16) + (skyColor1[1] << 8) + skyColor1[2]);
			// vertical gradient from the first to the second world color
			for (int r = 0; r < height; r++)
			{
				int skyColor = 0xff000000; 
				for (int c = 0; c < 3; c++)
					skyColor += ((skyColor1[c] + color[c] * r / height) << channelShift[c]);
				paint.setColor(skyColor);
				canvas.drawLine(0, r, width, r, paint);
			}	
			skyMaterial = new Material();
			try
			{
				skyTexture = new Texture("skySphere", skyBitmap);
				skyMaterial.addTexture(skyTexture);
				skyMaterial.setColorInfluence(1.0f);
			}
			catch (ATexture.TextureException e)
			{
				e.printStackTrace();
			}
		}				
		// The sphere is rendered back-sided because the camera sits inside it and must see its
		// inner faces.
		skySphere.setTransparent(true);
		skySphere.setColor(0);		
		skySphere.setMaterial(skyMaterial);
		skySphere.setDoubleSided(false);
		skySphere.setBackSided(true);
		getCurrentScene().addChild(skySphere);
	}
	
	private void initMaterials()
	{
		lineMaterial = new Material();
		lineMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());		
		lineMaterial.enableLighting(true);
		initGlow();
		initRings();
	}
	
	/**
	 * Decodes the four streak images on every call. The static array is allocated only once.
	 */
	private void loadGlowBitmaps()
	{		
		int[] resIds = {
				R.drawable.glow0streaks, 
				R.drawable.glow4streaks, 
				R.drawable.glow5streaks,
				R.drawable.glow6streaks,
		};
		int i;
		if (glowBitmaps == null)
			glowBitmaps = new Bitmap[resIds.length];
		for (i = 0; i < resIds.length; i++)
			glowBitmaps[i] = BitmapFactory.decodeResource(getContext().getResources(), resIds[i]);
	}
		
	/**
	 * Requires all ten glow entries to be present. Each texture is detached from its material and
	 * unloaded before both references are cleared.
	 */
	private void releaseGlow()
	{
		int i;
		for (i = 0; i < 10; i++)
		{
			glowMaterials[i].removeTexture(glowTextures[i]);
			getTextureManager().removeTexture(glowTextures[i]);
			glowTextures[i] = null;
			glowMaterials[i] = null;
		}
		glowMaterials = null;
		glowTextures = null;
		System.gc();
	}
	
	/**
	 * Each of the ten glow materials gets a texture whose influence rises linearly. With the
	 * default intensity of 0.5 it runs from 0.05 to 0.5.
	 */
	private void initGlow()
	{
		int i;
		if (glowMaterials != null)
			releaseGlow();
		glowMaterials = new Material[10];
		glowTextures = new Texture[10];
		loadGlowBitmaps();
		for (i = 0; i < 10; i++)
		{
			glowMaterials[i] = new Material();
			glowMaterials[i].setDiffuseMethod(new DiffuseMethod.Lambert());
			glowMaterials[i].enableLighting(true);	
			try
			{
				// The glowStreaks preference picks one of the four decoded bitmaps, and all ten
				// textures share it.
				glowTextures[i] = new Texture("ctex2", glowBitmaps[getIntPref(R.string.glowStreaks, 0)]);
				glowTextures[i].setInfluence(glowIntensity * (i + 1) / 10);
				glowMaterials[i].addTexture(glowTextures[i]);
				
			}
			catch (ATexture.TextureException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void releaseRings()
	{
		int i;
		for (i = 0; i < 10; i++)
		{
			ringMaterials[i].removeTexture(ringTextures[i]);
			getTextureManager().removeTexture(ringTextures[i]);
			ringTextures[i] = null;
			ringMaterials[i] = null;
		}
		ringMaterials = null;
		ringTextures = null;
		System.gc();
	}
		
	/**
	 * Any old rings are released first. New smudge bitmaps are then drawn for each of the ten cube
	 * maps, so smudgeLength must be loaded beforehand.
	 */
	private void initRings()
	{
		int i;
		if (ringMaterials != null)
			releaseRings();
		ringMaterials = new Material[10];
		ringTextures = new CubeMapTexture[10];
		if (pieceBitmaps == null)
			pieceBitmaps = new Bitmap[10][6];
		for (i = 0; i < 10; i++)
		{
			buildSmudgeBitmaps(pieceBitmaps[i]);
			ringTextures[i] = new CubeMapTexture("ctex", pieceBitmaps[i]);
			ringTextures[i].isSkyTexture(true);
			ringTextures[i].setInfluence((float)(i + 1) / 10);
			ringMaterials[i]  = new Material();
			ringMaterials[i].setDiffuseMethod(new DiffuseMethod.Lambert());
			ringMaterials[i].enableLighting(true);
			try
			{
				ringMaterials[i].addTexture(ringTextures[i]);
			}
			catch (ATexture.TextureException e)
			{				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Bit i of the preference maps to movingAxes[i], and the set bits are counted. For example
	 * 0x05 turns on axes 0 and 2 and gives a count of 2.
	 */
	private void loadMovingAxes()
	{
		String key = getContext().getResources().getString(R.string.moving);
		int v = prefs.getInt(key, 0x3f), i;
		int[] mask = {1, 2, 4, 8, 16, 32};
		movingAxisCount = 0;
		for (i = 0; i < movingAxes.length; i++)
			if ((mask[i] & v) != 0)
			{
				movingAxes[i] = true;
				movingAxisCount++;
			}
			else
				movingAxes[i] = false;
	}
	
	/**
	 * Bits 0, 1 and 2 of each mask map to the three angles. The defaults 5 and 6 give left flags
	 * {1,0,1} and right flags {0,1,1}. Any pending fling is dropped.
	 */
	private void loadFling()
	{
		int leftMask, rightMask, i;
		int[] mask = {1, 2, 4};
	
		leftMask = prefs.getInt(getContext().getResources().getString(R.string.flingRotLeft), 5);
		rightMask = prefs.getInt(getContext().getResources().getString(R.string.flingRotRight), 6);
		flingVelocity = 0;
		for (i = 0; i < flingLeftFlags.length; i++)
		{
			if ((mask[i] & leftMask) != 0)
				flingLeftFlags[i] = 1;
			else
				flingLeftFlags [i] = 0;
			if ((mask[i] & rightMask) != 0)
				flingRightFlags[i] = 1;
			else
				flingRightFlags [i] = 0;
		}
	}
	
	/**
	 * Keeps only pairs with at least one enabled color and packs them to the front of flags. A
	 * pair with neither color enabled leaves colCount unchanged, so the next pair overwrites its
	 * row.
	 */
	private void loadColors()
	{
		int i, j, col;
		int[][] flags = {{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1,-1}};
		int[][] ids = {
			{R.string.color1on, R.string.color1off},		
			{R.string.color2on, R.string.color2off},		
			{R.string.color3on, R.string.color3off},		
			{R.string.color4on, R.string.color4off},		
			{R.string.color5on, R.string.color5off}, 		
			{R.string.color6on, R.string.color6off}	
		};
		
		int colCount = 0;
		for (i = 0; i < ids.length; i++)
		{
			for (j = 0; j < 2; j++)
			{
				col = getIntPref(ids[i][j], defaultColors[i][j]);
				// The enable bit is stripped, so a stored RGB value never equals the -1 sentinel.
				// With the defaults, each pair's second color lacks the bit and becomes -1.
				if ((col & 0x01000000) != 0)
					flags[colCount][j] = col & 0x00ffffff;
				else
					flags[colCount][j] = -1;
			}
			if (flags[colCount][0] != -1 || flags[colCount][1] != -1)
				colCount++;
		}
		// A pair with one enabled color uses it for both slots. The default first pair
		// {0x01ff0000, 0x00808080} becomes {0xff0000, 0xff0000}. If every color is off, the array
		// is empty.
		colorPairs = new int[colCount][2];
		for (i = 0; i < colCount; i++)
			if (flags[i][0] == -1)
				colorPairs[i][0] = colorPairs[i][1] = flags[i][1];
			else if (flags[i][1] == -1)
				colorPairs[i][0] = colorPairs[i][1] = flags[i][0];
			else 
			{
				colorPairs[i][0] = flags[i][0];
				colorPairs[i][1] = flags[i][1];
			}
		}

	private void loadGlow()
	{
		// The preference is a percentage, so the default 50 gives 0.5.
		glowIntensity = (float) prefs.getInt(getContext().getResources().getString(R.string.glowIntensity), 50)/ 100;
		glowSize = prefs.getInt(getContext().getResources().getString(R.string.glowSize), 8);
		if (displayMode != MODE_MONO)		
			glowOffset = glowSize / 2;
		else 
			glowOffset = 0;
		smudgeLength = prefs.getInt(getContext().getResources().getString(R.string.smudgeLength), 24);
	}
	
	private void loadLines()
	{
		lineThickness = prefs.getInt(getContext().getResources().getString(R.string.linesThickness), 1);
		// The alpha byte is forced to opaque whatever the stored value holds.
		linesColor = prefs.getInt(getContext().getResources().getString(R.string.linesColor), 0x00808080) | 0xff000000;
	
		lineLengths[0] = prefs.getInt(getContext().getResources().getString(R.string.line1Length), 48);
		lineLengths[1] = prefs.getInt(getContext().getResources().getString(R.string.line2Length), 0);
		lineLengths[2] = prefs.getInt(getContext().getResources().getString(R.string.line3Length), 0);
		lineLengths[3] = prefs.getInt(getContext().getResources().getString(R.string.line4Length), 0);
	}
	
	private void loadWorld()
	{
		worldSize = prefs.getInt(getContext().getResources().getString(R.string.worldSize), 60);
		// Density is a percentage of the world size, for example 60 * 50 / 100 = 30.
		worldDensity = worldSize * prefs.getInt(getContext().getResources().getString(R.string.worldDensity), 50) / 100;
		buildSky();
		
		int fogStart = prefs.getInt(getContext().getResources().getString(R.string.fogStart), 0);
		int fogEnd = prefs.getInt(getContext().getResources().getString(R.string.fogEnd), 0);
		// Fog is turned off unless the end is positive and beyond the start. Both values are
		// percentages of worldSize + parallaxDepth. For example, 20 and 80 with 60 + 10 give
		// linear fog from 14 to 56.
		if (fogEnd <= 0 || fogEnd <= fogStart)
			getCurrentScene().setFog(null);
		else
			getCurrentScene().setFog(new FogMaterialPlugin.FogParams(FogMaterialPlugin.FogType.LINEAR, fogColor, fogStart * (worldSize + parallaxDepth) / 100, fogEnd * (worldSize + parallaxDepth) / 100));
		
	}
	
	/**
	 * Any lights from the previous load are removed from the scene first, so reloads do not stack
	 * lights.
	 */
	private void loadLights()
	{
		directionalLightsOn = getBooleanPref(R.string.dirLights, false);
		lightMode = getIntPref(R.string.animLights, R.id.standinglight);

		// The preference is a percentage. The default 100 gives a standing-light power of 4 and a
		// point-light power of 30.
		lightIntensity = getIntPref(R.string.lightsIntensity, 100) / 100.0f;
		int lightCols[] = {R.string.lightCol1, R.string.lightCol2, R.string.lightCol3};
		int i;
		int d = worldSize / 2;
		// Starting points for up to three animated lights: in front of, behind, and left of the
		// origin, at half the world size.
		Vector3[] positions = {new Vector3 (0, 0, d), new Vector3 (0, 0, -d), new Vector3 (-d, 0, 0)};

		if (standingLight != null)
			getCurrentScene().removeLight(standingLight);
		if (animatedLights != null)
			for (i = 0; i <animatedLights.length; i++)
				getCurrentScene().removeLight(animatedLights[i]);
		
		if (directionalLightsOn)
		{
			switch (lightMode)
			{
			case R.id.standinglight: 
				standingLight = new DirectionalLight(30, 30, 30);
				standingLight.setPower(4 * lightIntensity);
				standingLight.setColor(getIntPref(lightCols[0], 0xffffff));
				getCurrentScene().addLight(standingLight);
				break;
			case R.id.animatedlights: 
				numLights = getIntPref(R.string.numLights, 2);
				lightSpeed = speedSteps[getIntPref(R.string.spdLights, 3)];
				animatedLights = new PointLight[numLights];
				lightPositions = new Vector3[numLights];				
				for (i = 0; i < numLights; i++)
				{
					animatedLights[i] = new PointLight();
					// Each light gets its own copy of the start position, because updateLights
					// rotates lightPositions in place.
					lightPositions[i] = new Vector3(positions[i]);
					animatedLights[i].setPosition(lightPositions[i]);
					animatedLights[i].setPower(30 * lightIntensity);
					animatedLights[i].setColor(getIntPref(lightCols[i], 0xffffff));								
					getCurrentScene().addLight(animatedLights[i]);
				}
				break;
			}		
		}
	}

	/**
	 * The local angleSpeeds holds default rates that shadow the field. The defaults 5, 0 and 10
	 * become 0.25, 0 and 0.5 degrees per frame.
	 */
	private void loadRotation()
	{
		int[] angleIds = {R.string.rotSpeedX, R.string.rotSpeedY, R.string.rotSpeedZ};
		int[] angleSpeeds = {5, 0, 10};
		int i;
		getCurrentCamera().setFarPlane(1000.0);		
		parallaxDepth = getIntPref(R.string.parallaxDepth, 10);
		// Zero is replaced by 0.1 so the eye never sits on the origin it looks at.
		if (parallaxDepth == 0)
			parallaxDepth = 0.1f;
		for (i = 0; i < this.angleSpeeds.length; i++)
			this.angleSpeeds[i] = getIntPref(angleIds[i], angleSpeeds[i]) / 20.0f;
		angles[0] = getIntPref(R.string.initAngleX, 0);
		angles[1] = getIntPref(R.string.initAngleY, 0);
		angles[2] = getIntPref(R.string.initAngleZ, 0);

	}
	
	/**
	 * Requires pieces to be non-null, which both callers check. The template is released along
	 * with the pieces.
	 */
	private void releasePieces()
	{
		int i;
		for (i = 0; i < pieces.length; i++)
		{
			pieces[i].release();
			pieces[i] = null;
		}
		pieces = null;
		if (template != null)
		{
			template.release();
			template = null;
		}
		System.gc();
	}
	
	/**
	 * Rotations build up frame after frame because each position is rotated in place. At
	 * lightSpeed 1 the first light turns 4 degrees about X and 4 about Y per frame.
	 */
	private void updateLights()
	{
		int i;
		for (i = 0; i < numLights; i++)
		{
			lightPositions[i].rotateX(Math.toRadians(basePositions[i].x * lightSpeed));
			lightPositions[i].rotateY(Math.toRadians(basePositions[i].y * lightSpeed));
			lightPositions[i].rotateZ(Math.toRadians(basePositions[i].z * lightSpeed));
			animatedLights[i].setPosition(lightPositions[i]);
		}
	}
	
	/**
	 * The listener only writes pitchAngle and rollAngle, plus the tilt and gyroscope state.
	 * onRender eases toward those angles on its next frame.
	 */
	private boolean createSensorListener()
	{
    	sensorListener = new SensorEventListener()
		{
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{}
			@Override
			public void onSensorChanged(SensorEvent event)
			{
				if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE)
				{
	                float dT;
					float omegaX, omegaY, omegaZ, omega;
					float thetaOverTwo, sinThetaOverTwo, cosThetaOverTwo;
					// Delta rotation quaternion computed from the gyro sample data.
					if (lastSensorTimestamp != 0)
					{
						// Sensor timestamps are in nanoseconds, so this gives the sample gap in
						// seconds.
						dT = (event.timestamp - lastSensorTimestamp) * 1E-9f;
						omegaX = event.values[0];
						omegaY = event.values[1];
						omegaZ = event.values[2];
						omega = (float)Math.sqrt(omegaX*omegaX + omegaY*omegaY + omegaZ*omegaZ);
						// Rotation angle is angular speed times elapsed time. The quaternion uses
						// half of that angle. A still sample has no axis and gives no rotation.
						thetaOverTwo = omega * dT / 2;
						sinThetaOverTwo = (float)Math.sin(thetaOverTwo);
						cosThetaOverTwo = (float)Math.cos(thetaOverTwo);
						sensorQuaternion[0] = omega == 0 ? 0 : sinThetaOverTwo * (omegaX / omega);
						sensorQuaternion[1] = omega == 0 ? 0 : sinThetaOverTwo * (omegaY / omega);
						sensorQuaternion[2] = omega == 0 ? 0 : sinThetaOverTwo * (omegaZ / omega);
						sensorQuaternion[3] = cosThetaOverTwo;
					}
					lastSensorTimestamp = event.timestamp;
					float rotationM[] = new float[9];
					SensorManager.getRotationMatrixFromVector(rotationM, sensorQuaternion);
					float orientationAngles[] = new float[3];
					SensorManager.getOrientation(rotationM, orientationAngles);
					// Orientation angles in radians are turned into degrees with the factor
					// 18000/314. They are subtracted from the running tilt, then clamped to plus
					// or minus 90 below.
					tiltPitch = (tiltPitch - (orientationAngles[1] * 18000.0f / 314)) % 360;
					tiltRoll = (tiltRoll - (orientationAngles[2] * 18000.0f / 314)) % 360;
					if (tiltPitch > 90)
						tiltPitch = 90;
					else if (tiltPitch < -90)
						tiltPitch = -90;
					if (tiltRoll > 90)
						tiltRoll = 90;
					else if (tiltRoll < -90)
						tiltRoll = - 90;
					if (display != null)
					{							
						// Each screen rotation swaps or negates pitch and roll, so tilting follows
						// the screen rather than the device axes. Each result is scaled by the
						// cosine of an angle value and by sensorRange.
						switch (display.getRotation())
						{
						case Surface.ROTATION_90:
							pitchAngle = tiltRoll * (float) Math.cos(Math.toRadians(pitchAngle)) * sensorRange;
							rollAngle = -tiltPitch * (float) Math.cos(Math.toRadians(rollAngle)) * sensorRange;
							break;
						case Surface.ROTATION_180:
							pitchAngle = -tiltPitch * (float) Math.cos(Math.toRadians(rollAngle)) * sensorRange;
							rollAngle = -tiltRoll * (float) Math.cos(Math.toRadians(pitchAngle)) * sensorRange;
							break;
						case Surface.ROTATION_270:
							pitchAngle = -tiltRoll * (float) Math.cos(Math.toRadians(pitchAngle)) * sensorRange;
							rollAngle = tiltPitch * (float) Math.cos(Math.toRadians(rollAngle)) * sensorRange;
							break;
						default:
							pitchAngle = tiltPitch * (float) Math.cos(Math.toRadians(rollAngle)) * sensorRange;
							rollAngle = tiltRoll * (float) Math.cos(Math.toRadians(pitchAngle)) * sensorRange;
						}							
						
					}
					else
					{
						pitchAngle = tiltPitch * (float) Math.cos(Math.toRadians(rollAngle)) * sensorRange;
						rollAngle = tiltRoll * (float) Math.cos(Math.toRadians(pitchAngle)) * sensorRange;
					}
				}
				else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
				{
					// Scaling the gravity vector to unit length keeps each component within -1..1
					// for the asin in updateTiltHistory.
					float[] s = event.values.clone();
					double sMagnitude = Math.sqrt(s[0] * s[0] + s[1] * s[1] + s[2] * s[2]);
					s[0] = (float) (s[0] / sMagnitude);
					s[1] = (float) (s[1] / sMagnitude);
					s[2] = (float) (s[2] / sMagnitude);
					// Samples with a negative z component are ignored.
					if (s[2] >= 0)
					{
						if (display != null)
						{
							switch (display.getRotation())
							{
							case Surface.ROTATION_90:
								updateTiltHistory (s[0], -s[1]);
								break;
							case Surface.ROTATION_180:
								updateTiltHistory(-s[1], -s[0]);
								break;
							case Surface.ROTATION_270:														
								updateTiltHistory(-s[0], s[1]);
								break;
							default:																
								updateTiltHistory(s[1], s[0]);
							}
						}
						else
							updateTiltHistory(s[1], s[0]);
					}
				}
			}
		};
		return true;
	}
	
	/**
	 * Moves a tenth of the remaining gap per call. For example, last 0 and target 50 give 5, then
	 * 9.5 on the next frame. The -1000 sentinel returns the target unchanged.
	 */
	private float smoothAngle(float current, float last)
	{
		if (last != -1000)
		{
			float delta = Math.abs(current - last) / 10;
			if (last < current)
				current = last + delta;
			else if (last > current)
				current = last - delta;
			else
				current = last;
		}
		return current; 	
	}
	
	/**
	 * A flat reading of 0 gives 0 degrees, and a component of 0.5 gives 30. Each axis is averaged
	 * over the five stored samples with integer division, so a single 30 among four zeros yields
	 * 6.
	 */
	private void updateTiltHistory(double tiltX, double tiltY)
	{
		tiltHistory[tiltHistoryIndex][0] = (int) (Math.round(Math.toDegrees(Math.asin(tiltX))) * sensorRange);
		tiltHistory[tiltHistoryIndex][1] = (int) (Math.round(Math.toDegrees(Math.asin(tiltY))) * sensorRange);
		tiltHistoryIndex++;
		tiltHistoryIndex %= tiltHistory.length;
		int sumX = 0, sumY = 0;
		for (int i = 0; i < tiltHistory.length; i++)
		{
			sumX += tiltHistory[i][0];
			sumY += tiltHistory[i][1];
		}
		pitchAngle = sumX / tiltHistory.length;
		rollAngle = sumY / tiltHistory.length;
	}
	
	/**
	 * Applies tilt first and the negated spin angles after, in the same order for every vector.
	 * This keeps eye, up vector, cameraPos, cameraOffset and xAxis in one consistent rotated
	 * frame.
	 */
	private void applyRotation(Vector3 v)
	{
		v.rotateX(Math.toRadians(lastPitch));
		v.rotateY(Math.toRadians(-lastRoll));
		v.rotateX(Math.toRadians(-angles[0]));
		v.rotateY(Math.toRadians(-angles[1]));
		v.rotateZ(Math.toRadians(-angles[2]));		
	}
	
	@Override
	public void initScene()
	{		
		// The listener is created here but only registered when onResume reports the wallpaper visible.
		sensorManager = (SensorManager) getContext().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		createSensorListener();
		getCurrentCamera().setPosition(0.0, 0.0, 0.0);
		// A 90 degree field of view, looking from the eye toward the origin set up in onRender.
		getCurrentCamera().setFieldOfView(90.0);
		getCurrentCamera().setFarPlane(1000.0);
		getCurrentCamera().setRotation(0.0, 0.0, 0.0);
		reloadSettings();
	}
	
	/**
	 * Wallpaper page offsets are ignored. The view depends only on spin, fling and tilt.
	 */
	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
	{
	}

	@Override
	protected void onRender(long gameTime, double elapsedSeconds)
	{
	    int i;
		super.onRender(gameTime, elapsedSeconds);
		if (needsRestart)
		{
			reloadSettings();
			return;
		}
		lastPitch = smoothAngle(pitchAngle, lastPitch);
		lastRoll = smoothAngle(rollAngle, lastRoll);
	
		// Vectors are rebuilt from scratch each frame because applyRotation changes them in place.
		// Reusing last frame's vectors would compound the rotation.
		eye = new Vector3 (0, 0, 0 + parallaxDepth);	
		upVector = new Vector3 (0, 1, 0);
		cameraPos = new Vector3 (0, 0, -parallaxDepth);
		applyRotation(eye);
		applyRotation(upVector);		
		getCurrentCamera().setPosition(eye);
		getCurrentCamera().setLookAt(0.0, 0.0, 0.0);
		getCurrentCamera().setUpAxis(upVector);

		cameraOffset = new Vector3(cameraPos);
		// Shifted before rotation, so the glow offset always points along the rotated view axis.
		cameraOffset.z -= glowOffset;

		applyRotation(cameraPos);
		applyRotation(cameraOffset);
		xAxis = new Vector3(1, 0, 0);
		applyRotation(xAxis);

		if (directionalLightsOn && lightMode == R.id.animatedlights)
			updateLights();
		if (!frozen)
		{
			for (i = 0; i < angles.length; i++)
			{
				// Spin is per frame, and the frame rate is set to 25, so the default 0.25 degrees
				// is 6.25 degrees per second.
				angles[i] = (angles[i] + angleSpeeds[i]) % 360;
			}
			// f is fling speed relative to half the viewport width, capped at 1. A fling therefore adds at
			// most 5 degrees per flagged angle per frame, and velocity decays by 1/20 per frame
			// (100 becomes 95).
			float f = Math.abs(flingVelocity) / (getViewportWidth() / 2);
			if (f > 1)
				f = 1;
			if (flingVelocity > 0)
			{
				for (i = 0; i < flingLeftFlags.length; i++)
				{
					angles[i] = (angles[i] - flingLeftFlags[i] * 5 * f) % 360;
				}
				flingVelocity -= flingVelocity / 20;
			}
			else if (flingVelocity < 0)
			{
				for (i = 0; i < flingRightFlags.length; i++)
				{
					angles[i] = (angles[i] + flingRightFlags[i] * 5 * f) % 360;
				}
				flingVelocity += -flingVelocity / 20;
			}
			for (i = 0; i < pieceCount; i++)
				pieces[i].update();						
		}
		else
			for (i = 0; i < pieceCount; i++)
				pieces[i].refresh();						
		// Even with no blur, the frame goes through the manager built by initBlur.
		layers.render(gameTime, elapsedSeconds);	
	}
		
	/**
	 * Pieces and textures are released before the base class tears down the surface.
	 */
	@Override
	public void onRenderSurfaceDestroyed(SurfaceTexture surface)
	{
		if (pieces != null)
			releasePieces();
		releaseTextures();
		super.onRenderSurfaceDestroyed(surface);
		System.gc();
	}
	
	@Override
	public void onTouchEvent(MotionEvent event)
	{
		// Every touch goes to the gesture detector, which calls the GestureListener below.
		gestureDetector.onTouchEvent(event);
	}	

	@Override
    public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height)
	{
	    super.onRenderSurfaceSizeChanged(gl, width, height);
	}	
	
	/**
	 * A gyroscope is preferred when present, with the sensorSelected preference as the final
	 * choice. If the device has neither sensor, nothing is registered. sensorRange is reloaded on
	 * each enable.
	 */
	public void setSensorsEnabled(boolean on)
	{	
		int sensorType = -1;
		if (sensorListener != null)
		      {
		        if (on)
		        {
		        	if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null)
		        		sensorType = getIntPref(R.string.sensorSelected, R.id.gyroscope);
		        	else if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null)
		        		sensorType = getIntPref(R.string.sensorSelected, R.id.accelerometer);
		        	switch (sensorType)
		        	{
		        	case R.id.gyroscope: 
			        	sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
			                    SensorManager.SENSOR_DELAY_UI);
			        	break;
		        	case R.id.accelerometer:
			        	sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
			                    SensorManager.SENSOR_DELAY_UI);
			        	break;
		        	}
		        	sensorRange = getIntPref(R.string.sensorRange, 90) / 90.0f;		
		        }
		        else
		            sensorManager.unregisterListener(sensorListener);
		      }
	}

	/**
	 * Fills six faces. Face 0 is clear, or opaque black when smudgeLength is 1. Face 1 is opaque
	 * black. Faces 2 to 4 hold the smudge turned 180 degrees, and face 5 holds it unturned.
	 */
	private void buildSmudgeBitmaps(Bitmap[] bitmaps)
	{
		int height, width, alpha, j, qSize, i;
		Paint paint;
		// 144 and 192 are both divisible by the sizes tested here. The default length 24 gives a
		// 192-pixel square with an 8-pixel opaque band at the right.
		height = width = (smudgeLength == 72 || smudgeLength == 36) ? 144 : 192;
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		paint = new Paint();
		paint.setColor((alpha = 255) << 24);
		// Guards the division below, and leaves the field itself at 1. With 1 the band is the full
		// width and no fading columns are drawn.
		if (smudgeLength == 0)
			smudgeLength = 1;
		qSize = width / smudgeLength;
		// fading smudge followed by an opaque band
		for (j = 0; j < width - qSize; j++)
		{
			// Alpha rises with the column. At the default size column 183 gets 183*128/192 = 122,
			// so the fade stays well below opaque.
			paint.setAlpha(j * 128 / 192);
			c.drawLine(j, 0, j, height, paint);
		}
		paint.setAlpha(alpha);
		for (j = width - qSize; j < width; j++)
			c.drawLine(j, 0, j, height, paint);
		
		bitmaps[0] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c2 = new Canvas(bitmaps[0]);
		if (smudgeLength == 1)
			c2.drawColor(alpha << 24);
		else
			c2.drawColor(0);

		bitmaps[1] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmaps[1]).drawColor(alpha << 24);

		Matrix m = new Matrix();
		m.postRotate(180);
		for (i = 2; i < 4; i++)
			bitmaps[i] = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);
		bitmaps[4] = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);

		// The source is copied before it is recycled, so face 5 stays valid.
		bitmaps[5] = b.copy(Bitmap.Config.ARGB_8888, true);

		b.recycle();
	}

	public int randomSign()
	{
		return (nextRandom(2) == 0 ? -1 : 1);
	}

	// uniformly distributed value in [0, v)
	public int nextRandom(int v)
	{
		return (int)(((random.nextInt() & 0xffffffffL) * v) >> 32);
	}
	
	private boolean getBooleanPref(int id, boolean defValue)
	{
		return prefs.getBoolean(getContext().getResources().getString(id), defValue);
	}
	
	public Scene getScene()
	{
		return getCurrentScene();
	}

	public int getIntPref(int id, int defValue)
	{
		return prefs.getInt(getContext().getResources().getString(id), defValue);
	}

	 /**
	  * Created once and recreated only if recycled. A later call with another size keeps the
	  * existing bitmap.
	  */
	 private void ensureSkyBitmap(int size)
	 	{
		 if (skyBitmap == null || skyBitmap != null && skyBitmap.isRecycled())
			 skyBitmap = Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.ARGB_8888);
		}
	
	public void reloadSettings()
	{
		// The order matters. pieceCount is zeroed before pieces are released, glow settings load
		// before initMaterials builds the glow and ring textures, rotation loads before world for the
		// fog distances, world loads before lights for their positions, and pieces are created
		// last.
		int newPieceCount = prefs.getInt(getContext().getResources().getString(R.string.piecesCount), 180);
		pieceCount = 0;
		// All per-frame speeds in this class assume this rate.
		setFrameRate(25);
		displayMode = getIntPref(R.string.displayMode, MODE_STEREO);
		loadMovingAxes();		
		if (pieces != null)
			releasePieces();
		// Created before the pieces are built, since they draw values through nextRandom and
		// randomSign.
		random = new Random();	
		pieceSpeed = speedSteps[prefs.getInt(getContext().getResources().getString(R.string.piecesSpeed), 3)];
		loadColors();
		// A higher colorSpd picks a smaller multiplier. The default 3 maps to index 3 and gives
		// 6000, 6 gives 750, and 0 gives 48000.
		colorPeriod = (int) (6000 * speedSteps[(speedSteps.length - getIntPref(R.string.colorSpd, 3) - 1)]);
		loadGlow();
		initMaterials();		
		loadLines();
		loadRotation();		
		loadWorld();	
		loadLights();
		initBlur();
		loadFling();
		// Clears the tilt state so the new scene starts level and gyroscope integration restarts.
		resetOrientation();

		template = new Tunnel(this, false);	
		pieces = new Tunnel[newPieceCount];		
		for (int j = 0; j < newPieceCount; j++)
			pieces[j] = new Tunnel(this, true);
		// Set only after every piece is built, so onRender never walks a partly filled array.
		pieceCount = newPieceCount;
		needsRestart = false;
		frozen = false;
	}
	
	/**
	 * A zero timestamp makes the next gyroscope sample only record its time, and the -1000 values
	 * restart smoothing.
	 */
	public void resetOrientation()
	{
		pitchAngle = rollAngle = 0;
		lastPitch = lastRoll = -1000;
		tiltPitch = tiltRoll = 0;
		lastSensorTimestamp = 0;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		tracker.setScreenName("WP Nexus3D invisible");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());	
		// Sensors stop while invisible. onResume re-enables them only when sensorsOn is set.
		setSensorsEnabled(false);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		tracker.setScreenName("WP Nexus3D visible");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		// The sensorsOn preference defaults to true.
		if (prefs.getBoolean(getContext().getResources().getString(R.string.sensorsOn), true))
			setSensorsEnabled(true);
	}
	
	/**
	 * Turns gestures into freeze toggles, fling rotation and settings launches. Settings never
	 * open in preview mode.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener 
	{		
		private long lastTapTime = System.currentTimeMillis();

		private void launchSettings()
		{
            Intent intent = new Intent(getContext().getApplicationContext(), Settings.class);
            // A new task is required because the activity starts from the wallpaper service rather
            // than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
		}
		
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	    {
	    	float xDiff = e2.getX() - e1.getX();
	    	float yDiff = e2.getY() - e1.getY();
	    	// A swipe down longer than a quarter of the viewport height with little sideways travel toggles freeze
	    	// and stops any fling.
	    	if (getBooleanPref(R.string.freezeOn, true) && yDiff > getViewportHeight() / 4 && Math.abs(xDiff) < getViewportWidth() / 4)
	    	{
	    		flingVelocity = 0;
	    		frozen =  !frozen;
	    	}
	    	if (getBooleanPref(R.string.settingsOn, true))
	    		if (getIntPref(R.string.qAccessType, R.id.doubleTap) == R.id.swipeUp && !Service.previewMode)
		    		if (yDiff < -getViewportHeight() / 4 && Math.abs(xDiff) < getViewportWidth() / 4)	    		
		    			launchSettings();	    		
		    return true;
	    }

	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	    {
	    	if (getBooleanPref(R.string.flingOn, true))
	    		flingVelocity += distanceX;
	    	return true;
	    }

	    @Override
	    public boolean onDoubleTap(MotionEvent e)
	    {
	    	if (getBooleanPref(R.string.settingsOn, true))
	    		if (getIntPref(R.string.qAccessType, R.id.doubleTap) == R.id.doubleTap && !Service.previewMode)
	    			launchSettings();
	    	return true;
	    }
	    
	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e)
	    {
	    	if (getBooleanPref(R.string.settingsOn, true))
	    		if (getIntPref(R.string.qAccessType, R.id.doubleTap) == R.id.doubleTap && !Service.previewMode)
	    		{	    		
		    		// In double-tap mode, two confirmed single taps within 500 ms also open
		    		// settings. The time is recorded on every confirmed tap, whatever the mode.
		    		if (System.currentTimeMillis() - lastTapTime < 500)
		    			launchSettings();
	    		}
    		lastTapTime = System.currentTimeMillis(); 
	    	return true;
	    }	 	    
	
	}
}
