/*
 * Keeps contact records in the user_info table: saveAll inserts one row per UserInfo, getAll reads
 * them all, and getByDepId builds a parameterized selection from department ids and excluded user
 * ids. Both reads pass their cursor and handle to getList, which maps each row to a UserInfo and
 * then closes the cursor and the database. Saving and reading run inside
 * synchronized(DBHelper.Lock), the same monitor the department and dictionary DAOs take, so those
 * blocks never run at the same time on different threads.
 */
package com.allario.bx.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.allario.bx.db.DBHelper;
import com.allario.bx.db.DBUserInfo;
import com.allario.bx.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDao {
	
	/**
	 * One helper per DAO, built from the constructor's Context.
	 */
	private DBHelper dbHelper;
	
	public UserInfoDao(Context context) {
		dbHelper = new DBHelper(context);
	}
	
	/**
	 * 保存所有的联系人信息
	 * @param userInofs
	 */
	public void saveAll(List<UserInfo> userInofs){
		
		synchronized(DBHelper.Lock) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			for(UserInfo userInfo : userInofs) {
				ContentValues contentValues = new ContentValues();
				
				dbHelper.onUpgrade(db, 1, 28);
				
				contentValues.put(DBUserInfo.USERID, userInfo.getUserId());
				contentValues.put(DBUserInfo.USERNAME, userInfo.getUserName());
				contentValues.put(DBUserInfo.USERFULLNAME, userInfo.getUserFullName());
				// The password column is always written as an empty string; the password held on
				// userInfo is not stored.
				contentValues.put(DBUserInfo.USERPASSWORD, "");
				// The fixed-line number goes into the USERPHONE column, and getList reads it back
				// into fixedMobile.
				contentValues.put(DBUserInfo.USERPHONE, userInfo.getFixedMobile());
				contentValues.put(DBUserInfo.USERMOBILE, userInfo.getUserMobile());
				contentValues.put(DBUserInfo.USERADDRESS, userInfo.getUserAddress());
				contentValues.put(DBUserInfo.USEREMAIL, userInfo.getUserEmail());
				contentValues.put(DBUserInfo.USERTYPE, userInfo.getUserType());
				contentValues.put(DBUserInfo.USERGRADE, userInfo.getUserGrade());
				contentValues.put(DBUserInfo.USERSTATE, userInfo.getUserState());
				contentValues.put(DBUserInfo.ORGID, userInfo.getOrgId());
				contentValues.put(DBUserInfo.DEPTID, userInfo.getDeptId());
				contentValues.put(DBUserInfo.DEPTNAME, userInfo.getDeptName());
				contentValues.put(DBUserInfo.ORGNAME, userInfo.getOrgName());	
				contentValues.put(DBUserInfo.USERSEX, userInfo.getUserSex());
				contentValues.put(DBUserInfo.USERPHOTO, userInfo.getUserPhoto());
				// getFax is stored under USERFOX, the column getList reads back into fax.
				contentValues.put(DBUserInfo.USERFOX, userInfo.getFax());
				contentValues.put(DBUserInfo.JJPHONE, userInfo.getJjPhone());
				contentValues.put(DBUserInfo.POSTNAME, userInfo.getPostName());
							
				dbHelper.insert(db, "user_info", null, contentValues);
			}
			
			if(db != null){
				db.close();
			}
		}
		
	}
	
	/**
	 * 获取所有的联系人信息
	 * @return
	 */
	public List<UserInfo> getAll(){
		
		synchronized(DBHelper.Lock) {
			Log.i("coder", "取所有用户");
			List<UserInfo> userInfos = new ArrayList<UserInfo>();
			
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			
			// Rows come back sorted by DEPTID ascending, so contacts sharing a department are
			// adjacent.
			Cursor cursor = db.query("user_info", null, null, null, null, null, DBUserInfo.DEPTID+" asc ");
			
			
			userInfos = getList(db, cursor);

			return userInfos;
		}
	}

	
	/**
	 * 根据depStr部门id不重复获取联系人，并剔除选择组的人员
	 * 通过部门获取联系人
	 * @param depIds
	 * @param ids
	 * @return
	 */
	public List<UserInfo> getByDepId(List<String> depIds, List<String> ids){
		
		synchronized(DBHelper.Lock) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			StringBuilder sb = new StringBuilder();
			// Arguments are collected in placeholder order: every department id first, then every
			// excluded user id, matching where the selection text places their ? marks.
			List<String> selectionArgs = new ArrayList<String>();
			
			if(depIds != null){
				for (int i = 0; i < depIds.size(); i++) {
					Log.i("coder", "depId:"+depIds.get(i));
					selectionArgs.add(depIds.get(i));
				}
			}
			
			if(ids != null && ids.size() > 0) {
				
				// 部门条件需整体括起，排除条件才对所有部门生效
				// A null or empty depIds adds no department condition, as in the else branch.
				if(depIds != null && depIds.size() > 0) {
					// For depIds [d1, d2] and ids [u1, u2] this yields in effect (DEPTID =? or
					// DEPTID =?) and USERID not in (?, ?), with arguments [d1, d2, u1, u2].
					sb.append("(");
					for (int i = 0; i < depIds.size(); i++) {
						sb.append(DBUserInfo.DEPTID).append(" =? ");
						if(i != depIds.size() - 1) {
							sb.append(" or ");
						}
					}
					sb.append(")");
					sb.append(" and ");
				}
				// The not-in list gets one ? per id, comma-separated, so ids [u1] with no
				// departments gives USERID not in (?) with argument [u1].
				sb.append(DBUserInfo.USERID).append(" not in (");
				for (int i = 0; i < ids.size(); i++) {
					sb.append(" ?");
					if(i != ids.size() - 1){
						sb.append(" ,");
					}
				}
				sb.append(" )");
				for (int i = 0; i < ids.size(); i++) {
					Log.i("coder", "id:"+ids.get(i));
					selectionArgs.add(ids.get(i));
				}

			}else {
				// A null or empty depIds with no exclusions leaves the selection empty, so the
				// query returns every user.
				for (int i = 0; depIds != null && i < depIds.size(); i++) {
					// Without exclusions the department ids are simply or-ed, so depIds [d1, d2]
					// gives DEPTID =? or DEPTID =? with arguments [d1, d2].
					sb.append(DBUserInfo.DEPTID).append(" =? ");
					if(i != depIds.size() - 1) {
						sb.append(" or ");
					}
				}
			}
			
			String [] arrays= selectionArgs.toArray(new String[selectionArgs.size()]);
			
			for(String v: arrays){
				Log.i("coder", "dao 参数值:"+v);
			}
			
			Log.i("coder"," -getByDepId--sql--  " + sb.toString());
			// The projection must name every column getList reads: a missing one makes
			// getColumnIndex return -1, and the getString call on it fails.
			Cursor cursor = db.query("user_info", 
					new String []{
							DBUserInfo.USERID, 
							DBUserInfo.USERNAME, 
							DBUserInfo.USERFULLNAME, 
							DBUserInfo.USERPASSWORD, 
							DBUserInfo.USERPHONE, 
							DBUserInfo.USERMOBILE,
							DBUserInfo.USERADDRESS,
							DBUserInfo.USEREMAIL,
							DBUserInfo.USERTYPE,
							DBUserInfo.USERGRADE,
							DBUserInfo.USERSTATE,
							DBUserInfo.ORGID,
							DBUserInfo.DEPTID,
							DBUserInfo.DEPTNAME,
							DBUserInfo.ORGNAME,
							DBUserInfo.USERSEX,
							DBUserInfo.USERPHOTO,
							DBUserInfo.USERFOX,
							DBUserInfo.JJPHONE,
							DBUserInfo.POSTNAME
					}, sb.toString(), arrays, null, null, DBUserInfo.DEPTID+" asc ");

			return getList(db, cursor);
		}
		
	}
	
	/**
	 * Reads every column by name, so the cursor must include all of them. An empty cursor yields
	 * an empty list. After the loop it closes the cursor and then db, so the caller's handle is
	 * finished once this returns.
	 */
	private List<UserInfo> getList(SQLiteDatabase db, Cursor cursor) {
		List<UserInfo> userInfos = new ArrayList<UserInfo>();
		while(cursor.moveToNext()){
			
			UserInfo userInfo = new UserInfo();
			
			userInfo.setUserId(cursor.getString(cursor.getColumnIndex(DBUserInfo.USERID)));
			userInfo.setUserName(cursor.getString(cursor.getColumnIndex(DBUserInfo.USERNAME)));
			userInfo.setUserFullName(cursor.getString(cursor.getColumnIndex(DBUserInfo.USERFULLNAME)));
			userInfo.setUserPassword(cursor.getString(cursor.getColumnIndex(DBUserInfo.USERPASSWORD)));
			userInfo.setFixedMobile(cursor.getString(cursor.getColumnIndex(DBUserInfo.USERPHONE)));
			userInfo.setUserMobile(cursor.getString(cursor.getColumnIndex(DBUserInfo.USERMOBILE)));
			userInfo.setUserAddress(cursor.getString(cursor.getColumnIndex(DBUserInfo.USERADDRESS)));
			userInfo.setUserEmail(cursor.getString(cursor.getColumnIndex(DBUserInfo.USEREMAIL)));
			userInfo.setUserType(cursor.getString(cursor.getColumnIndex(DBUserInfo.USERTYPE)));
			userInfo.setUserGrade(cursor.getString(cursor.getColumnIndex(DBUserInfo.USERGRADE)));
			userInfo.setUserState(cursor.getString(cursor.getColumnIndex(DBUserInfo.USERSTATE)));
			userInfo.setOrgId(cursor.getString(cursor.getColumnIndex(DBUserInfo.ORGID)));
			userInfo.setDeptId(cursor.getString(cursor.getColumnIndex(DBUserInfo.DEPTID)));
			userInfo.setDeptName(cursor.getString(cursor.getColumnIndex(DBUserInfo.DEPTNAME)));
			userInfo.setOrgName(cursor.getString(cursor.getColumnIndex(DBUserInfo.ORGNAME)));
			userInfo.setUserSex(cursor.getString(cursor.getColumnIndex(DBUserInfo.USERSEX)));
			userInfo.setUserPhoto(cursor.getString(cursor.getColumnIndex(DBUserInfo.USERPHOTO)));
			userInfo.setFax(cursor.getString(cursor.getColumnIndex(DBUserInfo.USERFOX)));
			userInfo.setJjPhone(cursor.getString(cursor.getColumnIndex(DBUserInfo.JJPHONE)));
			userInfo.setPostName(cursor.getString(cursor.getColumnIndex(DBUserInfo.POSTNAME)));
			
			userInfos.add(userInfo);
		}
		
		if(cursor != null){
			cursor.close();
		}
		
		if(db != null){
			db.close();
		}
		return userInfos;
	}
	
	
	/**
	 * 清除所有的联系人信息
	 */
	public void deleteAll() {
		// saveAll only inserts, so contacts accumulate across saves unless this empties user_info
		// first.
		dbHelper.execSQLEx("delete from user_info");
	}
}
