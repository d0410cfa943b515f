/*
 * Shows a list of named rows, each with sixteen code cells, and filters it by name. OriginalList
 * keeps the full list and FilteredList the one currently shown; both start as the list given to
 * the constructor. getCount, getItem and getView all read FilteredList, and the filter's
 * publishResults swaps in a new list and asks the view to redraw.
 */
package com.norlarix.madridmetro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class SpLineAdapter extends SimpleAdapter implements Filterable {

	private Context myContext;
	private ArrayList<HashMap<String, String>> FilteredList;
	private ArrayList<HashMap<String, String>> OriginalList;

	ColorStateList textCols;
	private LayoutInflater mInflater;

	public SpLineAdapter(Context context,
			ArrayList<HashMap<String, String>> items, int resource,
			String[] from, int[] to) {
		super(context, items, resource, from, to);
		this.myContext = context;
		OriginalList = items;
		FilteredList = items;
		mInflater = LayoutInflater.from(this.myContext);
	}

	/**
	 * The count comes from the filtered list, so the ListView only sees rows that passed the last
	 * filter.
	 */
	public int getCount() {
		return FilteredList.size();
	}

	public Object getItem(int position) {
		return FilteredList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are built here from listrowd instead of through the superclass binding, and the given
	 * view is reused when there is one.
	 */
	public View getView(int position, View v, ViewGroup parent) {

		if (v == null) {
			v = mInflater.inflate(R.layout.listrowd, null);
		}

		TextView tvName = v.findViewById(R.id.nam);
		TextView tva1 = v.findViewById(R.id.a1);
		TextView tvb1 = v.findViewById(R.id.b1);
		TextView tvc1 = v.findViewById(R.id.c1);
		TextView tvd1 = v.findViewById(R.id.d1);
		TextView tve1 = v.findViewById(R.id.e1);
		TextView tvf1 = v.findViewById(R.id.f1);
		TextView tvg1 = v.findViewById(R.id.g1);
		TextView tvh1 = v.findViewById(R.id.h1);
		TextView tvi1 = v.findViewById(R.id.i1);
		TextView tvj1 = v.findViewById(R.id.j1);
		TextView tvk1 = v.findViewById(R.id.k1);
		TextView tvl1 = v.findViewById(R.id.l1);
		TextView tvm1 = v.findViewById(R.id.m1);
		TextView tvn1 = v.findViewById(R.id.n1);
		TextView tvo1 = v.findViewById(R.id.o1);
		TextView tvp1 = v.findViewById(R.id.p1);

		// The name view's layout colour is captured once so it can be restored on every bind.
		// Without the reset below, a recycled row that was grey for a line not live would stay
		// grey.
		if (textCols == null) {
			textCols = tvName.getTextColors();
		}

		// Keys a to p fill the sixteen code cells, and a missing key shows as an empty cell.
		HashMap<String, String> itm = FilteredList.get(position);

		tvName.setText(itm.get("name"));
		tva1.setText(itm.get("a"));
		tvb1.setText(itm.get("b"));
		tvc1.setText(itm.get("c"));
		tvd1.setText(itm.get("d"));
		tve1.setText(itm.get("e"));
		tvf1.setText(itm.get("f"));
		tvg1.setText(itm.get("g"));
		tvh1.setText(itm.get("h"));
		tvi1.setText(itm.get("i"));
		tvj1.setText(itm.get("j"));
		tvk1.setText(itm.get("k"));
		tvl1.setText(itm.get("l"));
		tvm1.setText(itm.get("m"));
		tvn1.setText(itm.get("n"));
		tvo1.setText(itm.get("o"));
		tvp1.setText(itm.get("p"));
		tvName.setTextColor(textCols);

		// Only an explicit live value of N greys the name; a missing key keeps the normal colour.
		String live = itm.get("live");
		if (live != null) {
			if (live.equals("N")) {
				tvName.setTextColor(Color.LTGRAY);
			}
		}

		return v;
	}

	public Filter getFilter() {

		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null or empty constraint restores the full original list. Otherwise the match
				// is a case-insensitive substring test on name: constraint "BC" keeps a row named
				// "Abcd" because "abcd" contains "bc".
				FilterResults results = new FilterResults();
				ArrayList<HashMap<String, String>> FilteredArrayNames = new ArrayList<HashMap<String, String>>();
				if (constraint == null || constraint.length() == 0) {
					results.values = OriginalList;
					results.count = OriginalList.size();
				} else {
					int lval = OriginalList.size();
					for (int i = 0; i < lval; i++) {
						HashMap<String, String> itm = OriginalList.get(i);

						String dataNames = itm.get("name");

						if (dataNames.toLowerCase().contains(
								constraint.toString().toLowerCase()))
							FilteredArrayNames.add(itm);
					}
					results.values = FilteredArrayNames;
					results.count = FilteredArrayNames.size();
				}
				return results;
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the UI thread after performFiltering. Replacing FilteredList and then
				// notifying makes getCount and getView use the new rows.
				FilteredList = (ArrayList) results.values;
				notifyDataSetChanged();
			}

		};
		return filter;
	}

}
