/*
 * Static helpers for drawing and I/O: building paints, scaling bitmaps, shortening and wrapping
 * text to a pixel width, formatting sizes, dates and prices, and producing eased scroll steps for
 * animations. The loading animation frames are cut once from a sprite strip and cached in static
 * fields. getAppPath builds the app's external files folder, creating each level as needed.
 */
package org.brinelia.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextPaint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import org.brinelia.Brinelia;
import org.lanleren.R;

public class Utils {

	public static TextPaint getFont(Typeface face, int style, int size) {
		Typeface type = Typeface.create(face, style);
		TextPaint paint = new TextPaint();
		paint.setTypeface(type);
		paint.setTextSize(size);
		paint.setAntiAlias(true);
		return paint;
	}

	public static Bitmap resizeImage(Bitmap orig, int maxWidth) throws Exception {
		// The longest side is limited to the smaller of maxWidth and the display height, less 10%.
		// Example: a 2000x1000 image with maxWidth 800 and display height 1200 gives maxSize 720.
		// The short side becomes 1000*720/2000 = 360, so the result is 720x360. Images already
		// within the limit are returned as they are.
		int maxSize = Math.min(maxWidth, Brinelia.baseDisplay.getHeight());
		maxSize -= maxSize/10;
		int max = Math.max(orig.getWidth(), orig.getHeight());

		Bitmap resizeBitmap = orig;
		if (max > maxSize) {
			int wt = Math.min(orig.getWidth(), orig.getHeight()) * maxSize / max;
			int ht = wt;

			if (orig.getWidth() > orig.getHeight()) {
				wt = maxSize;
			}
			if (orig.getWidth() < orig.getHeight()) {
				ht = maxSize;
			}

			resizeBitmap = resizeImageHigh(orig, wt, ht);
		}

		return resizeBitmap;
	}

	public static Bitmap resizeImageHigh(Bitmap bitmap, int newWidth, int newHeight) { 
		Bitmap result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result); 
		Paint paint = new Paint(); 
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setAntiAlias(true);

		// The scale factors are separate, so the aspect ratio is whatever the target size gives.
		// Filtering and dithering smooth the result.
		float sX = newWidth / (bitmap.getWidth() + 0f); 
		float sY = newHeight / (bitmap.getHeight() + 0f); 

		Matrix m = new Matrix(); 
		m.postScale(sX, sY); 
		canvas.drawBitmap(bitmap, m, paint); 

