/*
 * Stores dictionary entries in the dic_data table: saveAll inserts one row per DicDataModel under
 * DBHelper.Lock and then closes the handle, and deleteAll empties the table.
 */
package com.allario.bx.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.allario.bx.db.DBDicData;
import com.allario.bx.db.DBHelper;
import com.allario.bx.model.DicDataModel;

import java.util.List;

public class DicDataDao {
	private DBHelper dbHelper;
	
	public DicDataDao(Context context) {
		dbHelper = new DBHelper(context);
	}
	
	/**
	 * 保存所有字典数据
	 * @param dicDatas
	 * @return
	 */
	public boolean saveAll(List<DicDataModel> dicDatas){
		synchronized (DBHelper.Lock) {
			
			Log.i("coder", "保存所有字典数据值");
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			long id = -1;
			for (DicDataModel dicDataModel : dicDatas) {
				ContentValues contentValues = new ContentValues();
				contentValues.put(DBDicData.PARAMTYPETYPE, dicDataModel.getParamTypeType());
				contentValues.put(DBDicData.PARAMTYPEVALUE, dicDataModel.getParamTypeValue());
				contentValues.put(DBDicData.PARAMCODE, dicDataModel.getParamCode());
				contentValues.put(DBDicData.PARAMVALUE, dicDataModel.getParamValue());
				id = dbHelper.insert(db, "dic_data", null, contentValues);
			}
			
			
			if(db != null) {
				db.close();
			}
			
			// Only the value returned by the last insert call is checked, so the result reports on
			// that row alone. An empty list never sets id and returns false.
			if(id != -1){
				return true;
			} else{
				return false;
			}
			
		}
	}
	
	/**
	 * 清除所有的字典数据
	 */
	public void deleteAll() {
		
		dbHelper.execSQLEx("delete from dic_data");
	}
	
}
