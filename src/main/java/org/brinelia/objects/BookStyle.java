/*
 * Stores a named text style as a BookFont for character looks and an IStyle for paragraph layout.
 * Through PersistentObject it is saved as one row of the bookStyles table. saveOrUpdateObject and
 * create must agree on column names, since create reads back exactly the columns saved.
 * overrideWithEpubStyle layers an EPUB style's set fields onto this object in place.
 */
package org.brinelia.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import org.brinelia.source.epub.BorderStyle;
import org.brinelia.source.epub.EPUBFont;
import org.brinelia.source.epub.EPUBStyle;

public class BookStyle extends PersistentObject {

	public static final int ALIGNMENT_CENTER = 0;
	public static final int ALIGNMENT_LEFT = 1;
	public static final int ALIGNMENT_RIGHT = 2;
	public static final int ALIGNMENT_JUSTIFY = 3;
	public String name;
	private BookFont font;
	private IStyle style;

	public IStyle getStyle() {
		return style;
	}

	public BookFont getFont(){
		return font;
	}

	public void setFont( BookFont font ) {
		this.font = font;
	}

	public BookStyle(String name, IStyle style, BookFont font) {
		this.name = name;
		this.font = font;
		this.style = style;
	}

	public BookStyle(){

	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception{
		// The font size factor, shadow, background color and borders are not among the columns, so
		// a style reloaded by create has their defaults.
		ContentValues cv = new ContentValues();
		cv.put( "name", name );
		cv.put( "fontPath", font.getPath() );
		cv.put( "fontDelta", font.getDelta() );
		cv.put( "fontBold", font.isBold() ? 1 : 0 );
		cv.put( "fontItalic", font.isItalic() ? 1 : 0 );
		cv.put( "fontUnderline", font.isUnderline() ? 1 : 0 );
		cv.put( "fontStrike", font.isStrike() );
		cv.put( "fontPosition", font.getPosition() );
		cv.put( "fontColor", font.getColor() );
		cv.put( "alignment", style.getAlignment() );
		cv.put( "paddingLeft", style.getPaddingLeft() );
		cv.put( "paddingRight", style.getPaddingRight() );
		cv.put( "indent", style.getIndent() );
		cv.put( "lineSpacing", style.getLineSpacing() );
		if ( isNew() ) {
			// SQLiteDatabase.insert returns -1 on failure, and that id keeps isNew true.
			long id = db.insert( tableName(), null, cv );
			setId((int) id);
		} else {
			db.update( tableName(), cv, "id = "+getId(), null );
		}
		return getId();
	}

	@Override
	public void create( Cursor cursor ) throws IOException{
		setId( cursor.getInt( cursor.getColumnIndex("id") ) );
		this.name = cursor.getString( cursor.getColumnIndex("name") );
		// Only the path goes to the constructor. The other font fields go through setters, and
		// setDelta also recomputes the pixel size.
		this.font = new BookFont( cursor.getString( cursor.getColumnIndex("fontPath") ) );
		this.font.setDelta( cursor.getFloat( cursor.getColumnIndex("fontDelta") ) );
		this.font.setBold( cursor.getInt( cursor.getColumnIndex("fontBold") ) == 1 );
		this.font.setItalic( cursor.getInt( cursor.getColumnIndex("fontItalic") ) == 1 );
		this.font.setUnderline( cursor.getInt( cursor.getColumnIndex("fontUnderline") ) == 1 );
		this.font.setStrike( cursor.getInt( cursor.getColumnIndex("fontStrike") ) == 1 );
		this.font.setPosition( cursor.getInt( cursor.getColumnIndex("fontPosition") ) );
		this.font.setColor( cursor.getInt( cursor.getColumnIndex("fontColor") ) );

		this.style = new IStyle();
		this.style.setAlignment( cursor.getInt( cursor.getColumnIndex("alignment") ) );
		this.style.setPaddingLeft( cursor.getInt( cursor.getColumnIndex("paddingLeft") ) );
		this.style.setPaddingRight( cursor.getInt( cursor.getColumnIndex("paddingRight") ) );
		this.style.setIndent( cursor.getInt( cursor.getColumnIndex("indent") ) );
		this.style.setLineSpacing( cursor.getInt( cursor.getColumnIndex("lineSpacing") ) );
	}

	@Override
	public boolean equals( Object i ){
		BookStyle obj = (BookStyle) i;
		// Replaces the id-based equality of PersistentObject: name, font and paragraph style are
		// compared instead. IStyle equality ignores borders.
		return ( this.name == null ? obj.name == null : this.name.equals( obj.name ) ) && this.font.equals( obj.font ) && this.style.equals( obj.style );
	}

	public BookStyle getCopy(){
		// The copy keeps the default id, so it counts as new and saving it inserts a separate row.
		BookStyle copy = new BookStyle();
		copy.name = this.name;
		copy.style = this.style.getCopy();
		copy.font = this.font.getCopy();
		return copy;
	}

	@Override
	public String tableName() {
		return "bookStyles";
	}

	public BookStyle overrideWithEpubStyle( EPUBStyle style ) {
		// Fields that are null, or colors of -1, mean the EPUB style leaves them unset, so the
		// current value stays. The method changes this object's font and style and returns this
		// object.
		EPUBFont epubFont = style.font;
		if ( null != epubFont )
			this.font.setPath( epubFont.fontPath );
		if (null != style.bold)
			this.font.setBold( style.bold );
		if (null != style.italic)
			this.font.setItalic( style.italic );
		if (null != style.underline)
			this.font.setUnderline( style.underline );
		if (null != style.strikeout)
			this.font.setStrike( style.strikeout );
		if (-1 != style.color)
			this.font.setColor( style.color );
		if (-1 != style.bgColor)
			this.style.setBgColor( style.bgColor );
		// Each border is copied through the BorderStyle constructor rather than shared with the
		// EPUB style.
		if (null != style.borderLeft)
			this.style.borderLeft = new BorderStyle( style.borderLeft );
		if (null != style.borderRight)
			this.style.borderRight = new BorderStyle( style.borderRight );
		if (null != style.borderTop)
			this.style.borderTop = new BorderStyle( style.borderTop );
		if (null != style.borderBottom)
			this.style.borderBottom = new BorderStyle( style.borderBottom );
		if (null != style.alignment)
			this.style.setAlignment( style.alignment );
		// Goes through setFontSize so the pixel size is recomputed with the current delta.
		if (null != style.size)
			this.font.setFontSize( style.size );
		return this;
	}
}
