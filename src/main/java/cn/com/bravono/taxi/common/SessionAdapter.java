/*
 * Stores string settings and the city list in one SQLite file through a shared SQLiteOpenHelper.
 * Each adapter adds itself to a static open count when built and removes itself once when closed,
 * and the helper closes only when that count reaches zero. An adapter built for a different
 * Application context replaces the shared helper and resets the count. Every query goes through
 * getWritableDatabase, which reopens the database lazily after a close. saveCityList rewrites the
 * whole city table; it is read back by id or in insertion order.
 */
package cn.com.bravono.taxi.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.bravono.taxi.custom.Cities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's session: a key/value table and the city table in one SQLite database. Every adapter
 * of a process shares one open database; it is closed when the last open adapter is closed, and
 * a later call opens it again.
 */
public class SessionAdapter {
	private static final String DB_NAME = "session.db";
	private static final String T_SESSION = "session";
	private static final String T_CITY = "city";
	private static final String[] CITY_COLUMNS = { "_ID", "_PROVINCE", "_NAME", "_LAT", "_LNG", "_SIMPLE", "_TYPE" };

	private static Helper helper;
	private static int openCount = 0;

	private final Helper dbHelper;
	private boolean closed = false;

	public SessionAdapter(Context context) {
		// Falls back to the given context when it has no application context, so the identity
		// comparison below always has a context to compare.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		synchronized (SessionAdapter.class) {
			// A new Application (a new process, or a new test) gets its own helper.
			if (helper == null || helper.context != app) {
				helper = new Helper(app);
				openCount = 0;
			}
			dbHelper = helper;
			openCount++;
		}
	}

	/**
	 * Fetched on every call rather than cached; SQLiteOpenHelper hands back its open database or
	 * opens it again after a close.
	 */
	private SQLiteDatabase db() {
		return dbHelper.getWritableDatabase();
	}

	/** The value of key, or null when it is not set. */
	public String get(String key) {
		Cursor c = db().query(T_SESSION, new String[] { "_VALUE" }, "_KEY=?", new String[] { key }, null, null, null);
		try {
			// Only the first row is read; _KEY is the primary key, so there is at most one.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * The default covers a key that was never set and one removed by set with null, since a null
	 * value is never stored.
	 */
	public String get(String key, String def) {
		String value = get(key);
		return value == null ? def : value;
	}

	/** A null value removes the key. */
	public void set(String key, String value) {
		if (value == null) {
			db().delete(T_SESSION, "_KEY=?", new String[] { key });
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("_KEY", key);
		cv.put("_VALUE", value);
		// REPLACE overwrites any row with the same _KEY, so set both inserts and updates.
		db().insertWithOnConflict(T_SESSION, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Replaces the whole city table with the list. */
	public void saveCityList(List<Cities.City> cities) {
		SQLiteDatabase db = db();
		// One transaction: an exception before setTransactionSuccessful rolls back to the old
		// list, so the delete and the inserts commit together or not at all.
		db.beginTransaction();
		try {
			db.delete(T_CITY, null, null);
			for (Cities.City city : cities) {
				ContentValues cv = new ContentValues();
				cv.put("_ID", city.id);
				cv.put("_PROVINCE", city.provice);
				cv.put("_NAME", city.name);
				cv.put("_LAT", city.lat);
				cv.put("_LNG", city.lng);
				cv.put("_SIMPLE", city.cityNameSimple);
				cv.put("_TYPE", city.type);
				// _ID is UNIQUE, so a duplicate id in the list replaces the earlier row, and the
				// surviving row takes the later rowid.
				db.insertWithOnConflict(T_CITY, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The city's columns under _ID, _PROVINCE, _NAME, _LAT, _LNG, _SIMPLE, _TYPE; empty when unknown. */
	public HashMap<String, String> getCityInfo(String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		// String.valueOf turns a null id into the text "null", which matches no row, so the map
		// comes back empty.
		Cursor c = db().query(T_CITY, CITY_COLUMNS, "_ID=?", new String[] { String.valueOf(id) }, null, null, null);
		try {
			if (c.moveToFirst()) {
				for (int i = 0; i < CITY_COLUMNS.length; i++) {
					// Every column is read as a string, so numeric columns such as _LAT come back
					// as their decimal text.
					map.put(CITY_COLUMNS[i], c.getString(i));
				}
			}
		} finally {
			c.close();
		}
		return map;
	}

	/** Every stored city, in the order saveCityList got them. */
	public List<Cities.City> getCityList() {
		List<Cities.City> list = new ArrayList<Cities.City>();
		// Ordering by rowid gives insertion order, which saveCityList's delete-then-insert makes
		// the same as the list order.
		Cursor c = db().query(T_CITY, CITY_COLUMNS, null, null, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				Cities.City city = new Cities.City();
				// The indexes follow CITY_COLUMNS; reordering that array means reordering these
				// reads as well.
				city.id = c.getInt(0);
				city.provice = c.getString(1);
				city.name = c.getString(2);
				city.lat = c.getInt(3);
				city.lng = c.getInt(4);
				city.cityNameSimple = c.getString(5);
				city.type = c.getInt(6);
				list.add(city);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void close() {
		synchronized (SessionAdapter.class) {
			// A second close of the same adapter returns here, so the count is never decremented
			// twice for one adapter.
			if (closed) {
				return;
			}
			closed = true;
			// An adapter whose helper has since been replaced leaves the count alone, because the
			// count now belongs to the new helper; resetting to 0 keeps it from going negative.
			if (dbHelper == helper && --openCount <= 0) {
				openCount = 0;
				dbHelper.close();
			}
		}
	}

	private static class Helper extends SQLiteOpenHelper {
		final Context context;

		Helper(Context context) {
			// Schema version 1. Because onUpgrade is empty, raising the version would leave
			// existing tables as they are.
			super(context, DB_NAME, null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + T_SESSION + " (_KEY TEXT PRIMARY KEY, _VALUE TEXT)");
			// _ID is UNIQUE rather than the primary key, so each row keeps its own separate rowid,
			// which getCityList sorts by.
			db.execSQL("CREATE TABLE " + T_CITY + " (_ID INTEGER UNIQUE, _PROVINCE TEXT, _NAME TEXT,"
					+ " _LAT INTEGER, _LNG INTEGER, _SIMPLE TEXT, _TYPE INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
