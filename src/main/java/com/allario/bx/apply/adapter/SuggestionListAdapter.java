/*
 * Shows feedback suggestions as rows with a title and a creation time. Each row built is kept in a
 * map keyed by position, and later calls for that position get the same view back. The convertView
 * offered for reuse is not used. A row's text is set only the first time its position is drawn,
 * from the Suggestion there at that moment.
 */
package com.allario.bx.apply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allario.bx.R;
import com.allario.bx.model.Suggestion;
import com.allario.bx.util.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 
 * 功能：反馈建议列表Adapter
 */  
public class SuggestionListAdapter extends BaseAdapter{
	
	private Context context;
	private List<Suggestion> suggs;
	/**
	 * Cache of built rows by position; it lives as long as the adapter.
	 */
	private Map<Integer, View> rowViews;

	/**
	 * 构造函数
	 * @param context
	 * @param suggs
	 */
	public SuggestionListAdapter(Context context, List<Suggestion> suggs) {
		this.context = context;
		this.suggs = suggs;
		rowViews = new HashMap<Integer, View>();
	}

	@Override
	public int getCount() {
		return suggs.size();
	}

	@Override
	public Object getItem(int position) {
		return suggs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = null;
		// The size check only skips the lookup while the cache is empty. A position not yet cached
		// also yields null, so both cases fall through to building a new row.
		if (rowViews.size() > 0) {
			rowView = rowViews.get(position);
		}

		if (rowView == null) {
			Suggestion sugg = suggs.get(position);
			rowView = LayoutInflater.from(context).inflate(R.layout.suggestion_list_item, null);
			
			TextView tv_title = (TextView) rowView.findViewById(R.id.list_item_tv_title);
			TextView tv_time = (TextView) rowView.findViewById(R.id.list_item_tv_time);
			
			tv_title.setText(sugg.getTitle());
			tv_time.setText(TimeUtils.subSecond(sugg.getCreateTime()));
			
			// From now on this position returns this view, with the text it was given here.
			rowViews.put(position, rowView);
		}

		return rowView;
	}
}
