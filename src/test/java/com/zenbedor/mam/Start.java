package com.zenbedor.mam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenbedor.mam.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test (the default test run leaves it out): with the backend stand-in on 127.0.0.1,
 * launches the activity that the manifest names MAIN/LAUNCHER under Robolectric and prints its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Points Constants at the server before any activity is created, in case it sends a
		// request on create.
		BackendServer backend = AppTest.pointAppAtBackend();
		Context context = RuntimeEnvironment.getApplication();
		// The class is looked up through the manifest, so renaming the launcher activity needs no
		// change here.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();

		System.out.println("=== " + activity.getTitle() + " (" + screen.getSimpleName() + ") ===");
		for (String text : AppTest.texts(activity.findViewById(android.R.id.content))) {
			System.out.println(text);
		}
		backend.stop();
	}
}
