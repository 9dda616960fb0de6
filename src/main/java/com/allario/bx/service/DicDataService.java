/*
 * Passes dictionary data writes to DicDataDao, which it builds from the given Context; saveAll
 * hands back the DAO's boolean result unchanged.
 */
package com.allario.bx.service;

import android.content.Context;

import com.allario.bx.dao.DicDataDao;
import com.allario.bx.model.DicDataModel;

import java.util.List;

/**
 * 字典数据服务
 */
public class DicDataService {

	private Context context;
	
	private DicDataDao dicDataDao;

	public DicDataService(Context context) {
		this.context = context;
		this.dicDataDao = new DicDataDao(context);
	}

	public boolean saveAll(List<DicDataModel> list){
		return dicDataDao.saveAll(list);
	}
	
	public void deleteAll( ){
		dicDataDao.deleteAll();
	}
}
