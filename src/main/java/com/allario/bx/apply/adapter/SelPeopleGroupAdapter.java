/*
 * Backs an expandable list of contact groups: each group row shows the group name, its member
 * count and a checkbox, and each member row shows the name, phone number and its own checkbox.
 * Check states are kept in two structures built in the constructor, one map per group and one list
 * of maps per group. These use the same indexes as the group list and the member lists. Ticking a
 * group stores the new state and copies it to that group's members through changChildStates. It
 * also adds or removes each of those members in the application-wide selection and then redraws
 * the list. Each group row also rewrites the selected-count text on the tab activity's button.
 */
package com.allario.bx.apply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.allario.bx.BaseSelPeopleTabActivity;
import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.model.Group;
import com.allario.bx.model.GroupMember;
import com.allario.bx.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 
 * 功能：分组中好友列表Adapter
 */  
public class SelPeopleGroupAdapter extends BaseExpandableListAdapter {
	
	//上下文
	private Context context;
	//组列表
	private List<Group> groups;
	//组内列表
	private List<List<GroupMember>> groupMembers;
	
	//组选择框状态
	private List<Map<String, Boolean>> groupCheckBox;
	//组内元素选择框状态
	private List<List<Map<String, Boolean>>> childCheckBox;
	
	/**
	 * 构造函数
	 * @param context
	 * @param groups 组列表
	 * @param groupMembers 组内列表
	 */
	public SelPeopleGroupAdapter(Context context, List<Group> groups, List<List<GroupMember>> groupMembers) {
		this.context = context ;
		this.groups = groups ;
		this.groupMembers = groupMembers ;
		// Both state structures are sized once, from the list sizes at construction. The groups
		// and member lists must keep those sizes, or lookups by position go out of range.
		groupCheckBox = new ArrayList<Map<String,Boolean>>();
		childCheckBox = new ArrayList<List<Map<String,Boolean>>>();
		
		// Each group gets one map under G_CB and a list holding one C_CB map per member, all
		// unchecked. For example, 2 groups with 3 and 0 members give 2 group maps and child lists
		// of sizes 3 and 0.
		for (int i = 0; i < groups.size(); i++) {
			Map<String, Boolean> tempGroupMap = new HashMap<String, Boolean>();
			tempGroupMap.put("G_CB", false);
			groupCheckBox.add(tempGroupMap);
			
			List<Map<String, Boolean>> tempChildMapList = new ArrayList<Map<String, Boolean>>();
			for (int j = 0; j < groupMembers.get(i).size(); j++) {
				Map<String, Boolean> tempChildMap = new HashMap<String, Boolean>();
				tempChildMap.put("C_CB", false);
				tempChildMapList.add(tempChildMap);
			}
			// 空组也占一个位置，保证下标与组位置一致
			childCheckBox.add(tempChildMapList);
		}
	}
	
	/**
	 * 方法用途：获取组内元素选择框状态
	 * @return
	 */
	public List<List<Map<String, Boolean>>> getChildCheckBox() {
		// Returns the live nested list, so callers read and change the same state the rows are
		// drawn from.
		return childCheckBox;
	}

