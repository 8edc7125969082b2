/*
 * Lays out a Source inside a box and paints it. Blocks come from the source by position. next and
 * prev link them into a chain as they are needed, and blockBefore finds a block's predecessor by
 * reading forward from earlier positions. layout walks the chain from topBlock and topY, fills
 * visible and sets position; paint draws visible into the page bitmap; render puts that bitmap on
 * the display or a canvas. Subclasses hook in through isPaged, getBgColor and fetched, and restart
 * the chain at a position with openAt or placeAt.
 */
package org.brinelia.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.components.Block;
import org.brinelia.components.Line;
import org.brinelia.components.LinesBlock;
import org.brinelia.source.CacheManager;
import org.brinelia.source.Source;
import org.brinelia.view.BaseDisplay;

/**
 * Draws the blocks of a Source in a box (left, top, width, height) of the display or of a canvas,
 * and scrolls a text taller than the box by dragging. Blocks are fetched from the source once and
 * kept linked in a chain; the box shows the chain from topBlock on, which starts topY pixels from
 * the box's top edge (0 or above it).
 */
public class SimpleSourceRenderer {

	protected BaseDisplay display;

	protected Source source;

	private int left;
	private int top;
	private int width;
	private int height;

	/**
	 * Returned by getBgColor unless a subclass overrides it.
	 */
	private int bgColor = Color.WHITE;

	/**
	 * The box as last painted.
	 */
	protected Bitmap page;

	protected Block topBlock;

	/**
	 * The y of topBlock's top edge in the box, 0 or negative after layout; drags and turns change
	 * it and layout settles it.
	 */
	protected int topY;

	/**
	 * Blocks in the box as last laid out, top to bottom, each with its y in the box.
	 */
	protected List<Block> visible = new ArrayList<Block>();

	/**
	 * Source position of the first line in the box.
	 */
	protected int position;

	/**
	 * Start of the source's first block, read once by openAt, and the point where prev stops; -1
	 * until then.
	 */
	private int firstPosition = -1;

	/**
	 * The source's last block, once a step past it has found nothing.
	 */
	private Block last;

	/**
	 * Pointer y at the last press or drag step, the base of each drag's delta.
	 */
	protected int lastY;

