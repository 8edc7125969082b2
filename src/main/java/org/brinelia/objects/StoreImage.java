/*
 * Holds a cover image as PNG bytes, the form saved in the images table, and keeps the decoded
 * Bitmap beside it as a cache. Built from a bitmap, it compresses at once. Read from a cursor, it
 * keeps only the bytes and decodes them lazily in getImage.
 */
package org.brinelia.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An image (a book's cover) stored as PNG bytes in the "images" table. The bitmap is decoded
 * from the bytes on first use.
 */
public class StoreImage extends PersistentObject {

	private byte[] data;
	private Bitmap image;

	public StoreImage() {
	}

	public StoreImage(Bitmap image) {
		this.image = image;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect; the resulting bytes are
		// what saveOrUpdateObject writes.
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		data = out.toByteArray();
	}

	public Bitmap getImage() {
		// Decodes once and reuses the result. If the bytes don't decode, decodeByteArray returns
		// null, image stays null and the next call tries again.
		if (image == null && data != null) {
			image = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return image;
	}

	@Override
	public String tableName() {
		return "images";
	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("image", data);
		if (isNew()) {
			long id = db.insert(tableName(), null, cv);
			setId((int) id);
		} else {
			db.update(tableName(), cv, "id = ?", new String[] { String.valueOf(getId()) });
		}
		return getId();
	}

	@Override
	public void create(Cursor cursor) throws IOException {
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		data = cursor.getBlob(cursor.getColumnIndex("image"));
		// Drops any bitmap decoded from earlier bytes, so getImage decodes the new ones.
		image = null;
	}
}
