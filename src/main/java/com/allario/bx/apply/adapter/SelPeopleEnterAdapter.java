/*
 * Shows a chosen set of users, each with a checkbox and full name, and every user starts checked.
 * Check state is kept in the static isSelected map keyed by user id, which each construction
 * rebuilds from the given list. getView reads the row's state from that map, so the checkboxes
 * reflect the map each time a row is bound.
 */
package com.allario.bx.apply.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.allario.bx.R;
import com.allario.bx.model.UserInfo;

import java.util.HashMap;
import java.util.List;

public class SelPeopleEnterAdapter extends BaseAdapter {

	private Context context;

	private List<UserInfo> userInfos;

	/**
	 * Static and shared by all instances; building a new adapter discards the previous selections.
	 */
	public static HashMap<String, Boolean> isSelected;

	public SelPeopleEnterAdapter(Context context, List<UserInfo> userInfos) {
		// Logs the list size, so the list passed in must not be null.
		Log.i("adapter", "userinfos.size" + userInfos.size());
		this.context = context;
		this.userInfos = userInfos;
		init();
	}

	public void init() {
		isSelected = new HashMap<String, Boolean>();
		// 初始化数据
		for (int i = 0; i < userInfos.size(); i++) {
			// Unlike the full picker, every user here starts checked.
			isSelected.put(userInfos.get(i).getUserId(), true);
		}
	}

	@Override
	public int getCount() {

		return userInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Items cannot be fetched through the adapter: getItem always returns null and every id is
		// 0, so callers index their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.selpeopleall_item, null);
			holder = new ViewHolder();
			// Tagged before the lookups; the same holder object is filled in afterwards, so the
			// tag stays valid.
			convertView.setTag(holder);
			holder.chk_approver = (CheckBox) convertView
					.findViewById(R.id.chk_approver);
			holder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.i("coder",
				"SelPeopleEnterAdapter  isSelected:"
						+ isSelected.get(userInfos.get(position).getUserId()));
		// The Boolean is unboxed, so each user shown needs a map entry; init() adds one for every
		// user given at construction.
		holder.chk_approver.setChecked(isSelected.get(userInfos.get(position)
				.getUserId()));
		// With no full name the text is cleared, so a reused view shows no other user's name.
		if (userInfos.get(position).getUserFullName() == null
				|| userInfos.get(position).getUserFullName().equals("")) {
			// 没有姓名时不显示
			holder.tv_username.setText("");
		} else {
			holder.tv_username.setText(userInfos.get(position).getUserFullName());
		}

		return convertView;
	}

	public static class ViewHolder {
		public CheckBox chk_approver;
		TextView tv_username;
	}
}
