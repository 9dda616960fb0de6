/*
 * Shows reminders with their message, a trimmed creation time and a date-group separator above the
 * first row of each group. A message is drawn orange when its remind id occurs in the msg_ids_str
 * preference string, and black otherwise. Whether a row gets a separator is worked out once per
 * position by comparing its TimeUtils.getTimeLine label with the previous item's label. The result
 * is cached in mCellStates (0 unknown, 1 show, 2 hide). Because that array is sized at
 * construction, the list must keep that length.
 */
package com.allario.bx.apply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.model.RemindItem;
import com.allario.bx.util.TimeUtils;

import java.util.List;

public class RemindListAdpter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<RemindItem> remindList;

	public RemindListAdpter(Context c, List<RemindItem> remindList) {
		this.remindList = remindList;
		layoutInflater = LayoutInflater.from(c);
		// The ternary avoids calling getCount() on a null list; the array starts at all zeros,
		// meaning no row has been decided yet.
		mCellStates = (remindList == null) ? null : new int[getCount()];
	}

	private int[] mCellStates = null;

	@Override
	public int getCount() {
		return remindList.size();
	}

	@Override
	public Object getItem(int position) {
		return remindList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView msg;
		TextView time;
		TextView tv_separator;
		String dateCache;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.remind_item, null);
			viewHolder = new ViewHolder();
			viewHolder.msg = (TextView) view
					.findViewById(R.id.tv_remnid_desc);
			viewHolder.time = (TextView) view.findViewById(R.id.tv_remnid_time);
			viewHolder.tv_separator = (TextView) view
					.findViewById(R.id.tv_separator);
			view.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) view.getTag();
		OAApplication.getInstance();
		// The preference is read on every bind, so changes to the stored id string show as soon as
		// rows are redrawn.
		String remindIdsStr = OAApplication.mprefs.getString("msg_ids_str", "");
		viewHolder.msg.setText(remindList.get(position).getContent());
		// This is a substring search, and a match at index 0 is not counted, so an id at the very
		// start of the string gets black text.
		if (remindIdsStr.indexOf(remindList.get(position).getRemindId()) > 0) {
			viewHolder.msg.setTextColor(layoutInflater.getContext().getResources()
					.getColor(R.color.orange));
		} else {
			viewHolder.msg.setTextColor(layoutInflater.getContext().getResources()
					.getColor(R.color.black));
		}
		String time = remindList.get(position).getCreateTime();
		// Only a time containing "00:00:00" after its first character is cut, for example "D
		// 00:00:00" becomes "D".
		int index = time.indexOf("00:00:00");
		if (index > 0) {
			time = time.substring(0, index).trim();
		}
		viewHolder.time.setText(TimeUtils.subSecond(time));
		boolean needSeparator = false;

		// This label is the group key; rows whose labels match belong to the same separator group.
		viewHolder.dateCache = TimeUtils.getTimeLine(remindList.get(position)
				.getCreateTime());

		// A cached 1 or 2 is reused, so each position is compared with its neighbour only on its
		// first display.
		switch (mCellStates[position]) {
		case 1:
			needSeparator = true;
			break;
		case 2:
			needSeparator = false;
			break;
		default:
			// The first row always opens a group.
			if (position == 0) {
				needSeparator = true;
			} else {
				// mDate is only scratch space for the previous item's label during this
				// comparison.
				mDate = TimeUtils.getTimeLine(remindList.get(position - 1)
						.getCreateTime());
				if (!mDate.equals(viewHolder.dateCache)) {
					needSeparator = true;
				}
			}
			// Caches the decision as 1 for show or 2 for hide.
			mCellStates[position] = needSeparator ? 1 : 2;
			break;
		}

		if (needSeparator) {
			viewHolder.tv_separator.setVisibility(View.VISIBLE);
			viewHolder.tv_separator.setText(TimeUtils.getTimeLine(remindList
					.get(position).getCreateTime()));
		} else {
			viewHolder.tv_separator.setVisibility(View.GONE);
		}
		return view;
	}

	private String mDate;

}
