/*
 * Tests the shops list that the main screen's first row opens, and what happens when loading it
 * fails or returns something other than a list. nearbyShops gives a position, follows the intent
 * and waits until the list adapter is set. Other tests build the screen directly once a position
 * exists, sometimes against another server or none.
 */
package com.zenbedor.mam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopsActivityTest extends AppTest {

	private ShopsActivity nearbyShops() throws InterruptedException {
		MainActivity main = mainWithPosition();
		main.findViewById(R.id.firstRow).performClick();
		ShopsActivity shops = follow(main, ShopsActivity.class);
		waitUntil(() -> shops.getListAdapter() != null);
		return shops;
	}

	@Test
	public void listsShopsNearestFirst() throws InterruptedException {
		ShopsActivity shops = nearbyShops();

		// The header view counts in the ListView but not in the adapter.
		assertEquals(1, shops.getListView().getHeaderViewsCount());
		assertEquals(3, shops.arrayAdapter.getCount());
		// Each row's first five texts are the name, city line, address, distance and unit. Rows
		// come nearest first.
		String[][] expected = {
				{ "Babaáruház Belváros", "1052 Budapest", "Váci utca 12.", "0.6", "km" },
				{ "Pici Baba Bolt", "2000 Szentendre", "Fő tér 3.", "18.9", "km" },
				{ "Kismama Centrum", "Szeged", "Kárász utca 5.", "161.8", "km" } };
		for (int i = 0; i < expected.length; i++) {
			View row = shops.arrayAdapter.getView(i, null, shops.getListView());
			assertEquals(Arrays.asList(expected[i]), texts(row).subList(0, 5));
			// Rows alternate in colour: even rows 0 and 2 are light grey (243), odd rows are
			// white.
			int colour = i % 2 == 0 ? Color.argb(255, 243, 243, 243) : Color.WHITE;
			assertEquals(colour, ((ColorDrawable) row.getBackground()).getColor());
		}
	}

	@Test
	public void rowAndItsButtonNavigateToTheShop() throws InterruptedException {
		ShopsActivity shops = nearbyShops();
		View row = shops.arrayAdapter.getView(0, null, shops.getListView());

		// Tapping the row and tapping its own button must both navigate to the same shop.
		row.performClick();
		Intent intent = shadowOf(shops).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("google.navigation:q=47.4946,19.0526", intent.getDataString());

		row.findViewById(R.id.navigationButton).performClick();
		assertEquals("google.navigation:q=47.4946,19.0526", shadowOf(shops).getNextStartedActivity().getDataString());
	}

	@Test
	public void failedLoadShowsErrorAndCloses() throws InterruptedException {
		mainWithPosition();
		// With the server stopped the request fails. The screen is expected to toast "Hiba! " plus
		// a reason and then finish.
		backend.stop();
		ShopsActivity unreachable = Robolectric.setupActivity(ShopsActivity.class);
		waitUntil(unreachable::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Hiba! "));

		ConnectivityManager connectivity = (ConnectivityManager) unreachable.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the expected message names the missing connection instead.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ShopsActivity offline = Robolectric.setupActivity(ShopsActivity.class);
		waitUntil(offline::isFinishing);
		assertEquals("Hiba! Nincs internetkapcsolat!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void answerThatIsNoListOfShopsClosesOrListsNone() throws Exception {
		mainWithPosition();
		// An empty body and a bare "0" both have to close the screen.
		for (String body : new String[] { "", "0" }) {
			HttpServer server = answering(body);
			ShopsActivity shops = Robolectric.setupActivity(ShopsActivity.class);
			waitUntil(shops::isFinishing);
			// Each server is stopped before the next is created.
			server.stop(0);
		}

		HttpServer server = answering("{}");
		ShopsActivity shops = Robolectric.setupActivity(ShopsActivity.class);
		// The test waits for the loading dialog to close, which marks the end of the load.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.stop(0);
		// An empty JSON object is expected to keep the screen open. Its one list item is the
		// header alone, with no shops.
		assertFalse(shops.isFinishing());
		assertEquals(1, shops.getListView().getCount());
	}
}
