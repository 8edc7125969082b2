/*
 * Feeds a list of FontSize choices to a list widget, one row per entry. Each row shows the entry's
 * name and a radio-button image that is on only for the entry whose value equals the size passed
 * in at construction. Rows handed back by the list are reused.
 */
package org.brinelia.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanleren.R;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.managers.xml.FontSize;

public class FontArrayAdapter extends ArrayAdapter<FontSize> {

	private List<FontSize> fonts = new ArrayList<FontSize>();
	private TextView fontName;
	private ImageView imageView;
	private float selectedFontSize;
	/**
	 * Holds the item of the row most recently built by getView, not the chosen font.
	 */
	public FontSize fontSize;
	
	
	public FontArrayAdapter(int textViewResourceId, List<FontSize> objects, float selectedFontSize) {
		super(Brinelia.context, textViewResourceId, objects);
		// The caller's list is kept by reference, so getCount and getItem read it directly.
		fonts = objects;
		this.selectedFontSize = selectedFontSize;
	}

	public int getCount() {
		return fonts.size();
	}

	public FontSize getItem(int index) {
		return fonts.get(index);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A row is inflated only when no recycled one is given; a reused row still gets both its
		// image and name reset below.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.font_listitem, parent, false);
		}

		fontSize = getItem(position);
		imageView = (ImageView) row.findViewById(R.id.font_value);
		
		if (fontSize.value == selectedFontSize) {
			imageView.setImageDrawable(Brinelia.context.getResources().getDrawable(android.R.drawable.radiobutton_on_background));
		}
		else {
			imageView.setImageDrawable(Brinelia.context.getResources().getDrawable(android.R.drawable.radiobutton_off_background));
		}

		fontName = (TextView) row.findViewById(R.id.font_name);
		fontName.setText(fontSize.name);

		return row;
	}
	

}
