/*
 * Names the columns of the user_info table and builds its CREATE statement, which
 * DBHelper.onCreate runs. Every user field is stored as text under an autoincrement _id.
 */
package com.allario.bx.db;

public class DBUserInfo  {

	//用户信息
	public static String USERID="userId";
	public static String USERNAME="userName";
	public static String USERFULLNAME="userFullName";
	public static String USERPASSWORD="userPassword";
	public static String USERPHONE="userPhone";
	public static String USERMOBILE="userMobile";
	public static String USERADDRESS="userAddress";
	public static String USEREMAIL="userEmail";
	public static String USERTYPE="userType";
	public static String USERGRADE="userGrade";
	public static String USERSTATE="userState";
	public static String ORGID="orgId";
	public static String DEPTID="deptId";
	public static String DEPTNAME="deptName";
	public static String ORGNAME="orgName";
	public static String USERSEX="userSex";
	public static String USERPHOTO="userPhoto";
	public static String USERFOX="userFox";
	public static String JJPHONE="jjPhone";
	public static String POSTNAME="postName";

	
	
	/**
	 * The column fields above are not final, but this string is built once when the class
	 * initializes. Reassigning a column name later changes queries that use the field but not the
	 * table this creates. The key column is written as the literal _id, not as a constant.
	 */
	public static final String CREATE_SQL="CREATE TABLE IF NOT EXISTS user_info("
			+ "_id"		+ " integer primary key autoincrement,"
            + USERID	+ " text,"
            + USERNAME	+ " text,"
            + USERFULLNAME	+ " text,"
            + USERPASSWORD	+ " text,"
            + USERPHONE	+ " text,"
            + USERMOBILE	+ " text,"
            + USERADDRESS	+ " text,"
            + USEREMAIL	+ " text,"
            + USERTYPE	+ " text,"
            + USERGRADE	+ " text,"
            + USERSTATE	+ " text,"
            + ORGID	+ " text,"
            + DEPTID	+ " text,"
            + DEPTNAME	+ " text,"
            + ORGNAME  + " text,"
            + USERSEX  + " text,"
            + USERPHOTO  + " text,"
            + USERFOX + " text,"
            + JJPHONE + " text,"
            + POSTNAME  + " text)";
	
}