	/**
	 * 方法用途：取得与给定分组关联的给定子节点数据
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	/**
	 * 方法用途：取得给定子节ID
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * 方法用途：取得显示给定分组给定子位置的数据用的视图
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// A recycled row already carries its ViewHolder as its tag, so inflation and view lookups
		// happen only when no row is offered for reuse.
		ViewHolder holder = null;
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
			convertView = inflater.inflate(R.layout.selectpeoplegroup_child_item, null);
			holder = new ViewHolder();
			holder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.childCheckBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 给CheckBox设置是否选中的初始状态
		holder.tv_username.setText(groupMembers.get(groupPosition).get(childPosition).getMemberName());
		holder.tv_mobile.setText(groupMembers.get(groupPosition).get(childPosition).getMemberPhone());
		// The tick is set on every bind because a recycled row still shows the previous member's
		// state.
		holder.checkBox.setChecked(childCheckBox.get(groupPosition).get(childPosition).get("C_CB"));
		return convertView;
	}

	/**
	 * 方法用途：取得给定分组中包含的子项数
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// An empty group returns 0 here, so no child rows are requested for it.
		return groupMembers.get(groupPosition).size();
	}

	/**
	 * 方法用途：取得与给定分组关联的数据
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	/**
	 * 方法用途：取得分组数
	 */
	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * 方法用途：取得给定分组ID
	 * 这个组ID必须是唯一的且不能是持久对象的，该方法返回的组ID和子ID将被封装联合形成唯一的ID。
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// The position serves as the ID; since hasStableIds returns false, IDs need not survive
		// reordering.
		return groupPosition;
	}

	/**
	 * 方法用途：取得显示给定分组的视图
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
			convertView = inflater.inflate(R.layout.selectpeoplegroup_group_item, null);
		}
		TextView tv_group = (TextView) convertView.findViewById(R.id.tv_group);
		TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);
		// Shows the number of members in the group, e.g. "3" for three members, whatever their
		// check state.
		tv_count.setText("" + groupMembers.get(groupPosition).size());
		final CheckBox gCheckBox = (CheckBox) convertView.findViewById(R.id.groupCheckBox);
		
		String gname = groups.get(groupPosition).getName();
		tv_group.setText(gname);
		
		// Group rows have no holder and are reused, so the stored state must be restored here on
		// every bind.
		gCheckBox.setChecked(groupCheckBox.get(groupPosition).get("G_CB"));
		// 给父级条目的CheckBox绑定点击事件
		gCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs the CheckBox has already toggled, so isChecked is the
				// state the user just chose.
				Boolean isChecked = gCheckBox.isChecked();
				String s = "g" + groupPosition;
				// A new listener is set on every bind with groupPosition captured, so a click
				// always acts on the group the row currently shows.
				groupCheckBox.get(groupPosition).put("G_CB", isChecked);

				changChildStates(groupPosition, isChecked);
				// Redrawing makes the visible member rows re-read their C_CB values and refreshes
				// the count button.
				notifyDataSetChanged();
			}
		});
		
		//已选(1)
		BaseSelPeopleTabActivity.btn04.setText("已选(" + ((OAApplication)context.getApplicationContext()).getSelectedUserInfos().size() +")");
		
		return convertView;
	}

	/**
	 * 方法用途：返回ID是否稳定
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * 方法用途：表明在给定的子位置（childPosition）处子项我们是否可以选择
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	

	/**
	 * 更改子元素的状态
	 * @param groupPosition 父item的位置
	 * @param isChecked  父item的状态
	 */
	private void changChildStates(int groupPosition, Boolean isChecked) {
		// 第一步，把所有子item的isChecked改成已知值
		// 第二步，改变已选用户列表
		if (childCheckBox.size() > groupPosition) {
			// Each member's C_CB takes the group's state. A new UserInfo holding the member id and
			// name is then added to or removed from the application selection.
			for (int i = 0; i < childCheckBox.get(groupPosition).size(); i++) {
				childCheckBox.get(groupPosition).get(i).put("C_CB", isChecked);
				
				String id = groupPosition + "c" + i;
				UserInfo userInfo = new UserInfo();
				userInfo.setUserId(groupMembers.get(groupPosition).get(i).getMember());
				userInfo.setUserFullName(groupMembers.get(groupPosition).get(i).getMemberName());
				if (isChecked) {
					((OAApplication)context.getApplicationContext()).addSelUserInfo(userInfo);
				} else {
					((OAApplication)context.getApplicationContext()).removeSelUserInfo(userInfo);
				}
			}
		}
	}
	
	/**
	 * Caches the three child-row views so recycled rows skip findViewById.
	 */
	private static class ViewHolder{
		TextView tv_mobile, tv_username;
		CheckBox checkBox;
	}
}
