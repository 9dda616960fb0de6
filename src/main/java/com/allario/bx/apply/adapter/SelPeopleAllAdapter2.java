/*
 * Backs a searchable contact picker. Each row shows a name, a checkbox and a letter header taken
 * from the pinyin initials of the full name. Check state lives in the static isSelected map keyed
 * by user id, and every construction resets it to all false. MyFilter takes a snapshot of the full
 * list on its first run and matches typed prefixes against that snapshot. It then swaps userInfos
 * for the matches, which getCount, getItem, getView and getPositionForSection all read. Headers
 * compare only adjacent rows, so they group correctly only when the list is ordered by that
 * letter.
 */
package com.allario.bx.apply.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.allario.bx.R;
import com.allario.bx.model.UserInfo;
import com.allario.bx.util.PinyinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelPeopleAllAdapter2 extends BaseAdapter implements Filterable,SectionIndexer {
	/**
	 * Guards the creation and copying of mOriginalValues, which happen on the filter's worker
	 * thread.
	 */
	private final Object mLock = new Object();// 线程锁

	/**
	 * Static, so it is shared by all instances and replaced by each new adapter's init().
	 */
	public static HashMap<String, Boolean> isSelected;
	private Context mContext;

	private MyFilter myFilter;
	/**
	 * The full list captured on the first filter run; later searches scan this, not the currently
	 * shown subset.
	 */
	private ArrayList<UserInfo> mOriginalValues;

	/** 全部联系人 */
	private List<UserInfo> userInfos;


	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Scans the current, possibly filtered, list in order and returns the first index whose
	 * uppercased initial equals section as a char code. For example, section 66 ('B') finds the
	 * first name whose initials start with b; -1 means none matched.
	 */
	@Override
	public int getPositionForSection(int section) {
		String l;
		// 顺着数组向下找检索数组里和参数section相等的则返回下标
		for (int i = 0; i < userInfos.size(); i++) {
			l = PinyinUtils.converterToFirstSpell(
					userInfos.get(i).getUserFullName()).substring(0,1);
			char firstChar = l.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return  -1;

	}

	@Override
	public int getSectionForPosition(int position) {
		
		// Every position reports section 0.
		return 0;
	}
	private class MyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {

			FilterResults results = new FilterResults();

			// Captured lazily so the snapshot holds the list as it stood before any filtering
			// replaced userInfos.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<UserInfo>(userInfos);
				}
			}
			// An empty or null prefix restores a copy of the full snapshot.
			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					ArrayList<UserInfo> list = new ArrayList<UserInfo>(
							mOriginalValues);
					results.values = list;
					results.count = list.size();
				}
			} else {
				// Matching ignores case: a row is kept if its full name, user name, mobile number
				// or py value starts with the prefix. For example, "13" keeps a user whose mobile
				// begins 13.
				String prefixString = prefix.toString().toLowerCase();
				final ArrayList<UserInfo> values = mOriginalValues;
				final int count = values.size();
				final ArrayList<UserInfo> newValues = new ArrayList<UserInfo>(
						count);
				for (int i = 0; i < count; i++) {

					final UserInfo value = values.get(i);

					final String userfullName = value.getUserFullName()
							.toLowerCase();
					final String name = value.getUserName().toLowerCase();
					final String phoneNum = value.getUserMobile().toLowerCase();

					Log.i("coder", "prefixString:" + prefixString);
					Log.i("coder",
							"value.getPy():" + value.getPy());
					if (userfullName.startsWith(prefixString)
							|| name.startsWith(prefixString)
							|| phoneNum.startsWith(prefixString)
							|| value.getPy().toLowerCase()
									.startsWith(prefixString)) {
						Log.i("coder", "value" + value);
						newValues.add(value);
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// From here on the adapter shows the filtered list; isSelected is left untouched, so
			// checks survive filtering.
			userInfos = (List<UserInfo>) results.values;
			for (UserInfo temp : userInfos) {
				Log.i("coder",
						"发布后的数据:" + temp);
			}
			// A non-empty result refreshes the rows, while zero matches invalidates the data set
			// instead.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	@Override
	public Filter getFilter() {
		// Created once and reused, so the snapshot in mOriginalValues persists across searches.
		if (myFilter == null) {
			myFilter = new MyFilter();
		}
		return myFilter;
	}

	public SelPeopleAllAdapter2(Context context, List<UserInfo> userInfos) {
		this.mContext = context;
		this.userInfos = userInfos;
		init();
	}
	/**
	 * Starts every user unchecked; the keys come from the list passed to the constructor.
	 */
	public void init() {
		isSelected = new HashMap<String, Boolean>();
		// 初始化数据
		for (int i = 0; i < userInfos.size(); i++) {
			isSelected.put(userInfos.get(i).getUserId(), false);

		}

	}
	@Override
	public int getCount() {
		Log.i("coder", "userInfos.size()" + userInfos.size());
		return userInfos.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return userInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.i("coder", "");
		ViewHolder holder = null;
		if (convertView == null) {
			 convertView = LayoutInflater
					.from(mContext).inflate(
							R.layout.selpeopleall_item2, null);
			holder = new ViewHolder();
			holder.tvCatalog = (TextView) convertView
					.findViewById(R.id.contactitem_catalog);
			holder.chk_approver = (CheckBox) convertView
					.findViewById(R.id.chk_approver);
			holder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The header letter is the first character of the pinyin initials, shown only when it
		// differs from the previous row's letter.
		String catalog =PinyinUtils.converterToFirstSpell(
				userInfos.get(position).getUserFullName())
				.substring(0,1);

		if (position == 0) {

			holder.tvCatalog.setVisibility(View.VISIBLE);
			holder.tvCatalog.setText(catalog);

		} else {

			String lastCatalog = PinyinUtils.converterToFirstSpell(
					userInfos.get(position - 1).getUserFullName())
					.substring(0,1);

				if (catalog.equals(lastCatalog)) {
					holder.tvCatalog.setVisibility(View.GONE);
				} else {
					holder.tvCatalog.setVisibility(View.VISIBLE);
					holder.tvCatalog.setText(catalog);
				}

		}
		// The map value is unboxed, so every shown user needs an entry; filtering only shows users
		// from the initial list, and init() covered all of them.
		holder.chk_approver.setChecked(isSelected.get(userInfos.get(position).getUserId()));
		if (userInfos.get(position).getUserFullName() == null
				|| userInfos.get(position).getUserFullName().equals("")) {
			// 没有姓名时不显示
		} else {
			holder.tv_username.setText(userInfos.get(position).getUserFullName());
		}
		return convertView;
	}

	/**
	 * Public so outside code can reach chk_approver through a row's tag.
	 */
	public static class ViewHolder {
		TextView tvCatalog;// 目录
		public CheckBox chk_approver;
		TextView tv_username;
	}
}
