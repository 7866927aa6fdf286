package com.telrilio.mymedia.search_text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * Matches found in one file: its title, path and items.
 */
public class SearchResults {

	private String title="";
	private String path="";
	private ArrayList<SearchItem>items;

	public SearchResults() {
		items=new ArrayList<SearchItem>();
	}
	
	public void addItem(SearchItem item) {
		items.add(item);
	}
	
	public SearchItem getItem(int pos) {
		return items.get(pos);
	}
	
	public int getItemCount() {
		return items.size();
	}
	
	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}

	public void setTitle(String title) {
		this.title=title;
	}
	
	public void setPath(String path) {
		this.path=path;
	}
	
	// sorts items by order and drops duplicates
	public void sortItems() {
		// Duplicates are equal items, same name and order; items of one order with different names
		// are all kept, in the order they were added.
		LinkedHashSet<SearchItem> set = new LinkedHashSet<SearchItem>(items);
		
		items = new ArrayList<SearchItem>(set);
		Collections.sort(items);
	}

}
