/*
 * Feeds a list of named colours to an Android list, drawing a rounded swatch for each row beside
 * the colour's name; the row matching the selected colour gets a highlighted outline.
 */
package org.brinelia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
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
import org.brinelia.managers.DensityManager;
import org.brinelia.managers.xml.Color;

public class ColorArrayAdapter extends ArrayAdapter<Color> {
	/**
	 * Holds the colour of the row bound last by getView.
	 */
	public Color color;
	private TextView colorName;
	private ImageView colorIcon;
	private List<Color> colors = new ArrayList<Color>();
	private int selectedColor;

	public ColorArrayAdapter(int textViewResourceId, List<Color> colors, int selectedColor) {
		super(Brinelia.context, textViewResourceId, colors);
		this.colors = colors;
		this.selectedColor = selectedColor;
	}

	public int getCount() {
		return this.colors.size();
	}

	public Color getItem(int index) {
		return this.colors.get(index);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Rows handed back by the list are reused, and only a null one is inflated from the
		// layout.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.color_listitem, parent, false);
		}
		color = getItem(position);
		colorIcon = (ImageView) row.findViewById(R.id.color_value);
		int width = DensityManager.getIconSize();
		int height = width;
		int radius = 7;
		// A new square bitmap of the density-based icon size is drawn for each row bound.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		int iconColor = color.value;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		// Colours are compared by value, so any entry with the same value as selectedColor gets
		// the highlight outline, and all others get a grey one.
		if (iconColor == selectedColor) {
			paint.setColor(0xffedb419);
		} else {
			paint.setColor(0xff888888);
		}
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(iconColor);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// The fill is inset 3 px inside the 2 px outline with a smaller corner radius; for a 48 px
		// icon it spans 3 to 45 px.
		canvas.drawRoundRect(new RectF(3, 3, width - 3, height - 3), radius - 2, radius - 2, paint);
		colorIcon.setImageBitmap(bmp);
		colorName = (TextView) row.findViewById(R.id.color_name);
		colorName.setText(color.name);
		return row;
	}
}
