/*
 * Defines the SQLite schema the provider reads and writes: eight tables, each with an
 * autoincrement integer key and one text column. The framework calls onCreate only when the
 * database file does not yet exist. It compares VERSION with the version stored in the file to
 * decide whether onUpgrade runs.
 */
package com.vellalor.driver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mydb_vellalor";
	/**
	 * Stored in the database file. Raising it makes the framework call onUpgrade on existing
	 * installs. That is the only route by which a table added to onCreate would reach them,
	 * because onCreate does not run again once the file exists.
	 */
	private static final int VERSION = 1;
	
	public DBHelper(Context context) {
		//CursorFactory为null,使用默认
		super(context,DB_NAME,null,VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {// 在第一次使用时创建（打开）数据库时执行
		// IF NOT EXISTS makes each statement a no-op when the table is already there, so running
		// this method twice does not fail.
		String sql = "create table IF NOT EXISTS  person (_id integer primary key autoincrement, driver_id text)";
        String sqloffline = "create table IF NOT EXISTS  person1 (_isoffline integer primary key autoincrement, is_offline text)";
        db.execSQL(sql);
        db.execSQL(sqloffline);
        String sqlkm = "create table IF NOT EXISTS  personkm (_km integer primary key autoincrement, km text)";
        String sqlwait = "create table IF NOT EXISTS  personwait (_wait integer primary key autoincrement, wait text)";
        String sqltoday = "create table IF NOT EXISTS  persontoday (_today integer primary key autoincrement, today text)";
        String sqlyestday = "create table IF NOT EXISTS  personyestday (_yestday integer primary key autoincrement, yestday text)";
        db.execSQL(sqlkm);
        db.execSQL(sqlwait);
        db.execSQL(sqltoday);
        db.execSQL(sqlyestday);
        
        String createOrder= "create table IF NOT EXISTS  order_data (order_id integer primary key autoincrement, order_data text)";
        db.execSQL(createOrder);
        
        String createOrder_current = "create table IF NOT EXISTS  order_current (id integer primary key autoincrement, order_id text)";
        db.execSQL(createOrder_current);
    

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {// 在数据库升级是执行

	}
}
