/*
 * Shows a tree of Node entries as a flat, indented list whose parent rows can be expanded or
 * collapsed, with a checkbox on each row. allsCache holds every node in pre-order from the root.
 * alls is the visible subset, rebuilt from allsCache by setExpandLevel or by filterNode after a
 * toggle. Check state is kept in three places: on each Node, in the static isSelected map keyed by
 * user id (which decides the tick getView finally shows), and in the application-wide selected
 * user list. With choiceMode 0 a click replaces the previous pick; otherwise checkNode passes the
 * state down the subtree and mirrors it into the all-people list's marks.
 */
package com.allario.bx.apply.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.allario.bx.BaseSelPeopleTabActivity;
import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.common.SelPeopleAllActivity;
import com.allario.bx.model.Node;
import com.allario.bx.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 可以折叠的树形适配器
 */
public class TreeAdapter extends BaseAdapter {
	private List<Node> allsCache = new ArrayList<Node>();//所有节点--数据源
	private List<Node> alls = new ArrayList<Node>();//所有节点--展开或折叠设置后的数据

	private LayoutInflater lif;
	/**
	 * Lets the click listener reach this adapter, since this inside the listener means the
	 * listener.
	 */
	private TreeAdapter oThis = this;

	private boolean hasCheckBox = true;// 是否需要显示复选框

	/**
	 * -1 means no arrow icon was set, and getView then leaves the arrow image unchanged.
	 */
	private int expandedIcon = -1;// 展开的图标
	private int collapsedIcon = -1;// 折叠的图标

	private Context con;
	
	/**
	 * 0 means single choice in the click handler; any other value uses cascading multi-select.
	 */
	private int choiceMode;
	//单选模式下已选中的用户id
	private HashMap<String, Boolean> allSingleSle;

	public TreeAdapter(Context context, Node rootNode, int choiceMode) {
		con = context;
		lif = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.choiceMode = choiceMode;
		allSingleSle = new HashMap<String, Boolean>();  
		// The tree is flattened before init because init reads user ids from alls, so every node
		// needs a UserInfo.
		addNode(rootNode);
		init();
	}

	/**
	 * Pre-order walk: a node is added before its children, so a parent always comes before its
	 * subtree (root, A, A1, A2, B). filterNode and setExpandLevel keep this order.
	 */
	private void addNode(Node node) {
		alls.add(node);
		allsCache.add(node);
		if (node.isLeaf()) {
			return;
		}
		for (int i = 0; i < node.getChildren().size(); i++) {
			addNode(node.getChildren().get(i));
		}
	}

	/**
	 * User id of the current single-choice pick; empty until a first pick or a call to
	 * putSingleSel.
	 */
	private String lastSelectId = "";
	
	/**
	 * Records an existing pick, so the next single-choice click removes this id from allSingleSle
	 * before adding the new one.
	 */
	public void putSingleSel(String lastSelectId) {
		this.lastSelectId = lastSelectId;
		allSingleSle.put(lastSelectId, true);
	}
	
	/**
	 *  保存所有的节点，并设置为没有任何元素被选中
	 */
	public void init() {
		// isSelected is static, so this replaces the map shared by every instance and clears all
		// earlier ticks. Nodes with the same user id share one entry.
		isSelected = new HashMap<String, Boolean>();  
		for (int i = 0; i < alls.size(); i++) {
			isSelected.put(alls.get(i).getUserInfo().getUserId(), false);
		}
	}

