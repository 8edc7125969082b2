/*
 * Shows a splash screen of a blue gradient with a centred logo while the Event set through
 * setDoAfter runs on an AsyncTask. ready starts that task and a thread that redraws the screen
 * every 100 ms. Once onProgressChange has reported a value above zero, each redraw also adds a
 * message and a progress bar. The redraw thread stops after the task clears running, and doAfter
 * must be set before ready is called.
 */
package org.brinelia.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;

import org.brinelia.managers.I18N;
import org.brinelia.menu.Event;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.ProgressChangedEventListener;
import org.brinelia.utils.Gradient;
import org.brinelia.utils.UI;
import org.lanleren.R;

public class SplashView implements Viewable, ProgressChangedEventListener {

	private BaseDisplay display;
	private float progress;
	/**
	 * Volatile so the redraw thread sees the task's write of false.
	 */
	private volatile boolean running;
	
	private Event doAfter;
	
	public Event getDoAfter() {
		return doAfter;
	}
	
	public void setDoAfter(Event doAfter) {
		this.doAfter = doAfter;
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
		drawLogo();
		render();
	}

	private void drawLogo() {
		display.drawImage(Gradient.gradientBox(0xff1f92f0, 0xff0252ba, getWidth(), getHeight(), 0), 0, 0);
		
		Bitmap logo = UI.getImage(R.drawable.brinelia_logo);
		// The logo is centred and then raised by a tenth of the screen height: on an 800 px screen
		// with a 200 px logo, y = 300 - 80 = 220.
		display.drawImage(logo, (getWidth() - logo.getWidth())/2, (int)((getHeight() - logo.getHeight())/2 - getHeight() * 0.1));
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
		display.flushGraphics(x, y, width, height);
	}

	@Override
	public void click(int x, int y) throws Exception {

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
	}

	@Override
	public void pointerDragged(int x, int y) throws Exception {
	}

	@Override
	public void pointerPressed(int x, int y) throws Exception {
	}


	@Override
	public void pointerReleased(int x, int y) throws Exception {
	}
	
	@Override
	public void render() throws Exception {
	}

	private class PrepareBooks extends AsyncTask<Void, Book, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				// Runs on a background thread; exceptions are only printed.
				doAfter.execute();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cleared however doAfter ends, which ends the redraw loop.
				running = false;
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Book... books) {
		}
		
	}
	
	@Override
	public void ready() {
		// Set before the task starts, so this line can never overwrite the task's final false.
		running = true;
		(new PrepareBooks()).execute();

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {
						// The sleep comes before the running check, so the loop exits within about
						// 100 ms of the task ending.
						Thread.sleep(100);
						
						if (!running)
							break;
						
						drawLogo();
						
						if (progress > 0) {
							// Centres a bar half the screen wide: with width 800, x = (800 -
							// 400)/2 = 200. The bar sits 40 px above the bottom, with the text
							// drawn 18 px above the bar's y.
							int x = (getWidth() - getWidth()/2)/2;
							int y = getHeight() - 40;
							
							Paint p = new Paint();
							p.setColor(Color.WHITE);
							p.setTypeface(Typeface.DEFAULT);
							p.setTextSize(20f);
							p.setShadowLayer(1, 1, 1, 0xff555555);
							p.setAntiAlias(true);
							
							String message = I18N.get(R.string.preparingBooks);
							int width = (int) p.measureText(message);
							display.getCanvas().drawText(message, (getWidth() - width)/2, y - 18, p);
							UI.drawSimpleProgressBar(display.getCanvas(), x, y, getWidth() / 2, progress, 0xff0252ba);
						}
						
						// An exception in a frame is dropped and the loop keeps going.
						display.flushGraphics();
					} catch (Exception e) {
					}
				}
			}
		});
		t.start();
	}

	@Override
	public void onProgressChange(float percent) {
		progress = percent;
	}

}
