package com.beltavio.nexus3d;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Preference row that shows a preview image and, when clicked, asks for confirmation and then
 * writes one of the 32 built-in profiles into the other preferences of the same screen. Which
 * profile it applies is profileIndex, taken from the declared default value or from the persisted
 * int.
 */
public class PontiProfilePreference extends Preference implements Preference.OnPreferenceClickListener {
	private ImageView previewImage;
	RelativeLayout profileView;
	private ProfileSettings[] profiles;
	private int profileIndex = 0;
	/**
	 * -1 means no preview image was given; it is the same value readImageAttribute uses as its
	 * fallback.
	 */
	private int imageResId = -1;

	
    public PontiProfilePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readImageAttribute(attrs);
        initProfiles();
    }
 
    public PontiProfilePreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readImageAttribute(attrs);
        initProfiles();
    }
    
    private void readImageAttribute(AttributeSet attrs)
    {
    	// Reads the "image" attribute from the app's own res-auto namespace. The result is -1 when
    	// the attribute is missing or is not a resource reference.
    	imageResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "image", -1);
    }
    
    private void initProfiles()
    {
    	// The array has exactly 32 slots and every index from 0 to 31 is filled below.
    	// profileIndex is never range-checked, so a declared or persisted value outside 0..31
    	// makes loadProfile throw ArrayIndexOutOfBoundsException.
    	profiles = new ProfileSettings[32];
		int bgBlack = 0x00808080;
		int disabledColor = 0x00404040;
	
		// Arguments are positional and must follow the ProfileSettings constructor order; the
		// inline comments only label the groups. applyToPreferences pairs the arrays with fixed
		// key tables. So a profile may hold at most 6 colour pairs (each with at least 2 entries),
		// 4 line lengths, 3 light colours, 3 rotation speeds and 3 initial angles. A longer array
		// throws at apply time. A shorter one leaves the remaining preferences unchanged.
		profiles[0] = new ProfileSettings(
				//Showing 3D
				2, 63, 180, 3, 
				//Colors
				new int[][]{{0x01FF0000, bgBlack}, {0x01FFFF00, bgBlack}, {0x0100FF00, bgBlack}, {0x0100FFFF, bgBlack}, {0x010000FF, bgBlack}, {0x01FF00FF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				24,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{48, 0, 0, 0},
				//World Colors, Size and Density
				0, disabledColor, 60, 50,
				//Fog Start and End
				0, 0,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.standinglight,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				10,
				//Rotation speeds
				new int[]{5, 0, 10},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				5, 6);
		
		profiles[1] = new ProfileSettings(
				//Showing 3D
				2, 63, 180, 3, 
				//Colors
				new int[][]{{0x01110000, bgBlack}, {0x01443D3E, bgBlack}, {0x0100FF00, bgBlack}, {0x01000000, bgBlack}, {0x013E4242, bgBlack}, {0x017E8280, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				24,
				//Wireframe
				3, 0x007D7D7D,
				//Wireframe Lengths
				new int[]{48, 0, 0, 0},
				//World Colors, Size and Density
				0x00FFFFFF, 0x00FFFFFF, 60, 50,
				//Fog Start and End
				0, 0,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.standinglight,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				10,
				//Rotation speeds
				new int[]{0, -5, 10},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				6, 5);
		
		profiles[2] = new ProfileSettings(
				//Showing 3D
				2, 27, 180, 2, 
				//Colors
				new int[][]{{0x01FF0000, bgBlack}, {0x01FFFF00, bgBlack}, {0x0100FF00, bgBlack}, {0x0100FFFF, bgBlack}, {0x010000FF, bgBlack}, {0x01FF00FF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				48,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{96, 0, 0, 0},
				//World Colors, Size and Density
				0, 0x00808080, 120, 50,
				//Fog Start and End
				0, 0,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.standinglight,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				0,
				//Rotation speeds
				new int[]{0, 0, 0},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				false, 90,
				//Fling on
				false,
				//fling rotation direction
				0, 0);
		
		profiles[3] = new ProfileSettings(
				//Showing 3D
				2, 4, 240, 6, 
				//Colors
				new int[][]{{0x01FFFFFF, bgBlack}, {0x01FFFF00, bgBlack}, {0x01FFFFFF, bgBlack}, {0x0100FFFF, bgBlack}, {0x01FFFFFF, bgBlack}, {0x00FFFFFF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				48,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				0, 0, 100, 50,
				//Fog Start and End
				0, 0,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.standinglight,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				0,
				//Rotation speeds
				new int[]{0, 0, 10},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				false, 90,
				//Fling on
				true,
				//fling rotation direction
				4, 4);
		
		profiles[4] = new ProfileSettings(
				//Showing 3D
				0, 27, 180, 0, 
				//Colors
				new int[][]{{0x01FF0000, bgBlack}, {0x01FFFF00, bgBlack}, {0x0100FF00, bgBlack}, {0x0100FFFF, bgBlack}, {0x010000FF, bgBlack}, {0x01FF00FF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 16,
				//Smudge Length
				24,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				0, 0, 30, 50,
				//Fog Start and End
				0, 0,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.standinglight,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				10,
				//Rotation speeds
				new int[]{0, 0, 0},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				0, 0);
		
		profiles[5] = new ProfileSettings(
				//Showing 3D
				2, 16, 240, 0, 
				//Colors
				new int[][]{{0x01007E00, bgBlack}, {0x0100BE00, bgBlack}, {0x0100FF00, bgBlack}, {0x0100FF00, bgBlack}, {0x0100C000, bgBlack}, {0x00FF00FF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				48,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				6912, 6912, 60, 50,
				//Fog Start and End
				0, 0,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.standinglight,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				10,
				//Rotation speeds
				new int[]{0, -5, 0},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				2, 2);
		
		profiles[6] = new ProfileSettings(
				//Showing 3D
				1, 27, 180, 0, 
				//Colors
				new int[][]{{0x00FF0000, bgBlack}, {0x00FFFF00, bgBlack}, {0x0100FF00, bgBlack}, {0x0100FFFF, bgBlack}, {0x010000FF, bgBlack}, {0x00FF00FF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				0, 8,
				//Smudge Length
				48,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				19340, 19340, 70, 20,
				//Fog Start and End
				0, 0,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.standinglight,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				0,
				//Rotation speeds
				new int[]{0, 0, 0},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				false, 90,
				//Fling on
				true,
				//fling rotation direction
				0, 0);
		
		profiles[7] = new ProfileSettings(
				//Showing 3D
				2, 63, 180, 3, 
				//Colors
				new int[][]{{0x00FF0000, bgBlack}, {0x01FFFF00, bgBlack}, {0x0100FF00, bgBlack}, {0x0100FFFF, bgBlack}, {0x000000FF, bgBlack}, {0x00FF00FF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				24,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{48, 0, 0, 0},
				//World Colors, Size and Density
				0, 0, 50, 40,
				//Fog Start and End
				1, 60,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.standinglight,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				10,
				//Rotation speeds
				new int[]{0, -5, 10},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				5, 6);
		
		profiles[8] = new ProfileSettings(
				//Showing 3D
				0, 4, 240, 4, 
				//Colors
				new int[][]{{0x000000, bgBlack}, {0x01211E26, bgBlack}, {0x0141423F, bgBlack}, {0x015E5C5F, bgBlack}, {0x017D807E, bgBlack}, {0x01BFBCBE, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 16,
				//Smudge Length
				24,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				22527, 22527, 60, 35,
				//Fog Start and End
				75, 100,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.standinglight,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				10,
				//Rotation speeds
				new int[]{0, 0, -5},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				4, 4);
		
		profiles[9] = new ProfileSettings(
				//Showing 3D
				2, 4, 240, 3, 
				//Colors
				new int[][]{{0x01FFFFFF, bgBlack}, {0x01FFFF00, bgBlack}, {0x0000FF00, bgBlack}, {0x0100FFFF, bgBlack}, {0x01FFFFFF, bgBlack}, {0x00FF00FF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				96,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				0, 0, 200, 50,
				//Fog Start and End
				45, 100,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.standinglight,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				0,
				//Rotation speeds
				new int[]{0, 0, 5},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				false, 90,
				//Fling on
				true,
				//fling rotation direction
				4, 4);
		
		profiles[10] = new ProfileSettings(
				//Showing 3D
				2, 63, 180, 1, 
				//Colors
				new int[][]{{0x01110000, bgBlack}, {0x01443D3E, bgBlack}, {0x01FFFF00, bgBlack}, {0x01FF8300, bgBlack}, {0x013E4242, bgBlack}, {0x017E8280, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				48,
				//Wireframe
				2, 0x005F5F5F,
				//Wireframe Lengths
				new int[]{48, 0, 0, 0},
				//World Colors, Size and Density
				0x00FF007F, 0x00000080, 60, 50,
				//Fog Start and End
				0, 0,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.standinglight,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				10,
				//Rotation speeds
				new int[]{0, -5, 10},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				6, 5);
		
		profiles[11] = new ProfileSettings(
				//Showing 3D
				0, 63, 240, 1, 
				//Colors
				new int[][]{{0x01110000, bgBlack}, {0x01443D3E, bgBlack}, {0x01FFFF00, bgBlack}, {0x01FF8300, bgBlack}, {0x013E4242, bgBlack}, {0x017E8280, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 16,
				//Smudge Length
				48,
				//Wireframe
				2, 0x005F5F5F,
				//Wireframe Lengths
				new int[]{48, 0, 0, 0},
				//World Colors, Size and Density
				0x00FF007F, 0x00000080, 60, 50,
				//Fog Start and End
				0, 0,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.standinglight,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				10,
				//Rotation speeds
				new int[]{0, -5, 10},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				6, 5);
		
		profiles[12] = new ProfileSettings(
				//Showing 3D
				0, 2, 360, 0, 
				//Colors
				new int[][]{{0x0172FF08, bgBlack}, {0x0100FF94, bgBlack}, {0x01FFFF00, bgBlack}, {0x01FF8300, bgBlack}, {0x01008100, bgBlack}, {0x017E8280, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 4,
				//Smudge Length
				48,
				//Wireframe
				2, 0x005F5F5F,
				//Wireframe Lengths
				new int[]{48, 0, 0, 0},
				//World Colors, Size and Density
				0x0079C4FF, 0x00002793, 60, 25,
				//Fog Start and End
				0, 0,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.standinglight,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				20,
				//Rotation speeds
				new int[]{0, 15, 0},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				2, 2);
		
		profiles[13] = new ProfileSettings(
				//Showing 3D
				0, 16, 360, 2, 
				//Colors
				new int[][]{{0x01FFFFFF, bgBlack}, {0x01ABD7FF, bgBlack}, {0x007E7C7D, bgBlack}, {0x01FFFFB8, bgBlack}, {0x00008100, bgBlack}, {0x01C1BFBF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				75, 8,
				//Smudge Length
				1,
				//Wireframe
				2, 0x007C7C7C,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				0x0000153E, 0x0094D5FF, 100, 65,
				//Fog Start and End
				0, 0,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.standinglight,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				10,
				//Rotation speeds
				new int[]{0, -5, 0},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				2, 2);
		
		profiles[14] = new ProfileSettings(
				//Showing 3D
				0, 18, 90, 0, 
				//Colors
				new int[][]{{0x0172FF08, bgBlack}, {0x0100FF94, bgBlack}, {0x01FFFF00, bgBlack}, {0x01FF8300, bgBlack}, {0x00008100, bgBlack}, {0x010080FF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 16,
				//Smudge Length
				48,
				//Wireframe
				2, 0x005F5F5F,
				//Wireframe Lengths
				new int[]{48, 0, 0, 0},
				//World Colors, Size and Density
				0x00417C00, 0x00002D81, 50, 25,
				//Fog Start and End
				0, 0,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.standinglight,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				10,
				//Rotation speeds
				new int[]{0, 10, 0},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				2, 2);
		
		profiles[15] = new ProfileSettings(
				//Showing 3D
				2, 18, 120, 2, 
				//Colors
				new int[][]{{0x0172FF08, bgBlack}, {0x0100FF94, bgBlack}, {0x01FFFF00, bgBlack}, {0x01FF8300, bgBlack}, {0x00008100, bgBlack}, {0x010080FF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				12,
				//Wireframe
				1, 0x007E7E7E,
				//Wireframe Lengths
				new int[]{24, 0, 0, 0},
				//World Colors, Size and Density
				0x00417C00, 0x00002D81, 50, 25,
				//Fog Start and End
				0, 0,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.standinglight,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				10,
				//Rotation speeds
				new int[]{0, 10, -5},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				2, 2);
		
		profiles[16] = new ProfileSettings(
				//Showing 3D
				2, 63, 120, 1, 
				//Colors
				new int[][]{{0x01110000, bgBlack}, {0x01443D3E, bgBlack}, {0x01FFFF00, bgBlack}, {0x01FF8300, bgBlack}, {0x01FF075A, bgBlack}, {0x017E8280, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				24,
				//Wireframe
				2, 0x00434343,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				0x00290000, 0x00FF5D00, 30, 50,
				//Fog Start and End
				0, 0,
				//Directional Lights
				true,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.standinglight,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				20,
				//Rotation speeds
				new int[]{0, -5, 10},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				6, 5);
		
		profiles[17] = new ProfileSettings(
				//Showing 3D
				2, 63, 120, 3, 
				//Colors
				new int[][]{{0x00FF0000, bgBlack}, {0x01FFFF00, bgBlack}, {0x0100FF00, bgBlack}, {0x0100FFFF, bgBlack}, {0x000000FF, bgBlack}, {0x00FF00FF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				24,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{48, 0, 0, 0},
				//World Colors, Size and Density
				0x00520000, 0, 40, 50,
				//Fog Start and End
				1, 60,
				//Directional Lights
				true,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.animatedlights,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				10,
				//Rotation speeds
				new int[]{0, -5, 10},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				5, 6);
		
		profiles[18] = new ProfileSettings(
				//Showing 3D
				0, 18, 120, 0, 
				//Colors
				new int[][]{{0x0072FF08, bgBlack}, {0x01FFFF00, bgBlack}, {0x01FFFF00, bgBlack}, {0x01FF8300, bgBlack}, {0x01FF0000, bgBlack}, {0x01FF377E, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				48,
				//Wireframe
				2, 0x005F5F5F,
				//Wireframe Lengths
				new int[]{48, 0, 0, 0},
				//World Colors, Size and Density
				0x00FF7C00, 0x00FF40A3, 50, 25,
				//Fog Start and End
				0, 0,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.standinglight,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				10,
				//Rotation speeds
				new int[]{0, 10, 0},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				2, 2);
		
		profiles[19] = new ProfileSettings(
				//Showing 3D
				2, 63, 120, 2, 
				//Colors
				new int[][]{{0x01000000, bgBlack}, {0x00FFFF00, bgBlack}, {0x01FFFFFF, bgBlack}, {0x017B7F7B, bgBlack}, {0x01FFFFFF, bgBlack}, {0x01FF00FF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				48,
				//Wireframe
				2, bgBlack,
				//Wireframe Lengths
				new int[]{96, 0, 0, 0},
				//World Colors, Size and Density
				0x00403F40, 0x00BEC3C0, 60, 50,
				//Fog Start and End
				0, 0,
				//Directional Lights
				true,
				//Lights Intensity
				150,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.animatedlights,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				20,
				//Rotation speeds
				new int[]{10, 5, -5},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				5, 6);
		
		profiles[20] = new ProfileSettings(
				//Showing 3D
				2, 63, 120, 2, 
				//Colors
				new int[][]{{0x01000000, bgBlack}, {0x01FF8100, bgBlack}, {0x01FFFFFF, bgBlack}, {0x017B7F7B, bgBlack}, {0x01FFFFFF, bgBlack}, {0x00FF00FF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				48,
				//Wireframe
				2, bgBlack,
				//Wireframe Lengths
				new int[]{96, 0, 0, 0},
				//World Colors, Size and Density
				0x005B3220, 0x00A1753C, 60, 50,
				//Fog Start and End
				0, 0,
				//Directional Lights
				true,
				//Lights Intensity
				150,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.animatedlights,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				20,
				//Rotation speeds
				new int[]{10, 5, -5},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				5, 6);
		
		profiles[21] = new ProfileSettings(
				//Showing 3D
				1, 63, 500, 1, 
				//Colors
				new int[][]{{0x01FF0000, bgBlack}, {0x01FFFF00, bgBlack}, {0x0100FF00, bgBlack}, {0x0100FFFF, bgBlack}, {0x010000FF, bgBlack}, {0x01FF00FF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				1,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				0x0000BD51, 0x007B00FF, 60, 20,
				//Fog Start and End
				0, 0,
				//Directional Lights
				true,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.animatedlights,
				//Number of lights, speed of lights (if not standing)
				3, 4,
				//Parallax Depth
				20,
				//Rotation speeds
				new int[]{5, 0, 10},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				5, 6);
		
		profiles[22] = new ProfileSettings(
				//Showing 3D
				1, 63, 500, 1, 
				//Colors
				new int[][]{{0x01FFFFFF, bgBlack}, {0x01FFFF00, bgBlack}, {0x01202020, bgBlack}, {0x01404040, bgBlack}, {0x01808080, bgBlack}, {0x01C0C0C0, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				1,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				0x00FFFFFF, 0x00606061, 60, 20,
				//Fog Start and End
				0, 0,
				//Directional Lights
				true,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.animatedlights,
				//Number of lights, speed of lights (if not standing)
				3, 4,
				//Parallax Depth
				20,
				//Rotation speeds
				new int[]{5, 0, 10},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				5, 6);
		
		profiles[23] = new ProfileSettings(
				//Showing 3D
				2, 63, 120, 2, 
				//Colors
				new int[][]{{0x01FF0075, bgBlack}, {0x0181FF53, bgBlack}, {0x01FFFFFF, bgBlack}, {0x017B807C, bgBlack}, {0x0100C7FF, bgBlack}, {0x01390000, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				65, 8,
				//Smudge Length
				24,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				0x00FF5AB5, 0x00FB5435, 40, 50,
				//Fog Start and End
				0, 0,
				//Directional Lights
				true,
				//Lights Intensity
				150,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.animatedlights,
				//Number of lights, speed of lights (if not standing)
				2, 4,
				//Parallax Depth
				20,
				//Rotation speeds
				new int[]{5, 0, 10},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				5, 6);
		
		profiles[24] = new ProfileSettings(
				//Showing 3D
				1, 63, 160, 1, 
				//Colors
				new int[][]{{0x0100C0FF, bgBlack}, {0x00FFFFFF, bgBlack}, {0x00FFFF00, bgBlack}, {0x00FF8300, bgBlack}, {0x01FF075A, bgBlack}, {0x007E8280, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				24,
				//Wireframe
				2, 0x00434343,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				0x0000002C, 0x000058FF, 60, 25,
				//Fog Start and End
				0, 0,
				//Directional Lights
				true,
				//Lights Intensity
				150,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.animatedlights,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				10,
				//Rotation speeds
				new int[]{0, -5, 10},
				//Defocus
				5,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				6, 5);
		
		profiles[25] = new ProfileSettings(
				//Showing 3D
				1, 63, 500, 0, 
				//Colors
				new int[][]{{0x01FF0000, bgBlack}, {0x01FFFF00, bgBlack}, {0x0100FF00, bgBlack}, {0x0100FFFF, bgBlack}, {0x010000FF, bgBlack}, {0x01FF00FF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				6,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				0x00FFFFFF, 0x00404040, 30, 20,
				//Fog Start and End
				0, 0,
				//Directional Lights
				true,
				//Lights Intensity
				125,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.animatedlights,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				40,
				//Rotation speeds
				new int[]{-5, 0, 5},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				5, 6);
		
		profiles[26] = new ProfileSettings(
				//Showing 3D
				1, 63, 300, 0, 
				//Colors
				new int[][]{{0x01FF0000, bgBlack}, {0x01FFFF00, bgBlack}, {0x0100FF00, bgBlack}, {0x0100FFFF, bgBlack}, {0x010000FF, bgBlack}, {0x01FF00FF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				0,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				6,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				0x00FFFFFF, 0x00404040, 30, 20,
				//Fog Start and End
				0, 0,
				//Directional Lights
				true,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.animatedlights,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				30,
				//Rotation speeds
				new int[]{-5, 0, 5},
				//Defocus
				3,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				5, 6);
		
		profiles[27] = new ProfileSettings(
				//Showing 3D
				2, 63, 240, 1, 
				//Colors
				new int[][]{{0x01FFFFFF, bgBlack}, {0x01000000, bgBlack}, {0x0000FF00, bgBlack}, {0x0000FFFF, bgBlack}, {0x000000FF, bgBlack}, {0x00FF00FF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				1,
				//Glow Intensity & Size
				50, 8,
				//Smudge Length
				1,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				0x00FFFFFF, 0x00404040, 50, 50,
				//Fog Start and End
				0, 0,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.animatedlights,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				40,
				//Rotation speeds
				new int[]{0, -5, 5},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				5, 6);
		
		profiles[28] = new ProfileSettings(
				//Showing 3D
				2, 27, 240, 1, 
				//Colors
				new int[][]{{0x01FFFFFF, bgBlack}, {0x01000000, bgBlack}, {0x0000FF00, bgBlack}, {0x0000FFFF, bgBlack}, {0x000000FF, bgBlack}, {0x00FF00FF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				1,
				//Glow Intensity & Size
				75, 8,
				//Smudge Length
				6,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				0x00FFFFFF, 0x00404040, 20, 50,
				//Fog Start and End
				0, 0,
				//Directional Lights
				false,
				//Lights Intensity
				100,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.animatedlights,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				50,
				//Rotation speeds
				new int[]{0, -5, 5},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				5, 6);
		
		profiles[29] = new ProfileSettings(
				//Showing 3D
				0, 63, 500, 0, 
				//Colors
				new int[][]{{0x00FFFF7E, bgBlack}, {0, bgBlack}, {0x01FFFF00, bgBlack}, {0x00FF8600, bgBlack}, {0x0000FFBF, bgBlack}, {0x00FF00FF, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				1,
				//Glow Intensity & Size
				75, 4,
				//Smudge Length
				1,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				0x00FD7F0A, 0x00570F01, 50, 50,
				//Fog Start and End
				0, 0,
				//Directional Lights
				true,
				//Lights Intensity
				125,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.animatedlights,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				40,
				//Rotation speeds
				new int[]{0, -5, 5},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				5, 6);
		
		profiles[30] = new ProfileSettings(
				//Showing 3D
				2, 9, 300, 1, 
				//Colors
				new int[][]{{0x01FF0000, bgBlack}, {0x01FFFFFF, bgBlack}, {0x00FFFF00, bgBlack}, {0x00FF8300, bgBlack}, {0x00FF075A, bgBlack}, {0x007E8280, bgBlack}},
				//Color Speed
				3,
				//Glow streaks
				2,
				//Glow Intensity & Size
				75, 8,
				//Smudge Length
				24,
				//Wireframe
				2, 0x00434343,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				0x0000002C, 0x00001A84, 80, 25,
				//Fog Start and End
				0, 0,
				//Directional Lights
				false,
				//Lights Intensity
				150,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.animatedlights,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				20,
				//Rotation speeds
				new int[]{0, 3, -6},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				6, 5);
		
		profiles[31] = new ProfileSettings(
				//Showing 3D
				0, 18, 500, 0, 
				//Colors
				new int[][]{{0x01AC8868, 0x01FFFF7E}, {0x01898986, 0x01FFFFFF}, {0x016B86AA, 0x0180FFFF}, {0x00FF8600, bgBlack}, {0x0000FFBF, bgBlack}, {0x00FF00FF, bgBlack}},
				//Color Speed
				6,
				//Glow streaks
				3,
				//Glow Intensity & Size
				100, 4,
				//Smudge Length
				1,
				//Wireframe
				1, bgBlack,
				//Wireframe Lengths
				new int[]{0, 0, 0, 0},
				//World Colors, Size and Density
				0x000086FF, 0x00FF8A00, 50, 50,
				//Fog Start and End
				0, 0,
				//Directional Lights
				false,
				//Lights Intensity
				150,
				//Lights Colors
				new int[]{0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF},
				//Animated lights
				R.id.animatedlights,
				//Number of lights, speed of lights (if not standing)
				2, 3,
				//Parallax Depth
				45,
				//Rotation speeds
				new int[]{0, -5, 0},
				//Defocus
				0,
				//Initial Angles
				new int[]{0,0,0},
				//Sensors on and range
				true, 90,
				//Fling on
				true,
				//fling rotation direction
				2, 2);
		
		
    }

    /**
     * Drops the row's views. Clearing the background first releases the drawable the ImageView
     * holds. After this, previewImage stays null until onCreateView runs again.
     */
    public void releaseView(){
    	if (previewImage != null){
    		previewImage.setBackgroundResource(0);
    		previewImage = null;
    	}
    	if (profileView != null){
    		profileView = null;
    	}
    }
    
    /**
     * After release(), profiles is null, and loadProfile throws NullPointerException until a new
     * instance is created. Call it only once this preference is no longer used.
     */
    public void release(){
    	releaseView();
    	if (profiles != null){
    		profiles = null;
    	}
    }
    
    /**
     * Applies the selected profile and confirms it with a toast. The analytics event is sent
     * before applying, so it is recorded even if applyToPreferences throws part-way. This requires
     * that release() has not run, because profiles is then null.
     */
    public void loadProfile(){
    	((Settings) getContext()).tracker.send(
    			new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Nexus3D profile").setAction("Profile '" + this.getTitle() + "' loaded").build());
    	profiles[profileIndex].applyToPreferences();
        // The toast text is profLoaded1, the quoted title, then profLoaded2; both string resources
        // must exist.
        Toast.makeText(getContext(),getContext().getString(R.string.profLoaded1) + " '" +
            this.getTitle() + "' " + getContext().getString(R.string.profLoaded2), Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onBindView(View view){
    	super.onBindView(view);
    }
    
    /**
     * The row view is rebuilt from ponti_profile_layout, and the view returned by super is
     * discarded. This runs each time the list asks for a new row view, not once per preference, so
     * every step below can repeat.
     */
    @Override
    protected View onCreateView(ViewGroup parent){
    	super.onCreateView(parent);
    	LayoutInflater li = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    	// attachToRoot is false because the list that calls onCreateView attaches the returned
    	// view itself; the parent is passed only so its layout params are used.
    	profileView = (RelativeLayout) li.inflate(R.layout.ponti_profile_layout, parent, false);
    	previewImage = (ImageView) profileView.findViewById(R.id.imageButton);
    	// The click listener is registered on whatever preference the hierarchy returns for this
    	// key. If the key is absent from the hierarchy, the lookup yields null and the next line
    	// throws.
    	findPreferenceInHierarchy(this.getKey()).setOnPreferenceClickListener(this);
    	// -1 is the "no image attribute" value from readImageAttribute. In that case the preview
    	// keeps whatever background the layout gives it.
    	if (imageResId != -1){ 
    		previewImage.setBackgroundResource(imageResId);
    	}
    	// The context must be the Settings activity; any other context makes this cast throw
    	// ClassCastException. The same holds in loadProfile, onPreferenceClick and the dialog
    	// button.
    	Settings activity = ((Settings) getContext()); 
    	// Only the preference whose key equals the Nexus3D string reports the screen view, so the
    	// screen is tracked once per view creation rather than once per profile row. A preference
    	// without a key throws a NullPointerException here.
    	if (this.getKey().equals(this.getContext().getString(R.string.Nexus3D))){
	    	activity.trackScreen("Profiles", false);
    	}
    	// This is called with this row's key on every view creation, before the view is returned.
    	activity.resetOtherProfiles(this.getKey());
    	
    	return profileView;
    }
    
	/**
	 * Reads the declared default value as an int (0 when it is not an integer). It also stores
	 * that value in profileIndex, which onSetInitialValue then uses as the fallback when
	 * restoring.
	 */
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index){
		    profileIndex = a.getInt(index, 0);
		    return profileIndex;
	}
	
    /**
     * Shows a confirmation dialog; the profile is applied only from the positive button, never
     * directly from the click.
     */
    @Override
    public boolean onPreferenceClick(Preference preference)
    {
		Settings settings = ((Settings) getContext());
    	Display display = settings.getWindowManager().getDefaultDisplay();
		Point size = new Point();
    	display.getSize(size);
		int width = size.x;
		int height = size.y;
    	// Padding scales with the screen size in pixels, since setPadding takes pixels. On
    	// 1080x1920 this gives 10 px horizontally and 48 px vertically; on 720x1280 it gives
    	// 10*720/1080 = 6 and 48*1280/1920 = 32. Integer division truncates, so very narrow
    	// screens can get 0.
    	int padX = width * 10 /1080;
		int padY = height * 48 / 1920;
		TextView tv = new TextView(this.getContext());
		tv.setText(R.string.profAreYouSure);
		tv.setGravity(Gravity.CENTER);
		// The text size is in scaled pixels, so unlike the padding it follows the user's font
		// scale rather than the screen size.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
		tv.setPadding(padX, padY, padX, padY);
		tv.setTextColor(Color.WHITE);
		// The dialog is stored in settings.dialog as well as shown. Its title is the profLoading
		// text followed by the preference title in single quotes.
		settings.dialog = new AlertDialog.Builder(this.getContext()).setTitle(getContext().getString(R.string.profLoading) +
    			" '" + this.getTitle() + "'").setView(tv).setPositiveButton(R.string.profPositive,
    			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Settings settings = ((Settings) getContext());
					// When interstitial.isLoaded() returns true, the profile is not loaded here. Its
					// index is left in settings.pendingProfile and show() is called, so applying it
					// is left to the Settings activity. Otherwise the profile is applied at once.
					if (settings.adHelper.interstitial.isLoaded() == true){
						settings.pendingProfile = profileIndex;
						settings.adHelper.interstitial.show();
					}
					else
					{
						loadProfile();
					}
				}
				}).setNegativeButton(R.string.profNegative, new DialogInterface.OnClickListener() {
				// Cancelling changes nothing; AlertDialog buttons dismiss the dialog on their own.
				public void onClick(DialogInterface dialog, int whichButton) {
					return;
				}
				}).show();
		// Returning true marks the click as handled, so no further click handling runs for this
		// preference.
		return true;
    }
    
	/**
	 * Holds profileIndex for a non-persistent preference across instance-state save and restore.
	 */
	private static class ProfileSavedState extends Preference.BaseSavedState {
	    int profileIndex;

	    public ProfileSavedState(Parcel source) {
	        // Fields are read in the same order writeToParcel writes them: the base state first,
	        // then the index. Changing one side without the other corrupts the restored state.
	        super(source);
	        profileIndex = source.readInt();
	    }

	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	        super.writeToParcel(dest, flags);
	        dest.writeInt(profileIndex);
	    }

	    /**
	     * This constructor is used when saving, so profileIndex stays 0 until the caller assigns
	     * it.
	     */
	    public ProfileSavedState(Parcelable superState) {
	        super(superState);
	    }

	    /**
	     * A public static CREATOR is required for Parcelable types; the framework uses it to
	     * rebuild the state from a Parcel.
	     */
	    public static final Parcelable.Creator<ProfileSavedState> CREATOR = new Creator<ProfileSavedState>() {
	        public ProfileSavedState createFromParcel(Parcel source) {
	            return new ProfileSavedState(source);
	        }

	        public ProfileSavedState[] newArray(int size) {
	            return new ProfileSavedState[size];
	        }
	    };
	}

	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The exact class is compared rather than using instanceof. Any other state, including a
		// subclass of ProfileSavedState, goes to super unchanged and leaves profileIndex as it is.
		if (state == null || !state.getClass().equals(ProfileSavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}
	
		ProfileSavedState myState = (ProfileSavedState) state;
		// The super state must be restored before returning; skipping it would lose the base
		// Preference state that was wrapped in onSaveInstanceState.
		super.onRestoreInstanceState(myState.getSuperState());
	    profileIndex = myState.profileIndex;
	}
	
	/**
	 * A persistent preference returns only the super state, because its index comes back from
	 * storage through onSetInitialValue. A non-persistent one carries profileIndex in a
	 * ProfileSavedState so it survives the activity being recreated.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
	    final Parcelable superState = super.onSaveInstanceState();
	    if (isPersistent()) {
	        return superState;
	    }
	
	    final ProfileSavedState myState = new ProfileSavedState(superState);
	    myState.profileIndex = profileIndex;
	    return myState;
	}
	
	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue){
	    // On restore, the persisted int wins, and the default read in onGetDefaultValue is used
	    // only when nothing is stored. Otherwise the default is written to storage at once. A
	    // default value must be declared, because a null defaultValue fails when unboxed to int.
	    if (restore) {
	    	profileIndex = getPersistedInt(profileIndex);
	    } else {
	    	profileIndex = (Integer) defaultValue;
	        persistInt(profileIndex);
	    }
	}
	
	/**
	 * One complete set of visual settings. It is an inner class, not a static one, because
	 * applyToPreferences looks keys up through the enclosing preference's hierarchy and context.
	 */
	class ProfileSettings{

		private int displayMode;
		private int movingOn;
		private int piecesCount;
		private int piecesSpeed;
		private int[][] colors;
		private int colorSpeed;
		private int glowStreaks;
		private int glowIntensity;
		private int glowSize;
		private int smudgeLength;
		private int linesThickness;
		private int linesColor;
		private int[] lineLengths;
		private int worldColor1;
		private int worldColor2;
		private int worldSize;
		private int worldDensity;
		private int fogStart;
		private int fogEnd;
		private boolean dirLights;
		private int lightsIntensity;
		private int[] lightColors;
		private int animLights;
		private int numLights;
		private int spdLights;
		private int parallaxDepth;
		private int[] rotSpeeds;
		private int defocus;
		private int[] initAngles;
		private boolean sensorsOn;
		private int sensorRange;
		private boolean flingOn;
		private int flingRotLeft;
		private int flingRotRight;
		
		public ProfileSettings(int displayMode, int movingOn, int piecesCount, int piecesSpeed, int[][] colors, int colorSpeed, 
				int glowStreaks, int glowIntensity, int glowSize, int smudgeLength, int linesThickness, int linesColor, int[] lineLengths, 
				int worldColor1, int worldColor2, int worldSize, int worldDensity, int fogStart, int fogEnd, boolean dirLights, int lightsIntensity, 
				int[] lightColors, int animLights, int numLights, int spdLights, int parallaxDepth, int[] rotSpeeds, int defocus, int[] initAngles, 
				boolean sensorsOn, int sensorRange, boolean flingOn, int flingRotLeft, int flingRotRight){
		
			this.displayMode = displayMode;
			this.movingOn = movingOn;
			this.piecesCount = piecesCount;
			this.piecesSpeed = piecesSpeed;
			// Arrays are copied element by element, so later changes to the arrays passed in do
			// not alter the stored profile. Each colour row must have at least 2 entries; any
			// extra entries are dropped. Any null array argument throws NullPointerException here.
			this.colors = new int[colors.length][2];
			for(int i = 0; i < colors.length; i++)
				for(int j = 0; j < 2; j++)
					this.colors[i][j] = colors[i][j];
			this.colorSpeed = colorSpeed;
			this.glowStreaks = glowStreaks;
			this.glowIntensity = glowIntensity;
			this.glowSize = glowSize;
			this.smudgeLength = smudgeLength;
			this.linesThickness = linesThickness;
			this.linesColor = linesColor;
			this.lineLengths = new int[lineLengths.length];
			for(int i = 0; i < lineLengths.length; i++)
				this.lineLengths[i] = lineLengths[i];
			this.worldColor1 = worldColor1;
			this.worldColor2 = worldColor2;
			this.worldSize = worldSize;
			this.worldDensity = worldDensity;
			this.fogStart = fogStart;
			this.fogEnd = fogEnd;
			this.dirLights = dirLights;
			this.lightsIntensity = lightsIntensity;
			this.lightColors = new int[lightColors.length];
			for(int i = 0; i < lightColors.length; i++)
				this.lightColors[i] = lightColors[i];
			this.animLights = animLights;
			this.numLights = numLights;
			this.spdLights = spdLights;
			this.parallaxDepth = parallaxDepth;
			this.rotSpeeds = new int[rotSpeeds.length];
			for(int i = 0; i < rotSpeeds.length; i++)
				this.rotSpeeds[i] = rotSpeeds[i];
			this.defocus = defocus;
			this.initAngles = new int[initAngles.length];
			for(int i = 0; i < initAngles.length; i++)
				this.initAngles[i] = initAngles[i];
			this.sensorsOn = sensorsOn;
			this.sensorRange = sensorRange;
			this.flingOn = flingOn;
			this.flingRotLeft = flingRotLeft;
			this.flingRotRight = flingRotRight;
		}
		
		/**
		 * Writes every stored value into the preference with the matching key. Each key must be in
		 * the hierarchy with exactly the cast type, or the call throws NullPointerException or
		 * ClassCastException. Because the writes happen in order, a failure leaves the earlier
		 * settings already changed and the later ones untouched.
		 */
		public void applyToPreferences(){
			// These key tables set the upper bound on the array lengths. The loops below run over
			// the profile's own arrays, so a shorter array updates only the leading keys.
			int[] lineLengthsIds = {R.string.line1Length, R.string.line2Length, R.string.line3Length, R.string.line4Length};
			int[][] colorsIds = {{R.string.color1on, R.string.color1off}, {R.string.color2on, R.string.color2off}, 
					{R.string.color3on, R.string.color3off}, {R.string.color4on, R.string.color4off}, {R.string.color5on, R.string.color5off}, 
					{R.string.color6on, R.string.color6off}};
			int[] lightColorsIds = {R.string.lightCol1, R.string.lightCol2, R.string.lightCol3};
			int[] initAnglesIds = {R.string.initAngleX, R.string.initAngleY, R.string.initAngleZ};
			int[] rotSpeedsIds = {R.string.rotSpeedX, R.string.rotSpeedY, R.string.rotSpeedZ};
			
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.displayMode))).setValue(displayMode);
			((PontiMultiCheckBoxPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.moving))).setValue(movingOn);
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.piecesCount))).setValue(piecesCount);
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.piecesSpeed))).setValue(piecesSpeed);
			// Row i of colors maps to colour slot i+1. Column 0 goes to the "on" key and column 1
			// to the "off" key.
			for(int i = 0; i < colors.length; i++)
				for(int j = 0; j < 2; j++)
					((PontiPickColorPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(colorsIds[i][j]))).setColor(colors[i][j]);
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.colorSpd))).setValue(colorSpeed);
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.glowStreaks))).setValue(glowStreaks);
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.glowIntensity))).setValue(glowIntensity);
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.glowSize))).setValue(glowSize);
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.smudgeLength))).setValue(smudgeLength);
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.linesThickness))).setValue(linesThickness);
			((PontiPickGrayPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.linesColor))).setGray(linesColor);
			// lineLengths[0] to [3] map to line1Length through line4Length in order.
			for(int i = 0; i < lineLengths.length; i++)
				((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(lineLengthsIds[i]))).setValue(lineLengths[i]);
			((PontiPickColorPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.worldColor1))).setColor(worldColor1);
			((PontiPickColorPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.worldColor2))).setColor(worldColor2);
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.worldSize))).setValue(worldSize);
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.worldDensity))).setValue(worldDensity);
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.fogStart))).setValue(fogStart);
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.fogEnd))).setValue(fogEnd);
			((PontiSwitchPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.dirLights))).setChecked(dirLights);
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.lightsIntensity))).setValue(lightsIntensity);
			for(int i = 0; i < lightColors.length; i++)
				((PontiPickColorPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(lightColorsIds[i]))).setColor(lightColors[i]);
			// animLights is passed to the radio group as a selected view id, which is why the
			// profiles supply R.id values.
			((PontiRadioGroupPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.animLights))).setSelectedId(animLights);
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.numLights))).setValue(numLights);
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.spdLights))).setValue(spdLights);
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.parallaxDepth))).setValue(parallaxDepth);
			// rotSpeeds, and initAngles below, are applied in X, Y, Z order, so index 0 is always
			// the X setting.
			for(int i = 0; i < rotSpeeds.length; i++)
				((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(rotSpeedsIds[i]))).setValue(rotSpeeds[i]);
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.defocus))).setValue(defocus);
			for(int i = 0; i < initAngles.length; i++)
				((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(initAnglesIds[i]))).setValue(initAngles[i]);
			((PontiSwitchPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.sensorsOn))).setChecked(sensorsOn);
			((PontiSeekBarPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.sensorRange))).setValue(sensorRange);
			((PontiSwitchPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.flingOn))).setChecked(flingOn);
			((PontiMultiCheckBoxPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.flingRotLeft))).setValue(flingRotLeft);
			((PontiMultiCheckBoxPreference) PontiProfilePreference.this.findPreferenceInHierarchy(getContext().getString(R.string.flingRotRight))).setValue(flingRotRight);
			
		}
	}
}
