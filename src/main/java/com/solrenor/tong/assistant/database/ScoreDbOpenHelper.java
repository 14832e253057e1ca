/*
 * Opens the version-1 SQLite file score.db and, on first creation, makes the Score table with an
 * autoincrement id and text columns for player, hole and score.
 */
package com.solrenor.tong.assistant.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 离线成绩数据库：表Score保存上传失败的成绩
 */
public class ScoreDbOpenHelper extends SQLiteOpenHelper {

	public ScoreDbOpenHelper(Context context) {
		super(context, "score.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table Score (_id integer primary key autoincrement, player_id text, hole_no text, score text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
