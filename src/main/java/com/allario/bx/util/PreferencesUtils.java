package com.allario.bx.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.allario.bx.model.RecentUserInfo;

import java.util.ArrayList;
import java.util.List;

public class PreferencesUtils {
	public static boolean hasImport(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"has_import_to_db", Context.MODE_PRIVATE);

		return sharedPreferences.getBoolean(key, false);
	}

	/**
	 * 保存已经导入数据库标志
	 * 
	 * @param context
	 * @param key
	 */
	public static void saveImportFlag(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"has_import_to_db", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, true);
		editor.commit();
	}

	/**
	 * 保存最近联系人
	 * 
	 * @param context
	 * @param fileName
	 * @param recentUserInfo
	 */
	public static void saveLastPeople(Context context, String fileName,
			RecentUserInfo recentUserInfo) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		String history_name = sp.getString("recent_user_name", "");
		String history_id = sp.getString("recent_user_id", "");
		String history_email = sp.getString("recent_user_email", "");
		if (!("," + history_name).contains("," + recentUserInfo.getUserName() + ",")) {
			StringBuilder sb_name = new StringBuilder(history_name);
			StringBuilder sb_ids = new StringBuilder(history_id);
			StringBuilder sb_emails = new StringBuilder(history_email);
			sb_name.insert(0, recentUserInfo.getUserName() + ",");
			sb_ids.insert(0, recentUserInfo.getUserId() + ",");
			sb_emails.insert(0, recentUserInfo.getUserEmail() + ",");
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("recent_user_id", sb_ids.toString());
			editor.putString("recent_user_name", sb_name.toString());
			editor.putString("recent_user_email", sb_emails.toString());
			editor.commit();
		}
	}

	/**
	 * 读取近期联系人
	 * 
	 * @param context
	 * @param fileName
	 * @return 近期联系人列表
	 */
	public static List<RecentUserInfo> readRecentUserInfo(Context context,
			String fileName) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		List<RecentUserInfo> recentUserInfos = new ArrayList<RecentUserInfo>();
		String history_name = sp.getString("recent_user_name", null);
		String history_id = sp.getString("recent_user_id", null);
		if (history_name != null && history_id != null) {
			String[] history_names = history_name.split(",");
			String[] history_ids = history_id.split(",");
			for (int i = 0; i < history_names.length; i++) {
				RecentUserInfo recentUserInfo = new RecentUserInfo();
				recentUserInfo.setUserId(history_ids[i]);
				recentUserInfo.setUserName(history_names[i]);
				recentUserInfos.add(recentUserInfo);
			}
			return recentUserInfos;
		}
		return recentUserInfos;
	}

	public static void ClearSharedPreferencesByHasImport(Context context,
			String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"has_import_to_db", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(key, false);
			editor.commit();
		}
	}
}
