/*
 * Shows shop JSON objects as list rows and starts navigation to a shop's coordinates when a row or
 * its button is tapped. getView inflates a row only when none is recycled, stores a ViewHolder as
 * its tag and rebinds the holder's coordinates and texts from the current item on every call. Both
 * click listeners fetch the holder from the tag at click time, so they use the item last bound to
 * that view.
 */
package com.zenbedor.mam.adapters;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbedor.mam.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopsAdapter extends ArrayAdapter<JSONObject> {

    public boolean isScrolling;
    Context context;
    int resource;

    public ShopsAdapter(Context context, int textViewResourceId, ArrayList<JSONObject> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.resource = textViewResourceId;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        JSONObject shop = getItem(position);

        // Holders and listeners are created only for fresh rows; recycled rows keep theirs, so the
        // listeners must read the holder through the tag rather than capture this one.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(resource, null);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                        navigatePressed(holder.x, holder.y);
                }
            });
            holder = new ViewHolder();
            try {
                holder.id = shop.getInt("id");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.city = (TextView) convertView.findViewById(R.id.city);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.navigationButton = (Button) convertView.findViewById(R.id.navigationButton);
            holder.navigationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's parent must be the row view carrying the tag; nesting the
                    // button deeper would return a view without a holder.
                    ViewHolder holder = (ViewHolder) ((View) v.getParent()).getTag();
                    navigatePressed(holder.x, holder.y);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even positions get light grey (243,243,243) and odd ones white; the color is set on
        // every call because a recycled row may come from the other parity.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.argb(255, 243, 243, 243));
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }
        // Binding stops at the first missing or mistyped key: fields assigned before it take the
        // new item's values and the rest keep those from the view's earlier use.
        try {
            // A non-empty irsz is followed by a space, so irsz "1234" with varos "X" gives the
            // city line "1234 X", while an empty irsz leaves just "X".
            String irsz = "";
            if (!shop.getString("irsz").equals("")) {
                irsz = shop.getString("irsz") + " ";
            }
            holder.id = shop.getInt("id");
            holder.x = shop.getDouble("x");
            holder.y = shop.getDouble("y");

            holder.name.setText(shop.getString("nev"));
            holder.city.setText(irsz + shop.getString("varos"));
            holder.address.setText(shop.getString("utca"));
            holder.distance.setText(shop.getString("distance"));

        } catch (JSONException e) {} catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public void navigatePressed(double x, double y) {
        try {
            // The query puts y before x, so x = 19.0 and y = 47.5 yields
            // google.navigation:q=47.5,19.0.
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:q=" + y + "," + x));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(i);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Nem található navigációs alkalmazás a készüléken!", Toast.LENGTH_LONG).show();

        } catch (Exception ex) {

        }
    }

    static class ViewHolder {
        int id;
        TextView name;
        TextView address;
        TextView city;
        TextView distance;
        double x, y;
        Button navigationButton;

        ViewHolder() {
        }
    }
}
