/*
 * Reacts to each drawable-state change by adding or removing a colour filter on the image.
 */
package com.zenbedor.mam.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageButton;

/**
 * ImageButton that shades its image while it is pressed.
 */
public class SAutoBgImageButton extends ImageButton {

	public SAutoBgImageButton(Context context) {
		super(context);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		if (isPressed()) {
			// Alpha 100 of 255 darkens opaque pixels by about 39%, and SRC_ATOP leaves transparent
			// areas clear.
			setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
	}
}
