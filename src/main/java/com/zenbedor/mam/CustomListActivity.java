/*
 * Sets the same custom action bar title as CustomActivity but for list screens: from API level 14
 * on, the title view is inflated, filled with the activity title and shown as the action bar's
 * only content.
 */
package com.zenbedor.mam;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.zenbedor.mam.ui.MyTextView;

public class CustomListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			ActionBar actionBar = getActionBar();
			actionBar.setHomeButtonEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout customView = (RelativeLayout) inflater.inflate(R.layout.titleview, null);

			// Uses MATCH_PARENT instead of a measured pixel width, and no focus-time padding
			// correction follows, since the views are kept only as locals.
			int width = ActionBar.LayoutParams.MATCH_PARENT;
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(width, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

			MyTextView textView = (MyTextView) customView.findViewById(R.id.name);
			textView.setText(this.getTitle());

			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(customView, lp);
		}
	}

}
