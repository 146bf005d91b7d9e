/*
 * SQLiteOpenHelper for musicknow.db at schema version 1. It holds library tables (album, artist,
 * playerList, song) and download bookkeeping (downLoadInfo plus per-thread threadInfo rows).
 * onCreate builds all six tables and seeds one play list. onUpgrade drops everything and rebuilds,
 * so any version increase erases stored data.
 */
package com.obletro.object.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHpler extends SQLiteOpenHelper {

	public DBHpler(Context context) {
		// No CursorFactory is given. Raising the version number from 1 makes SQLite call onUpgrade
		// on existing installs.
		super(context, "musicknow.db", null, 1);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE album("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name NVARCHAR(100)," + "picPath NVARCHAR(300))");
		db.execSQL("CREATE TABLE artist("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name NVARCHAR(100)," + "picPath NVARCHAR(300))");

		db.execSQL("CREATE TABLE playerList("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name NVARCHAR(100)," + "date INTEGER)");

		// A song refers to album and artist through plain integer ids, with no foreign key
		// constraints. Flags such as isLike, isNet and isDownFinish are stored as INTEGER.
		db.execSQL("CREATE TABLE song("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "albumid INTEGER," + "artistid INTEGER," +"name NVARCHAR(100),"+
						"displayName NVARCHAR(100)," 	+"netUrl NVARCHAR(500)," 	+"durationTime INTEGER,"
						+"size INTEGER," 	+"isLike INTEGER," 	+"lyricPath NVARCHAR(300),"
						+"filePath NVARCHAR(300)," 	+"playerList NVARCHAR(500),"
						+"isNet INTEGER," 	+"mimeType NVARCHAR(50),"
						+"isDownFinish INTEGER)");
		db.execSQL("CREATE TABLE downLoadInfo("
						+"_id INTEGER PRIMARY KEY AUTOINCREMENT," 	+"url NVARCHAR(300)," 	+"name NVARCHAR(300),"
						+"artist NVARCHAR(100)," 	+"album NVARCHAR(100)," 	+"displayName NVARCHAR(100),"
						+"filePath NVARCHAR(300)," 	+"mimeType NVARCHAR(100)," 	+"durationTime INTEGER,"
						+"completeSize INTEGER," 	+"filesize INTEGER)");
		// Each row keeps a start and end position and a completed size, and points at a
		// downLoadInfo row through downLoadInfoId. No constraint removes these rows when that
		// download is deleted.
		db.execSQL("CREATE TABLE threadInfo("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"startPosition INTEGER,"
				+"endPosition INTEGER," 	+"completeSize INTEGER,"
				+"downLoadInfoId INTEGER)");
		// The seed row is written only on first creation or after an upgrade rebuild; its date is
		// the current time in milliseconds.
		db.execSQL(
				"INSERT INTO playerList(name,date) VALUES('默认列表'," + System.currentTimeMillis() + ")");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All six tables are dropped first because onCreate uses CREATE TABLE without IF NOT
		// EXISTS and would fail on tables that already exist.
		db.execSQL("DROP TABLE IF EXISTS album");
		db.execSQL("DROP TABLE IF EXISTS artist");
		db.execSQL("DROP TABLE IF EXISTS playerList");
		db.execSQL("DROP TABLE IF EXISTS song");
		db.execSQL("DROP TABLE IF EXISTS threadInfo");
		db.execSQL("DROP TABLE IF EXISTS downLoadInfo");
		onCreate(db);
	}
}
