/*
 * Base activity that, from API level 14 on, replaces the action bar title with a custom view
 * inflated from titleview, whose text view shows the activity title. onCreate sets the custom view
 * at full screen width in pixels. Once the window gains focus and layout is done,
 * onWindowFocusChanged compares that width with the view's real width and shifts the title by the
 * gap.
 */
package com.zenbedor.mam;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.zenbedor.mam.ui.MyTextView;

public class CustomActivity extends Activity {
	RelativeLayout customView;
	MyTextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Below API level 14 no custom view is built, so customView stays null and the focus
		// handler does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			ActionBar actionBar = getActionBar();
			actionBar.setHomeButtonEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			customView = (RelativeLayout) inflater.inflate(R.layout.titleview, null);

			int width = getResources().getDisplayMetrics().widthPixels;
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(width, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

			textView = (MyTextView) customView.findViewById(R.id.name);
			textView.setText(this.getTitle());

			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(customView, lp);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			if (customView != null) {
				int width = getResources().getDisplayMetrics().widthPixels;
				int measuredWidth = customView.getWidth();
				if (measuredWidth != width) {
					// Example: a 720 px screen with the view laid out at 640 px gives 80 px of
					// left padding. textView is non-null here because it is set together with
					// customView.
					textView.setPadding(width - measuredWidth, 0, 0, 0);
				}
			}
		}
	}

}
