/*
 * Holds the column names of the db_dep table and the SQL that creates it. DBHelper.onCreate runs
 * CREATE_SQL, which makes _id an autoincrement key and stores every other column as text.
 */
package com.allario.bx.db;

public class DBDepartment  {

	
	public static String ID="_id";
	public static String DEPTID="deptid";
	public static String DEPTNAME="deptname";
	public static String DEPTPARENT="deptParent";
	public static String DEPTTYPE="deptType";
	public static String UPDATEORGID = "updateOrgId";
	public static String DEPTLEVEL = "deptLevel";
	public static String ISREAD = "isRead";
	
	public static final String CREATE_SQL="CREATE TABLE IF NOT EXISTS db_dep("
			+ ID		+ " integer primary key autoincrement,"
            + DEPTID	+ " text,"
            + DEPTNAME	+ " text,"
            + DEPTPARENT	+ " text,"
            + DEPTTYPE	+ " text,"
            + DEPTLEVEL	+ " text,"
            + ISREAD	+ " text,"
            + UPDATEORGID + " text)";
	
}
