/*
 * Lists expense claims for a ListView, with the amount, the applicant, the formatted apply date
 * and a status line on each row. getView inflates apply_adapter_item only when no recycled view is
 * passed in. It caches the child views in a ViewHolder stored as the view's tag, then refills
 * every field from the item at that position. The adapter keeps a reference to the caller's list,
 * so edits to that list show the next time the list is redrawn.
 */
package com.allario.bx.apply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allario.bx.R;
import com.allario.bx.model.ApplyItem;
import com.allario.bx.util.DateUtils;

import java.util.List;

/**
 * @describe 正在审批 适配器
 * 
 */
public class ApplyNoAdapter extends BaseAdapter {

	public ApplyNoAdapter(Context context, List<ApplyItem> applyItems) {
		this.context = context;
		this.applyItems = applyItems;
		// The null check keeps getCount() from being called on a null list; otherwise the array
		// gets one slot per item as counted at construction.
		mCellStates = (applyItems == null) ? null : new int[getCount()];
	}

	Context context;

	List<ApplyItem> applyItems;

	@Override
	public int getCount() {
		// Requires a non-null list; the count is read live, so it tracks additions to the caller's
		// list.
		return applyItems.size();
	}

	@Override
	public Object getItem(int position) {
		return applyItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not stable across reordering.
		return position;
	}

	private int[] mCellStates = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.apply_adapter_item, null);
			holder = new ViewHolder();
			holder.img_type = (ImageView) convertView
					.findViewById(R.id.img_type);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_creator = (TextView) convertView
					.findViewById(R.id.tv_creator);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_state);

			holder.tv_separator = (TextView) convertView
					.findViewById(R.id.tv_separator);
			// The separator is hidden only at inflation and never touched again, so recycled rows
			// keep it hidden.
			holder.tv_separator.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_type.setText("报销金额:￥" + applyItems.get(position).getMoney());// 报销金额
		holder.tv_creator.setText(applyItems.get(position).getApplyerName());// 申请人
		// With no apply date the text is cleared, so a reused row shows no other item's date.
		if (applyItems.get(position).getApplyDate() == null
				|| applyItems.get(position).getApplyDate().equals("")) {
			// 没有申请时间时不显示
			holder.tv_date.setText("");
		} else {
			holder.tv_date.setText(DateUtils.getYMDHS(DateUtils
					.ParseNorDate(applyItems.get(position).getApplyDate())));
		}
		// 是否放款状态
		if (applyItems.get(position).getIsHavedFk().equals("Y")) {
			// Chosen when getIsHavedFk() equals "Y"; the comparison is called on that value, so it
			// must be non-null.
			holder.tv_state.setText("已放款");
		} else {
			// Otherwise ExtendsColumn2 "back" together with a non-null ExtendsColumn1 gives 退回.
			// For example, "back" with column1 "x" shows 退回, while "back" with a null column1
			// falls through to the current auditor's name.
			if (applyItems.get(position).getExtendsColumn2().equals("back")
					&& applyItems.get(position).getExtendsColumn1() != null) {
				holder.tv_state.setText("退回");
			} else {
				holder.tv_state.setText("当前审批人："
						+ applyItems.get(position).getCurrentAuditorName());
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_type;
		TextView tv_creator;
		TextView tv_date;
		TextView tv_state;
		TextView tv_separator;
		ImageView img_type;

	}

}
