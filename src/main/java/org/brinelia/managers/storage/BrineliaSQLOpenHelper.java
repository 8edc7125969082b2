/*
 * Builds the whole SQLite schema from one table list. SQLiteOpenHelper calls onCreate for a new
 * database and onUpgrade when the version passed to the constructor is higher than the stored one.
 * Each table's columns must match the names the persistent classes put and read, such as "name" in
 * genres. Because onCreate runs only for a new database, a schema change here needs a higher
 * version, and the upgrade then wipes all stored data.
 */
package org.brinelia.managers.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates one table per persistent class, each with an autoincrement id and the columns that
 * class writes. An upgrade drops every table and creates them anew.
 */
public class BrineliaSQLOpenHelper extends SQLiteOpenHelper {

	/**
	 * Table name and its columns after the id.
	 */
	private static final String[][] TABLES = {
		{ "books", "title TEXT, sourcePath TEXT, coverId INTEGER, dateAdded INTEGER, type INTEGER, lang TEXT, "
				+ "encoding TEXT, extendedId INTEGER, url TEXT, status INTEGER, size INTEGER, downloads INTEGER, "
				+ "rate REAL, bookId INTEGER, comments INTEGER, lastReadDate INTEGER, downloadDate INTEGER, "
				+ "startPosition INTEGER, endPosition INTEGER, globalId TEXT" },
		{ "settings", "lang TEXT, fileEncoding TEXT, scrollMode INTEGER, showStatusLine INTEGER, imageQuality INTEGER, "
				+ "hyphenation INTEGER, lastReadBookId INTEGER, userId INTEGER, downloadFolder TEXT, "
				+ "showOpenBookMessgae INTEGER, statusType INTEGER, enruFile TEXT, animationSpeed INTEGER, "
				+ "rotateMenu INTEGER, rotateBook INTEGER, dictionaryEnabled INTEGER, animatePageSlide INTEGER, "
				+ "pageColor INTEGER, light INTEGER" },
		{ "bookStyles", "name TEXT, fontPath TEXT, fontDelta REAL, fontBold INTEGER, fontItalic INTEGER, "
				+ "fontUnderline INTEGER, fontStrike INTEGER, fontPosition INTEGER, fontColor INTEGER, "
				+ "alignment INTEGER, paddingLeft INTEGER, paddingRight INTEGER, indent INTEGER, lineSpacing INTEGER" },
		{ "authors", "firstName TEXT" },
		{ "genres", "name TEXT" },
		{ "bookAuthorRT", "bookId INTEGER, authorId INTEGER" },
		{ "bookGenreRT", "bookId INTEGER, genreId INTEGER" },
		{ "extendedBooks", "annotation TEXT, date TEXT, srcLang TEXT" },
		{ "images", "image BLOB" },
		{ "quotes", "bookId INTEGER, quote TEXT, position INTEGER" },
		{ "bookmarks", "bookId INTEGER, type INTEGER, chapterLevel INTEGER, name TEXT, href TEXT, text TEXT, "
				+ "positionData INTEGER, percentagePosition REAL" }
	};

	public BrineliaSQLOpenHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String[] table : TABLES) {
			// Every table gets the same autoincrement id column, which the persistent classes read
			// back as "id".
			db.execSQL("CREATE TABLE " + table[0] + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " + table[1] + ")");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String[] table : TABLES) {
			// IF EXISTS keeps the drop from failing when a table is missing in the older schema.
			db.execSQL("DROP TABLE IF EXISTS " + table[0]);
		}
		onCreate(db);
	}
}
