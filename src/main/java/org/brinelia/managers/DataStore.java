/*
 * Holds the app's SQLite database handles as static state and maps PersistentObject rows to
 * objects. init must run before any other call, since every other method reads wdb or rdb. Each
 * load builds a fresh object of the template's class through its no-argument constructor and lets
 * that object fill itself from the cursor row. Saving is left to the object itself.
 */
package org.brinelia.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.managers.storage.BrineliaSQLOpenHelper;
import org.brinelia.objects.PersistentObject;

public class DataStore {
	private static SQLiteDatabase wdb;
	private static SQLiteDatabase rdb;
	private static boolean inited = false;
	private static int VERSION = 12;
	private final static String DATABASE = "brinelia";

	public static void init(Context c) {
		// Later calls are ignored, so only the first context and VERSION open the database.
		if (!inited) {
			BrineliaSQLOpenHelper dbHelpr = new BrineliaSQLOpenHelper(c, DATABASE, null, VERSION);
			wdb = dbHelpr.getWritableDatabase();
			rdb = dbHelpr.getReadableDatabase();
			inited = true;
		}
	}

	public static SQLiteDatabase getWritableDatabase() {
		return wdb;
	}

	public static SQLiteDatabase getReadableDatabase() {
		return rdb;
	}	
	
	/**
	 * The passed object only supplies the table name and the class, and null is returned when no
	 * row has that id.
	 */
	public static PersistentObject loadObject(int id, PersistentObject po) throws Exception {
		PersistentObject newObject = null;
		Cursor cursor = rdb.rawQuery("select * from " + po.tableName() + " where id = " + id, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			newObject = po.getClass().newInstance();
			newObject.create(cursor);
		}
		cursor.close();
		return newObject;
	}

	public static void saveOrUpdateObject(PersistentObject po) throws Exception {
		po.saveOrUpdateObject(wdb);
	}
	
	public static <T extends PersistentObject> void saveOrUpdateObjects(List<T> pos, T po) throws Exception {
		// All objects are saved in one transaction. If any save throws, endTransaction runs
		// without setTransactionSuccessful and none of the writes are kept.
		getWritableDatabase().beginTransaction();
		try {
			for(T o: pos)
				saveOrUpdateObject(o);
			getWritableDatabase().setTransactionSuccessful();
		}	
		catch (Exception e) {
			throw e;
		}
		finally {
			getWritableDatabase().endTransaction();
		}
	}

	public static void deleteObject(PersistentObject po) {
		wdb.delete(po.tableName(), "id = " + po.getId(), null);
	}

	@SuppressWarnings("unchecked")
	public static <T extends PersistentObject> List<T> loadList(T po) throws Exception {
		List<PersistentObject> list = new ArrayList<PersistentObject>();
		Cursor c = rdb.rawQuery("select * from " + po.tableName(), null);
		while (c.moveToNext()) {
			PersistentObject newObject = po.getClass().newInstance();
			newObject.create(c);
			list.add(newObject);
		}
		c.close();
		return (List<T>) list;
	}

	@SuppressWarnings("unchecked")
	public static <T extends PersistentObject> List<T> loadList(T po, String where) throws Exception {
		List<PersistentObject> list = new ArrayList<PersistentObject>();
		Cursor c = rdb.rawQuery("select * from " + po.tableName() + " where " + where, null);
		while (c.moveToNext()) {
			PersistentObject newObject = po.getClass().newInstance();
			newObject.create(c);
			list.add(newObject);
		}
		c.close();
		return (List<T>) list;
	}	
	
	public static void cleanAllRecords(PersistentObject po) {
		wdb.delete(po.tableName(), null, null);
	}	
}
