/*
 * Draws a one-line reading status strip into an off-screen bitmap and copies it to the display at
 * x, y. The strip shows the read percentage, a progress bar, the clock and a battery gauge. The
 * bitmap is created lazily from width and height: setType fixes the height, and setWidth discards
 * the bitmap so the next clear or render rebuilds it. render reads the battery charge, page color
 * and font color afresh on each call, and both clear and render finish with flush.
 */
package org.brinelia.view.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.Calendar;
import java.util.Date;

import org.brinelia.Brinelia;
import org.brinelia.managers.ProfileManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.utils.Font;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.brinelia.view.BaseDisplay;

public class BookViewStatus {

	/**
	 * Type values: setType gives the draggable type a fixed height of 50 and the small type the
	 * font's text size, and render draws content only for the small type.
	 */
	public static int STATUS_DRAGABLE = 1;
	public static int STATUS_SMALL = 2;
	private int type = STATUS_SMALL;
	private double readPosition;
	private BaseDisplay display;
	private int width;
	public int height;
	public int x, y;
	private Bitmap bitmap;
	private Canvas canvas;
	private boolean showPosition = true;
	
	private Bitmap battery_dark;
	
	private TextPaint font = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_NORMAL, 16);
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Pixel widths reserved for the clock and the percentage text, measured once from sample
	 * strings so the layout does not shift as digits change.
	 */
	private int timeWidth;
	private int statusWidth;
	
	private long time;
	
	public boolean shown = false;
	
	public BookViewStatus(BaseDisplay display, int width, int type) {
		this.display = display;
		this.width = width;
		time = System.currentTimeMillis();
		
		setType(type);
		
		this.battery_dark = UI.getImage("battery_dark");
		timeWidth = (int)font.measureText("00:00");
		statusWidth = (int)font.measureText("99,9%");
	}
	
	public double getReadPosition() {
		return readPosition;
	}
	
	public void setReadPosition(double readPosition) {
		this.readPosition = readPosition;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
		if (type == STATUS_DRAGABLE)
			height = 50;
		if (type == STATUS_SMALL)
			height = (int) font.getTextSize();
	}
	
	public void setWidth(int width) {
		this.width = width;
		bitmap = null;
	}
	
	public void clear() {
		if (bitmap == null) init();
		
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.FILL);
		int fontHeight = (int) font.getTextSize();
		canvas.drawRect(0, 0, width, fontHeight, p);
		
		flush();
	}
	
	public void render() throws Exception {
		if (bitmap == null)
			init();
		
		String str = getStatusString(readPosition);
		String time = getTime();
		int fontHeight = (int) font.getTextSize();
		int charge = Brinelia.getBatteryCharge();
		// Battery fill height on a 12-pixel scale, so charge 50 gives 6; the color is chosen by
		// three bands: above 60, above 25, and the rest.
		int batteryHeight = charge * 12 / 100;
		int bgColor = SettingsManager.instance.getSettings().pageColor;
		int bateryColor;
		if (charge > 60)
			bateryColor = 0xFF99BB44;
		else if (charge > 25)
			bateryColor = 0xFFF6CB04;
		else
			bateryColor = 0xFFCC3333;
		
		if (type == STATUS_SMALL) {
			Paint p = new Paint();			
			p.setColor(bgColor);
			p.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, 0, width, fontHeight, p);
			
			font.setColor(ProfileManager.style.getFont().getColor());
			canvas.drawText(str, 1, fontHeight - font.getFontMetrics().descent, font);
			canvas.drawText(time, width - battery_dark.getWidth() - timeWidth - 4
						, fontHeight - font.getFontMetrics().descent, font);
			// The bar starts 7 pixels past the percentage area and spans the gap up to the clock;
			// readPosition is truncated to an int before it is passed.
			UI.drawProgressBar(canvas, statusWidth + 7
						, height / 2 - 6, width - timeWidth - battery_dark.getWidth() - statusWidth - 20, (int)readPosition, bgColor);
			
			canvas.drawBitmap(battery_dark, width - battery_dark.getWidth() - 2, 0, null);
			p.setColor(bateryColor);
			// The fill's bottom edge sits at y 15 (12 + 3) and it grows upward, so charge 50
			// covers y 9 to 15, one pixel inside each side of the icon.
			canvas.drawRect(width - battery_dark.getWidth() - 1, 12 - batteryHeight + 3
						, width - battery_dark.getWidth() - 1 + (battery_dark.getWidth() - 2), 12 - batteryHeight + 3 + batteryHeight, p);
		}
		
		flush();
	}
	
	public void flush() {
		display.drawImage(bitmap, x, y);
	}
	
	private void init() {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}
	
	private String getStatusString(double readPosition) {
		// The flag flips at most once every 3 seconds, timed from construction or from the
		// previous flip.
		if (System.currentTimeMillis() - time > 3000) {
			time = System.currentTimeMillis();
			showPosition = !showPosition;
		}
		return Utils.roundDouble(readPosition, 1) + "%";
	}
	
	private String getTime() {
		calendar.setTime(new Date());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Hours and minutes below 10 get a leading zero, so 7:05 becomes 07:05.
		return (hour > 9 ? hour + "" : "0" + hour) + ":" + (minute > 9 ? minute + "" : "0" + minute);
	}
	
}
