/*
 * Tests the main screen and the screens it opens: the title bar and cycling image, how a position
 * fix is kept, and that location updates stop on destroy. They also cover the location settings
 * prompt and the three menu rows. Further tests reach the group and contact screens, and check
 * that the shops screen gives up when no position is known.
 */
package com.zenbedor.mam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.plymouthsoftware.android.commons.graphics.drawable.CyclicTransitionDrawable;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	@Test
	public void startsWithTitleBarAndCyclingImage() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		TextView title = main.getActionBar().getCustomView().findViewById(R.id.name);
		assertEquals("MAM", title.getText().toString());
		assertTrue(((ImageView) main.findViewById(R.id.mainImage)).getDrawable() instanceof CyclicTransitionDrawable);
	}

	@Test
	public void keepsAFixUntilAMoreAccurateOneComes() {
		// The first fix, accurate to 10 m, has to land in the string statics exactly as "47.5" and
		// "19.05".
		MainActivity main = mainWithPosition();
		assertEquals("47.5", MainActivity.latitude);
		assertEquals("19.05", MainActivity.longitude);

		// A later fix accurate to only 500 m, at a different place, is expected to leave the
		// stored position unchanged.
		shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix(46.0, 20.0, 500));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("47.5", MainActivity.latitude);
		assertEquals("19.05", MainActivity.longitude);
	}

	@Test
	public void stopsTrackingWhenDestroyed() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		LocationManager locationManager = controller.get().getSystemService(LocationManager.class);

		// After the full lifecycle down to destroy, an empty listener list shows that location
		// updates were removed.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void asksForLocationSettingsOnlyWhenLocationIsOff() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Right after setup, with the providers as Robolectric leaves them, no dialog has been
		// shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		LocationManager locationManager = controller.get().getSystemService(LocationManager.class);
		// Both providers must be off to trigger the prompt. Passing through pause and resume is
		// what brings the dialog up, so the check is expected to run on resume.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		controller.pause().resume();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Clicking runs the button's listener. The idle then lets the started settings intent be
		// recorded.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
	}

	@Test
	public void menuEntriesOpenTheirScreens() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		main.findViewById(R.id.firstRow).performClick();
		Intent shops = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopsActivity.class.getName(), shops.getComponent().getClassName());
		// The default of -1 tells a missing extra apart from mode 0, the nearby-shops list.
		// ProductsActivityTest expects mode 1 when the list is opened from a product.
		assertEquals(0, shops.getIntExtra("mode", -1));

		main.findViewById(R.id.secondRow).performClick();
		assertEquals(ProductGroupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.thirdRow).performClick();
		assertEquals(ContactActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void productGroupOpensItsProducts() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.secondRow).performClick();
		ProductGroupActivity groups = follow(main, ProductGroupActivity.class);

		// Each group view's tag is its category as a String, and ProductGroupActivity forwards
		// that tag unchanged as the "category" extra.
		groups.getWindow().getDecorView().findViewWithTag("3").performClick();
		Intent products = shadowOf(groups).getNextStartedActivity();
		assertEquals(ProductsActivity.class.getName(), products.getComponent().getClassName());
		assertEquals("3", products.getStringExtra("category"));
	}

	@Test
	public void contactShowsItsTextsAndLink() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.thirdRow).performClick();
		ContactActivity contact = follow(main, ContactActivity.class);

		assertEquals("Kapcsolat", contact.getTitle().toString());
		// The texts come back in layout order: heading, prompt, then the link.
		assertEquals(Arrays.asList("MAM Magyarország", "További információért látogass el a weboldalunkra:", "http://www.mambaby.com"),
				texts(contact.findViewById(android.R.id.content)));
		// The first child of the content frame is the layout's root. Its third child is the link's
		// TextView.
		ViewGroup content = (ViewGroup) ((ViewGroup) contact.findViewById(android.R.id.content)).getChildAt(0);
		Spanned link = (Spanned) ((TextView) content.getChildAt(2)).getText();
		// A URLSpan carrying the address shows the text is a real link, not just plain text that
		// looks like one.
		assertEquals("http://www.mambaby.com", link.getSpans(0, link.length(), URLSpan.class)[0].getURL());
	}

	@Test
	public void shopsWithoutPositionAskToWaitAndClose() {
		// With the statics reset and no fix given, the screen is expected to toast and finish at
		// once, without asking the backend.
		ShopsActivity shops = Robolectric.setupActivity(ShopsActivity.class);

		assertEquals("Még nem sikerült lekérdezni a pozíciódat. Kérlek várj!", ShadowToast.getTextOfLatestToast());
		assertTrue(shops.isFinishing());
	}
}
