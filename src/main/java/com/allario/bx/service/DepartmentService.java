/*
 * Thin layer over DepartmentDao that reads the root department, lists departments filtered by
 * isRead, deletes everything, and bulk saves a list.
 */
package com.allario.bx.service;

import android.content.Context;

import com.allario.bx.dao.DepartmentDao;
import com.allario.bx.model.Department;
import com.allario.bx.util.PreferencesUtils;

import java.util.List;

public class DepartmentService {
	
	private Context context;
	private DepartmentDao departmentDao;
	
	public DepartmentService(Context context){
		this.context = context;
		this.departmentDao = new DepartmentDao(context);
	}
	
	public Department getRootDepartment(){
		return departmentDao.getRootDepartment();
	}
	
	public void saveAll(List<Department> list){
		// The import flag is written only after the DAO save returns; if the DAO throws, the flag
		// stays unset and the import is not recorded.
		departmentDao.saveAll(list);
		PreferencesUtils.saveImportFlag(context, "has_import_to_depdata");
	}
	
	public List<Department> getAll(int isRead){
		return departmentDao.getAll(isRead);
	}
	
	public void deleteAll(){
		departmentDao.deleteAll();
	}

}
