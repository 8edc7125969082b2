/*
 * Holds paragraph layout: an alignment constant, left and right padding, first-line indent, line
 * spacing, background color and four borders. equals and hashCode use the same six integers and
 * leave out the borders. So styles that differ only in borders compare equal and hash alike.
 * getCopy gives an independent copy through the copy constructor.
 */
package org.brinelia.objects;

import android.graphics.Color;

import java.util.Arrays;

import org.brinelia.source.epub.BorderStyle;

public class IStyle {

	public static final int ALIGNMENT_CENTER = 0;
	public static final int ALIGNMENT_LEFT = 1;
	public static final int ALIGNMENT_RIGHT = 2;
	public static final int ALIGNMENT_JUSTIFY = 3;


	private int bgColor = Color.WHITE;

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor( int bgColor ) {
		this.bgColor = bgColor;
	}

	public BorderStyle borderLeft;
	public BorderStyle borderTop;
	public BorderStyle borderRight;
	public BorderStyle borderBottom;

	/**
	 * The default of 0 is ALIGNMENT_CENTER, so a style built with the no-argument constructor is
	 * centered until set.
	 */
	private int alignment;
	private int paddingLeft;
	private int paddingRight;
	private int indent;
	private int lineSpacing;
	
	public IStyle(){
		
	}
	
	public IStyle(int alignment, int paddingLeft, int paddingRight, int intend, int lineSpacing){
		this.alignment = alignment;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		// The parameter named intend becomes the indent.
		this.indent = intend;
		this.lineSpacing = lineSpacing;
	}

	public IStyle(IStyle i) {
		this.alignment = i.getAlignment();
		this.paddingLeft = i.getPaddingLeft();
		this.paddingRight = i.getPaddingRight();
		this.indent = i.getIndent();
		this.lineSpacing = i.getLineSpacing();
		// Each border is copied through the BorderStyle constructor, so the copy does not share
		// border objects with the source.
		this.borderLeft = new BorderStyle(i.borderLeft);
		this.borderTop = new BorderStyle(i.borderTop);
		this.borderRight = new BorderStyle(i.borderRight);
		this.borderBottom = new BorderStyle(i.borderBottom);
		this.bgColor = i.getBgColor();
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	@Override
	public boolean equals( Object o ) {
		IStyle i = (IStyle) o;
		return
			getPaddingLeft() == i.getPaddingLeft() &&
			getPaddingRight() == i.getPaddingRight() &&
			getIndent() == i.getIndent() &&
			getAlignment() == i.getAlignment() &&
			getLineSpacing() == i.getLineSpacing() &&
			getBgColor() == i.getBgColor();
	}

	@Override
	public int hashCode() {
		// Hashes the same six values equals compares, which keeps hashing consistent with
		// equality.
		return Arrays.hashCode(new int[] { getPaddingLeft(), getPaddingRight(), getIndent(),
				getAlignment(), getLineSpacing(), getBgColor() });
	}

	public IStyle getCopy(){
		return new IStyle( this );
	}


}
