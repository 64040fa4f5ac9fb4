/*
 * Stores string settings in one SQLite table keyed by name. setOption overwrites any existing row.
 * getOption returns "" both for a missing name and for a stored NULL value.
 */
package com.zenlenix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库，保存选项（name/value）
 */
public class SqliteClass extends SQLiteOpenHelper {

	public static final String DB_NAME = "xinhu.db";
	private static final String TABLE = "options";

	public SqliteClass(Context context){
		super(context, DB_NAME, null, AA.DB_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE+" (name TEXT PRIMARY KEY, value TEXT)");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// An upgrade only reruns the CREATE IF NOT EXISTS, so existing rows survive a version
		// change.
		onCreate(db);
	}
	// 读取选项，没有返回 ""
	public String getOption(String name){
		String val = "";
		try(Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM "+TABLE+" WHERE name=?", new String[]{name})){
			// moveToFirst is false when no row matches, which leaves val as "".
			if(cursor.moveToFirst() && !cursor.isNull(0))val = cursor.getString(0);
		}
		return val;
	}
	// 保存选项（存在则替换）
	public void setOption(String name,String value){
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("value", value);
		// CONFLICT_REPLACE on the name primary key replaces the old row instead of failing on a
		// duplicate.
		getWritableDatabase().insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
