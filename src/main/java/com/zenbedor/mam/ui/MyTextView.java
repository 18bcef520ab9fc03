/*
 * Applies a typeface loaded from the app's assets, named either by the constructor argument or by
 * the ttf_name XML attribute. Loaded typefaces are kept in a static cache keyed by asset name, so
 * all instances share one Typeface per file.
 */
package com.zenbedor.mam.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;

/**
 * TextView that uses a font loaded from the assets, named by the ttf_name attribute.
 */
public class MyTextView extends TextView {
	String TAG = this.getClass().getName();

	static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>(4);

	Context context;
	String ttfName;

	public MyTextView(Context context, String font) {
		super(context);

		this.context = context;
		this.ttfName = font;

		init();
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		// Layout editor previews skip font loading and keep the default typeface.
		if (isInEditMode())
			return;

		// The ttf_name lookup does not depend on i, so every pass applies the same font.
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			Log.i(TAG, attrs.getAttributeName(i));
			ttfName = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.zenbedor.mam", "ttf_name");
			init();
		}
	}

	private void init() {
		setTypeface(getFont(context, ttfName));
	}

	public static Typeface getFont(Context c, String fontName) {
		Typeface font = fontCache.get(fontName);
		if (font == null) {
			font = Typeface.createFromAsset(c.getAssets(), fontName);
			fontCache.put(fontName, font);
		}

		return font;
	}

	@Override
	public void setTypeface(Typeface tf) {
		super.setTypeface(tf);
	}
}
