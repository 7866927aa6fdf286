/*
 * Feeds an expandable list from a list of SearchResults. Each entry becomes a group row with its
 * title and item count, and each of its SearchItems becomes a child row with the name rendered as
 * HTML above its order. The adapter keeps the caller's list by reference and reads it on every
 * call, so rows follow the list's current contents.
 */
package com.telrilio.mymedia.search_text;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Books as groups (title and hit count), their hits as children (the highlighted line and its
 * line number).
 */
public class SearchResultsAdapter extends BaseExpandableListAdapter {

	protected LayoutInflater inflater;
	private ArrayList<SearchResults> results;

	public SearchResultsAdapter(Context context, ArrayList<SearchResults> results) {
		inflater = LayoutInflater.from(context);
		this.results = results;
	}

	@Override
	public int getGroupCount() {
		return results.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return results.get(groupPosition).getItemCount();
	}

	@Override
	public SearchResults getGroup(int groupPosition) {
		return results.get(groupPosition);
	}

	@Override
	public SearchItem getChild(int groupPosition, int childPosition) {
		return results.get(groupPosition).getItem(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, and because hasStableIds returns false the list does not rely on
		// them across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row already has the right layout, so inflation happens only when none is
		// offered.
		if (row == null) {
			row = inflater.inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
		}
		SearchResults book = getGroup(groupPosition);
		((TextView) row.findViewById(android.R.id.text1)).setText(book.getTitle());
		((TextView) row.findViewById(android.R.id.text2)).setText(String.valueOf(book.getItemCount()));
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		SearchItem item = getChild(groupPosition, childPosition);
		// The name carries the highlighter's <B> tags, shown as bold.
		((TextView) row.findViewById(android.R.id.text1)).setText(Html.fromHtml(item.getName()));
		((TextView) row.findViewById(android.R.id.text2)).setText(item.getOrder());
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets taps on children reach the list's child click listener.
		return true;
	}
}