	public void checkNode(Node node, boolean isChecked) {
		Log.i("treeadapter", "--treeadapter----checkNode--" + isChecked + node.getUserInfo().getUserFullName() + "是否子节点" + node.isLeaf());
		// For a leaf, checking adds the user unless getIsDep is not 0, while unchecking always
		// removes it. In both cases the count button is refreshed.
		node.setChecked(isChecked);
		
		UserInfo nodeUserInfo = node.getUserInfo();
		
		if(node.isLeaf()){
			if(isChecked){
				Log.i("treeadapter", "增加");
				if(nodeUserInfo.getIsDep() == 0) { //排除部门
					((OAApplication) con.getApplicationContext()).addSelUserInfo(nodeUserInfo);
					//已选(1)
					BaseSelPeopleTabActivity.btn04.setText("已选(" + ((OAApplication)con.getApplicationContext()).getSelectedUserInfos().size() +")");
				}
			}else{
				Log.i("treeadapter", "删除");
				((OAApplication) con.getApplicationContext())
						.removeSelUserInfo(nodeUserInfo);
				//已选(1)
				BaseSelPeopleTabActivity.btn04.setText("已选(" + ((OAApplication)con.getApplicationContext()).getSelectedUserInfos().size() +")");
			}
			
			notifyDataSetChanged();
		}
		
		// Stored for leaves and branches alike, so the row shows this node's tick after the
		// redraw.
		isSelected.put(node.getUserInfo().getUserId(), isChecked);
		
		if(node.isLeaf()){
			if(!isChecked){
				//取消选中时同时取消父级
				if(node.getParent() != null) {
					((OAApplication) con.getApplicationContext()).removeSelUserInfo(node.getParent().getUserInfo());
					// Only the direct parent is unticked and dropped; nodes further up keep their
					// state.
					isSelected.put(node.getParent().getUserInfo().getUserId(), false);
				}
				
			}
			
			//同步全部人员列表的选中标记
			SelPeopleAllAdapter2.isSelected.put(node.getUserInfo().getUserId(), isChecked);
			SelPeopleAllActivity.adapter.notifyDataSetChanged();
		}
		
		// Recursion reaches every descendant. Children whose user id equals "dep" are still
		// recursed into but skip the bookkeeping below.
		for (int i = 0; i < node.getChildren().size(); i++) {
			//递归处理子节点
			checkNode(node.getChildren().get(i), isChecked);
			
			if(!node.getChildren().get(i).getUserInfo().getUserId().equals("dep")) {
				//1.影响父级的选中标记
				isSelected.put(node.getUserInfo().getUserId(), isChecked);
				UserInfo tempUserInfo = node.getChildren().get(i).getUserInfo();
				if(isChecked){
					//排除部门
					if(tempUserInfo.getIsDep() == 0) { 
						((OAApplication) con.getApplicationContext()).addSelUserInfo(tempUserInfo);
					}
				}else{
					((OAApplication) con.getApplicationContext()).removeSelUserInfo(tempUserInfo);
				}
				//2.影响全部人员列表的选中标记
				Log.i("treeadapter", "-----子级连动put---AllUserInfoActivity.adapter.isSelected.----");
				SelPeopleAllAdapter2.isSelected.put(node.getChildren().get(i).getUserInfo().getUserId(), isChecked);
				//刷新全部人员列表
				SelPeopleAllActivity.adapter.notifyDataSetChanged();
			}
		}
	}

	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
	}

	/**
	 * Nodes above the level are marked expanded, nodes at it collapsed, and deeper nodes hidden.
	 * For example, with level 1, level-0 nodes are expanded, level-1 nodes show collapsed, and
	 * level 2 and below are hidden.
	 */
	public void setExpandLevel(int level) {
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			if (n.getLevel() <= level) {
				if (n.getLevel() < level)
					n.setExpanded(true);
				else
					n.setExpanded(false);
				alls.add(n);
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * position indexes the visible list alls, not allsCache; a leaf ignores the toggle.
	 */
	public void ExpandOrCollapse(int position) {
		Node n = alls.get(position);
		if(n == null) return;
		if (n.isLeaf())
			return;
		n.setExpanded(!n.isExpanded());
		filterNode();
		this.notifyDataSetChanged();
	}

	private void filterNode() {
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			// A node is kept unless isParentCollapsed reports otherwise, and the root is kept in
			// any case. The allsCache order keeps children under their parents.
			if (!n.isParentCollapsed() || n.isRoot())
				alls.add(n);
		}
	}

	@Override
	public int getCount() {
		return alls.size();
	}

	@Override
	public Object getItem(int position) {
		return alls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One shared holder field, overwritten at the start of each getView and used only within that
	 * call.
	 */
	private ViewHolder holder = null;

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		if (v == null) {
			v = lif.inflate(R.layout.listview_item_tree, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
			holder.tvText = (TextView) v.findViewById(R.id.tvText);
			holder.ivExEc = (ImageView) v.findViewById(R.id.ivExEc);
			holder.chbSelect = (CheckBox) v.findViewById(R.id.chbSelect);
			// Attached once per inflated row. The listener finds its node through the checkbox
			// tag, which each bind resets, so a reused row acts on the node it currently shows.
			holder.chbSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox chb = (CheckBox) v;
					
					Node n = (Node) chb.getTag();
					
					// choiceMode为0时按单选处理
					if(choiceMode == 0){
						//还没有选中
						Log.i("treeadapter", "allSingleSle.size() :" + allSingleSle.size());
						// With no pick yet, the clicked node simply becomes the pick. Otherwise
						// the old pick is unmarked in both maps before the new one is marked:
						// picking B after A leaves A false and B true.
						if(allSingleSle.size() == 0){
							Log.i("treeadapter", "还没有选中任何人");
							lastSelectId = n.getUserInfo().getUserId();
							Log.i("treeadapter", "lastSelectId:" + lastSelectId);
							allSingleSle.put(lastSelectId, true);
							
							isSelected.put(lastSelectId, true);
							
						}else if(allSingleSle.size() >= 1){//已经选中了一个人
							Log.i("treeadapter", "选中了一个人");
							Log.i("treeadapter", "移除上一次选择的人" + lastSelectId);
							allSingleSle.remove(lastSelectId);
							String nowSelId = n.getUserInfo().getUserId();
							allSingleSle.put(nowSelId, true);
							
							Log.i("treeadapter", "put这一次选择的人:" + nowSelId);
							
							isSelected.put(lastSelectId, false);
							isSelected.put(nowSelId, true);
							lastSelectId = nowSelId;
						}
						
						((OAApplication) con.getApplicationContext()).clearSelectedUserInfos();
						((OAApplication) con.getApplicationContext()).addSelUserInfo(n.getUserInfo());
						//已选(1)
						BaseSelPeopleTabActivity.btn04.setText("已选(" + ((OAApplication)con.getApplicationContext()).getSelectedUserInfos().size() +")");
					}else{
						// Multi-select: the checkbox's new state is passed down the whole subtree.
						checkNode(n, chb.isChecked());
					}
					// Redrawing makes every visible row reload its tick from isSelected, including
					// the row just deselected in single mode.
					oThis.notifyDataSetChanged();
				}
			});
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		Node n = alls.get(position);
		if (n != null) {
			holder.chbSelect.setTag(n);
			
			// The node's own flag is applied first, but the isSelected value set further down is
			// what the row finally shows.
			holder.chbSelect.setChecked(n.isChecked());
			
			//显示复选框
			if (n.hasCheckBox() && hasCheckBox)
				holder.chbSelect.setVisibility(View.VISIBLE);
			else
				holder.chbSelect.setVisibility(View.GONE);
			
			//显示图标
			if (n.getIcon() == -1) {
				holder.ivIcon.setVisibility(View.GONE);
			} else {
				holder.ivIcon.setVisibility(View.VISIBLE);
				holder.ivIcon.setImageResource(n.getIcon());
			}
			
			//显示名字
			holder.tvText.setText(n.getUserInfo().getUserFullName());
			if (n.isLeaf()) {
				holder.ivExEc.setVisibility(View.GONE);//不显示展开箭头
			} else {
				holder.ivExEc.setVisibility(View.VISIBLE);//显示展开箭头
				
				//并设置好对应图标
				if (n.isExpanded()) {
					if (expandedIcon != -1)
						holder.ivExEc.setImageResource(expandedIcon);
				} else {
					if (collapsedIcon != -1)
						holder.ivExEc.setImageResource(collapsedIcon);
				}
			}
			
			// Indent grows by 35 pixels per tree level, e.g. 70 at level 2.
			v.setPadding(n.getLevel() * 35, 3, 3, 3);

		}
		
		// 给CheckBox设置是否选中的初始状态
		holder.chbSelect.setChecked(isSelected.get(n.getUserInfo().getUserId()));
		
		return v;
	}

	/**
	 * Static, so it can be read without an adapter instance; init replaces it entirely.
	 */
	public static HashMap<String, Boolean> isSelected;  
	
	public static class ViewHolder {
		ImageView ivIcon;
		TextView tvText;
		ImageView ivExEc;
		public CheckBox chbSelect;
	}
}
