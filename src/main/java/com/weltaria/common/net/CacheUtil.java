package com.weltaria.common.net;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltaria.common.utils.AppRuntimeException;
import com.weltaria.common.utils.TypeUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's data cache in SQLite: one table per kind of data (made on first use), rows by key
 * with their type and expiry; cache URLs sqldb://TABLE/clear[?droptable=YES].
 */
public class CacheUtil extends SQLiteOpenHelper {
	static final String DB_NAME = "ct_cache.db";
	static final String URL_PREFIX = "sqldb://";

	public CacheUtil(Context ctx) {
		// Version 1 with empty create and upgrade hooks: tables are made lazily by putToCache, not
		// here.
		super(ctx, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Table names go into the SQL text, so only plain names pass. */
	static String checkTable(String table) {
		// ct_url_cache passes; a name with spaces, dots or quotes throws.
		if (table == null || !table.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new AppRuntimeException("bad cache table: " + table);
		}
		return table;
	}

	public synchronized boolean isTableInited(String table) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { table });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** Keeps the value under the key; expireTm ms from now, or for good when 0 or less. */
	public synchronized void putToCache(String table, String tp, String key, Object value, long expireTm) {
		SQLiteDatabase db = getWritableDatabase();
		// The table is made on the first put, so reads check isTableInited first and answer null
		// or 0 when it is missing.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + checkTable(table)
				+ " (k TEXT PRIMARY KEY, tp TEXT, v TEXT, vtype TEXT, expire INTEGER)");
		// The type letter lets getFromCache rebuild a JSONObject or a JSONArray; every other value
		// comes back as a string.
		String vtype = value instanceof JSONObject ? "O" : value instanceof JSONArray ? "A" : "S";
		// Stored as an absolute time: expireTm 60000 saved at t keeps the row until t + 60000. A
		// stored 0 means no expiry.
		long expire = expireTm > 0 ? System.currentTimeMillis() + expireTm : 0;
		// k is the primary key, so this overwrites any older row with the same key, whatever its
		// tp.
		db.execSQL("INSERT OR REPLACE INTO " + table + " (k, tp, v, vtype, expire) VALUES (?, ?, ?, ?, ?)",
				new Object[] { key, tp, TypeUtil.ObjectToString(value), vtype, expire });
	}

	/** The kept value (JSON as JSON), or null when there is none or it has expired. */
	public synchronized Object getFromCache(String table, String key) {
		if (!isTableInited(checkTable(table))) {
			return null;
		}
		Cursor c = getReadableDatabase().rawQuery("SELECT v, vtype, expire FROM " + table + " WHERE k=?",
				new String[] { key });
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			long expire = c.getLong(2);
			// An expired row is deleted by the read that finds it; until then, or until a clear,
			// it stays in the table.
			if (expire > 0 && expire < System.currentTimeMillis()) {
				getWritableDatabase().delete(table, "k=?", new String[] { key });
				return null;
			}
			String v = c.getString(0);
			String vtype = c.getString(1);
			if (v != null && "O".equals(vtype)) {
				return new JSONObject(v);
			}
			if (v != null && "A".equals(vtype)) {
				return new JSONArray(v);
			}
			return v;
		} catch (JSONException e) {
			return null;
		} finally {
			c.close();
		}
	}

	/** Removes the key (of that type, when tp is given), or with a null key every row of tp. */
	public synchronized void removeFromCache(String table, String tp, String key) {
		if (!isTableInited(checkTable(table))) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		// When both key and tp are null, nothing is removed.
		if (key != null && tp != null) {
			db.delete(table, "k=? AND tp=?", new String[] { key, tp });
		} else if (key != null) {
			db.delete(table, "k=?", new String[] { key });
		} else if (tp != null) {
			db.delete(table, "tp=?", new String[] { tp });
		}
	}

	public Object executeCacheUrl(String url) {
		return executeCacheUrl(url, null);
	}

	/**
	 * Runs a cache URL sqldb://TABLE/COMMAND?params (fieldMap adds params). clear empties the
	 * table and answers the rows removed; with droptable=YES it drops the table and answers true.
	 */
	public synchronized Object executeCacheUrl(String url, Map<String, Object> fieldMap) {
		if (url == null || !url.startsWith(URL_PREFIX)) {
			throw new AppRuntimeException("not a cache url: " + url);
		}
		String rest = url.substring(URL_PREFIX.length());
		Map<String, Object> params = new HashMap<String, Object>();
		int q = rest.indexOf('?');
		if (q >= 0) {
			for (String pair : rest.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					// Only pairs with a non-empty name before '=' are taken, and their values are
					// URL-decoded.
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1)));
				}
			}
			rest = rest.substring(0, q);
		}
		if (fieldMap != null) {
			// fieldMap entries override URL params of the same name.
			params.putAll(fieldMap);
		}
		int s = rest.indexOf('/');
		String table = checkTable(s < 0 ? rest : rest.substring(0, s));
		String cmd = s < 0 ? "" : rest.substring(s + 1);
		if (!"clear".equals(cmd)) {
			throw new AppRuntimeException("unknown cache command: " + cmd);
		}
		if (!isTableInited(table)) {
			// Clearing a table that was never made answers 0 rows.
			return 0;
		}
		if ("YES".equals(TypeUtil.ObjectToString(params.get("droptable")))) {
			getWritableDatabase().execSQL("DROP TABLE " + table);
			return Boolean.TRUE;
		}
		// A null where clause removes every row and returns how many there were.
		return getWritableDatabase().delete(table, null, null);
	}
}
