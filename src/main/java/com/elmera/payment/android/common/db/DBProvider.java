/*
 * Stores each member's payees in a local SQLite table and ranks them by how often they are used.
 * init must receive a Context before the first getInstance, because the lazily built singleton
 * opens the writable database in its constructor using that stored context. Inserting a payee the
 * member already has only raises its frequency by one. A new payee is added after evicting the
 * lowest-frequency row when the member is at the cap. Reads return payees in descending frequency
 * order.
 */
package com.elmera.payment.android.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.elmera.payment.android.AppConfig;
import com.elmera.payment.android.entity.CurrentPayReceiverInfo;

import java.util.ArrayList;

/**
 * class DBProvider - 数据提供者
 */
public class DBProvider {
	/** 上下文 */
	private static Context con = null;
	// 单例对象
	private static DBProvider instance = null;

	private DBOpenHelper sqliteOpenHelper = null;
	// 数据库对象
	private SQLiteDatabase db = null;

	/**
	 * 构造函数
	 */
	private DBProvider() {
		sqliteOpenHelper = new DBOpenHelper(con,
				AppConfig.DB_NAME, null, DBConfig.DB_VERSION);
		db = sqliteOpenHelper.getWritableDatabase();
	}

	/**
	 * 初始化上下文
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Only takes effect if it runs before the singleton is built; once built, its database
		// stays bound to the context it was opened with.
		con = context;
	}

	/**
	 * 获取数据库实例
	 * 
	 * @return DBProvider
	 */
	public static DBProvider getInstance() {
		// The second check inside the lock stops two racing first callers from each constructing a
		// provider and opening the database twice.
		if (instance == null) {
			synchronized (DBProvider.class) {
				if (instance == null) {
					instance = new DBProvider();
				}
			}
		}
		return instance;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
		if (sqliteOpenHelper != null) {
			sqliteOpenHelper.close();
		}
	}

	/**
	 * 获取当前收款人总数
	 * 
	 * @param memberNo
	 * @return
	 */
	public int getCurrentPayReceiverCounts(String memberNo) {
		// Counts the member's rows by fetching their ids and reading the cursor's row count.
		Cursor cursor = db.query(DBConstant.CURRENTPAY_RECEIVER,
				new String[] { "id" }, "memberNo=?",
				new String[] { memberNo }, null, null, null);
		int length = cursor.getCount();
		cursor.close();
		return length;
	}

	/**
	 * 删除频率最低的收款人
	 * 
	 * @param memberNo
	 */
	public void deleteFrequencyLowest(String memberNo) {
		// Equal frequencies are broken by the smallest id, and the limit keeps only that single
		// row.
		Cursor c = db.rawQuery("select id from "
				+ DBConstant.CURRENTPAY_RECEIVER + " where memberNo=?"
				+ " order by frequency asc, id asc limit 0,1",
				new String[] { memberNo });
		// Assumes at least one row for the member. The only caller runs this once the count
		// reaches the cap.
		c.moveToFirst();
		int id = c.getInt(0);
		db.delete(DBConstant.CURRENTPAY_RECEIVER, "id=?",
				new String[] { id + "" });
		c.close();
	}

	/**
	 * 插入收款人记录，已存在时将其频率加1
	 * 
	 * @param memberNo
	 * @param rinfo
	 * @return
	 */
	public boolean insertCurrentPayReceiver(String memberNo,
			CurrentPayReceiverInfo rinfo) {
		boolean rst = false;
		// A payee is identified by mobile number within a member, so the same mobile under another
		// member is a separate row.
		Cursor cursor = db.query(DBConstant.CURRENTPAY_RECEIVER,
				new String[] { "id" }, "mobile=? and memberNo=? ",
				new String[] { rinfo.mobile, memberNo }, null, null, null);
		if (cursor.getCount() == 0) {
			// 如果是没有当前支付的收款人信息，确定是否需要删除频率最低的记录使其容纳新纪录
			if (getCurrentPayReceiverCounts(memberNo) >= DBConstant.CURRENTPAY_RECEIVER_MAX) {
				// At the cap a new payee replaces the least frequent one, so the count stays at
				// the cap.
				deleteFrequencyLowest(memberNo);
			}
			// 插入新纪录
			StringBuffer sqlStr = new StringBuffer();
			sqlStr.append("insert into " + DBConstant.CURRENTPAY_RECEIVER
					+ "(imgpath,name,mobile,frequency,memberNo)values"
					+ "(?,?,?,?,?)");
			SQLiteStatement statement = db.compileStatement(sqlStr.toString());
			statement.bindString(1, rinfo.imgPath);
			statement.bindString(2, rinfo.name);
			statement.bindString(3, rinfo.mobile);
			// A new row starts at whatever frequency the caller set in rinfo.
			statement.bindLong(4, rinfo.frequency);
			statement.bindString(5, memberNo);
			long id = statement.executeInsert();
			statement.close();
			// executeInsert returns -1 when the row was not inserted, which leaves the result
			// false.
			if (id != -1) {
				rst = true;
			}

		} else {
			// 将已存在收款人信息频繁值加1
			cursor.close();
			// The first cursor only proved existence; this query reads the current frequency to
			// increment it.
			cursor = db.query(DBConstant.CURRENTPAY_RECEIVER,
					new String[] { "frequency" }, "mobile=? and memberNo=?",
					new String[] { rinfo.mobile, memberNo }, null, null, null);
			cursor.moveToFirst();
			int frequencyNow = cursor.getInt(0);
			// Read, add one, write back: a stored frequency of 3 becomes 4.
			frequencyNow++;
			ContentValues values = new ContentValues();
			values.put("frequency", frequencyNow);
			int counts = db.update(DBConstant.CURRENTPAY_RECEIVER, values,
					"mobile=? and memberNo=?",
					new String[] { rinfo.mobile, memberNo });
			// True only when exactly one row changed. If duplicate rows for the same mobile and
			// member existed, all would be updated but false would be returned.
			if (counts == 1) {
				rst = true;
			}

		}
		// Closes whichever cursor is current; in the update branch that is the second query's
		// cursor.
		cursor.close();

		return rst;
	}

	/**
	 * 获取相应会员的当前支付信息列表
	 * 
	 * @param memberNo
	 * @return
	 */
	public ArrayList<CurrentPayReceiverInfo> getCurrentPayReceivers(
			String memberNo) {
		ArrayList<CurrentPayReceiverInfo> cs = new ArrayList<CurrentPayReceiverInfo>();
		CurrentPayReceiverInfo c;
		String sql = "select imgpath,name,mobile from "
				+ DBConstant.CURRENTPAY_RECEIVER
				+ " where memberNo=? order by frequency desc";
		Cursor cursor = db.rawQuery(sql, new String[] { memberNo });
		// Safe on an empty result: moveToFirst fails and isAfterLast is already true, so an empty
		// list is returned.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			c = new CurrentPayReceiverInfo();
			c.imgPath = cursor.getString(0);
			c.name = cursor.getString(1);
			c.mobile = cursor.getString(2);
			cs.add(c);
		}
		cursor.close();
		return cs;
	}

}
