/*
 * Defines the dic_data table as four text columns keyed by an autoincrement _id. The column names
 * are kept as constants for queries and for CREATE_SQL, which DBHelper.onCreate executes.
 */
package com.allario.bx.db;

public class DBDicData  {

	public static String ID="_id";
	public static String PARAMTYPETYPE="paramtypetype";
	public static String PARAMTYPEVALUE="paramtypevalue";
	public static String PARAMCODE="paramcode";
	public static String PARAMVALUE="paramvalue";

	public static final String CREATE_SQL="CREATE TABLE IF NOT EXISTS dic_data("
			+ ID		+ " integer primary key autoincrement,"
            + PARAMTYPETYPE	+ " text,"
            + PARAMTYPEVALUE	+ " text,"
            + PARAMCODE	+ " text,"
            + PARAMVALUE  + " text)";

}
