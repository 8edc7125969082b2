/*
 * Holds a list of Words and breaks them into Lines, lazily, in prepareBlock. Layout is redone
 * whenever ready is false, which happens after a width change, a style change, new words or
 * refresh. Words that overflow a line are split into Parts with HyphenManager, and lines are
 * narrowed while an inline image still covers them. render draws the image, the background, the
 * visible lines and the borders. Selection, pointer and read-position lookups walk the lines,
 * adding the block's y to each line's y to get screen coordinates.
 */
package org.brinelia.components;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.managers.HyphenManager;
import org.brinelia.source.epub.BorderStyle;
import org.brinelia.source.epub.EPUBStyle;

public class LinesBlock extends Block {

	/**
	 * An optional image drawn beside the first lines; its height decides how many lines are
	 * narrowed.
	 */
	public ImageBlock inlineImage;
	
	private List<Word> words = new ArrayList<Word>();

	public List<Line> lines = new ArrayList<Line>();
	
	private int height;

	private int width;

	private boolean ready = false;

	private int size;

	public List<Word> getWords() {
		return words;
	}

	@Override
	public void setWidth(int width) {
		// Only a real change of width forces the lines to be rebuilt.
		if (this.width != width) {
			ready = false;
		}
		this.width = width ;
		}

	public int getWidth() throws Exception {
		// Gives the inner width: a width of 400 with 10 px padding on each side yields 380.
		int padding = getBookStyle() == null ? 0 : getBookStyle().getStyle().getPaddingLeft() +  getBookStyle().getStyle().getPaddingRight(); 
		return width - padding;
	}

	@Override
	public void setEPUBStyle(EPUBStyle epubStyle) {
		super.setEPUBStyle(epubStyle);
		ready = false;
	}

	public void setWords(List<Word> words) {
		this.ready = false;
		this.words = words;
		// size counts the characters of all words, without separators, and getSize reports it.
		this.size=0;
		for (Word word: words){
			size+=word.text.length();
			// Each word points back to this block.
			word.block =this;
		}
	}

	public void correctPositionDown(int fromY, int toY) {
		int pos=-getLine(0).getHeight();
		for (int i = 0; i < lines.size(); i++) {
			
			Line l = getLine(i);
			
			if (l.isFullVisible(fromY, toY, y)){				
				if (l.y + y ==0){pos = l.y;}
				break;
			}
			pos+=l.getHeight();
		}
		
		y=-pos;
	}
	
	public void correctPositionUp(int fromY, int toY) {
		int pos=0;
		for (int i = 0; i < lines.size(); i++) {
			
			Line l = getLine(i);
			
			if (l.isFullVisible(fromY, toY, y)){				
				break;
			}
			pos+=l.getHeight();
		}
		
		y=-pos;
		
	}

