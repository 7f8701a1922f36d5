/*
 * SQLiteOpenHelper for the single table named by DBConstant.CURRENTPAY_RECEIVER. The table holds
 * an image path, name, mobile, a frequency count and memberNo, keyed by an autoincrement id. Any
 * version upgrade drops the table and rebuilds it empty, so stored rows do not survive.
 */
package com.elmera.payment.android.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DBOpenHelper - 建表与升级
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + DBConstant.CURRENTPAY_RECEIVER
				+ "(id integer primary key autoincrement, imgpath text,"
				+ " name text, mobile text, frequency integer, memberNo text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 升级时丢弃旧表重建
		db.execSQL("drop table if exists " + DBConstant.CURRENTPAY_RECEIVER);
		// Reuses onCreate so the rebuilt table matches a fresh install.
		onCreate(db);
	}
}
