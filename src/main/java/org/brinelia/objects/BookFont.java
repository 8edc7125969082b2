/*
 * Describes how a run of book text is drawn: a font source plus color, bold, italic, underline,
 * strike, shadow and sub/superscript position, all turned into an Android TextPaint. The paint is
 * built lazily by createFont the first time getHeight, getWidth or render needs it. Most styling
 * setters drop the cached paint so that the next use rebuilds it. Pixel size is derived from two
 * factors, delta and fontSize. The copy constructor, copyProperties and getCopyForProperties
 * derive new fonts from existing ones.
 */
package org.brinelia.objects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.io.File;

import org.brinelia.components.WordProperties;
import org.brinelia.managers.DensityManager;
import org.brinelia.managers.FontManager;
import org.brinelia.utils.Utils;

public class BookFont {

	public static final int POSITION_NORMAL = 0;
	public static final int POSITION_SUB = -1;
	public static final int POSITION_SUP = +1;
	public static final String FACE_SERIF = "__serif";
	public static final String FACE_MONOSPACE = "__monospace";
	public static final String FACE_SANS_SERIF = "__sans_serif";
	public static final String DEFAULT = "__default";

	private String name;
	private String path;
	private int color = Color.BLACK;
	private float delta = 1.0f;
	private boolean bold;
	private boolean italic;
	/**
	 * Default pixel size with both factors at 1; for example, if getPixelsForInch(0.12f) returns
	 * 24, size is 24.
	 */
	private int size = (int) ( DensityManager.getPixelsForInch(0.12f) * 1.0f );
	/**
	 * Cached paint; null means createFont must rebuild it before the next measurement or draw.
	 */
	private TextPaint font;
	/**
	 * Offset added to the y passed to render, set by updateShift each time the paint is rebuilt.
	 */
	private int shift;
	private boolean underline;
	private boolean strike;
	private int position = POSITION_NORMAL;
	private boolean shadow;
	private float fontSize = 1.0f;