	@Override
	public void render(Canvas g, int fromY, int toY, int bgColor, boolean strict) throws Exception {

		// The lines must exist before anything below can measure or draw them.
		prepareBlock();
		
		if (inlineImage!=null && inlineImage.getImage()!=null){
			
			if (inlineImage.getEPUBStyle()!=null && EPUBStyle.FLOAT_RIGHT.equals(inlineImage.getEPUBStyle().floatValue)){
				// A right-floated image is drawn flush with the inner width, 5 px below the block
				// top; otherwise it is drawn at the left padding.
				g.drawBitmap(inlineImage.getImage(), getWidth() - inlineImage.getImage().getWidth(), y+5, null);
			}
			else{
				g.drawBitmap(inlineImage.getImage(), getBookStyle().getStyle().getPaddingLeft() , y+5, null);
			}
		}
		
		if (isVisible(fromY, toY)) {	
			
			int backColor = getBookStyle().getStyle().getBgColor();
			
			// A colour of -1 means no background is painted.
			if(backColor>-1){
				Paint p = new Paint();
				p.setColor(backColor);
				p.setAlpha(255);
				int paddingLeft = getBookStyle().getStyle().getPaddingLeft()-1;
				int skip=0;
				if(getLine(0)!=null){
					// The bottom edge is raised by half the first line's height, which offsets the
					// extra half-line that addLine counts for the first line.
					skip=getLine(0).getHeight()/2;
				}
				g.drawRect(paddingLeft, y-1, getWidth() +paddingLeft+2, y+getHeight() -skip+2, p);
			}
			int imageHeight=0;
			int imageMargin = 20;
			if (inlineImage!=null) imageHeight=inlineImage.getHeight();
			
			int shift=0;
			
			
			getWidth();
			
			for (int i = 0; i < lines.size(); i++) {
				
				int paddingLeft = getBookStyle().getStyle().getPaddingLeft();
				
				int linewidth = 0;

				// shift is added only after this test, so a line is narrowed while the lines above
				// it total no more than the image height. This is the same rule prepareBlock uses,
				// so drawing matches the layout.
				if (inlineImage != null && inlineImage.getImage() != null && shift <= imageHeight) {

					if (inlineImage.getEPUBStyle() != null && EPUBStyle.FLOAT_LEFT.equals(inlineImage.getEPUBStyle().floatValue)) {
						// A left-floated image pushes the text right by its width plus the 20 px
						// margin.
						paddingLeft = getBookStyle().getStyle().getPaddingLeft() + inlineImage.getImage().getWidth() + imageMargin;
					}
					
					linewidth = getWidth() - inlineImage.getImage().getWidth() - imageMargin;
				} else {
					linewidth = getWidth();
				}
				
				Line l = getLine(i);
				
				shift += l.getHeight();
				
				// In strict mode only fully visible lines are drawn; otherwise any line that
				// overlaps the range is drawn.
				if ( ( strict && l.isFullVisible(fromY, toY, y) ) ||
						( !strict && l.isVisible(fromY, toY, y) ) ) {
					
					l.render(g, paddingLeft, y, linewidth, getBookStyle().getStyle());				
				
				}
				
			}
			
			if(getBookStyle().getStyle().borderLeft!=null || getBookStyle().getStyle().borderRight!=null || getBookStyle().getStyle().borderTop!=null || getBookStyle().getStyle().borderBottom!=null )
			{
				int paddingLeft = getBookStyle().getStyle().getPaddingLeft()-1;
				int skip=0;
				if(getLine(0)!=null){
					skip=getLine(0).getHeight()/2;
				}
				Paint p = new Paint();
				p.setStyle(Paint.Style.STROKE);
				p.setAlpha(255);
				// A border whose colour is -1 is skipped even when it is set.
				if(getBookStyle().getStyle().borderLeft!=null && -1 != getBookStyle().getStyle().borderLeft.color)
				{
					updatePaintWithBorderStyle(p,getBookStyle().getStyle().borderLeft);				
					g.drawLine(paddingLeft, y-1, paddingLeft, y+getHeight() -skip+2, p);
				}
				if(getBookStyle().getStyle().borderRight!=null && -1 != getBookStyle().getStyle().borderRight.color)
				{
					updatePaintWithBorderStyle(p,getBookStyle().getStyle().borderRight);
					g.drawLine(getWidth() +paddingLeft+2, y-1, getWidth() +paddingLeft+2, y+getHeight() -skip+2, p);
				}
				if(getBookStyle().getStyle().borderTop!=null && -1 != getBookStyle().getStyle().borderTop.color)
				{
					updatePaintWithBorderStyle(p,getBookStyle().getStyle().borderTop);
					g.drawLine(paddingLeft, y-1, getWidth() +paddingLeft+2, y-1, p);
				}
				if(getBookStyle().getStyle().borderBottom!=null && -1 != getBookStyle().getStyle().borderBottom.color)
				{
					updatePaintWithBorderStyle(p,getBookStyle().getStyle().borderBottom);
					g.drawLine(paddingLeft, y+getHeight() -skip+2, getWidth() +paddingLeft+2, y+getHeight() -skip+2, p);				
				}				
			}
		}
		
	}

	private void updatePaintWithBorderStyle(Paint p,BorderStyle style)
	{
		p.setColor(style.color);
		p.setStrokeWidth(style.width);
	}
	
