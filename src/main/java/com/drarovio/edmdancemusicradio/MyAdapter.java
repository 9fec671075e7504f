/*
 * Adapts an ArrayList of Station for a list view. ArrayAdapter keeps the list and supplies
 * getItem, and getView fills one row for each position.
 */
package com.drarovio.edmdancemusicradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** One row a station: R.id.label shows its name, the hidden R.id.value holds its link. */
public class MyAdapter extends ArrayAdapter<Station> {

	public MyAdapter(Context context, ArrayList<Station> stations) {
		super(context, R.layout.row, stations);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is overwritten safely because both text fields are set on every call.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.row, parent, false);
		Station station = getItem(position);
		((TextView) row.findViewById(R.id.label)).setText(station.getName());
		((TextView) row.findViewById(R.id.value)).setText(station.getLink());
		return row;
	}
}
