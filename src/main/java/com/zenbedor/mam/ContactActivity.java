/*
 * Displays the contact screen by inflating its layout after the shared base setup.
 */
package com.zenbedor.mam;

import android.os.Bundle;

public class ContactActivity extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
	}
}
