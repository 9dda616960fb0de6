/*
 * Delegates every user read and write to a UserInfoDao built from the given Context: bulk save,
 * fetch all, filter by department and user ids, and delete all.
 */
package com.allario.bx.service;

import android.content.Context;

import com.allario.bx.dao.UserInfoDao;
import com.allario.bx.model.UserInfo;

import java.util.List;

public class UserInfoService {

	UserInfoDao userInfoDao;
	
	public UserInfoService(Context context){
		userInfoDao = new UserInfoDao(context);
	}
	
	public void saveAll(List<UserInfo> list){
		userInfoDao.saveAll(list);
	}
	
	/**
	 * 获取所有用户
	 * @return List<UserInfo>
	 */
	public List<UserInfo> getAll(){
		return userInfoDao.getAll();
	}
	
	/**
	 * 根据depIds和ids查询用户信息
	 * @param depIds,所属部门Id
	 * @param ids,用户Id
	 * @return
	 */
	public List<UserInfo> getByDepId(List<String> depIds,List<String> ids){
		// Both lists go to the DAO unchanged, so how empty or null lists are matched depends on
		// it.
		return userInfoDao.getByDepId(depIds,ids);
	}
	
	/**
	 * 删除所有用户信息（清空表）
	 */
	public void deleteAll(){
		userInfoDao.deleteAll();
	}
}