	public SimpleSourceRenderer(BaseDisplay display, Source source) {
		this.display = display;
		this.source = source;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	protected int getBgColor() throws Exception {
		return bgColor;
	}

	/**
	 * Lines are drawn only when whole (pages) rather than cut at the box's edges (scrolling).
	 */
	protected boolean isPaged() {
		return false;
	}

	/**
	 * Height of all the source's blocks laid out at the width.
	 */
	public int getTextHeight() throws Exception {
		int h = 0;
		// Walks the whole source through next, linking every block, so it costs a full read.
		for (Block b = source.getBlock(0); b != null; b = next(b)) {
			h += height(b);
		}
		return h;
	}

	/**
	 * Draws the box onto the display at its place.
	 */
	public void render() throws Exception {
		paint();
		display.drawImage(page, left, top);
	}

	/**
	 * Draws the box onto the canvas at its place.
	 */
	public void render(Canvas c) throws Exception {
		paint();
		// page stays null for a zero-sized box, in which case nothing is drawn.
		if (page != null) {
			c.drawBitmap(page, left, top, null);
		}
	}

	public void pointerPressed(int x, int y) {
		lastY = y;
	}

	/**
	 * The text follows the pointer; layout keeps it from leaving the box at either end.
	 */
	public void pointerDragged(int x, int y) throws Exception {
		// A drag of +40 pixels moves topY by +40 and reveals text above; the layout inside render
		// keeps it within range.
		topY += y - lastY;
		lastY = y;
		render();
		display.flushGraphics(left, top, width, height);
	}

	/**
	 * The text stays where the drag left it.
	 */
	public void pointerReleased(int x, int y) throws Exception {
	}

	/**
	 * Lays the box out and paints it into page.
	 */
	protected void paint() throws Exception {
		layout();
		// A box with no area keeps no bitmap.
		if (width <= 0 || height <= 0) {
			page = null;
			return;
		}
		// The bitmap is reused while the box keeps its size; a resize makes a new one.
		if (page == null || page.getWidth() != width || page.getHeight() != height) {
			page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		int color = getBgColor();
		page.eraseColor(color);
		Canvas c = new Canvas(page);
		for (Block b : visible) {
			// A page leaves an image it can't show whole to the next one.
			if (isPaged() && !(b instanceof LinesBlock) && b.y > 0 && b.y + height(b) > height) {
				continue;
			}
			// Each block draws at its own y, clipped to 0..height; the paged flag tells it to draw
			// only whole lines.
			b.render(c, 0, height, color, isPaged());
		}
	}

	/**
	 * Places the blocks from topBlock down: pulls earlier blocks in while there is room above
	 * the top, skips blocks scrolled out above it, fills the box when the source ends in it
	 * (pages leave the room empty, so the last page shows no line twice), and on pages starts at
	 * a whole line. Sets position to the first line shown.
	 */
	protected void layout() throws Exception {
		if (topBlock == null) {
			// No chain yet, so one is opened at position, which may be 0.
			openAt(position);
		}
		visible.clear();
		if (topBlock == null) {
			// An empty source leaves visible empty and position unchanged.
			return;
		}
		// The second pass serves only the scroll case, after topY has been pushed down to fill the
		// bottom.
		for (int pass = 0; pass < 2; pass++) {
			while (topY > 0) {
				Block b = prev(topBlock);
				if (b == null) {
					// The source's start has been reached with space still above, so the text is
					// pinned to the top.
					topY = 0;
					break;
				}
				topBlock = b;
				topY -= height(b);
			}
			// Drops blocks lying wholly above the box, but always keeps the last block.
			while (topY + height(topBlock) <= 0 && next(topBlock) != null) {
				topY += height(topBlock);
				topBlock = next(topBlock);
			}
			if (isPaged() && topBlock instanceof LinesBlock) {
				for (Line l : ((LinesBlock) topBlock).lines) {
					// The first line whose top is inside the box becomes the top: with topY -100
					// and lines at 0, 40, 80 and 120, the line at 120 qualifies and topY becomes
					// -120.
					if (topY + l.y >= 0) {
						topY = -l.y;
						break;
					}
				}
			}
			visible.clear();
			int y = topY;
			// Stops after the first block reaching the bottom, so the last visible block may be
			// cut.
			for (Block b = topBlock; b != null && y < height; b = next(b)) {
				b.y = y;
				visible.add(b);
				y += height(b);
			}
			// Scrolled text that ends above the bottom moves down by the gap when there is text
			// above to show: blocks ending at y 500 in an 800-pixel box add 300 to topY, and the
			// second pass pulls earlier blocks in.
			if (pass == 0 && !isPaged() && y < height && (topY < 0 || prev(topBlock) != null)) {
				topY += height - y;
			} else {
				break;
			}
		}
		position = topBlock.startPosition;
		if (topBlock instanceof LinesBlock) {
			for (Line l : ((LinesBlock) topBlock).lines) {
				// position becomes the first line isVisible accepts that has a position of its
				// own; otherwise it stays at the block's start.
				if (l.isVisible(0, height, topBlock.y) && l.getStartPosition() >= 0) {
					position = l.getStartPosition();
					break;
				}
			}
		}
	}

	/**
	 * Starts a new chain at the block holding the position, or the next one when it falls between
	 * blocks, with the line holding it at the top.
	 */
	protected void openAt(int position) throws Exception {
		if (firstPosition < 0) {
			// Read first, the source's first block is where reading backwards stops.
			Block first = source.getBlock(0);
			firstPosition = first == null ? 0 : first.startPosition;
		}
		// fetched also receives null, which it returns unchanged.
		Block b = fetched(source.getBlock(position));
		// The block found starts after position, or none was found, so the one before is checked.
		// It is used if it still reaches position or if nothing else was found. For position 500
		// and a found block at 520, a preceding block spanning 400..510 is used.
		if (b == null || b.startPosition > position) {
			Block before = blockBefore(position + 1);
			if (before != null && (b == null || before.endPosition >= position)) {
				b = before;
			}
		}
		// b is null only if both lookups found nothing; topBlock is then null and layout shows
		// nothing.
		placeAt(b, position);
	}

	/**
	 * Puts the block's line holding the position at the top of the box.
	 */
	protected void placeAt(Block b, int position) throws Exception {
		topBlock = b;
		topY = 0;
		if (b instanceof LinesBlock) {
			// Called for its side effect: laying the block out at the width gives its lines their
			// y values.
			height(b);
			for (Line l : ((LinesBlock) b).lines) {
				// Keeps the last line starting at or before position, so the line holding it goes
				// to the top.
				if (l.getStartPosition() <= position) {
					topY = -l.y;
				}
			}
		}
	}

	protected Block next(Block b) throws Exception {
		// Each block is fetched once; last marks the end, so the source isn't asked again past it.
		if (b.nextBlock == null && b != last) {
			Block n = fetched(source.getNextBlock(b));
			// A block that isn't past the current one also counts as the end, which stops the
			// chain from looping on a source that returns the same block.
			if (n == null || n.startPosition <= b.startPosition) {
				last = b;
				return null;
			}
			b.nextBlock = n;
			n.prevBlock = b;
		}
		return b.nextBlock;
	}

	protected Block prev(Block b) throws Exception {
		// Nothing precedes a block at firstPosition or earlier. A failed lookup isn't remembered,
		// so it is tried again on the next call.
		if (b.prevBlock == null && b.startPosition > firstPosition) {
			Block p = blockBefore(b.startPosition);
			if (p != null) {
				p.nextBlock = b;
				b.prevBlock = p;
			}
		}
		return b.prevBlock;
	}

	/**
	 * The last block starting before the position: read forward from a point far enough back,
	 * since a source finds blocks from a position onwards.
	 */
	private Block blockBefore(int position) throws Exception {
		// The look-back doubles from the cache size: with a step of 4,000, from goes to position
		// minus 4,000, then minus 8,000, and so on until it reaches 0.
		for (int step = CacheManager.getCacheByteSize();; step *= 2) {
			int from = Math.max(0, position - step);
			Block b = fetched(source.getBlock(from));
			if (b != null && b.startPosition < position) {
				Block n;
				// Walks forward, linking blocks through next, to the last one still starting
				// before position.
				while ((n = next(b)) != null && n.startPosition < position) {
					b = n;
				}
				return b;
			}
			// Reading from 0 found nothing before position, so there is no earlier block.
			if (from == 0) {
				return null;
			}
		}
	}

	/**
	 * Called for every block taken from the source. A paragraph that ends with an inline image
	 * has no end of its own; it ends where the image does.
	 */
	protected Block fetched(Block b) {
		if (b instanceof LinesBlock) {
			LinesBlock lb = (LinesBlock) b;
			if (lb.endPosition < lb.startPosition && lb.inlineImage != null) {
				lb.endPosition = lb.inlineImage.endPosition;
			}
		}
		return b;
	}

	/**
	 * The block's height at the box's width. Its style is asked first, so a block whose style
	 * changed lays itself out again.
	 */
	protected int height(Block b) throws Exception {
		// The width is set on every call, so after a resize blocks lay themselves out again on
		// demand.
		b.setWidth(width);
		b.getBookStyle();
		return b.getHeight();
	}
}
