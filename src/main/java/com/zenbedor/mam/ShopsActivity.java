/*
 * Lists shops in a ListView below a header image, using the position stored in
 * MainActivity.latitude and longitude. The "mode" extra picks the request: 0 asks for shops near
 * that position, and 1 asks for the product given by "productID" with all=1. The resulting
 * ArrayList of JSONObject is handed to ShopsAdapter. With no position, a toast is shown and the
 * screen closes.
 */
package com.zenbedor.mam;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenbedor.mam.adapters.ShopsAdapter;
import com.zenbedor.mam.utils.JSONParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShopsActivity extends CustomListActivity {
	ShopsAdapter arrayAdapter;
	private ProgressDialog dialog;
	private int mMode;
	private ArrayList<JSONObject> array;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView imageView = new ImageView(this);
		imageView.setAdjustViewBounds(true);
		imageView.setImageResource(R.drawable.shop_img_640x506);
		// The header is added before any adapter is set; as a ListView header it takes list
		// position 0.
		getListView().addHeaderView(imageView);
		getListView().setScrollingCacheEnabled(true);
		getListView().setCacheColorHint(Color.WHITE);

		// A position is required; "0" means it has not been determined yet
		if (MainActivity.latitude == null ||
				MainActivity.longitude.equals("0") ||
				MainActivity.latitude.equals("0")) {
			Toast.makeText(ShopsActivity.this,
					"Még nem sikerült lekérdezni a pozíciódat. Kérlek várj!",
					Toast.LENGTH_SHORT).show();
			finish();
		}
		else {
			Intent intent = getIntent();
			// With no extra the mode is 0, the plain shop search.
			mMode = intent.getIntExtra("mode", 0);
			String urlParams = null;
			if (mMode == 0) {
				urlParams = String.format("shops&lat=%s&long=%s", MainActivity.latitude,
						MainActivity.longitude);
			} else if (mMode == 1) {
				int productID = intent.getIntExtra("productID", 0);
				// For example, productID 5 at latitude "47.5" and longitude "19.0" gives
				// "products&id=5&lat=47.5&long=19.0&all=1".
				urlParams = String.format("products&id=%d&lat=%s&long=%s&all=1",
						productID, MainActivity.latitude, MainActivity.longitude);
			}

			dialog = ProgressDialog.show(this, null, "Betöltés...");
			JSONParser.parseArray(this, urlParams, null, new JSONParser.JSONParserListener() {

				@Override
				public void parsingFinished(Object result) {
					if (dialog != null) {
						dialog.dismiss();
					}
					// Clearing the field after dismissing it keeps a later callback from
					// dismissing it again.
					dialog = null;
					// Any result that isn't an ArrayList clears the adapter, leaving only the
					// header.
					array = result instanceof ArrayList ? (ArrayList<JSONObject>) result : null;
					if (array == null) {
						setListAdapter(null);
					} else {
						arrayAdapter = new ShopsAdapter(ShopsActivity.this,
								R.layout.list_shops, array);
						setListAdapter(arrayAdapter);
					}
				}

				@Override
				public void parsingFailed(Exception ex) {
					finish();
				}
			});
		}
	}
}
