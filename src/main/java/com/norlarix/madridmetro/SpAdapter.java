/*
 * Binds each row of a map-backed list, then restyles it from the text just bound: the line cell's
 * background comes from substrings of its text, and text size and colour depend on position and on
 * which screen set Global.SpAdapterCallingActivity. On the two filter screens a row also shows a
 * toggle or a checkbox whose state is read from the onofftext cell. Changing that control writes
 * ON or OFF back to onofftext, marks matching entries in a shared Global list as changed, and adds
 * or removes the line in a shared exclusion list.
 */
package com.norlarix.madridmetro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpAdapter extends SimpleAdapter {

	private Context myContext;
	/**
	 * Default text colours of the line view, captured on the first getView call before any
	 * recolouring, so row 0 can get the layout's own colours back after a recycled view was
	 * painted white.
	 */
	ColorStateList textCols;

	public SpAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
		super(context, items, resource, from, to);
		myContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			
		// The superclass binds the from keys into their views; all styling below reads that bound
		// text back, so it must come after this call.
		View v = super.getView(position, convertView, parent);

		TextView line = v.findViewById(R.id.line);
		TextView name = v.findViewById(R.id.fnam);
		TextView direction = v.findViewById(R.id.tnam);
		TextView onofftext = v.findViewById(R.id.onofftext);
		ToggleButton tb1 = v.findViewById(R.id.onoff);
		CheckBox cb = v.findViewById(R.id.checkBox);

		if (textCols == null) {
			textCols = line.getTextColors();
		}

		// Backgrounds and colours are reset first because a recycled view keeps the styling of the
		// row it showed before.
		line.setBackgroundColor(Color.TRANSPARENT);
		if (position > 0) {
			line.setTextColor(myContext.getResources().getColor(R.color.white));
		} else {
			line.setTextColor(textCols);
		}
		
		name.setBackgroundColor(Color.TRANSPARENT);
		direction.setBackgroundColor(Color.TRANSPARENT);

		String lineStr = line.getText().toString();
		String nameStr = name.getText().toString();
		String dirstr = direction.getText().toString();

		if (lineStr.contains(" 1")) {
			line.setBackgroundColor(myContext.getResources().getColor(R.color.a1));
		}
		if (lineStr.contains(" 2")) {
			line.setBackgroundColor(myContext.getResources().getColor(R.color.b1));
		}
		if (lineStr.contains(" 3")) {
			line.setBackgroundColor(myContext.getResources().getColor(R.color.c1));
		}
		if (lineStr.contains(" 4")) {
			line.setBackgroundColor(myContext.getResources().getColor(R.color.d1));
		}
		if (lineStr.contains(" 5")) {
			line.setBackgroundColor(myContext.getResources().getColor(R.color.e1));
		}
		if (lineStr.contains(" 6")) {
			line.setBackgroundColor(myContext.getResources().getColor(R.color.f1));
		}
		if (lineStr.contains(" 7")) {
			line.setBackgroundColor(myContext.getResources().getColor(R.color.g1));
		}
		if (lineStr.contains(" 8")) {
			line.setBackgroundColor(myContext.getResources().getColor(R.color.h1));
		}
		if (lineStr.contains(" 9")) {
			line.setBackgroundColor(myContext.getResources().getColor(R.color.i1));
		}
		if (lineStr.contains("10")) {
			line.setBackgroundColor(myContext.getResources().getColor(R.color.j1));
		}
		if (lineStr.contains("11")) {
			line.setBackgroundColor(myContext.getResources().getColor(R.color.k1));
		}
		if (lineStr.contains("12")) {
			line.setBackgroundColor(myContext.getResources().getColor(R.color.l1));
		}
		if (lineStr.equals("Ramal")) {
			line.setBackgroundColor(myContext.getResources().getColor(R.color.m1));
		}
		if (lineStr.contains("ML-1")) {
			line.setBackgroundColor(myContext.getResources().getColor(R.color.n1));
		}
		if (lineStr.contains("ML-2")) {
			line.setBackgroundColor(myContext.getResources().getColor(R.color.o1));
		}
		if (lineStr.contains("ML-3")) {
			line.setBackgroundColor(myContext.getResources().getColor(R.color.p1));
		}

		// Row 0 is a heading on every screen except the two filter screens, where it is drawn as
		// an ordinary line row.
		if (position == 0
				&& (!Global.SpAdapterCallingActivity.equals("FilterLines"))
				&& (!Global.SpAdapterCallingActivity.equals("InPlaceFilterLines"))) {
			line.setTextAppearance(myContext,
					android.R.style.TextAppearance_Medium);
			line.setTextColor(textCols);
		} else {
			if (lineStr.equals("") && (!nameStr.equals(""))) {
				line.setBackgroundColor(myContext.getResources().getColor(R.color.back));
				name.setBackgroundColor(myContext.getResources().getColor(R.color.back));
				direction.setBackgroundColor(myContext.getResources().getColor(R.color.back));
				line.setTextAppearance(myContext,
						android.R.style.TextAppearance_Medium);
			}
			if ((!lineStr.equals("")) && (!nameStr.equals(""))) {
				line.setTextAppearance(myContext,
						android.R.style.TextAppearance_Small);
				line.setTextColor(myContext.getResources().getColor(R.color.white));
			}
			// This runs after the previous check, so a row with line and name but no direction
			// ends up medium, not small. StationDetails rows have an empty third column and take
			// this path.
			if ((!lineStr.equals("")) && dirstr.equals("")) {
				line.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
				line.setTextColor(myContext.getResources().getColor(R.color.white));
			}
		}

		String onofftextstr = onofftext.getText().toString();

		// The control shows the state stored in onofftext: only the exact text OFF leaves it
		// unchecked, and any other text checks it.
		if (Global.SpAdapterCallingActivity.equals("FilterLines")) {
			tb1.setVisibility(View.VISIBLE);
			cb.setVisibility(View.GONE);
			if (onofftextstr.equals("OFF")) {
				tb1.setChecked(false);
			}else{
				tb1.setChecked(true);
			}
		}
		
		if (Global.SpAdapterCallingActivity.equals("InPlaceFilterLines")) {
			tb1.setVisibility(View.GONE);
			cb.setVisibility(View.VISIBLE);
			if (onofftextstr.equals("OFF")) {
				cb.setChecked(false);
			}else{
				cb.setChecked(true);
			}
		}

		// The new listener is attached after setChecked above, so this binding does not fire it.
		// On a recycled row the previous listener is still attached while setChecked runs, but it
		// reads the freshly bound onofftext. When that text is ON or OFF it already matches the
		// state, so nothing is written.
		tb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			String currentonoff = "";
			String wasonoff = "";

			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (buttonView.isChecked()) {
					currentonoff = "ON";
				} else {
					currentonoff = "OFF";
				}
				// The row is reached through the button's parent, so onofftext and fnam must sit
				// under that parent. The line is identified by the fnam text, not by the line
				// cell.
				View row = (View) buttonView.getParent();
				TextView onorofftv = row.findViewById(R.id.onofftext);
				TextView nam = row.findViewById(R.id.fnam);
				String curln = nam.getText().toString();
				wasonoff = onorofftv.getText().toString();
				// onofftext follows each change, so the comparison is against the row's current
				// state.
				if (!(currentonoff.equals(wasonoff))) {
					onorofftv.setText(currentonoff);
					if (Global.lineinclusion != null && Global.lineinclusion.size()>0) {
						Integer noofitems = Global.lineinclusion.size();
						// Every entry whose line equals the name is updated, not just the first,
						// and the contains checks keep duplicates out of the exclusion list.
						for (int i = 0; i < noofitems; i++) {
							Map<String, String> itm = Global.lineinclusion.get(i);
							if (itm.get("line").equals(curln)) {
								itm.put("include", currentonoff);
								itm.put("changed", "Y");
								if (currentonoff.equals("OFF")) {
									if (!(Global.linesExcluded.contains(curln))) {
										Global.linesExcluded.add(curln);
									}
								}
								if (currentonoff.equals("ON")) {
									if (Global.linesExcluded.contains(curln)) {
										Global.linesExcluded.remove(curln);
									}
								}
							}
						}
					}
					// The hint toast appears at most once while toastFilterOnce is empty, because
					// the first showing sets it to done.
					if (Global.toggleToast.equals("ON") && Global.toastFilterOnce.equals("")) {
						String saveButton = myContext.getResources().getString(R.string.filterSave);
						Toast.makeText(myContext,myContext.getResources().getString(R.string.filterToast1)
						+String.format(myContext.getResources().getString(R.string.filterToast2),saveButton),Toast.LENGTH_SHORT).show();
						Global.toastFilterOnce = "done";
					}
				}
			}
		});
		
		// Same flow as the toggle listener, but it updates Global.linefiltration and
		// Global.routesLinesExcl and shows no toast.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			String currentonoff = "";
			String wasonoff = "";

			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (buttonView.isChecked()) {
					currentonoff = "ON";
				} else {
					currentonoff = "OFF";
				}
				View row = (View) buttonView.getParent();

				TextView onorofftv = row.findViewById(R.id.onofftext);
				TextView nam = row.findViewById(R.id.fnam);
				String curln = nam.getText().toString();
				wasonoff = onorofftv.getText().toString();
				if (!(currentonoff.equals(wasonoff))) {
					onorofftv.setText(currentonoff);
					if (Global.linefiltration != null && Global.linefiltration.size()>0) {
						Integer noofitems = Global.linefiltration.size();
						for (int i = 0; i < noofitems; i++) {
							Map<String, String> itm = Global.linefiltration.get(i);
							if (itm.get("line").equals(curln)) {
								itm.put("include", currentonoff);
								itm.put("changed", "Y");
								if (currentonoff.equals("OFF")) {
									if (!(Global.routesLinesExcl.contains(curln))) {
										Global.routesLinesExcl.add(curln);
									}
								}
								if (currentonoff.equals("ON")) {
									if (Global.routesLinesExcl.contains(curln)) {
										Global.routesLinesExcl.remove(curln);
									}
								}
							}
						}
					}
				}
			}
		});

		return v;
	}
}
