/*
 * Lets the user pick a fee item from a category passed in the launching Intent under "item", and
 * hands the choice back to the caller. The left list shows the category's sub-categories. Tapping
 * one rebuilds the expandable tree on the right from that sub-category's detail groups and their
 * child entries, then expands every group. Tapping a child finishes with RESULT_OK, putting the
 * child's name under "name" and its spec under "priceStr". leftPosition links the two click
 * handlers: the child lookup reads from the sub-category last chosen on the left.
 */
package com.welleno.zhaixiu.master.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welleno.base.BaseActivity;
import com.welleno.tree.TreeViewAdapter;
import com.welleno.viewmy.ExpandableListView4ScrollView;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.adapter.CommonAdapter;
import com.welleno.zhaixiu.master.adapter.ViewHolder;
import com.welleno.zhaixiu.master.pojo.CategoryDetailDto;
import com.welleno.zhaixiu.master.pojo.CategoryDto;

import java.util.List;

/**
 * 选择费用项目
 */
public class FeeItemChooseActivity extends BaseActivity implements View.OnClickListener{
	private CategoryDto item;
	private LeftTypeAdapter leftAdapter;
	private RightAdapter rightAdapter;
	private ListView typeleftlist;
	TreeViewAdapter adapter;
	ExpandableListView4ScrollView expandableList;
	private TextView detail;
	/**
	 * Index into item's category list of the sub-category now shown on the right. It starts at 0
	 * to match the setData(0) call in fillData.
	 */
	private int leftPosition = 0;
	private LinearLayout chargeLa;
	private TextView action_bar_text;

	@Override
	public void onCreate(Bundle savedData) {
		super.onCreate(savedData);
		setContentView(R.layout.single_expandable_list);
		// The order matters: init reads the intent and finds the views, and bind attaches the
		// listeners. fillData creates leftAdapter before its setData(0) call, which relies on it.
		init();
		bind();
		fillData();
	}

	private void init() {
		// A missing "item" extra leaves this null, and fillData then fails on getCategoryList().
		item = (CategoryDto) getIntent().getSerializableExtra("item");
		typeleftlist = (ListView) findViewById(R.id.typeleftlist);
		detail = (TextView) findViewById(R.id.detail);
		action_bar_text = (TextView) findViewById(R.id.action_bar_text);
		
		chargeLa = (LinearLayout) findViewById(R.id.chargeLa);
		expandableList = (ExpandableListView4ScrollView) findViewById(R.id.ExpandableListView01);
		adapter=new TreeViewAdapter(this);
	}

	private void bind() {
		typeleftlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				leftPosition = position;
				setData(position);
			}
		});
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1,
					int parent, int children, long arg4) {
				// The clicked entry is found again in the data, not the adapter. "parent" indexes
				// this sub-category's detail list and "children" indexes that group's dtoList, the
				// same order setData used to build the nodes.
				CategoryDto rightFirstObj = item.getCategoryList().get(leftPosition);
				//三级
				CategoryDetailDto thridObj = rightFirstObj.getDetailList().get(parent).getDtoList().get(children);
				String name = thridObj.getName();
				String priceStr = thridObj.getSpec();
				setResult(RESULT_OK, new Intent().putExtra("name", name).putExtra("priceStr",priceStr));
				finish();
				// After finish(), returning false still reports the click as not consumed to the
				// ExpandableListView.
				return false;
			}
		});
	}

	private void fillData() {
		leftAdapter = new LeftTypeAdapter(this, item.getCategoryList());
		typeleftlist.setAdapter(leftAdapter);
		action_bar_text.setText(item.getName());
		//默认展示第一个
		setData(0);
	}

	private void setData(int position) {
		// The selection index is stored and the list redrawn, so the highlight moves to the tapped
		// row.
		leftAdapter.setSeclection(position);
		leftAdapter.notifyDataSetChanged();
		detail.setText(item.getCategoryList().get(position).getRemark());
		// The old tree is cleared first, so groups from the sub-category shown before do not stay
		// in the list.
		adapter.RemoveAll();
		List<TreeViewAdapter.TreeNode> treeNode = adapter.GetTreeNode();
		CategoryDto groupObj = item.getCategoryList().get(position);
		// Each detail group becomes one node holding its children in order. For example, groups
		// with 3 and 1 entries give two nodes with 3 and 1 children.
		for(int i=0;i<groupObj.getDetailList().size();i++){
			TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
			node.parent = groupObj.getDetailList().get(i);
			for(int ii=0;ii< groupObj.getDetailList().get(i).getDtoList().size();ii++){
				CategoryDetailDto cadetail = groupObj.getDetailList().get(i).getDtoList().get(ii);
				node.childs.add(cadetail);
			}
			treeNode.add(node);
		}
		adapter.UpdateTreeNode(treeNode);
		// The adapter is set again after each rebuild, and every group is then expanded so that
		// all child entries show without a tap.
		expandableList.setAdapter(adapter);
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			expandableList.expandGroup(i);
		}
	}


	class LeftTypeAdapter extends CommonAdapter<CategoryDto> {

		/**
		 * -1 matches no row, so nothing is highlighted until setSeclection is called.
		 */
		private int clickTemp = -1;

		public LeftTypeAdapter(Context context, List<CategoryDto> list) {
			super(context, list, R.layout.item_fee_lefttype);
		}

		public void setSeclection(int position) {
			clickTemp = position;
		}

		@Override
		public void convert(ViewHolder holder, CategoryDto cate, int position,
				View convertView) {
			holder.setText(R.id.cateName, cate.getName());
			// Both branches set the text colour and the background, so a row drawn earlier as
			// selected is reset when it is drawn unselected.
			if (clickTemp == holder.getPosition()) {
				((TextView)holder.getView(R.id.cateName)).setTextColor(getResources().getColor(R.color.shityellow));
				((TextView)holder.getView(R.id.cateName)).setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				((TextView)holder.getView(R.id.cateName)).setTextColor(getResources().getColor(R.color.black));
				((TextView)holder.getView(R.id.cateName)).setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		}
	}

	class RightAdapter extends CommonAdapter<CategoryDetailDto>{
		public RightAdapter(Context context, List<CategoryDetailDto> list) {
			super(context, list, R.layout.expandable_list_item);
		}
		
		@Override
		public void convert(ViewHolder holder, CategoryDetailDto obj, int position,
				View convertView) {
			holder.setText(R.id.text, obj.getName());
			// The has-children marker is shown only when the detail has at least one child entry.
			if(obj.getDtoList().size()>0){
				holder.getView(R.id.hasChildrenImg).setVisibility(View.VISIBLE);
			}else{
				holder.getView(R.id.hasChildrenImg).setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
	}

}
