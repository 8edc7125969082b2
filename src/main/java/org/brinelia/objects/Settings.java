/*
 * Holds the user's reading preferences and stores them as one row of the "settings" table.
 * saveOrUpdateObject copies each persisted field into a column, inserting a row while the object
 * is new and otherwise updating the row whose id matches. create reads the same columns back from
 * a cursor, so both methods must agree on column names. Booleans are stored as 1 or 0, and the
 * charset is stored by its name. Field initializers supply the values used until a stored row is
 * loaded.
 */
package org.brinelia.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import java.io.IOException;
import java.nio.charset.Charset;

import org.brinelia.managers.I18N;

public class Settings extends
		PersistentObject {
	
	/**
	 * Values for imageQuality; a fresh object starts at IMAGE_QUALITY_HIGH.
	 */
	public static final int IMAGE_QUALITY_LOW = 0;
	public static final int IMAGE_QUALITY_HIGH = 1;
	public static final int IMAGE_QUALITY_NO = 2;

	@Override
	public String tableName() {
		return "settings";
	}

	/**
	 * On insert, the long row id returned by SQLite is narrowed to int and kept as this object's
	 * id, so later saves take the update branch.
	 */
	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("lang", lang);
		cv.put("fileEncoding", fileEncoding.name());
		// pagingMode is kept in the column "scrollMode", and create reads it from that same
		// column, so renaming one side alone breaks the round trip.
		cv.put("scrollMode", pagingMode);
		// Stored as 1 or 0; create treats only 1 as true, so any other stored number loads as
		// false.
		cv.put("showStatusLine", showStatusLine ? 1 : 0);
		cv.put("imageQuality", imageQuality);
		cv.put("hyphenation", hyphenation ? 1 : 0);
		cv.put("lastReadBookId", lastReadBookId);
		cv.put("userId", userId);
		cv.put("downloadFolder", downloadFolder);
		cv.put("showOpenBookMessgae", showOpenBookMessgae ? 1 : 0);
		cv.put("statusType", statusType);
		cv.put("enruFile", enruFile);
		cv.put("animationSpeed", animationSpeed);
		cv.put("rotateMenu", rotateMenu);
		cv.put("rotateBook", rotateBook);
		cv.put("dictionaryEnabled", dictionaryEnabled);
		cv.put("animatePageSlide", animatePageSlide);
		cv.put("pageColor", pageColor);
		cv.put("light", light);
		if (isNew()) {
			long id = db.insert(tableName(), null, cv);
			setId((int) id);
		} else {
			// The row is chosen by the id concatenated into the where clause; no selection
			// arguments are passed.
			db.update(tableName(), cv, "id = " + getId(), null);
		}
		return getId();
	}
	public int rotateMenu = 0;
	public int rotateBook = 0;
	public int dictionaryEnabled = 0;
	public int animatePageSlide = 0;
	
	public int synchronizeJoyWithRotate = 1;

	public int invertAccelerometer = 0;
	
	public String fonts = "";

	public int animationSpeed = 1;
	
	public int pageColor = Color.WHITE;
	
	public int light = 80;
	
	public int lastReadBookId;
	
	public String lang = I18N.getDefaultLang();
	
	public Charset fileEncoding = Charset.forName("utf-8");
	
	public int pagingMode = 3;
	
	public boolean showStatusLine = true;
	
	public int imageQuality = IMAGE_QUALITY_HIGH;
	
	public boolean hyphenation = true;
	
	public int userId = -1;
	
	public String downloadFolder = "";
	
	public boolean showOpenBookMessgae = true;
	
	public int statusType = 0;
	
	public String enruFile = "";

	@Override
	public void create(Cursor cursor) throws IOException {
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		// Each read uses getColumnIndex with the same name that saveOrUpdateObject writes.
		lang = cursor.getString(cursor.getColumnIndex("lang"));
		// Charset.forName throws for a null, illegal or unsupported name, and here that exception
		// is not caught, so a bad stored encoding stops the load.
		fileEncoding = Charset.forName(cursor.getString(cursor.getColumnIndex("fileEncoding")));
		pagingMode = cursor.getInt(cursor.getColumnIndex("scrollMode"));
		showStatusLine = cursor.getInt(cursor.getColumnIndex("showStatusLine")) == 1;
		imageQuality = cursor.getInt(cursor.getColumnIndex("imageQuality"));
		hyphenation = cursor.getInt(cursor.getColumnIndex("hyphenation")) == 1;
		lastReadBookId = cursor.getInt(cursor.getColumnIndex("lastReadBookId"));
		userId = cursor.getInt(cursor.getColumnIndex("userId"));
		downloadFolder = cursor.getString(cursor.getColumnIndex("downloadFolder"));
		showOpenBookMessgae = cursor.getInt(cursor.getColumnIndex("showOpenBookMessgae")) == 1;
		statusType = cursor.getInt(cursor.getColumnIndex("statusType"));
		enruFile = cursor.getString(cursor.getColumnIndex("enruFile"));
		
		// animationSpeed is saved but not read back; it is always reset on load.
		animationSpeed = 1;
		rotateMenu  = cursor.getInt(cursor.getColumnIndex("rotateMenu"));
		rotateBook = cursor.getInt(cursor.getColumnIndex("rotateBook"));
		dictionaryEnabled = cursor.getInt(cursor.getColumnIndex("dictionaryEnabled"));
		animatePageSlide = cursor.getInt(cursor.getColumnIndex("animatePageSlide"));
		
		pageColor =  cursor.getInt(cursor.getColumnIndex("pageColor"));
		light = cursor.getInt(cursor.getColumnIndex("light"));
	}
}