	public String getName(){
		// For system faces the stored display name is returned; for file fonts it is the file name
		// taken from the path.
		return isSystemFont() ? name : Utils.getFileName(path);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public BookFont( String fontPath ) {
		this.path = fontPath;
	}

	public BookFont( String fontPath, int color, float delta, boolean bold, boolean italic, boolean underline, boolean strike, int position ){
		this.path = fontPath;
		this.color = color;
		this.delta = delta;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.strike = strike;
		this.position = position;
		// fontSize is still 1 here, so only delta scales the size.
		this.size = (int) ( DensityManager.getPixelsForInch(0.12f) * delta );
	}

	public BookFont(String system, String name) {
		this.path = system;
		this.name = name;
	}

	public BookFont(BookFont font) {
		// For a file font getName yields the file name, so the copy's name field holds that rather
		// than the source's stored name.
		name = font.getName();
		path = font.getPath();
		color = font.getColor();
		delta = font.getDelta();
		fontSize = font.getFontSize();
		bold = font.isBold();
		italic = font.isItalic();
		underline = font.isUnderline();
		strike = font.isStrike();
		position = font.getPosition();
		shadow = font.isShadow();
		// The paint and shift are not copied; the copy builds its own paint on first use, with
		// size recomputed from both factors.
		size = ( int ) ( DensityManager.getPixelsForInch( 0.12f ) * delta * fontSize );
	}

	public boolean isShadow() {
		return shadow;
	}

	public void setShadow( boolean shadow ) {
		this.shadow = shadow;
		font = null;
	}

	public float getFontSize() {
		return fontSize;
	}


	@Override
	public boolean equals( Object o ) {
		// Compares the path and every styling attribute but not the name, so two fonts that differ
		// only in display name are equal.
		BookFont f = (BookFont) o;
		return
				f.getPath().equals( path ) &&
						f.getDelta() == delta &&
						f.getFontSize() == fontSize &&
						f.getColor() == color &&
						f.isBold() == bold &&
						f.isItalic() == italic &&
						f.isUnderline() == underline &&
						f.isStrike() == strike &&
						f.isShadow() == shadow &&
						f.getPosition() == position;
	}

	public float getDelta() {
		return delta;
	}

	public void setFontSize( float fontSize ){
		this.fontSize = fontSize;
		this.font = null;
		// size is the product of the base inch size and both factors; for example, 24 × 1.5 × 0.8
		// truncates to 28.
		size = (int) ( DensityManager.getPixelsForInch(0.12f) * delta * fontSize );
	}

	public void setDelta( float delta ){
		this.delta = delta;
		this.font = null;
		size = (int) ( DensityManager.getPixelsForInch(0.12f) * delta * fontSize );
	}

	public boolean isSystemFont(){
		// The FACE_ and DEFAULT constants all start with an underscore, so any of them marks a
		// platform face rather than a font file.
		return this.path.startsWith("_");
	}

	public String getPath(){
		return path;
	}

	public int getColor(){
		return color;
	}

	public void setColor( int color ) {
		this.color = color;
		this.font = null;
	}

	public int getSize(){
		return size;
	}

	private void updateShift() {
		FontMetrics metrics = font.getFontMetrics();
		// Turns the y handed to render into a baseline, because drawText draws at the baseline.
		// For example, text size 36 and descent 8 give a shift of 29. Subscript adds getHeight()/4
		// (37/4 = 9), giving 38, and superscript subtracts 37/3 = 12, giving 17.
		shift = (int) ( font.getTextSize() - metrics.descent ) + 1;
		if ( getPosition() == POSITION_SUB )
			shift += getHeight() / 4;
		else if ( getPosition() == POSITION_SUP )
			shift -= getHeight() / 3;
	}

	public boolean isBold(){
		return bold;
	}

	public void setBold( boolean bold ) {
		this.bold = bold;
		this.font = null;
	}

	public boolean isItalic(){
		return italic;
	}

	public void setItalic( boolean italic ) {
		this.italic = italic;
		this.font = null;
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline( boolean underline ) {
		this.underline = underline;
	}

	public boolean isStrike() {
		return strike;
	}

	public void setStrike( boolean strike ) {
		this.strike = strike;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition( int position ) {
		this.position = position;
		this.font = null;
	}

	/**
	 * Height is the paint's text size plus one pixel, which is the same value updateShift uses to
	 * move sub- and superscripts.
	 */
	public int getHeight(){
		createFont();
		return (int) font.getTextSize()+1;
	}

	public float getWidth(String text){
		createFont();
		return font.measureText(text);
	}

	public void render(Canvas c, String analyzedWord, float x, int y) {
		createFont();
		c.drawText(analyzedWord, x, y + shift, font);
	}

	private void createFont(){
		if(font == null){
			font = new TextPaint();
			if(!isSystemFont()){
				// Typefaces for font files come from FontManager by path, and bold and italic are
				// not applied to them here.
				font.setTypeface( FontManager.instance.getFont( path ) );
			} else {
				// Platform faces get the style variant that matches the bold and italic flags.
				if(bold && italic){
					font.setTypeface( Typeface.create( getTypeFace(), Typeface.BOLD_ITALIC ) );
				} else if(bold){
					font.setTypeface( Typeface.create( getTypeFace(), Typeface.BOLD ) );
				} else if(italic){
					font.setTypeface( Typeface.create( getTypeFace(), Typeface.ITALIC ) );
				} else {
					font.setTypeface( Typeface.create( getTypeFace(), Typeface.NORMAL ) );
				}
			}
			if(underline){
				font.setUnderlineText(true);
			}
			if(strike){
				font.setStrikeThruText(true);
			}
			if ( shadow ){
				font.setShadowLayer(1, 1, 1, 0x88000000);
			}
			font.setAntiAlias(true);
			// Text size and color must be set before updateShift, which reads the text size and
			// font metrics.
			font.setTextSize(size);
			font.setColor(color);
			// font is already non-null at this point, so the getHeight call inside updateShift
			// does not re-enter the build.
			updateShift();
		}
	}

	private Typeface getTypeFace() {
		// Picks a built-in family by name. A path with a separator is loaded from disk, and
		// anything else, including DEFAULT, falls back to Typeface.DEFAULT.
		return
			FACE_SERIF.equals( path ) ? Typeface.SERIF :
			FACE_SANS_SERIF.equals( path ) ? Typeface.SANS_SERIF :
			FACE_MONOSPACE.equals( path ) ? Typeface.MONOSPACE :
			path.contains( File.separator ) ? Typeface.createFromFile(path) :
			Typeface.DEFAULT ;
	}

	public BookFont getCopy(){
		return new BookFont( this );
	}

	public static void copyProperties( BookFont current, BookFont font ) {
		// Copies styling only; current keeps its own path and name.
		current.setColor( font.getColor() );
		current.setDelta( font.getDelta() );
		current.setFontSize( font.getFontSize() );
		current.setBold( font.isBold() );
		current.setItalic( font.isItalic() );
		current.setUnderline( font.isUnderline() );
		current.setStrike( font.isStrike() );
		current.setPosition( font.getPosition() );
		current.setShadow( font.isShadow() );
	}

	public BookFont getCopyForProperties( WordProperties wp ) {
		// Properties can only be switched on: a false flag in wp leaves the copy's inherited
		// value.
		BookFont res = this.getCopy();
		if (wp.bold)
			res.setBold( wp.bold );
		if (wp.italic)
			res.setItalic( wp.italic );
		if (wp.underline)
			res.setUnderline( wp.underline );
		if (wp.strike)
			res.setStrike( wp.strike );
		if (wp.sub)
			res.setPosition( BookFont.POSITION_SUB );
		// Checked after sub, so when both flags are set the copy ends up superscript.
		if (wp.sup)
			res.setPosition( BookFont.POSITION_SUP );
		if (wp.link){
			// Links are forced to blue and underlined, whatever color the base font had.
			res.setColor( Color.BLUE );
			res.setUnderline( true );
		}
		return res;
	}

}
