/*
 * Represents a slice of a Word's text, from start to end, placed on a Line, with a hyphen appended
 * when it ends a broken word. The text and width are computed once and cached, using the word's
 * font. render draws the highlight for the word's highlight range, then the selection, which
 * stretches across the gap to the next selected part, then the text. It also stores x so that Line
 * can find parts by pointer.
 */
package org.brinelia.components;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Part {

	public boolean hasSpace = true;
	
	public boolean hyphen;

	/**
	 * -1 means not measured; it is set once from the word's font.
	 */
	private float width = -1;

	private int start = -1;
	private int end = -1;
	private String text = null;
	/**
	 * Set when the slice already ends with '-', so that no second hyphen is added and length()
	 * counts that character.
	 */
	private boolean realHyphen;
	
	private float selectFrom;
	private float selectTo;
	
	private Paint selection;
	
	public Part prevPart;
	public Part nextPart;
	
	public float x;

	public Word word;
	
	public Line line;

	public Part(Word word) {
		this.word = word;
		this.start = 0;
		this.end = word.text.length();
	}

	/**
	 * end is exclusive; hyphen asks getText to append '-'.
	 */
	public Part(Word word, int start, int end, boolean hyphen) {
		this.word = word;
		this.start = start;
		this.end = end;
		this.hyphen = hyphen;
	}

	public void render(Canvas g, int y, float shift) {
		
		// Computed once, while selectTo is zero, when the word's highlight range overlaps this
		// part. For the part 6..9 "ful" with highlight 7..20, the offsets are 1 and 2, so the
		// rectangle covers from the width of "f" to the width of "ful".
		if (word.endHighlightPosition > 0  && selectTo == 0 && word.startHighlightPosition<=this.end && word.endHighlightPosition>=this.start)
			{
				
				int startSelect=this.start>word.startHighlightPosition?this.start:word.startHighlightPosition;
				// endSelect is an inclusive character index, hence end - 1 and the +1 in the later
				// substring.
				int endSelect=this.end-1<word.endHighlightPosition?this.end-1:word.endHighlightPosition;
				
				startSelect= startSelect -this.start;
				endSelect= endSelect -this.start;
			
				if (startSelect>0) this.selectFrom=word.getFont().getWidth(getText().substring(0,startSelect));

				this.selectTo=word.getFont().getWidth(getText().substring(0,endSelect+1));
				
			}
		
		if (word.endHighlightPosition > 0 && selectTo > 0) {
			
			selection = new Paint();
			selection.setColor(0x99ffaa55);
			selection.setStyle(Paint.Style.FILL);
			int h = getHeight() + line.lineSpacing;	
			g.drawRect(shift + selectFrom, y, shift + selectTo, y+h, selection);
		}
		
		
		if (word.selected) {
			
			selection = new Paint();
			selection.setColor(0x885555ff);
			selection.setStyle(Paint.Style.FILL);
			int h = getHeight() + line.lineSpacing;
			// Extends the selection over the space to the next selected part, using that part's x
			// from its last render.
			float delta = getSpaceWidthToNextSelectedPart();
			g.drawRect(shift, y, shift + getWidth() + delta, y+h, selection);	
		}
		
		// Kept for hit testing and for the previous part's selection gap.
		x = shift;
		
		word.getFont().render(g, getText(), shift, line.lineSpacing + y);
	}

	private float getSpaceWidthToNextSelectedPart() {

		return nextPart != null && nextPart.word.selected ?
				nextPart.x - (x + getWidth())
				: 0;
	}

	public int length() {
		// Counts only characters taken from the word: "wonder-" built by hyphenation gives 6.
		return  (hyphen && !realHyphen ? 	getText().length() - 1 : getText().length());
	}
	
	public String getText() {
		
		if (text == null) {
			text = start == -1  ? word.text : word.text.substring(start, end);
			if (text.endsWith("-")) {
				realHyphen = true;
			} 
			if (hyphen && !realHyphen) {
				text = text + "-";
			} 
		}
		return text;
	}
	
	public int getHeight() {
		return word.getFont().getHeight();
	}
	
	public float getWidth() {
		if (width == -1) {
			width = word.getFont().getWidth(getText());
		}
		return width;
	}
	
	public float getWidthWithSpace(){
		// The space is a third of the font height: a 30 px font gives 10 px.
		return getWidth() + (hasSpace ? ((float) word.getFont().getHeight() / 3) : 0);
	}

	public int getPosition() {
		return word.position;
	}

	@Override
	public String toString(){
		return getText();
	}

	@Override
	public boolean equals(Object obj) {
		// Parts are equal when their words share a position, so all parts of one word compare
		// equal.
		return ((Part)obj).getPosition() == this.getPosition();
	}
	
}
