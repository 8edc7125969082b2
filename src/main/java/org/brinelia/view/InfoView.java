/*
 * Shows a scrollable information page. show builds one tall bitmap holding a logo and four text
 * blocks stacked from top to bottom, and render paints it at vertical offset shiftY over a light
 * grey fill. Dragging moves shiftY directly. Releasing hands the recent movement to a background
 * thread that applies a shrinking series of steps, and checkScroll springs the page back when it
 * is pushed past either end. Clicks are matched against the recorded vertical bands of the email
 * and link blocks, and the back key restores the view given to the constructor. A display must be
 * set before show.
 */
package org.brinelia.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.brinelia.Brinelia;
import org.brinelia.managers.SettingsManager;
import org.brinelia.objects.BookFont;
import org.brinelia.objects.BookStyle;
import org.brinelia.objects.IStyle;
import org.brinelia.render.SimpleSourceRenderer;
import org.brinelia.source.StringSource;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.lanleren.R;

public class InfoView implements Viewable {

	private BaseDisplay display;
	
	private Bitmap textBitmap;
	/**
	 * Screen to return to when the back key is pressed.
	 */
	private Viewable view;
	
	public InfoView(Viewable view) {
		this.view = view;
	}
	
	@Override
	public void sizeChanged() throws Exception {
		show();
	}

	@Override
	public void hide() {
		display = null;
	}

	@Override
	public void setBaseDispaly(BaseDisplay display) {
		this.display = display;
	}

