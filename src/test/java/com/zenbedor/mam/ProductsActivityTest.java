/*
 * Tests the product list of one group and the product detail screen, both filled from
 * BackendServer answers. firstGroup opens group 1 and waits until five children are built. In that
 * layout, child 2*section-1 is an age section's header and child 2*section its table, so five
 * children means two sections. The detail helper adds a position first, because the detail screen
 * needs one.
 */
package com.zenbedor.mam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class ProductsActivityTest extends AppTest {

	private ProductsActivity firstGroup() throws InterruptedException {
		ProductGroupActivity groups = Robolectric.setupActivity(ProductGroupActivity.class);
		groups.getWindow().getDecorView().findViewWithTag("1").performClick();
		ProductsActivity products = follow(groups, ProductsActivity.class);
		// The group screen gets no position here. The product list is expected to load without
		// one.
		waitUntil(() -> ((LinearLayout) products.findViewById(R.id.linearLayout)).getChildCount() == 5);
		return products;
	}

	private static ImageView button(ProductsActivity products, int section, int row, int column) {
		// Sections are counted from 1. Section 1's table is child 2, and section 2's table is
		// child 4.
		TableLayout table = (TableLayout) ((LinearLayout) products.findViewById(R.id.linearLayout)).getChildAt(2 * section);
		// Rows 1 and 3 of a table hold image buttons, which the tests press and whose pictures
		// they wait for.
		return (ImageView) ((TableRow) table.getChildAt(row)).getChildAt(column);
	}

	/** The detail of the group's first product, opened by tapping it once the phone knows its position. */
	private ProductDetailActivity detail() throws InterruptedException {
		mainWithPosition();
		ProductsActivity products = firstGroup();
		// Pressing the first image of the first section opens product 1, which is MAM Original in
		// the data.
		button(products, 1, 1, 0).performClick();
		ProductDetailActivity detail = follow(products, ProductDetailActivity.class);
		// The title stays empty until the backend's answer for the product has been shown.
		waitUntil(() -> ((TextView) detail.findViewById(R.id.title)).length() > 0);
		return detail;
	}

	@Test
	public void groupShowsItsProductsByAgeThreeToARow() throws InterruptedException {
		ProductsActivity products = firstGroup();
		LinearLayout sections = (LinearLayout) products.findViewById(R.id.linearLayout);

		assertEquals("Cumik minden korosztálynak, fogszabályozó kialakítással.",
				((TextView) products.findViewById(R.id.descriptionLabel)).getText().toString());
		for (int section = 1; section <= 2; section++) {
			// Child 1 of each header is the age image.
			ImageView age = (ImageView) ((RelativeLayout) sections.getChildAt(2 * section - 1)).getChildAt(1);
			// getCreatedFromResId gives the resource the drawable came from. Expecting age_1 then
			// age_2 shows the sections follow the age order the backend sorts by.
			assertEquals("age_" + section, products.getResources().getResourceEntryName(shadowOf(age.getDrawable()).getCreatedFromResId()));
		}
		assertEquals(Arrays.asList("MAM Original", "MAM Air", "MAM Start", "MAM Night"), texts(sections.getChildAt(2)));
		// Four products, three to a row, take four table rows. Only rows 1 and 3 hold images, as
		// the button calls show.
		assertEquals(4, ((TableLayout) sections.getChildAt(2)).getChildCount());
		assertEquals(Arrays.asList("MAM Perfect 6+"), texts(sections.getChildAt(4)));

		// Pictures arrive asynchronously from imagesHost. The test waits for the last image row of
		// section 1 and the first of section 2.
		waitUntil(() -> button(products, 1, 3, 0).getDrawable() != null && button(products, 2, 1, 0).getDrawable() != null);
		button(products, 1, 1, 0).setPressed(true);
		// Pressing a button gives it a colour filter, which serves as its highlight.
		assertNotNull(button(products, 1, 1, 0).getColorFilter());
	}

	@Test
	public void detailShowsTheProductAndItsClosestShop() throws InterruptedException {
		ProductDetailActivity detail = detail();

		// The default of 0 would tell a missing extra apart from product 1.
		assertEquals(1, detail.getIntent().getIntExtra("productID", 0));
		assertEquals("MAM Original", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("Szimmetrikus, fogszabályozó cumi", "Szilikon SkinSoft felület"),
				texts(detail.findViewById(R.id.linearLayout)));
		// The distance is the string the backend formats to one decimal, measured from LATITUDE
		// and LONGITUDE.
		assertEquals(Arrays.asList("Babaáruház Belváros", "Budapest", "Váci utca 12.", "0.6"), Arrays.asList(
				((TextView) detail.findViewById(R.id.shopName)).getText().toString(),
				((TextView) detail.findViewById(R.id.shopCity)).getText().toString(),
				((TextView) detail.findViewById(R.id.shopAddress)).getText().toString(),
				((TextView) detail.findViewById(R.id.shopDistance)).getText().toString()));
		// The main picture and the descriptive picture both load after the text, so the test waits
		// for both.
		waitUntil(() -> ((ImageView) detail.findViewById(R.id.mainImage)).getDrawable() != null
				&& ((ImageView) detail.findViewById(R.id.describeImage)).getDrawable() != null);
	}

	@Test
	public void detailWithoutPositionAsksToWaitAndCloses() {
		// No mainWithPosition here, so the position statics are still the reset values.
		ProductDetailActivity detail = Robolectric.setupActivity(ProductDetailActivity.class);

		assertEquals("Még nem sikerült lekérdezni a pozíciódat. Kérlek várj!", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void listButtonShowsTheShopsThatHaveIt() throws InterruptedException {
		ProductDetailActivity detail = detail();
		detail.findViewById(R.id.listButton).performClick();
		ShopsActivity shops = follow(detail, ShopsActivity.class);
		// The adapter is set only once the shop list has come back.
		waitUntil(() -> shops.getListAdapter() != null);

		assertEquals(1, shops.getIntent().getIntExtra("mode", 0));
		// Two shops carry product 1 in the data, and the list shows them nearest first.
		assertEquals(2, shops.arrayAdapter.getCount());
		assertEquals("Babaáruház Belváros", texts(shops.arrayAdapter.getView(0, null, shops.getListView())).get(0));
		assertEquals("Kismama Centrum", texts(shops.arrayAdapter.getView(1, null, shops.getListView())).get(0));
	}

	@Test
	public void navigationButtonNavigatesToTheClosestShop() throws InterruptedException {
		ProductDetailActivity detail = detail();
		detail.findViewById(R.id.navigationButton).performClick();

		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The navigation URI holds the closest shop's latitude, then its longitude.
		assertEquals("google.navigation:q=47.4946,19.0526", intent.getDataString());
	}

	@Test
	public void menuOpensFacebookAndYoutube() throws InterruptedException {
		ProductDetailActivity detail = detail();
		// RoboMenu gives onCreateOptionsMenu a menu to fill, and returning true makes the menu
		// shown.
		Menu menu = new RoboMenu(detail);
		assertTrue(detail.onCreateOptionsMenu(menu));

		assertEquals("Facebook", menu.findItem(R.id.menuShareFacebook).getTitle());
		assertEquals("YouTube", menu.findItem(R.id.menuShareYoutube).getTitle());
		// clickMenuItem returns true only when a handler takes the item. Each item starts a VIEW
		// intent with its page's address.
		assertTrue(shadowOf(detail).clickMenuItem(R.id.menuShareFacebook));
		assertEquals("https://www.facebook.com/pages/Example-Page/100000000000000",
				shadowOf(detail).getNextStartedActivity().getDataString());
		assertTrue(shadowOf(detail).clickMenuItem(R.id.menuShareYoutube));
		assertEquals("http://www.youtube.com/user/ExampleChannel", shadowOf(detail).getNextStartedActivity().getDataString());
	}
}
