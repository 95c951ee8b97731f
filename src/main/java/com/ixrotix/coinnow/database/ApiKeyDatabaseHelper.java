/*
 * Stores exchange API credentials in the api_manage table of the SQLite database "coin". The key,
 * secret, user id and password are encrypted with SeedCipher under the device UUID on insert and
 * decrypted with the same UUID on read. insertApiKey creates each row's id as a random UUID and
 * returns it; that id is what deleteApiKey and queryApiKeys select on.
 */
package com.ixrotix.coinnow.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.crypto.SeedCipher;
import com.ixrotix.base.util.DeviceInfo;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public final class ApiKeyDatabaseHelper extends SQLiteOpenHelper {

	private final Context context;

	public ApiKeyDatabaseHelper(Context context) {
		// Version 1 with empty onUpgrade and onDowngrade, so a version change leaves the existing
		// table as it is.
		super(context, "coin", null, 1);
		Intrinsics.checkNotNullParameter(context, "context");
		this.context = context;
	}

	public final void deleteApiKey(String id) {
		Intrinsics.checkNotNullParameter(id, "id");
		// An id with no matching row deletes nothing.
		getWritableDatabase().delete("api_manage", "_id = ?", new String[] {id});
	}

	/**
	 * A null or empty id returns every row; otherwise only the row with that id. Columns are read
	 * by index 0 to 7, which matches the column order in onCreate because the query asks for all
	 * columns.
	 */
	public final ArrayList<Map<String, Object>> queryApiKeys(String id) {
		SQLiteDatabase db = getReadableDatabase();
		String uuid = DeviceInfo.getDeviceUuid(context);
		ArrayList<Map<String, Object>> list = new ArrayList<>();

		String selection = null;
		if (!(id == null || id.length() == 0)) selection = "_id = ?";

		String[] selectionArgs = null;
		if (!(id == null || id.length() == 0)) selectionArgs = new String[] {id};

		Cursor cursor = db.query("api_manage", null, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			Map<String, Object> map = MapsKt.mapOf(
					TuplesKt.to("_id", cursor.getString(0)),
					TuplesKt.to("description", cursor.getString(1)),
					TuplesKt.to("exchange", cursor.getString(2)),
					TuplesKt.to("api_key", SeedCipher.INSTANCE.decrypt(uuid, cursor.getString(3))),
					TuplesKt.to("api_secret", SeedCipher.INSTANCE.decrypt(uuid, cursor.getString(4))),
					TuplesKt.to("user_id", SeedCipher.INSTANCE.decrypt(uuid, cursor.getString(5))),
					TuplesKt.to("user_pw", SeedCipher.INSTANCE.decrypt(uuid, cursor.getString(6))),
					TuplesKt.to("timestamp", cursor.getLong(7))
			);
			list.add(map);
		}
		cursor.close();
		return list;
	}

	public final String insertApiKey(String description, String exchange, String apiKey, String apiSecret, String userId, String userPw) {
		Intrinsics.checkNotNullParameter(exchange, "exchange");
		Intrinsics.checkNotNullParameter(apiKey, "apiKey");
		Intrinsics.checkNotNullParameter(apiSecret, "apiSecret");
		SQLiteDatabase db = getWritableDatabase();
		String uuid = DeviceInfo.getDeviceUuid(context);
		// The id does not come from the database, so the caller gets it without reading the row
		// back.
		String newId = UUID.randomUUID().toString();

		ContentValues values = new ContentValues();
		values.put("_id", newId);
		values.put("description", description);
		values.put("exchange", exchange);
		values.put("api_key", SeedCipher.INSTANCE.encrypt(uuid, apiKey));
		values.put("api_secret", SeedCipher.INSTANCE.encrypt(uuid, apiSecret));
		values.put("user_id", SeedCipher.INSTANCE.encrypt(uuid, userId));
		values.put("user_pw", SeedCipher.INSTANCE.encrypt(uuid, userPw));
		// Milliseconds since the epoch, read back with getLong at index 7.
		values.put("timestamp", System.currentTimeMillis());
		db.insert("api_manage", null, values);
		return newId;
	}

	public void onCreate(SQLiteDatabase db) {
		if (db != null) {
			// The column order here is what queryApiKeys relies on when it reads by index.
			db.execSQL(
					"create table api_manage (_id text primary key not null, description text, exchange text, api_key text, api_secret text, user_id text, user_pw text, timestamp integer)"
			);
		}
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
