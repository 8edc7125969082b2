package org.brinelia.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.brinelia.Brinelia;
import org.brinelia.menu.Event;
import org.brinelia.menu.ReturnEvent;
import org.brinelia.managers.RotateManager;
import org.brinelia.menu.set.OnlineLibraryMenu;
import org.brinelia.objects.Button;
import org.brinelia.utils.BrineliaProperties;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.lanleren.R;

/**
 * Drawing surface that renders the active viewable, the footer menu and
 * dispatches touch and key events.
 */
public class BaseDisplay extends SurfaceView implements View.OnTouchListener,
		SurfaceHolder.Callback, View.OnKeyListener {

	private Activity context;
	private Bitmap buffer;
	private boolean running;
	private Canvas canvas;
	private int width;
	private int height;
	private Object eventResult;
	private int rotate = 0;
	private int[] xHistory = new int[2];
	private int[] yHistory = new int[2];
	private int pressX;
	private int pressY;
	private int dragArea = 30;
	private boolean allowClick = false;
	private boolean rotationChanged = false;
	private Matrix matrix = new Matrix();
	private Viewable previousView;
	private long pressTime = 0;
	private boolean allowHold = false;
	private boolean allowDrugging;
	private boolean showFooter = false;
	private boolean hiddingFooter = false;
	private Bitmap footerImage;
	private Button libraryButton = new Button();
	private Button shopButton = new Button();
	private Button brineliaButton = new Button();
	private Button currentButton;
	private int footerPosition;
	private int currentFrame = 0;
	private Viewable viewable;
	private Bitmap selection;

	/**
	 * Constructs display for base context.
	 * @param context
	 * @throws Exception
	 */
	public BaseDisplay(Activity context) throws Exception {
		super(context);
		this.context = context;
		SurfaceHolder h = getHolder();
		h.addCallback(this);
		Display display = context.getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(buffer);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		setOnKeyListener(this);
		footerImage = UI.getImage(R.drawable.footer, width);
		selection = UI.getImage(R.drawable.selection);
		// The three footer buttons each take a third of the width, side by side along the bottom.
		libraryButton.left = 0;
		libraryButton.top = height - footerImage.getHeight();
		libraryButton.setHeight(footerImage.getHeight());
		libraryButton.setWidth(width / 3);
		libraryButton.setFlat(true);
		libraryButton.setImage(UI.getImage(R.drawable.library));
		libraryButton.onClick = new Event() {
			@Override
			public void execute() throws Exception {

				BookshelfView bs = Brinelia.getBookshelfView();
				setViewable(bs, false, 500);

			}
		};

		shopButton.left = libraryButton.left + libraryButton.getWidth();
		shopButton.top = height - footerImage.getHeight();
		shopButton.setHeight(footerImage.getHeight());
		shopButton.setWidth(width / 3);
		shopButton.setFlat(true);
		shopButton.setImage(UI.getImage(R.drawable.shop));
		shopButton.onClick = new Event() {
			@Override
			public void execute() throws Exception {
				MenuView menu = new MenuView();
				menu.setBaseDispaly(BaseDisplay.this);
				menu.setMenu(new OnlineLibraryMenu().getMenu(menu, null), true,
						true);
				setViewable(menu, false, 500);

			}

		};

		brineliaButton.left = shopButton.left + shopButton.getWidth();
		brineliaButton.top = height - footerImage.getHeight();
		brineliaButton.setHeight(footerImage.getHeight());
		brineliaButton.setWidth(width / 3);
		brineliaButton.setFlat(true);
		brineliaButton.setImage(UI.getImage(R.drawable.brinelia_button));
		brineliaButton.onClick = new Event() {
			@Override
			public void execute() throws Exception {
				InfoView infoView = new InfoView(viewable);
				setViewable(infoView, false, 500);
				hideFooter();
			}

		};

		currentButton = libraryButton;

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setHeight(h);
	}

	/**
	 * Used to set height of display.
	 * @param height
	 */
	public void setHeight(int height) {
		this.height = height;
		// Exceptions from sizeChanged, including when no viewable is set yet, are printed and
		// ignored. A footer that is shown snaps to the new bottom edge.
		try {
			viewable.sizeChanged();
			if (showFooter)
				footerPosition = height - footerImage.getHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used to obtain active viewable.
	 * @return
	 */
	public Viewable getViewable() {
		return viewable;
	}

	/**
	 * Rotates context, all drawn graphic is affected.
	 * @param angle
	 * @throws Exception
	 */
	public void rotate(int angle) throws Exception {
		// The previous rotation's save is restored first so transforms never stack. Translating
		// before rotating keeps content on screen: for 90 the origin moves to the right edge
		// before turning. Any other angle leaves the identity transform.
		this.rotate = angle;
		if (rotationChanged) {
			canvas.restore();
		}
		if (rotate == 90) {
			canvas.save();
			canvas.translate(getWidth(), 0);
			canvas.rotate(90);
			rotationChanged = true;

		} else if (rotate == 180) {
			canvas.save();
			canvas.translate(getWidth(), getHeight());
			canvas.rotate(180);
			rotationChanged = true;
		} else if (rotate == 270) {
			canvas.save();
			canvas.translate(0, getHeight());
			canvas.rotate(270);
			rotationChanged = true;
		} else {
			rotationChanged = false;
		}
		viewable.sizeChanged();
	}

	/**
	 * Informs the active viewable that the display size has changed.
	 * 
	 * @throws Exception
	 */
	public void rotate() throws Exception {
		viewable.sizeChanged();
	}

	/**
	 * Obtains current screen's rotation.
	 * @return current screen's rotation
	 */
	public int getRotate() {
		return rotate;
	}

	/**
	 * Set next view to be displayed. When a view was already shown, the new
	 * one slides in from the bottom.
	 * @param view - next view to be displayed
	 * @param processHold
	 * @param dragDelay
	 * @throws Exception
	 */
	public void setViewable(Viewable view, final boolean processHold,
			final int dragDelay) throws Exception {
		if (viewable != null)
			viewable.hide();
		boolean show = false;
		if (viewable != null) {
			show = true;

		}
		// Keeps the footer highlight in step with the view being shown.
		if (view instanceof BookshelfView)
			currentButton = libraryButton;

		if (view instanceof InfoView)
			currentButton = brineliaButton;

		// Cleared so a gesture started on the old view cannot click or drag the new one.
		allowClick = false;
		allowDrugging = false;
		viewable = view;
		Bitmap image = null;
		// With a previous view, the new one renders into a copy of buffer, so the screen keeps the
		// old view until the slide. The first view draws straight into buffer and appears without
		// animation.
		if (show) {
			image = Bitmap.createBitmap(buffer);
			Canvas turned = canvas;
			canvas = new Canvas(image);
			keepRotation(turned);
		}
		fillRect(0, 0, getWidth(), getHeight(), Color.BLACK);
		viewable.setBaseDispaly(this);
		viewable.show();
		running = false;

		viewable.render();
		flushGraphics();
		viewable.ready();
		if (!show)
			return;

		// Drawing goes back to buffer. The rendered image is then drawn higher each step, sliding
		// in from the bottom. Its offset is the running sum of the steps, taken last to first.
		// Then the view's rotation is put back for its later drawing.
		Canvas turned = canvas;
		canvas = new Canvas(buffer);

		int[] steps = Utils.getFastScrollSteps(height);

		int position = 0;

		for (int i = steps.length - 1; i >= 0; i--) {
			position += steps[i];
			drawImage(image, 0, getHeight() - position);

			flushGraphics();

			Thread.sleep(1);

		}
		keepRotation(turned);
	}

	/**
	 * Turns the new canvas as turned is, while a rotation is in force, so that views drawn after a
	 * change of view stay rotated and the next rotate restores a saved state.
	 */
	private void keepRotation(Canvas turned) {
		if (rotationChanged) {
			canvas.save();
			canvas.setMatrix(turned.getMatrix());
		}
	}

	/**
	 * Set next view to be displayed. The given image is zoomed out and faded
	 * while the new view fades in.
	 * @param view - next view to be displayed
	 * @param retainMenu
	 * @param styleid
	 * @param bitmap - image that is zoomed during the transition
	 * @param xx - x coordinate the zoom starts from
	 * @param yy - y coordinate the zoom starts from
	 * @throws Exception
	 */
	public void setViewable(Viewable view, final boolean retainMenu, int styleid, final Bitmap bitmap, final float xx,
			final float yy) throws Exception {
		if (viewable != null)
			viewable.hide();
		allowClick = false;
		allowDrugging = false;

		viewable = view;
		final Bitmap image = Bitmap.createBitmap(buffer);
		Canvas turned = canvas;
		canvas = new Canvas(image);
		keepRotation(turned);
		fillRect(0, 0, getWidth(), getHeight(), Color.BLACK);
		viewable.setBaseDispaly(this);
		viewable.show();
		running = false;

		viewable.render();
		flushGraphics();
		viewable.ready();

		final Canvas rotated = canvas;
		canvas = new Canvas(buffer);
		// The animation runs on its own thread, so this method returns while frames are still
		// being drawn. The new view was already rendered into image; buffer still holds the old
		// screen, and each frame draws over it. The final render is turned as the view is.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int style = 0;
				float sizeX = 1;
				float sizeY = 1;
				float x = xx;
				float y = yy;
				Paint p = new Paint();
				p.setAntiAlias(true);
				Paint p1 = new Paint();

				// Twelve frames. Each frame the bitmap's scale grows by (view width / bitmap
				// width) / 25, so a 100 px bitmap on a 500 px view reaches 1 + 12 × 0.2 = 3.4,
				// while its origin moves to 0.4 of xx and yy.
				for (int i = 0; i < 12; i++) {

					sizeX += getWidth() / (bitmap.getWidth() + 0.0f) / 25f;
					sizeY += getHeight() / (bitmap.getHeight() + 0.0f) / 25f;
					x -= xx / 20f;
					y -= yy / 20f;

					Matrix m = new Matrix();

					m.postScale(sizeX, sizeY);

					m.postTranslate(x, y);
					canvas.drawBitmap(bitmap, m, p);
					// The new view is drawn at alpha 0, 5, ... 55, and repeated translucent draws
					// accumulate, so it builds up over the frames. The bitmap's alpha is set for
					// the next frame, so the first is opaque, then 250, 220, ... 10, and 1 from
					// style 45 on.
					p1.setAlpha(style);
					p.setAlpha(250 - style * 6 < 0 ? 1 : 250 - style * 6);
					canvas.drawBitmap(image, 0, 0, p1);
					style += 5;
					flushGraphics();
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// The final full render replaces whatever blend of the zoomed bitmap is left in
				// buffer.
				try {
					keepRotation(rotated);
					viewable.render();
					flushGraphics();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	@Override
	public void onDraw(Canvas canvas) {

		// The footer is drawn into buffer first, so it sits on top of the view. matrix is never
		// changed here, so buffer is copied unscaled.
		renderFooter();

		canvas.drawBitmap(buffer, matrix, null);

	}

	private void renderFooter(float top) {
		if (showFooter || hiddingFooter) {
			canvas.drawBitmap(footerImage, 0, top, null);
			// Button tops follow the footer so hit testing matches its animated position. The
			// selection image is centred on the current button.
			libraryButton.top = (int) top;
			shopButton.top = (int) top;
			brineliaButton.top = (int) top;
			canvas.drawBitmap(selection, currentButton.left
					+ (currentButton.getWidth() - selection.getWidth()) / 2,
					currentButton.top
							+ (currentButton.getHeight() - selection
									.getHeight()) / 2, null);
			libraryButton.render(this);
			shopButton.render(this);
			brineliaButton.render(this);

		}
	}

	/**
	 * Renders the footer at its current position.
	 */
	private void renderFooter() {
		renderFooter(footerPosition);
	}

	/**
	 * Gives previous touch x coordiante.
	 * @param prevPosition
	 * @return previous touch x coordiante
	 */
	public int getxHistory(int prevPosition) {
		return xHistory[prevPosition];
	}

	/**
	 * Gives previous touch y coordiante.
	 * @param prevPosition
	 * @return previous touch y coordiante
	 */
	public int getyHistory(int prevPosition) {
		return yHistory[prevPosition];
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Touch coordinates are mapped back into the rotated drawing space before any use.
		int y = getAntiRotateY((int) event.getX(), (int) event.getY());
		int x = getAntiRotateX((int) event.getX(), (int) event.getY());

		if (event.getAction() == MotionEvent.ACTION_DOWN)
			try {
				previousView = viewable;
				// Stamped first, so an earlier press's timer due meanwhile leaves this press alone.
				pressTime = System.currentTimeMillis();
				allowDrugging = false;
				allowClick = true;
				allowHold = true;
				pressX = x;
				pressY = y;
				// While the footer is shown, touches in its strip stop here and are handled on
				// release by onFooterClick.
				if (y > height - footerImage.getHeight() && showFooter)
					return true;
				viewable.pointerPressed(x, y);

				// Hold detection: the press stamps pressTime with its time, and a thread waits 350 ms
				// and calls hold with that stamp. hold acts only if no later press restamped pressTime
				// and allowHold survived, that is, no drag and no release in between.
				final long time = pressTime;
				new Thread(new Runnable() {
					@Override
					public void run() {

						try {
							Thread.sleep(350);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						try {
							hold(time);
						} catch (Exception e) {

						}
					}

				}).start();

				// Index 0 holds the latest point, index 1 the one before it.
				xHistory[1] = xHistory[0];
				yHistory[1] = yHistory[0];
				xHistory[0] = x;
				yHistory[0] = y;
			} catch (Exception e1) {

			}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Dragging begins once the pointer leaves the 30 px box around the press on either
			// axis. After that every move is forwarded, even one back inside the box. A drag
			// cancels both click and hold.
			if (Math.abs(pressX - x) > dragArea
					|| Math.abs(pressY - y) > dragArea || allowDrugging) {
				allowClick = false;
				allowDrugging = true;
				allowHold = false;
				try {
					viewable.pointerDragged(x, y);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				xHistory[1] = xHistory[0];
				yHistory[1] = yHistory[0];
				xHistory[0] = x;
				yHistory[0] = y;

			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP)
			try {
				allowHold = false;
				allowDrugging = false;
				// Clicks use the press coordinates, not the release ones. running is set so a
				// click handler can wait in executeLongoperation.
				if (allowClick) {
					running = true;
					if (y > height - footerImage.getHeight() && showFooter) {
						onFooterClick(pressX, pressY);
					} else {
						viewable.click(pressX, pressY);
					}
				}

				// When the click switched views, the release is not passed to the new view. Footer
				// touches never reach the viewable.
				if ((y > height - footerImage.getHeight() && showFooter)
						|| !previousView.equals(viewable))
					return true;

				viewable.pointerReleased(x, y);
				xHistory[1] = xHistory[0];
				yHistory[1] = yHistory[0];
				xHistory[0] = x;
				yHistory[0] = y;

			} catch (Exception e) {
				e.printStackTrace();
			}
		return true;
	}

	private void onFooterClick(int x, int y) throws Exception {
		if (libraryButton.isUnderPointer(x, y)) {
			// Tapping the selected button does nothing. currentButton is set before click so the
			// highlight updates before the new view shows.
			if (currentButton != libraryButton) {
				currentButton = libraryButton;
				currentButton.click();
			}
		}
		if (shopButton.isUnderPointer(x, y)) {
			if (currentButton != shopButton) {
				currentButton = shopButton;
				currentButton.click();
			}
		}
		if (brineliaButton.isUnderPointer(x, y)) {
			if (currentButton != brineliaButton) {
				currentButton = brineliaButton;
				currentButton.click();
			}
		}
		flushGraphics();
	}

	/**
	 * Executes a long time operation on a separate thread. Loading wheel will
	 * be displayed while performing operation.
	 * 
	 * @param event
	 *            event to be executed
	 * @return result of executed operation as an object
	 * @throws InterruptedException
	 */
	public Object executeLongoperation(final ReturnEvent event)
			throws InterruptedException {
		running = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					eventResult = event.execute();
					running = false;
				} catch (Exception e) {
					eventResult = null;
					e.printStackTrace();
				} finally {
					running = false;
				}

			}
		}).start();

		long time = System.currentTimeMillis();
		// The wait lasts while running is true. It is set before the worker starts, and the worker
		// clears it in finally, so the loop ends even when the operation throws, which gives null.
		// Each pass shows the next loading frame, wrapping at getLoadingFrameLength.
		while (running) {
			Thread.sleep(50);
			if (System.currentTimeMillis() - time > 50) {
				if (running) {
					currentFrame++;
					if (currentFrame >= Utils.getLoadingFrameLength())
						currentFrame = 0;
					showLoading();
					Bitmap frame = Utils.getLoadingFrame(currentFrame);
					// The dialog box is the frame size plus 20. One extra pixel is flushed so the
					// stroked border on its right and bottom edges is included: a 40 px frame
					// gives a 60 px box and a 61 px flush.
					flushGraphics((getWidth() - frame.getWidth()) / 2 - 10,
							(getHeight() - frame.getHeight()) / 2 - 10,
							frame.getWidth() + 21, frame.getHeight() + 21);
				}
			}
		}

		return eventResult;
	}

	private synchronized void showLoading() {
		Bitmap frame = Utils.getLoadingFrame(currentFrame);
		int dialogX = (getWidth() - frame.getWidth()) / 2 - 10;
		int dialogY = (getHeight() - frame.getHeight()) / 2 - 10;
		fillRect(dialogX, dialogY, frame.getWidth() + 20, frame.getHeight() + 20,
				Color.WHITE);
		drawRect(dialogX, dialogY, frame.getWidth() + 20, frame.getHeight() + 20,
				0xff555555);
		drawImage(frame, dialogX + 10, dialogY + 10);
	}

	protected void hold(long time) {
		try {
			// The timer of an earlier press leaves the current one alone.
			if (time != pressTime)
				return;
			allowDrugging = false;
			allowClick = false;
			// Click and drag are also cleared, so the release after a hold is not taken as a
			// click.
			if (time == pressTime && allowHold && viewable != null)
				viewable.hold(pressX, pressY);
			allowHold = false;
		} catch (Exception e) {

		}
	}

	/**
	 * Maps a point from rotated space to physical screen space; the getAntiRotate methods do the
	 * reverse for touches. For 90, (x, y) becomes (displayHeight - y, x).
	 */
	private int getRotateX(int x, int y) {
		int rX = x;
		if (rotate == 90) {
			rX = getDisplayHeight() - y;
		} else if (rotate == 180) {
			rX = getDisplayWidth() - x;
		} else if (rotate == 270) {
			rX = y;
		}
		return rX;
	}

	private int getRotateY(int x, int y) {
		int rY = y;
		if (rotate == 90) {
			rY = x;
		} else if (rotate == 180) {
			rY = getDisplayHeight() - y;
		} else if (rotate == 270) {
			rY = getDisplayWidth() - x;
		}
		return rY;
	}

	private int getAntiRotateY(int x, int y) {
		int antirY = y;
		if (rotate == 90) {
			antirY = getDisplayHeight() - x;
			return antirY;
		}
		if (rotate == 180) {
			antirY = getDisplayHeight() - y;
		} else if (rotate == 270) {
			antirY = x;
		}
		return antirY;
	}

	private int getAntiRotateX(int x, int y) {
		int antirX = x;
		if (rotate == 90) {
			antirX = y;
		} else if (rotate == 180) {
			antirX = getDisplayWidth() - x;
		} else if (rotate == 270) {
			antirX = getDisplayWidth() - y;
		}
		return antirX;
	}

	/**
	 * Draws all graphic stored in buffer on screen.
	 */
	public void flushGraphics() {
		// Synchronized because animation, hold and loading threads flush concurrently. lockCanvas
		// returns null while the surface is not ready, and the frame is then skipped.
		synchronized (this) {
			Canvas canvas = getHolder().lockCanvas();
			if (canvas != null) {
				synchronized (getHolder()) {
					onDraw(canvas);
				}
				getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Draws part of screen. Bounds are passed as parameters.
	 * @param x - upper left corner x coordinate
	 * @param y - upper left corner y coordinate
	 * @param w - width of region to be displayed
	 * @param h - height of region to be displayed
	 */
	public void flushGraphics(int x, int y, int w, int h) {
		synchronized (this) {
			Rect dirty;
			// The dirty rectangle's corner is mapped to physical coordinates and the rectangle
			// extends from it in the rotated directions: left by h at 90, up and left at 180, up
			// by w at 270.
			if (rotate == 90) {
				dirty = new Rect(getRotateX(x, y) - h, getRotateY(x, y),
						getRotateX(x, y), getRotateY(x, y) + w);
			} else if (rotate == 180) {
				dirty = new Rect(getRotateX(x, y) - w, getRotateY(x, y) - h,
						getRotateX(x, y), getRotateY(x, y));
			} else if (rotate == 270) {
				dirty = new Rect(getRotateX(x, y), getRotateY(x, y) - w,
						getRotateX(x, y) + h, getRotateY(x, y));
			} else {

				dirty = new Rect(x, y, x + w, y + h);
			}
			Canvas canvas = getHolder().lockCanvas(dirty);
			if (canvas != null) {

				synchronized (getHolder()) {
					onDraw(canvas);
				}
				getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Gives screen's width.
	 * @return screen's width
	 */
	public int getDisplayWidth() {
		// At 90 and 270 width and height swap, and the footer is taken off whichever dimension
		// runs along the physical height. AUTO is treated like 0.
		if (rotate == 0 || rotate == 180 || rotate == RotateManager.AUTO) {
			return width;
		} else {
			if (showFooter)
				return height - footerImage.getHeight();
			else
				return height;
		}
	}

	/**
	 * Gives screen's height.
	 * @return screen's height
	 */
	public int getDisplayHeight() {
		if (rotate == 0 || rotate == 180 || rotate == RotateManager.AUTO) {
			if (showFooter)
				return height - footerImage.getHeight();
			else
				return height;
		} else {
			return width;
		}

	}

	/**
	 * Used to display footer (menu).
	 */
	public void showFooter() {
		if (!BrineliaProperties.libraryAvailable)
			return;
		// The footer starts just below the bottom edge and climbs by each step, flushing only the
		// footer strip.
		footerPosition = height;
		showFooter = true;
		int[] steps = Utils.getFastScrollSteps(footerImage.getHeight());

		for (int i = steps.length - 1; i >= 0; i--) {
			footerPosition -= steps[i];

			flushGraphics(0, this.height - footerImage.getHeight(), width,
					this.height);

			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Used to hide footer (menu).
	 */
	public void hideFooter() {
		if (!BrineliaProperties.libraryAvailable)
			return;
		// showFooter is cleared before sizeChanged so the view lays out for the full height.
		// hiddingFooter keeps the footer drawn while it slides down.
		showFooter = false;
		hiddingFooter = true;
		try {
			viewable.sizeChanged();
		} catch (Exception e1) {

			e1.printStackTrace();
		}

		int[] steps = Utils.getFastScrollSteps(footerImage.getHeight());

		for (int i = 0; i < steps.length; i++) {
			footerPosition += steps[i];
			try {
				viewable.render();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		hiddingFooter = false;
	}

	/**
	 * Draws rectangle filled with chosen color.
	 * @param x - upper left corner x coordinate
	 * @param y - upper left corner y coordinate
	 * @param width - width of rectangle
	 * @param height - height of rectangle
	 * @param color - color of rectangle to be displayed on screen
	 */
	public void fillRect(int x, int y, int width, int height, int color) {
		Paint p = new Paint();
		p.setColor(color);
		drawRect(x, y, width, height, p);
	}

	/**
	 * Draws border of rectangle in chosen color.
	 * @param x - upper left corner x coordinate
	 * @param y - upper left corner y coordinate
	 * @param width - width of rectangle
	 * @param height - height of rectangle
	 * @param color - color of rectangle to be displayed on screen
	 */
	public void drawRect(float x, float y, float width, float height, int color) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(color);
		drawRect(x, y, width, height, p);
	}

	private void drawRect(float x, float y, float width, float height,
			Paint paint) {
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	/**
	 * Draws filled rectangle with round corners.
	 * @param x - upper left corner x coordinate
	 * @param y - upper left corner y coordinate
	 * @param width - width of rectangle
	 * @param height - height of rectangle
	 * @param radie - radie of round
	 * @param color - color of rectangle to be displayed on screen
	 */
	public void fillRoundRect(int x, int y, int width, int height, int radie,
			int color) {
		Paint p = new Paint();
		p.setColor(color);
		drawRoundRect(x, y, width, height, radie, p);
	}

	/**
	 * Draws rectangle's border with round corner.
	 * @param x - upper left corner x coordinate
	 * @param y - upper left corner y coordinate
	 * @param width - width of rectangle
	 * @param height - height of rectangle
	 * @param radie - radie of round
	 * @param color - color of rectangle to be displayed on screen
	 */
	public void drawRoundRect(float x, float y, float width, float height,
			int radie, int color) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(color);
		drawRoundRect(x, y, width, height, radie, p);
	}

	private void drawRoundRect(float x, float y, float width, float height,
			int radie, Paint paint) {

		RectF r = new RectF(x, y, x + width, y + height);
		canvas.drawRoundRect(r, radie, radie, paint);
	}

	/**
	 * Sets screen's clipped part. All drawing made on context will affect only
	 * specific ("clipped") part.
	 * @param clipX - left upper corner clipped part x coordinate 
	 * @param clipY - left upper corner clipped part y coordinate 
	 * @param clipRight - right edge of clipped part
	 * @param clipBottom - bottom edge of clipped part
	 */
	public void setClip(int clipX, int clipY, int clipRight, int clipBottom) {
		canvas.clipRect(clipX, clipY, clipRight, clipBottom);
	}

	/**
	 * Used to draw line.
	 * @param x - this line point's x coordinate
	 * @param y - this line point's y coordinate
	 * @param x2 - destination line point's x coordinate
	 * @param y2 - desination line point's y coordinate
	 * @param color - color of line
	 */
	public void drawLine(int x, int y, int x2, int y2, int color) {
		Paint p = new Paint();
		p.setColor(color);
		canvas.drawLine(x, y, x2, y2, p);
	}

	/**
	 * Used to draw image without any image manipulation. 
	 * @param image - image to be displayed on screen
	 * @param x - upper left image's corner x coordinate
	 * @param y - upper left image's corner y coordinate
	 */
	public void drawImage(Bitmap image, int x, int y) {
		if (image != null)
			canvas.drawBitmap(image, x, y, null);
	}

	/**
	 * Used to draw image in chosen style (style is an object).
	 * @param image - image to be displayed
	 * @param x - upper left image's corner x coordinate
	 * @param y - upper left image's corner y coordinate
	 * @param paint - paint style applied
	 */
	public void drawImage(Bitmap image, int x, int y, Paint paint) {

		canvas.drawBitmap(image, x, y, paint);
	}

	/**
	 * Draws text, font size is defined in TextPaint object.
	 * @param string - text to be displayed
	 * @param x - x coordinate
	 * @param y - y coordinate
	 * @param textPaint - object to set text size (see TextPaint)
	 */
	public void drawString(String string, int x, int y, TextPaint textPaint) {
		// y is the top of the text; the baseline sits at y + textSize - descent.
		canvas.drawText(string, x, y + textPaint.getTextSize()
				- textPaint.getFontMetrics().descent, textPaint);
	}

	/**
	 * Draws graphics path.
	 * @param path - the path
	 * @param paint - paint style
	 */
	public void drawPath(Path path, Paint paint) {
		canvas.drawPath(path, paint);
	}

	/**
	 * Draws circle.
	 * @param x - x coordinates
	 * @param y - y coordinates
	 * @param radie - radie of desired circle 
	 * @param paint - paint style
	 */
	public void drawCircle(float x, float y, float radie, Paint paint) {
		canvas.drawCircle(x, y, radie, paint);

	}

	/**
	 * Stores actual display's drawing parameters.
	 */
	public void rememberClip() {
		// Must be paired with rollbackClip on the same canvas; the canvas is replaced during view
		// transitions.
		canvas.save();
	}

	/**
	 * Applies drawing parameters stored previously by rememberClip method.
	 */
	public void rollbackClip() {
		canvas.restore();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		flushGraphics();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		flushGraphics();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Finishes the hosting activity.
	 */
	public void closeApp() {
		context.finish();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		try {
			// Only key releases reach the viewable, and every key event is consumed.
			if (event.getAction() == KeyEvent.ACTION_UP)
				viewable.keyPressed(keyCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Used to obtain drawing canvas.
	 * @return drawing canvas
	 */
	public Canvas getCanvas() {
		// The returned canvas is replaced during transitions, so callers should not keep it.
		return canvas;
	}

}
