/*
 * Lists saved draft claims, each row showing the amount, a type value, the save date and a Button
 * that acts as a checkbox. Selection is kept in the static ApplyWriteActivity.map keyed by item
 * id, not in the row view. As a result, a recycled view always shows the state of the item it now
 * displays. Each bind installs a fresh click listener bound to that item's id; the listener flips
 * the map entry and swaps the button background between check_bg1 and check_bg2.
 */
package com.allario.bx.apply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.allario.bx.R;
import com.allario.bx.apply.ApplyWriteActivity;
import com.allario.bx.model.ApplyItem;
import com.allario.bx.util.DateUtils;

import java.util.List;

/**
 * @describe 草稿箱
 * 
 */
public class ApplyWriteAdapter extends BaseAdapter {

	public ApplyWriteAdapter(Context context, List<ApplyItem> applyItems) {
		this.context = context;
		this.applyItems = applyItems;
		mCellStates = (applyItems == null) ? null : new int[getCount()];
	}

	Context context;

	List<ApplyItem> applyItems;

	@Override
	public int getCount() {
		return applyItems.size();
	}

	@Override
	public Object getItem(int position) {
		return applyItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int[] mCellStates = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.apply_write_adapter_item, null);
			holder = new ViewHolder();
			holder.img_type = (ImageView) convertView
					.findViewById(R.id.img_type);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_creator = (TextView) convertView
					.findViewById(R.id.tv_creator);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.cb = (Button) convertView.findViewById(R.id.checkBox);
			holder.tv_separator = (TextView) convertView
					.findViewById(R.id.tv_separator);
			holder.tv_separator.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_type.setText("报销金额:￥" + applyItems.get(position).getMoney());// 报销金额
		// The second text field holds the item's type value, not an applicant name.
		holder.tv_creator.setText(applyItems.get(position).getTypeValue());
		// An empty or null save date clears the text, so a recycled row shows no stale date.
		if (applyItems.get(position).getSaveDate() == null
				|| applyItems.get(position).getSaveDate().equals("")) {
			// 没有保存时间时不显示
			holder.tv_date.setText("");
		} else {
			holder.tv_date.setText(DateUtils.getYMDHS(DateUtils
					.ParseNorDate(applyItems.get(position).getSaveDate())));
		}
		// Captured as final so the click listener created below toggles this item's entry, not the
		// entry of whatever the view displayed before.
		final String id = applyItems.get(position).getId();
		// A missing map entry counts as unchecked; the null test runs first so the Boolean is
		// never unboxed from null.
		if (ApplyWriteActivity.map.get(id) != null
				&& ApplyWriteActivity.map.get(id)) {
			holder.cb.setBackgroundResource(R.drawable.check_bg2);
		} else {
			holder.cb.setBackgroundResource(R.drawable.check_bg1);
		}
		final ViewHolder finalHolder = holder;
		// Setting a new listener replaces the one from the view's previous binding, so only the
		// current item is toggled.
		holder.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 新状态取自该条目当前的选中状态，而不是复用视图的旧状态
				finalHolder.falg = !(ApplyWriteActivity.map.get(id) != null
						&& ApplyWriteActivity.map.get(id));
				// Trace for an id with no entry: falg becomes true, the background turns
				// check_bg2, remove does nothing, and true is stored. A second click reads true,
				// sets falg false and check_bg1, then stores false.
				if (ApplyWriteActivity.map.get(id) != null
						&& ApplyWriteActivity.map.get(id)) {
					finalHolder.cb.setBackgroundResource(R.drawable.check_bg1);
				} else {
					finalHolder.cb.setBackgroundResource(R.drawable.check_bg2);
					ApplyWriteActivity.map.remove(id);
				}
				// Always writes the new state, so after the first click every toggled id has an
				// explicit entry.
				ApplyWriteActivity.map.put(id, finalHolder.falg);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_type;
		TextView tv_creator;
		TextView tv_date;
		Button cb;
		TextView tv_separator;
		ImageView img_type;
		/**
		 * Holds the value of the last toggle made through this view; the map, not this field,
		 * decides what is drawn.
		 */
		boolean falg = false;

	}

}
