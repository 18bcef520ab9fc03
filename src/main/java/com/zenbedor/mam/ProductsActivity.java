/*
 * Fetches the products of the category named by the intent's "category" extra, shows that
 * category's "leiras" text, and builds a scrolling grid of them grouped by "korhat_id". Each group
 * gets a header (a divider line and an age icon) and its own table, where items fill pairs of rows
 * three at a time: names in the upper row, image buttons in the lower. createNewCategory sets up
 * the table, the current row pair and the counter curNoX, and addNewItem adds to them, so a
 * category must be created before its first item. Tapping an image opens ProductDetailActivity for
 * that product.
 */
package com.zenbedor.mam;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zenbedor.mam.ui.MyTextView;
import com.zenbedor.mam.ui.SAutoBgImageButton;
import com.zenbedor.mam.utils.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsActivity extends CustomActivity {
	private ProgressDialog dialog;
	private LinearLayout linearLayout;
	private MyTextView descriptionLabel;
	/**
	 * Table of the section currently being filled; every new row pair is added to it.
	 */
	private TableLayout tableLayout;
	/**
	 * Upper row of the current pair, which holds the product names.
	 */
	private TableRow tableRow;
	/**
	 * Lower row of the current pair, which holds the image buttons, so each name sits in the same
	 * column as its image.
	 */
	private TableRow tableRow2;
	/**
	 * Items in the current row pair, from 0 to 3; reaching 3 makes addNewItem open a new pair.
	 */
	private int curNoX = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_products);

		// Both listener callbacks dismiss this dialog.
		dialog = ProgressDialog.show(this, null, "Betöltés...");
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		descriptionLabel = (MyTextView) findViewById(R.id.descriptionLabel);

		Intent intent = getIntent();
		String category = intent.getStringExtra("category");
		// The result is read as a JSONObject with a "cat" object and a "products" array.
		JSONParser.parseArray(this, "products&cat=" + category, null,
				new JSONParser.JSONParserListener() {
					@Override
					public void parsingFinished(Object result) {
						try {
							JSONObject dict = (JSONObject) result;
							JSONObject cat = dict.getJSONObject(
									"cat");
							descriptionLabel.setText
								(cat.getString("leiras"));

							JSONObject obj;
							String lastCatId = null;
							JSONArray products = dict
									.getJSONArray("products");
							if (products != null) {
								// The first product's age id seeds lastCatId, so the loop below
								// adds the first item to this section instead of opening a second
								// header for it.
								lastCatId = ((JSONObject) products.get(0))
										.getString("korhat_id");
								createNewCategory(lastCatId);
							}
							// Products arrive grouped by age category; start a new section whenever it changes
							for (int i = 0; i < products.length(); ++i) {
								obj = products.getJSONObject(i);
								if (obj.getString("korhat_id")
										.equals(lastCatId)) {
									addNewItem(obj);
								}
								else {
									lastCatId = obj.getString("korhat_id");
									createNewCategory(lastCatId);
									addNewItem(obj);
								}
							}
						} catch (JSONException e1) {
						}

						// Reached even after a JSONException, so the dialog closes and any
						// sections already built stay on screen.
						dialog.dismiss();
					}

					@Override
					public void parsingFailed(Exception ex) {
						// A failed request closes the screen and returns to the previous one.
						dialog.dismiss();
						finish();
					}
				});
	}

	/**
	 * Appends a header and then a new table to linearLayout, so sections stack in the order they
	 * arrive, and resets curNoX so the next item starts a fresh row pair.
	 */
	private void createNewCategory(String categoryId) {
		// Converts 10dp to pixels for this screen's density; at density 2.0 this gives 20px.
		int bottomMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics());

		tableLayout = new TableLayout(this);
		LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tableParams.bottomMargin = bottomMargin;
		tableParams.gravity = Gravity.CENTER;
		tableLayout.setLayoutParams(tableParams);

		tableRow = new TableRow(this);
		tableRow.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		tableLayout.addView(tableRow);

		tableRow2 = new TableRow(this);
		tableRow2.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		tableLayout.addView(tableRow2);

		curNoX = 0;

		int marginPixel = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
						.getDisplayMetrics());
		int ageIconPixel = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 35, getResources()
						.getDisplayMetrics());
		int ageLeftMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
						.getDisplayMetrics());
		RelativeLayout relativeLayout = new RelativeLayout(this);
		LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.setMargins(0, 0, 0, bottomMargin);
		relativeLayout.setLayoutParams(relativeLayoutParams);

		ImageView newLine = new ImageView(this);
		LayoutParams lineParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lineParams.topMargin = marginPixel;
		newLine.setImageResource(R.drawable.line_616x10);
		newLine.setLayoutParams(lineParams);
		relativeLayout.addView(newLine);

		ImageView newAge = new ImageView(this);
		LayoutParams ageParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		ageParams.leftMargin = ageLeftMargin;
		ageParams.width = ageIconPixel;
		ageParams.height = ageIconPixel;
		newAge.setLayoutParams(ageParams);
		// The age icon is looked up by drawable name, for example id "12" selects age_12.
		int resID = getResources().getIdentifier(
				"age_" + categoryId, "drawable", getPackageName());
		newAge.setImageResource(resID);
		relativeLayout.addView(newAge);

		linearLayout.addView(relativeLayout);
		linearLayout.addView(tableLayout);
	}

	private void addNewItem(JSONObject item) {
		// Three items per row; open a new pair of text/image rows when the current one is full
		if (curNoX == 3) {
			curNoX = 0;
			tableRow = new TableRow(this);
			tableRow.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			tableLayout.addView(tableRow);

			tableRow2 = new TableRow(this);
			tableRow2.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			tableLayout.addView(tableRow2);
		}
		try {
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			int wS = displayMetrics.widthPixels;
			// Each cell takes a third of the screen width, with height set by the 1.4333 ratio; on
			// a 1080px-wide screen iW is 360 and iH is (int)(360 / 1.4333) = 251.
			int iW = wS / 3;
			int iH = (int) (iW / 1.4333);

			MyTextView textView = new MyTextView(this,
					"HelveticaNeue-Bold.otf");
			textView.setMaxLines(2);
			textView.setTextColor(Color.rgb(147, 149, 152));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textView.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			textView.setText(item.getString("nev"));
			textView.setSingleLine(false);
			textView.setWidth(iW);

			SAutoBgImageButton button = new SAutoBgImageButton(this);
			button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			TableRow.LayoutParams buttonParams = new TableRow.LayoutParams(iW,
					iH);
			button.setLayoutParams(buttonParams);
			button.setBackgroundColor(Color.TRANSPARENT);
			// The tag carries the product's "id"; onClick casts it to String and parses it as an
			// int, so the id has to arrive as a numeric string.
			button.setTag(item.get("id"));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String productID = (String) v.getTag();

					Intent intent = new Intent(
							ProductsActivity.this, ProductDetailActivity.class);
					intent.putExtra("productID", Integer.parseInt(productID));
					ProductsActivity.this.startActivity(intent);
				}
			});

			tableRow2.addView(button);
			tableRow.addView(textView);

			// An image is downloaded into the button only when "kep" is non-empty; otherwise the
			// button stays transparent.
			if (!item.getString("kep").equals("")) {
				JSONParser.downloadImageAsync(this, item.getString("kep"),
						button);
			}
		} catch (JSONException e) {
		}
		// Counted after the try block, so an item whose fields failed to parse still uses up a
		// column slot.
		++curNoX;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
}
