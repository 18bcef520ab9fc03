/*
 * Home screen that starts a cycling image animation, sends three buttons to other screens and
 * keeps the device position in the static latitude and longitude strings, which other activities
 * read. onCreate and onResume register this activity as a location listener. onResume also seeds
 * the position from the last known GPS fix, or else the network fix. onLocationChanged then
 * replaces the stored position only when the new fix is not less accurate than the previous one,
 * and onDestroy unregisters the listener.
 */
package com.zenbedor.mam;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.plymouthsoftware.android.commons.graphics.drawable.CyclicTransitionDrawable;
import com.zenbedor.mam.utils.Utils;

public class MainActivity extends CustomActivity implements LocationListener {

	/**
	 * Stays "0" until a fix arrives; ProductDetailActivity treats "0" as a position that is not
	 * yet known.
	 */
	public static String latitude = "0";
	public static String longitude = "0";
	private LocationManager mlocManager;
	/**
	 * Static, so the accuracy comparison carries over between instances; onResume overwrites it
	 * each time.
	 */
	static Location previousLocation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mlocManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Minimum time 0 ms and minimum distance 1500 m between network updates.
		mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1500, this);

		// start image animation
		CyclicTransitionDrawable transition = new CyclicTransitionDrawable(new Drawable[] {
				getResources().getDrawable(R.drawable.mam_img_640x586_1),
				getResources().getDrawable(R.drawable.mam_img_640x586_2),
				getResources().getDrawable(R.drawable.mam_img_640x586_3) });

		transition.startTransition(800, 2500);

		ImageView imageView = (ImageView) findViewById(R.id.mainImage);
		imageView.setImageDrawable(transition);

	}

	public void shopsPressed(View v) {
		Intent i = new Intent(this, ShopsActivity.class);
		// Mode 0 opens the shop list without a product; ProductDetailActivity sends mode 1
		// together with a productID.
		i.putExtra("mode", 0);
		startActivity(i);
	}

	public void productsPressed(View v) {
		Intent i = new Intent(this, ProductGroupActivity.class);
		startActivity(i);
	}

	public void contactPressed(View v) {
		Intent i = new Intent(this, ContactActivity.class);
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Accuracy is a radius in metres, so larger is worse, and 0 means no accuracy is known.
		// Example: with a previous accuracy of 50, a new fix of 30 or 50 is accepted and a fix of
		// 80 is ignored.
		if (previousLocation == null || previousLocation.getAccuracy() == 0 || !(location.getAccuracy() > previousLocation.getAccuracy())) {
			latitude = Double.toString(location.getLatitude());
			longitude = Double.toString(location.getLongitude());
			previousLocation = location;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onResume() {
		super.onResume();

		mlocManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// check last known locations
		try {
			previousLocation = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (previousLocation == null) {
				previousLocation = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (previousLocation != null) {
				latitude = Double.toString(previousLocation.getLatitude());
				longitude = Double.toString(previousLocation.getLongitude());
			}

			// Network requests here use a 3000 m minimum distance and GPS uses 20 m, both with no
			// minimum time.
			mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 3000, this);
			mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 20, this);

			Utils.showLocationDialog(this, mlocManager, false);
			
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		// Removes every location update request made for this listener, for both providers.
		mlocManager.removeUpdates(this);
		super.onDestroy();
	}
}