		return result; 
	} 

	public static String getFileSize(long len) {
		float l = len;
		if (l < 0) {
			l = 0;
		}

		// Limits are inclusive, so 1024 shows as bytes and 1025 as KB. Example: 1536 becomes
		// 1.5KB. Only the byte form has a space before its unit.
		if (l <= 1024) {
			return len + " B";
		} else if (l > 1024 && l <= 1048576) {
			l /= 1024f;
			return roundDouble(l, 1) + "KB";
		} else if (l > 1048576 && l <= 1073741824) {
			l /= 1048576f;
			return roundDouble(l, 1) + "MB";
		} else {
			l /= 1073741824f;
			return roundDouble(l, 1) + "GB";
		}
	}

	/**
	 * Truncates rather than rounds, by cutting the decimal string after exp digits. Example: 2.567
	 * with exp 2 becomes 2.56.
	 */
	public static double roundDouble(double d, int exp) {
		if (d == 0) {
			return d;
		}

		String s = Double.toString(d);
		if (s.indexOf(".") > 0) {
			String after = s.substring(s.indexOf(".") + 1);
			int start = s.indexOf(".") + 1;
			int end = (start + exp < start + after.length()) ? start + exp : start + after.length();
			after = s.substring(s.indexOf(".") + 1, end);
			s = s.substring(0, s.indexOf(".")) + "." + after;
			d = Double.parseDouble(s);
		}
		return d;
	}

	public static String getDateString(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// Formats as MM/dd/yyyy HH:mm:ss in the default time zone, padding single digits with a
		// zero.
		return (month > 9 ? "" + month : "0" + month) + "/" + (day > 9 ? "" + day : "0" + day) + "/" + year + " " + (hour > 9 ? "" + hour : "0" + hour) + ":" + (minute > 9 ? "" + minute : "0" + minute) + ":"
				+ (second > 9 ? "" + second : "0" + second);
	}

	/**
	 * Text narrower than width is returned unchanged. Otherwise, characters are added one at a
	 * time until the prefix plus the suffix would be wider than width, and that prefix plus the
	 * suffix is returned. In the loop, t.charAt(i) is text.charAt(i), since sb holds i characters.
	 */
	public static String cutText(String text, TextPaint font, int width, String suffix) {
		if (!(font.measureText(text) < width)) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				String t = sb.toString() + text.charAt(i) + suffix;
				if (font.measureText(t) > width) {
					text = sb.toString() + suffix;
					break;
				}
				sb.append(t.charAt(i));
			}
		}

		return text;
	}

	public static String cutText(String text, TextPaint font, int width) {
		return cutText(text, font, width, "...");
	}

	/**
	 * A table of step sizes. getFastScrollSteps uses its running sums to split a distance into a
	 * sequence of steps.
	 */
	private static int[] scrollSpeeds = new int[] 
			{1, 0, 1, 0, 1, 1, 1, 1, 2, 2, 
		2, 3, 3, 4, 5, 6, 7, 9, 12, 16, 
		23, 35, 50, 80, 130, 200, 200, 200, 200, 200,
		200, 200, 100000};

	/**
	 * The table is cut at the first prefix whose sum reaches the distance, and the last step is
	 * reduced so the sum is exact. The sign is then applied to every step. Example: 5 sums
	 * 1,1,2,2,3,4,5 at index 6, giving {1,0,1,0,1,1,1}. A distance of 1 stops at index 0 and
	 * returns a single step.
	 */
	public static int[] getFastScrollSteps(int scroll) {
		if (scroll == 0) {
			return new int[0];
		}
		int sign = scroll/Math.abs(scroll);
		scroll = Math.abs(scroll);
		int j = 0;
		int i;
		for (i = 0; i < scrollSpeeds.length; i++) {
			j += scrollSpeeds[i];
			if (j >= scroll) {
				break;
			}
		}

		if (i > 0) {
			int[] res = new int[i+1];
			System.arraycopy(scrollSpeeds, 0, res, 0, i+1);
			res[i] -= j - scroll;
			for (int c = 0; c < res.length; c++) {
				res[c] *= sign;
			}
			return res;
		} else {
			return new int[] { 1*sign };
		}
	}

	public static boolean fitFooterButtons() {
		return true;
	}

	public static String getFileExtension(String filename) {
		String ext = "";
		// A name with no dot, or whose only dot-free start is a leading dot, yields an empty
		// string. The last dot wins: a.tar.gz gives GZ.
		if (filename.indexOf(".") > 0) {
			ext = filename.substring(filename.lastIndexOf('.') + 1).toUpperCase();
		}
		return ext;
	}

	public static String getFileName(String file) {
		// The search starts at length - 2, so a trailing separator is kept: /a/b/ gives b/. A
		// separator at index 0 does not count, so /x is returned whole.
		int index = file.lastIndexOf(File.separator, file.length() - 2);
		if (index > 0) {
			file = file.substring(index + 1);
		}
		return file;
	}

	public static int getInteger(int i, int min, int max) {
		if (i < min) {
			i = min;
		}
		if (i > max) {
			i = max;
		}
		return i;
	}

	public static int getInteger(String string, int min, int max) {
		// Throws NumberFormatException for text that is not an integer, before any clamping.
		return getInteger(Integer.parseInt(string), min, max);
	}

	public static int getUTFCharSize(char c) {
		// Number of UTF-8 bytes for a char.
		return (c < 0x80) ? 1 : ((c < 0x800) ? 2 : ((c < 0x10000) ? 3 : 4));
	}

	public static String[] splitToLines(String text, TextPaint font, int width) {
		if (text != null && !"".equals(text)) {
			String[] words = text.split(" ");

			// A single word is returned as one line without being measured.
			if (words.length == 1) {
				return text.split(" ");
			}

			String[] lines = null;

			int count = 0;
			String[] tmpLines = new String[words.length];

			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < words.length; i++) {
				// The line is measured with its separating space and the word without its trailing
				// one, and the test is strict. A word wider than width still gets its own line, uncut.
				if (font.measureText(sb.toString() + words[i]) < width) {
					sb.append(words[i] + " ");
				} else {
					if (sb.length() > 0) {
						tmpLines[count++] = sb.toString().trim();
					}

					sb = new StringBuffer();
					sb.append(words[i] + " ");
				}
			}

			if (sb.length() > 0) {
				tmpLines[count] = sb.toString().trim();
			}

			// count + 1 slots are copied because the final line is stored at tmpLines[count]
			// without being counted.
			lines = new String[count + 1];
			System.arraycopy(tmpLines, 0, lines, 0, count + 1);

			return lines;
		} else {
			return null;
		}
	}

	private static Bitmap[] loadingFrames;
	private static Bitmap loading;

	public static Bitmap getLoadingFrame(int frame) {
		prepareLoadingImage();
		return loadingFrames[frame];
	}

	public static int getLoadingFrameLength() {
		prepareLoadingImage();
		return loadingFrames.length;
	}

	/**
	 * The drawable is a horizontal strip of square frames, each as wide as the strip is tall, so
	 * the frame count is width / height. loading is assigned last and serves as the built-once
	 * flag. The method is synchronized so concurrent first calls do not both build the frames.
	 */
	private static synchronized void prepareLoadingImage() {
		if (loading != null) {
			return;
		}
		Bitmap map = UI.getImage(R.drawable.la);
		loadingFrames = new Bitmap[map.getWidth()/map.getHeight()];
		for (int i = 0; i < loadingFrames.length; i++) {
			loadingFrames[i] = Bitmap.createBitmap(map.getHeight(), map.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(loadingFrames[i]);
			canvas.drawBitmap(map, new Rect(map.getHeight() * i, 0, map.getHeight() * i + map.getHeight(), map.getHeight()), new Rect(0, 0, map.getHeight(), map.getHeight()), null);
		}
		loading = map;
	}

	public static boolean isEmpty(String s) {
		return (s == null || s.trim().equals(""));
	}

	public static String getAppPath() {
		// Each level from the storage root down to files is created with mkdir in turn. Failures
		// are ignored, and the path is returned either way.
		File res = Environment.getExternalStorageDirectory();
		String root = res.getAbsolutePath();
		createFolderIfNotExist(root);
		root += "/Android";
		createFolderIfNotExist(root);
		root += "/data";
		createFolderIfNotExist(root);
		root += "/" + Brinelia.context.getPackageName();
		createFolderIfNotExist(root);
		root += "/files";
		createFolderIfNotExist(root);
		return root;
	}

	private static void createFolderIfNotExist(String folder) {
		File dir = new File(folder);
		if (!dir.exists()) {
			dir.mkdir();
		}
	}

	public static String getFileContent(InputStream istream) {
		byte[] buf = new byte[1024];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			int bytesRead;
			// The loop stops on end of stream.
			while ((bytesRead = istream.read(buf)) > 0) {
				// Decoded whole with the platform default charset at the end. After an IOException,
				// whatever was read so far is returned.
				out.write(buf, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toString();
	}

	public static String getCurrencyString(double currency){
		// Drops digits past the cents, so 3.456 gives $3.45. Trailing zeros are not padded: 3.5
		// gives $3.5.
		return "$" + roundDouble(currency, 2);
	}
	
	public static String generatePurchaseItem(Float price) {
		Double d = Utils.roundDouble(price.floatValue(), 2);
		String l = "";
		// The cents are the fractional part times 100. A single digit is padded on the right, so
		// 3.0 gives 0, then 00, and finally book_3_00.
		l = "" + (int)((d - d.intValue()) * 100);
		if (l.length() == 1) {
			l = l + "0";
		}
		l = "book_" + d.intValue() + "_" + l;
		return l;
	}
}
