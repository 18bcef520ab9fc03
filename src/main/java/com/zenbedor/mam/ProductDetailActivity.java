/*
 * Shows one product's details: its name, main and description images, a bulleted list of
 * description lines, and the closest shop with its distance. onCreate shows a progress dialog and,
 * only when MainActivity already holds a non-"0" position, requests the product JSON for the
 * productID intent extra together with that position. Without a position it shows a toast and
 * closes. The parser listener fills the views and stores the closest shop, which navigatePressed
 * later uses to start navigation, while listButtonPressed opens the shop list for this product.
 */
package com.zenbedor.mam;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenbedor.mam.ui.MyTextView;
import com.zenbedor.mam.utils.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends CustomActivity {

	private ProgressDialog dialog;
	private int productID;
    /**
     * Null until the product response is parsed; then set from its closestShop object.
     */
    private JSONObject closestShop;
	
	private LinearLayout linearLayout;
	private MyTextView title;
	private ImageView mainImage;
	private ImageView describeImage;
    private MyTextView shopName;
    private MyTextView shopCity;
    private MyTextView shopAddress;
    private MyTextView shopDistance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productdetail);

		dialog = ProgressDialog.show(ProductDetailActivity.this, null, "Betöltés...");
		
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		title = (MyTextView) findViewById(R.id.title);
		mainImage = (ImageView) findViewById(R.id.mainImage);
		describeImage = (ImageView) findViewById(R.id.describeImage);
        shopName = (MyTextView) findViewById(R.id.shopName);
        shopCity = (MyTextView) findViewById(R.id.shopCity);
        shopAddress = (MyTextView) findViewById(R.id.shopAddress);
        shopDistance = (MyTextView) findViewById(R.id.shopDistance);
		
		// Defaults to 0 when the extra is missing.
		productID = getIntent().getIntExtra("productID", 0);
		
		if (MainActivity.latitude != null && !MainActivity.latitude.equals("0") && !MainActivity.longitude.equals("0")) {
			// Example request path: productID 12 at latitude 47.5 and longitude 19.04 gives
			// products&id=12&lat=47.5&long=19.04.
			JSONParser.parseArray(this,
					String.format("products&id=%d&lat=%s&long=%s", productID, MainActivity.latitude, MainActivity.longitude), null,
					new JSONParser.JSONParserListener() {

						@Override
						public void parsingFinished(Object result) {
							try {
								// The cast assumes the response is a single JSON object.
								JSONObject dict = (JSONObject) result;
								title.setText(dict.getString("nev"));
								// The main image is fetched under the kep name with a _full
								// suffix, while the description image uses leirokep unchanged.
								JSONParser.downloadImageAsync(ProductDetailActivity.this, dict.getString("kep") + "_full", mainImage);
								JSONParser.downloadImageAsync(ProductDetailActivity.this, dict.getString("leirokep"), describeImage);

								// dimensions
								int dphLarger = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
										.getDisplayMetrics());
								int dphSmall = (int) TypedValue
										.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
								int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources()
										.getDisplayMetrics());
								int side = (int) TypedValue
										.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
								int top = (int) TypedValue
										.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());

								JSONArray descriptions = dict.getJSONArray("descriptions");
								// Each description entry becomes a horizontal row of a pink bullet
								// icon and grey text, appended to linearLayout in array order; an
								// empty array adds no rows.
								for (int i = 0; i < descriptions.length(); i++) {
									JSONObject description = descriptions.getJSONObject(i);
									LinearLayout container = new LinearLayout(ProductDetailActivity.this);
									container.setOrientation(LinearLayout.HORIZONTAL);
									LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									layoutParams.leftMargin = dphLarger;
									layoutParams.rightMargin = dphLarger;
									layoutParams.bottomMargin = dphSmall;
									container.setLayoutParams(layoutParams);

									ImageView imageView = new ImageView(ProductDetailActivity.this);
									LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(side, top);
									imageViewParams.topMargin = dphSmall;
									imageViewParams.rightMargin = padding;
									imageView.setLayoutParams(imageViewParams);

									imageView.setImageResource(R.drawable.list_ico_12x10_pink);
									container.addView(imageView);

									MyTextView textView = new MyTextView(ProductDetailActivity.this, "HelveNeuLTRom.otf");
									textView.setText(description.getString("leiras"));
									textView.setTextColor(Color.rgb(147, 149, 152));
									container.addView(textView);

									linearLayout.addView(container);
								}

                                // A missing or non-object closestShop throws JSONException, which
                                // skips the shop fields and leaves closestShop null, while the
                                // rows already added stay.
                                closestShop = dict.getJSONObject("closestShop");
                                if (closestShop != null) {
                                    shopName.setText(closestShop.getString("nev"));
                                    shopCity.setText(closestShop.getString("varos"));
                                    shopAddress.setText(closestShop.getString("utca"));
                                    shopDistance.setText(closestShop.getString("distance"));
                                }
							} catch (JSONException e) {
							}

							// Runs after the try, so the dialog closes even when a field is
							// missing and parsing stops partway.
							dialog.dismiss();
						}

						@Override
						public void parsingFailed(Exception ex) {
							finish();
						}
					});
		} else {
			// With no stored position yet, the user gets a short message and the screen closes at
			// once.
			Toast.makeText(this, "Még nem sikerült lekérdezni a pozíciódat. Kérlek várj!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Opens the shop list in mode 1 with this product's ID, unlike the mode 0 sent from the home
	 * screen.
	 */
	public void listButtonPressed(View v) {
		Intent i = new Intent(this, ShopsActivity.class);
		i.putExtra("mode", 1);
		i.putExtra("productID", productID);
		startActivity(i);
	}

    public void navigatePressed(View v) {
        String navigation = "google.navigation:q=";
        try {
            // Builds google.navigation:q=y,x, so y sits in the latitude slot and x in the
            // longitude slot. Before the response arrives closestShop is null, the resulting
            // exception falls to the generic catch, and the tap does nothing.
            navigation += closestShop.getString("y") + "," + closestShop.getString("x");
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(navigation));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Nem található navigációs alkalmazás a készüléken!", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both share items open fixed web pages and return true to mark the item as handled; other
		// items go to the superclass.
		switch (item.getItemId()) {
		case R.id.menuShareFacebook:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/Example-Page/100000000000000"));
			startActivity(browserIntent);
			break;

		case R.id.menuShareYoutube:
			Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/user/ExampleChannel"));
			startActivity(browserIntent2);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_productdetail, menu);
		return true;
	}
}
