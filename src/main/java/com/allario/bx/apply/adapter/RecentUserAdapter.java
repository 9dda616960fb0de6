/*
 * Shows recently used users by name, and also by email when the flag given to the constructor is
 * set. The flag is fixed for the adapter's life and applies to every row. Rows reuse a tag-cached
 * ViewHolder, and getView reads the name and email from the list by position.
 */
package com.allario.bx.apply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allario.bx.R;
import com.allario.bx.model.RecentUserInfo;

import java.util.List;

public class RecentUserAdapter extends BaseAdapter {

	/** 上下文环境 */
	private Context context;
	private List<RecentUserInfo> recentUserInfos;

	/**
	 * Fixed at construction; decides for all rows whether the email line is visible.
	 */
	private boolean isShowEmail;

	public RecentUserAdapter(Context context,
			List<RecentUserInfo> recentUserInfos, boolean isShowEmail) {
		this.context = context;
		this.recentUserInfos = recentUserInfos;
		this.isShowEmail = isShowEmail;
	}

	@Override
	public int getCount() {
		return recentUserInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Items cannot be fetched through the adapter: getItem always returns null and every id is
		// 0, so callers must index the list they supplied.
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
					R.layout.recentusers_item, null);
			holder = new ViewHolder();
			// The tag is set before the lookups; this works because the same holder object is then
			// filled in place.
			convertView.setTag(holder);
			holder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.tv_email = (TextView) convertView.findViewById(R.id.tv_email);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_username.setText(recentUserInfos.get(position).getUserName());
		// Visibility is set in both branches, so a recycled row never keeps the other state.
		if (isShowEmail) {
			holder.tv_email.setVisibility(View.VISIBLE);
			holder.tv_email.setText(recentUserInfos.get(position).getUserEmail());
		} else {
			holder.tv_email.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_username;
		TextView tv_email;
	}

}
