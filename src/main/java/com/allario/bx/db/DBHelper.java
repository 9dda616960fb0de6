/*
 * Opens the app's SQLite database named oa at schema version 20 and creates the dictionary,
 * department and user tables on first open. insert and execSQLEx both hold the shared Lock, so
 * writes issued through them do not overlap.
 */
package com.allario.bx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper{

	public static String Lock = "dblock";
	private Context context;
	public DBHelper(Context context) {
		super(context, "oa", null, 20);  
		Log.i("coder", " DBHelper context");
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建表
		Log.i("coder", "--table - oncreate--");
		//数据字典表
		db.execSQL(DBDicData.CREATE_SQL);
		//部门部室表
		db.execSQL(DBDepartment.CREATE_SQL);
		//用户信息
		db.execSQL(DBUserInfo.CREATE_SQL);
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public long insert(SQLiteDatabase db,String table,String nullColumnHack,ContentValues values) {
		synchronized (Lock) {
			return db.insert(table, nullColumnHack, values);
		}
	}
	
	/**
	 * Opens a writable database, runs one statement and closes the database again, all while
	 * holding Lock.
	 */
	public void execSQLEx(String strSql)
	{
		synchronized (Lock) {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(strSql);
			if (db!=null)
			{
				db.close();
			}
		}
		
	}
	
}
