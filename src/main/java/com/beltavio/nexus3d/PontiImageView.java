package com.beltavio.nexus3d;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows one opaque colour; the colour and gray pickers give it as 0xRRGGBB.
 */
public class PontiImageView extends ImageView {

	public PontiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int rgb) {
		setImageDrawable(new android.graphics.drawable.ColorDrawable(0xff000000 | rgb));
	}
}
