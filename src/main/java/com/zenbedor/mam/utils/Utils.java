/*
 * Asks the user to turn location on, through a dialog linking to the system settings, only when
 * neither GPS nor network location is enabled.
 */
package com.zenbedor.mam.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class Utils {

	/**
	 * With cancelable false, the back button cannot dismiss the dialog, so only the settings
	 * button closes it.
	 */
	public static void showLocationDialog(final Activity activity, LocationManager locationManager, boolean cancelable) {
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return;
		}

		new AlertDialog.Builder(activity)
				.setTitle("Helymeghatározás")
				.setMessage("A helymeghatározás ki van kapcsolva. Kapcsold be a közeli üzletek kereséséhez!")
				.setCancelable(cancelable)
				.setPositiveButton("Beállítások", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Nothing here checks the providers again after the user returns from the
						// settings screen.
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).show();
	}
}
