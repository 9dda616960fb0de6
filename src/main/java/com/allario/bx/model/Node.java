/*
 * Links tree nodes in both directions. add appends a child but leaves the child's parent unset, so
 * callers must also call setParent for getLevel, isRoot and isParentCollapsed to see the link.
 * Expansion is stored per node, and visibility is derived by walking up the parent chain.
 */
package com.allario.bx.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门树的一个节点, 持有一个UserInfo(部门节点的isDep为1).
 * 新节点默认折叠, 由TreeAdapter.setExpandLevel展开上层, 更深的部门点击后逐级展开.
 */
public class Node {

	private UserInfo userInfo;

	private Node parent;

	private List<Node> children = new ArrayList<Node>();

	private boolean isExpanded = false;//是否展开

	private boolean isChecked = false;//是否选中

	private boolean hasCheckBox = true;//是否显示复选框

	private int icon = -1;//-1 不显示图标

	public Node(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	/**
	 * 添加子节点
	 */
	public void add(Node node) {
		children.add(node);
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}

	public boolean isRoot() {
		return parent == null;
	}

	/**
	 * 根节点为0级
	 */
	public int getLevel() {
		// Counts the steps to the root recursively, so a child of a child of the root is level 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/**
	 * 任一上级节点折叠时返回true
	 */
	public boolean isParentCollapsed() {
		// For a root this reports the node's own state, so a collapsed root returns true even
		// though it has no parent.
		if (parent == null) {
			return !isExpanded;
		}
		// Example: root expanded, child A collapsed, grandchild B. B returns true at the first
		// test because A is collapsed. With A expanded, it recurses to A, then to the root, and
		// returns false.
		return !parent.isExpanded() || parent.isParentCollapsed();
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean hasCheckBox() {
		return hasCheckBox;
	}

	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	public int getIcon() {
		return icon;
	}
}
