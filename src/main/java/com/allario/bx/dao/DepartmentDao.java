/*
 * Reads and writes department rows in the db_dep table through a DBHelper. saveAll inserts one row
 * per Department. getRootDepartment and getAll hand their cursor to getList, which builds
 * Department objects. Every method except deleteAll runs inside synchronized(DBHelper.Lock), so
 * these calls from different threads are serialized on that one monitor. Each read and write
 * closes the database handle it opened before returning.
 */
package com.allario.bx.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.allario.bx.db.DBDepartment;
import com.allario.bx.db.DBHelper;
import com.allario.bx.model.Department;

import java.util.ArrayList;
import java.util.List;

public class DepartmentDao {
	
	/**
	 * Built once per DAO from the constructor's Context; each method asks it for a fresh database
	 * handle.
	 */
	private DBHelper dbHelper;

	public DepartmentDao(Context context) {
		dbHelper = new DBHelper(context);
	}
	
	
	/**
	 * 获取根结点 
	 * 获得部门最上级（deptLevel = 2 ）
	 * @return
	 */
	public Department getRootDepartment(){
		synchronized (DBHelper.Lock) {

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			
			// Root departments are the rows whose level column equals 2. With no ORDER BY, the one
			// returned is whichever matching row the cursor yields first, and no match gives null.
			Cursor cursor=db.query("db_dep", null, DBDepartment.DEPTLEVEL + " = ? ", new String[]{String.valueOf(2)}, null, null, null);
			List<Department> list = getList(db, cursor);
			Log.e("coder", "根节点数量:"+list.size());
			
			Department department = null;
			if(list.size() > 0 ){
				department = list.get(0);
			}

			return department;
		}
	}
	
	/**
	 * 保存所有部门信息
	 * @param departments
	 */
	public void saveAll(List<Department> departments) {
		synchronized (DBHelper.Lock) {
			
			Log.i("coder", "----保存所有部门信息-----------");
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			for(Department department : departments) {
				Log.i("coder", "dao department.getDeptLevel()" + department.getDeptLevel());
				
				// Level "2" is the root level getRootDepartment looks for; such rows are only
				// logged here and then saved like every other row.
				if(department.getDeptLevel().equals("2")) {
					Log.e("coder", "dao部门信息" + department);
				}
				Log.i("coder", "-------保存------");

				ContentValues contentValues = new ContentValues();
				contentValues.put(DBDepartment.DEPTID, department.getDeptId());
				contentValues.put(DBDepartment.DEPTNAME, department.getDeptName());
				contentValues.put(DBDepartment.DEPTTYPE, department.getDepType());
				contentValues.put(DBDepartment.DEPTPARENT, department.getDeptParent());
				contentValues.put(DBDepartment.DEPTLEVEL, department.getDeptLevel());
				contentValues.put(DBDepartment.ISREAD,department.getIsRead());
				dbHelper.insert(db, "db_dep", null, contentValues);
				
			}
			
			
			if(db != null){
				db.close();
			}
		}
	}
	
	/**
	 * 获取本地所有部门信息
	 * @return
	 */
	public List<Department> getAll(int isRead){
		synchronized (DBHelper.Lock) {
			
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			
			Cursor cursor = null;
			// An isRead of 0 means no filter and returns every row; any other value, such as 1,
			// matches rows whose read column equals "1". Both branches sort by level ascending.
			if(isRead == 0) {
				cursor = db.query("db_dep", null, null, null, null, null, DBDepartment.DEPTLEVEL+" ASC ");
			} else {
				cursor = db.query("db_dep", null, DBDepartment.ISREAD +" =? ", new String[]{String.valueOf(isRead)}, null, null, DBDepartment.DEPTLEVEL+" ASC ");
			}
			
			return getList(db, cursor);
		}
	}
	
	
	/**
	 * 封装成对应的实体
	 * @param db
	 * @param cursor
	 * @return
	 */
	private List<Department> getList(SQLiteDatabase db, Cursor cursor) {
		
		List<Department> departments = new ArrayList<Department>();
		
		while(cursor.moveToNext()){

			Log.i("coder", "------------Department---getAll-----");
			Department department = new Department();
			
			department.setDeptId(cursor.getString(cursor.getColumnIndex(DBDepartment.DEPTID)));
			department.setDeptName(cursor.getString(cursor.getColumnIndex(DBDepartment.DEPTNAME)));
			department.setDepType(cursor.getString(cursor.getColumnIndex(DBDepartment.DEPTTYPE)));
			department.setDeptParent(cursor.getString(cursor.getColumnIndex(DBDepartment.DEPTPARENT)));
			department.setDeptLevel(cursor.getString(cursor.getColumnIndex(DBDepartment.DEPTLEVEL)));
			department.setIsRead(cursor.getString(cursor.getColumnIndex(DBDepartment.ISREAD)));
			departments.add(department);
			
		}
		
		// getList closes both the cursor and db, so callers pass in the handle they queried with
		// and must not use it afterwards.
		if(cursor != null){
			cursor.close();
		}
		
		if(db != null){
			db.close();
		}
		
		return departments;
		
	}
	
	/**
	 * 清除所有的部门信息
	 */
	public void deleteAll() {
		// saveAll only inserts, so rows accumulate across saves unless this empties db_dep first.
		dbHelper.execSQLEx(" delete from db_dep");
	}
	
}
