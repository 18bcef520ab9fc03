package com.zenbedor.mam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ProductGroupActivity extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productgroup);
	}

	// each group's image carries its category number as its tag
	public void groupPressed(View v) {
		Intent i = new Intent(this, ProductsActivity.class);
		i.putExtra("category", (String) v.getTag());
		startActivity(i);
	}
}
