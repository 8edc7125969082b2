/*
 * Lays out a row of Parts left to right and caches its width and height, which addPart
 * invalidates. render turns the style's alignment into a starting offset; for justified lines
 * other than the last, it spreads the leftover width over the gaps between words. Each Part
 * records its x while rendering. The pointer and selection lookups read those x values back, so
 * they only give meaningful answers after the line has been drawn. y is the line's offset inside
 * its block.
 */
package org.brinelia.components;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.objects.IStyle;

public class Line {

	public List<Part> parts = new ArrayList<Part>();

	/**
	 * -1 means not yet computed; addPart resets both values so the next getter recomputes them.
	 */
	private int width = -1;
	private int height = -1;

	public int lineSpacing = 0;

	public int indent;

	public int y;

	public void addPart(Part part) {
		
		width = -1;
		height = -1;
		
		if (parts.size() > 0) {
			// Parts are chained both ways so that a Part can measure the gap to the next selected
			// part when drawing the selection.
			parts.get(parts.size() - 1).nextPart = part;
			part.prevPart = parts.get(parts.size() - 1);
		}

		parts.add(part);		
		part.line = this;
		
	}

	public Part getPart(int i) {
		return parts.get(i);
	}

	public void render(Canvas g, int x, int y, int width, IStyle style) {

		float shift = indent + x;
		float space = 0;
		
		if (style.getAlignment() == IStyle.ALIGNMENT_RIGHT) {
			shift = shift + (width - getWidth());
		}
		if (style.getAlignment() == IStyle.ALIGNMENT_CENTER) {
			// Example: with width 300, getWidth() 200 and indent 20, the shift grows by (300 -
			// 180) / 2 - 20 = 40.
			shift = shift + ((width - (getWidth() - indent))/ 2 - indent);
		}
		
		if (style.getAlignment() == IStyle.ALIGNMENT_JUSTIFY && !lastLine) {
			int whiteSpaces = 0;
			float wordsWidth = 0;
			for (int i = 0; i < parts.size(); i++) {
				Part part = getPart(i);
				wordsWidth += part.getWidth();
				if (part.hasSpace){
					whiteSpaces++;
				}
				
			}
			// One fewer gap than parts with a space: four spaced parts give three gaps. With width
			// 300, 240 px of words and no indent, each gap gets 20 px.
			whiteSpaces--;
			if (whiteSpaces > 0) {
				space = (width - wordsWidth - indent) / whiteSpaces;
			}
					
		}

		for (int i = 0; i < parts.size(); i++) {

			Part part = getPart(i);
			part.render(g, y + this.y, shift);
			
			// Without justify spacing, each part advances by its natural width plus the
			// font-derived space.
			if (space > 0) {
				shift += part.getWidth() + (part.hasSpace ? space : 0); 
			}
			else {
				shift += part.getWidthWithSpace();
			}
		}

	}

	public int getWidth() {

		if (width == -1) {

			// The width starts at the indent and includes the trailing space of the last part.
			width = indent;

			for (int i = 0; i < parts.size(); i++) {

				width += getPart(i).getWidthWithSpace();

			}
		}

		return width;
	}

	public int getHeight() {

		if (height == -1) {

			height = 0;

			for (int i = 0; i < parts.size(); i++) {

				height = Math.max(height, getPart(i).getHeight());

			}

			// Line spacing is added once, on top of the tallest part's height.
			height += lineSpacing;

		}

		return height;
	}

	public int getStartPosition(){
		if (!parts.isEmpty()) {
			return getPart(0).getPosition();
		}
		// -1 marks an empty line.
		return -1;
	}
	
	@Override
	public String toString() {
		String s = "";
		for (int i = 0; i < parts.size(); i++) {
			s += getPart(i).toString() + " ";
		}
		return s;
	}
	
	public boolean firstRenderLine;
	public boolean lastLine;

	public boolean isVisible(int fromY, int toY, int shift) {
		// shift is the block's y, so the test compares screen positions; the line only needs to
		// overlap the range to count.
		return  y + shift  + getHeight() > fromY && y + shift  < toY;
	}

	public boolean isFullVisible(int fromY, int toY, int shift) {
		return  y + shift  >= fromY && y + shift  + getHeight() <= toY;
	}

	public Word getWordForPointer(int paddingLeft, int relativeX) {
		
		for (Part part : parts) {
			
			// Uses the x that each part recorded during its last render.
			if (part.x < relativeX && part.x + part.getWidthWithSpace() > relativeX) {
				return part.word;				
			}
		}
		
		return null;
	}

	public void selectFull() {
		for (Part part :parts){			
			part.word.selected = true;
		}
		
	}

	public Word getSelectFromWord(int paddingLeft, float relativeX) {

		float shift = indent + paddingLeft;
		
		for (Part part : parts) {
			
			// Returns the first part whose right edge, offset by the padding, passes relativeX.
			// Past the end it falls back to the last part.
			if (part.x + paddingLeft  + part.getWidth() > relativeX) {
				return part.word;				
			}
			
			shift += part.getWidthWithSpace();
		}
		
		Part last = parts.get(parts.size() - 1);
		
		return last != null ? last.word : null;
	}

	public Word getSelectToWord(int paddingLeft, float relativeX) {
		float shift = indent + paddingLeft;
		
		for (int i = parts.size() - 1; i >= 0; i--) {		
			
			Part part = parts.get(i);
			
			// Scans from the right and returns the rightmost part that starts before relativeX, or
			// else the first part.
			if (part.x + paddingLeft   < relativeX) {
				
				return part.word;				
			}
			
			shift += part.getWidthWithSpace();
		}
		
		Part last = parts.get(0);
		
		return last != null ? last.word : null;
	}		


}
