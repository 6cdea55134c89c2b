/*
 * Feeds an ExpandableListView from two parallel lists: the name at index i of groups is the
 * category whose rows sit at index i of children. addItem grows both lists together, which every
 * getter relies on, and the two view methods fill inflated layouts from getGroup and getChild. The
 * constructor keeps the caller's list objects, so items added here also appear in the caller's
 * lists.
 */
package id.co.ai.awo.dev1.catalog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cyrotor.android.json.catalog.detail.M_SpecDtl;

import id.co.ai.awo.dev1.R;

import java.util.ArrayList;

/**
 * Spec rows grouped by category: groups.get(i) is the category of the rows in children.get(i).
 */
public class M_SpecExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * addItem adds a name only when indexOf finds no equal one, so names added that way are
	 * unique.
	 */
	private ArrayList<String> groups;
	private ArrayList<ArrayList<M_SpecDtl>> children;

	public M_SpecExpandableListAdapter(Context context, ArrayList<String> groups,
			ArrayList<ArrayList<M_SpecDtl>> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	/**
	 * Files the item under its group; a group not seen before is added at the end.
	 */
	public void addItem(M_SpecDtl item) {
		// indexOf compares with equals, so an item joins the first group whose name equals its
		// own; a null group matches an existing null entry.
		int index = groups.indexOf(item.group);
		if (index < 0) {
			groups.add(item.group);
			children.add(new ArrayList<M_SpecDtl>());
			// A new group goes at the end: with groups ["Engine", "Body"], an item of group
			// "Chassis" creates index 2 and becomes its first row.
			index = groups.size() - 1;
		}
		children.get(index).add(item);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public M_SpecDtl getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are the positions themselves, so child ids restart at 0 in each group.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled convertView is reused as it is, and only its title text is set again.
		View v = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.cat_model_viewspec_group, parent, false);
		((TextView) v.findViewById(R.id.tvGroup)).setText(getGroup(groupPosition));
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.cat_model_viewspec_child, parent, false);
		// The row shows the spec's key in tvChild and its value in tvChild2.
		M_SpecDtl item = getChild(groupPosition, childPosition);
		((TextView) v.findViewById(R.id.tvChild)).setText(item.key);
		((TextView) v.findViewById(R.id.tvChild2)).setText(item.value);
		return v;
	}
}