	/**
	 * A word goes on the current line whole when it fits. If not, its hyphenation pieces are added
	 * up until one no longer fits, and the fitting prefix is put on the current line with a
	 * hyphen. For "won","der","ful" with room for "wonder-", the part 0..6 ends the line and the
	 * part 6..9 starts the next. A word with a single piece that does not fit simply moves to a
	 * new line.
	 */
	private void prepareBlock() throws Exception {
		
		if (!ready) {
			
			lines.clear();
			height = 0;
			Line tmpLine = new Line();
			// Only the first line receives the style's indent; lines created while wrapping start
			// with indent 0.
			tmpLine.indent = getBookStyle().getStyle().getIndent();
			
		
			int shift = 0;
			int imageHeight=0;
			if (inlineImage!=null) imageHeight=inlineImage.getHeight();
			
			int linewidth = 0;
			
			linewidth = getWidth();
			
			for (int i = 0; i < words.size(); i++) {
				
				// The 20 here equals imageMargin in render, so both narrow lines by the same
				// amount.
				if (inlineImage != null && inlineImage.getImage() != null && shift <= imageHeight) {
					linewidth = getWidth() - inlineImage.getImage().getWidth() - 20;
				} else {
					linewidth = getWidth();
				}

				Word word = words.get(i);
				// Any earlier parts of the word are dropped because the layout is rebuilt from
				// scratch.
				word.clearParts();	
				
				Part part = new Part(word);
				
				// The comparison is strict, so a word that exactly fills the remaining width still
				// wraps.
				if (tmpLine.getWidth() + part.getWidth() < linewidth ) {
					tmpLine.addPart(part);
					word.addPart(part);
				}
				else {
					
					int pos = 0;					
					List<String> hypheness = HyphenManager.getInstance().hyphenateWord(word.text);
					
					String line = "";
					Part oldParc = null;
					
					for (int k = 0; k < hypheness.size(); k++) {
						
						String ss = hypheness.get(k);						
						line += ss;
						
						// A candidate part spans from pos to pos plus the text gathered so far,
						// and asks for a hyphen unless this is the last piece.
						Part newPart = new Part(word, pos, line.length() + pos, k < hypheness.size() - 1);
						
						if (tmpLine.getWidth() + newPart.getWidth() < linewidth) {
							oldParc = newPart;
							if (k == hypheness.size() - 1) {
								tmpLine.addPart(oldParc);
								word.addPart(oldParc);
							}
						}
						else {
							
							// the piece before, alone on a new line, goes there even when it overflows
							if (oldParc == null && line.length() > ss.length()) {
								oldParc = new Part(word, pos, pos + line.length() - ss.length(), true);
							}
							line = ss;
							
							if (oldParc != null) {
								// length() leaves out the added hyphen, so pos advances by exactly
								// the characters used.
								pos += oldParc.length();
								tmpLine.addPart(oldParc);
								word.addPart(oldParc);
								oldParc = null;
							}
							
							addLine(tmpLine);
							// Only finished lines add to shift, and the image-narrowing check at
							// the top of the loop compares against it.
							shift+=tmpLine.getHeight();
							
							tmpLine = new Line();
							
							if (k == hypheness.size() - 1) {
								if (oldParc == null) {
									oldParc = new Part(word, pos, line.length() + pos, k < hypheness.size() - 1);
								}
								tmpLine.addPart(oldParc);
								word.addPart(oldParc);
							}
						}						
					}
				}				
			}
			
			addLine(tmpLine);
			// Marks the final line so that justified alignment leaves it unstretched.
			tmpLine.lastLine = true;
			ready = true;
			
			// The block is at least as tall as its inline image.
			if (inlineImage!=null && inlineImage.getImage()!=null && inlineImage.getImage().getHeight()>height){
				height=inlineImage.getImage().getHeight();
			}
		}
		
	}

	@Override
	public int getHeight() throws Exception {
		prepareBlock();
		return height;
	}

