/*
 * Wraps a list of TreeNode objects, each pairing a group object with its children, and answers
 * BaseExpandableListAdapter's queries straight from that list. Callers fill the list from
 * GetTreeNode and hand it to UpdateTreeNode, which swaps the reference and tells the list to
 * redraw. Rows are inflated once and reused through convertView.
 */
package com.welleno.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.pojo.CategoryDetailDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-level list of fee items: each group is a CategoryDetailDto shown by name, its children
 * CategoryDetailDtos shown by name and spec.
 */
public class TreeViewAdapter extends BaseExpandableListAdapter {

	/**
	 * Fields are typed Object, but the row views cast both parent and each child to
	 * CategoryDetailDto, so only those may be stored.
	 */
	public static class TreeNode {
		public Object parent;
		public List<Object> childs = new ArrayList<Object>();
	}

	private final LayoutInflater inflater;
	private List<TreeNode> treeNodes = new ArrayList<TreeNode>();

	public TreeViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Clears in place without notifying; the list redraws only on a later notifyDataSetChanged,
	 * such as through UpdateTreeNode.
	 */
	public void RemoveAll() {
		treeNodes.clear();
	}

	/** The adapter's own node list; fill it and pass it back to UpdateTreeNode. */
	public List<TreeNode> GetTreeNode() {
		return treeNodes;
	}

	public void UpdateTreeNode(List<TreeNode> nodes) {
		// Takes the passed list itself as the backing list, so later changes to it show after the
		// next notify.
		treeNodes = nodes;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return treeNodes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return treeNodes.get(groupPosition).parent;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_feetype, parent, false);
		}
		// A reused convertView keeps its old text until setText overwrites it here, so every call
		// must set each field.
		CategoryDetailDto dto = (CategoryDetailDto) getGroup(groupPosition);
		((TextView) convertView.findViewById(R.id.textinfo1)).setText(dto.getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_feetype_item, parent, false);
		}
		CategoryDetailDto dto = (CategoryDetailDto) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.feeItemName)).setText(dto.getName());
		((TextView) convertView.findViewById(R.id.price)).setText(dto.getSpec());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable for the screen's OnChildClickListener to fire.
		return true;
	}
}