	@Override
	public void show() throws Exception {

		try {
			// Each block's top is the previous block's bottom plus a gap. The info text starts 40
			// px below the logo height, while the logo itself is drawn at 20. Gaps of 20, 10 and
			// 10 follow.
			String info = getStringFromResource("brinelia.info");
			
			Bitmap logo = UI.getImage(R.drawable.brinelia_logo_dark);
			BookStyle textStyle = new BookStyle("", new IStyle(3, 15, 5, 25, 2), new BookFont("__sans_serif", Color.DKGRAY, 0.90f, false, false, false, false, 0));
			SimpleSourceRenderer text = new SimpleSourceRenderer(display, new StringSource(info, textStyle));
			text.setBgColor(Color.LTGRAY);
			text.setWidth(getWidth());
			text.setHeight(text.getTextHeight());
			text.setTop(logo.getHeight() + 40);
			
			String address = getStringFromResource("address.info");
			BookStyle phoneStyle = new BookStyle("", new IStyle(0, 15, 5, 0, 2), new BookFont("__sans_serif", Color.DKGRAY, 1.25f, true, false, false, false, 0));
			SimpleSourceRenderer phoneText = new SimpleSourceRenderer(display, new StringSource(address, phoneStyle));
			phoneText.setBgColor(Color.LTGRAY);
			phoneText.setWidth(getWidth());
			phoneText.setHeight(phoneText.getTextHeight());
			phoneText.setTop(text.getHeight() + text.getTop() + 20);
			
			BookStyle emailStyle = new BookStyle("", new IStyle(0, 15, 5, 0, 2), new BookFont("__sans_serif", 0xff000099, 1.15f, true, false, false, false, 0));
			SimpleSourceRenderer emailText = new SimpleSourceRenderer(display, new StringSource("<p>e-mail: <u>ebook@publisher.example</u></p>", emailStyle));
			emailText.setBgColor(Color.LTGRAY);
			emailText.setWidth(getWidth());
			emailText.setHeight(emailText.getTextHeight());
			emailText.setTop(phoneText.getHeight() + phoneText.getTop() + 10);
			// Kept so click can map a tap onto this block after scrolling.
			emailTop = emailText.getTop();
			emailHeight = emailText.getHeight();
			
			BookStyle linkStyle = new BookStyle("", new IStyle(0, 15, 5, 0, 2), new BookFont("__sans_serif", 0xff000099, 1.25f, true, false, true, false, 0));
			SimpleSourceRenderer linkText = new SimpleSourceRenderer(display, new StringSource("<p><u>www.publisher.example</u></p>", linkStyle));
			linkText.setBgColor(Color.LTGRAY);
			linkText.setWidth(getWidth());
			linkText.setHeight(linkText.getTextHeight());
			linkText.setTop(emailText.getHeight() + emailText.getTop() + 10);
			linkTop = linkText.getTop();
			linkHeight = linkText.getHeight();
			
			// The height adds the same offsets and block heights used for the tops above, so the
			// last block ends exactly at the bottom edge.
			textBitmap = Bitmap.createBitmap(getWidth(), logo.getHeight() + 40 + text.getHeight() + 20 + phoneText.getHeight() + 10 + emailText.getHeight() + 10 + linkText.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(textBitmap);
			Paint p = new Paint();
			p.setColor(Color.LTGRAY);
			p.setStyle(Paint.Style.FILL_AND_STROKE);
			c.drawRect(0, 0, textBitmap.getWidth(), textBitmap.getHeight(), p);		

			c.drawBitmap(logo, (this.getWidth() - logo.getWidth())/2, 20, null);
			text.render(c);
			phoneText.render(c);
			emailText.render(c);
			linkText.render(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		render();
		
	}

	private int linkTop, linkHeight;
	private int emailTop, emailHeight;
	
	// Reads an asset from the localized info folder, falling back to the default one
	private String getStringFromResource(String file) {
		InputStream inputStream = null;
		try {
			// The folder name uses the language code only, e.g. "info-de/brinelia.info"; any
			// failure to open it falls back to "info/".
			inputStream = Brinelia.context.getAssets().open("info-" + Locale.getDefault().getLanguage() + "/" + file);
		} catch (Exception e) {
			try {
				inputStream = Brinelia.context.getAssets().open("info/" + file);
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		
		// Reads the whole asset in 1024-char chunks; read returns -1 at the end, which stops the
		// loop.
		char[] data = new char[1024];
		int len;
		StringBuffer sb = new StringBuffer();
		try {
			InputStreamReader reader = new InputStreamReader(inputStream);
			while ((len = reader.read(data)) > 0) {
				sb.append(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return sb.toString();
	}


	@Override
	public int getWidth() {
		return display.getDisplayWidth();
	}

	@Override
	public int getHeight() {
		return display.getDisplayHeight();
	}

	@Override
	public void flushGraphics(int x, int y, int width, int height) {
		display.flushGraphics(x ,y, width, height);
	}

	
	@Override
	public void click(int x, int y) throws Exception {
		// Taps come in screen coordinates, so each stored top is shifted by shiftY and widened by
		// 10 px above and below. Only y is tested, so the full width of the band counts.
		if (y > linkTop + shiftY - 10 && y < linkTop + shiftY + linkHeight + 10) {
			Brinelia.openURL("http://www.publisher.example");
		}
		if (y > emailTop + shiftY - 10 && y < emailTop + shiftY + emailHeight + 10) {
			Brinelia.mailTo("ebook@publisher.example");
		}
	}

	@Override
	public BaseDisplay getBaseDisplay() {
		return display;
	}

	@Override
	public void hideMessageBox() throws Exception {
	}


	@Override
	public void hold(int x, int y) throws Exception {
	}

	@Override
	public void keyPressed(int key) throws Exception {
		if (key == KeyEvent.KEYCODE_BACK) {
			// Back switches to the previous view, passing a 500 argument to setViewable, and shows
			// the footer again.
			Brinelia.baseDisplay.setViewable(view, true, 500);
			Brinelia.baseDisplay.showFooter();
		}
	}

	private int shiftY;
	/**
	 * The last two pointer positions; prevPrevY lets pointerReleased measure movement over the
	 * last two drag events rather than one.
	 */
	private int prevY;
	private int prevPrevY;
	
	@Override
	public void pointerDragged(int x, int y) throws Exception {
		scroll(y - prevY);
		prevPrevY = prevY;
		prevY = y;
	}

	@Override
	public void pointerPressed(int x, int y) throws Exception {
		// Both are reset so the first drag moves by its distance from the press point.
		prevPrevY = y;
		prevY = y;
	}
	
	private void scroll(int delta) throws Exception {
		shiftY += delta;
		render();
	}
	
	@Override
	public void pointerReleased(int x, int y) throws Exception {
		// Inertia starts from the recent movement, then bounds are checked at once so a release
		// past an end springs back.
		startInertionScroll(y - prevPrevY);
		checkScroll();
	}
	
	private int[] inertionSteps;
	private int inertion = 0;
	
	/**
	 * A flick of 50 px is capped at 30, giving steps 0,1,…,29 with inertion at 29, so the thread
	 * scrolls by 29, 28, … down to 0. A flick of -12 gives 0,-1,…,-11. Movements under 5 px start
	 * nothing.
	 */
	private void startInertionScroll(int scroll) {
		if (Math.abs(scroll) < 5)
			return;
		
		if (Math.abs(scroll) > 30)
			scroll = scroll / Math.abs(scroll) * 30;
		
		inertionSteps = new int[Math.abs(scroll)];
		for (int i=0; i < Math.abs(scroll); ++i) {
			inertionSteps[i] = scroll / Math.abs(scroll) * i;
			inertion = i;
		}
		startScroll();
	}
	
	private boolean running = false;
	private boolean move = false;
	
	/**
	 * Only one scroll thread runs at a time. A call made while it runs just leaves the replaced
	 * inertionSteps and inertion, which are shared fields, for the running loop to pick up.
	 */
	private void startScroll() {
		if (!running) {
			running = true;
			move = true;
			Runnable r = new Runnable() {
				public void run() {
					try {
						int speed = SettingsManager.instance.getSettings().animationSpeed;
						while (move) {
							// Keeps the index inside an array that may have been swapped for a
							// shorter one since the last pass.
							if (inertion >= inertionSteps.length) {
								inertion = inertionSteps.length -1;
							}
							
							scroll(inertionSteps[inertion]);
	
							inertion--;
							checkScroll();
							
							if (inertion < 0)
								move = false;
							// The pause between steps is the settings' animation speed, taken as
							// milliseconds by Thread.sleep.
							Thread.sleep(speed);
						}
						running = false;
					} catch (Exception e) {
						running = false;
					}
				}
			};
			
			Thread t = new Thread(r);
			t.start();
		}
	}
	
	private void checkScroll() throws Exception {
		// Lowest allowed shift, keeping 80 px of slack: with a 1200 px bitmap on an 800 px screen,
		// shiftY may go down to -480. Content no taller than the screen less 80 px stays at 0.
		int minShiftY = Math.min(0, -(textBitmap.getHeight() - getHeight() + 80));
		// Past the top, steps are requested for the distance back to 0, and startOverScroll
		// replays them from the last index down.
		if (shiftY > 0) {
			startOverScroll(Utils.getFastScrollSteps(-shiftY));
		}
		else if (shiftY < minShiftY) {
			startOverScroll(Utils.getFastScrollSteps(-(shiftY - minShiftY)));
		}
	}

	/**
	 * Replaces the step table and starts from its end, matching how the loop consumes steps from
	 * the highest index to 0.
	 */
	private void startOverScroll(int[] steps) {
		inertionSteps = steps;
		inertion = steps.length - 1;
		startScroll();
	}

	@Override
	public void render() throws Exception {
		// Clearing first leaves grey wherever the shifted bitmap no longer covers the screen.
		display.fillRect(0, 0, getWidth(), getHeight(), Color.LTGRAY);

		display.drawImage(textBitmap, 0, shiftY);
		
		getBaseDisplay().flushGraphics();
	}

	public void ready() {

	}

}