	/**
	 * The selection defaults to the whole block. The endpoints are then swapped when they are
	 * reversed for the given mode, and the words from the start word up to the end word, in list
	 * order, are marked as selected.
	 */
	public void selectRange(float x1,float y1, float x2, float y2, int mode) throws Exception {
		Word selectFromWord = null;
		Word selectToWord = null;
		
		selectFromWord = words.get(0);
		selectToWord = words.get(words.size()-1);

		
		int lineHeight = lines.get(0).getHeight();
		
		if(y2<y1-lineHeight && mode == 2 ||
		   y1>y2 && mode == 1 ||
		   mode == 2 && x2<x1 && y2<=y1 ||
		   mode == 1 && x1>x2 && y1 >y2-lineHeight){
			float t=y1;
			y1=y2;
			y2=t;
			t=x1;
			x1=x2;
			x2=t;
		}		
		
		for (Line line : lines) {
			
			// A line holds a point when the point lies below the line's top and no lower than its
			// bottom, both in screen coordinates.
			if (line.y + y < y1 && line.y + line.getHeight()+y >= y1 ) {
				selectFromWord =  line.getSelectFromWord(getBookStyle().getStyle().getPaddingLeft(), x1);
			}

			
			if (line.y + y < y2 && line.y + line.getHeight()+y >= y2 ) {
				selectToWord =  line.getSelectToWord(getBookStyle().getStyle().getPaddingLeft(), x2);
				// The search stops at the line holding the end point, so a start point on a later
				// line is never looked at.
				break;
			}
		
		}
		
		boolean mark = false;

		if (selectFromWord!=null && selectToWord!=null)
			for (Word word : words) {
				// Marking starts at the start word and ends after the end word; if the end word
				// comes first in the list, nothing is marked.
				if (!mark && word.equals(selectFromWord)) mark = !mark;
				if (mark && selectFromWord!=null) {
					word.selected = true;
				}
				if (word.equals(selectToWord)) break;
			}
	}

	@Override
	public void deselect() {
		for (Word word : words) {
			word.selected = false;	
		} 		
	}
	
	public List<Word> getSelectedWords(){
		List<Word> selected = new ArrayList<Word>();
		for (Word word:words){
			if (word.selected){
				selected.add(word);
			}
		}
		return selected;
	}
	
	public String getAsText() {
		StringBuffer sb = new StringBuffer();
		for (Word word : words) {
			sb.append(word.text + " ");
		}
		return sb.toString().trim();
	}
	
	@Override
	public boolean isFullVisible(int fromY, int toY) throws Exception {
		return isVisible(fromY, toY);
	}


	private void addLine(Line line) throws Exception {
		if (lines.size() == 0) {
			line.y = 0;
		}
		else {
			// Lines are stacked: each one starts where the previous line ends.
			line.y = getLine(lines.size() - 1).y + getLine(lines.size() - 1).getHeight();
		}
		line.lineSpacing = getBookStyle().getStyle().getLineSpacing();
		lines.add(line);
		if (height == 0) {
			// The first line counts one and a half times toward the height; a 25 px first line
			// adds 37, because the result is truncated to int.
			height += line.getHeight() * 1.5;
		}
		else {
			height += line.getHeight();
		}

	}

	private Line getLine(int i) {
		return lines.get(i);
	}

	@Override
	public String toString(){
		String res="s:"+startPosition+"|e:"+endPosition;
		for (int i = 0; i < lines.size(); i++) {
			res+=getLine(i).toString()+"\n";
		}
		return res;
		}
	
	/**
	 * Scans from the bottom and returns the position of the first word on the lowest visible line
	 * that has parts, or -1 if there is none. getViewPosition below does the same from the top.
	 */
	public int getReadPosition(int screenTop, int screenBottom) {
		
		for (int i = lines.size() - 1; i >= 0; i--) {
			
			Line l = getLine(i);			
			
			if (l.isVisible(screenTop, screenBottom, y) && !l.parts.isEmpty()) {
				return l.getPart(0).word.position;
			}								
		}		
		return -1;
	}

	public int getViewPosition(int screenTop, int screenBottom) {
		
		for (int i = 0; i < lines.size(); i++) {
			
			Line l = getLine(i);			
			
			if (l.isVisible(screenTop, screenBottom, y) && !l.parts.isEmpty()) {
				return l.getPart(0).word.position;
			}								
		}		
		return -1;
	}
	
	@Override
	public int getSize() {
		return size;
	}

	public void refresh() {
		this.ready = false;
	}

	public Word getWordForPointer(int relativeX, int relativeY) throws Exception {

		for (Line line : lines) {
			// relativeY is in block coordinates, because the test omits the block's own y.
			if (line.y <= relativeY && line.y + line.getHeight() > relativeY) {
				return line.getWordForPointer(getBookStyle().getStyle().getPaddingLeft(), relativeX);
			}
		}

		return null;
	}
}
