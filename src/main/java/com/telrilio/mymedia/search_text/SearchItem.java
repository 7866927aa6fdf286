/*
 * Holds one search hit's name, path and order text. Items sort by order read as an integer, and
 * two items are equal when name and order match, with path ignored, which lets SearchResults drop
 * repeats.
 */
package com.telrilio.mymedia.search_text;

import android.text.TextUtils;

public class SearchItem implements Comparable<SearchItem> {
	
	private String name;     
	private String path;     
	private String order;
	
	@Override
	public int compareTo(SearchItem another) {
		// Compares numerically, so order 9 sorts before 10; text that is not a whole number makes
		// Integer.valueOf throw NumberFormatException.
		return Integer.valueOf(this.getOrder()).compareTo(Integer.valueOf(another.getOrder()));
	}
	
	public String getName() {
		return name;
	}
	
	public String getPath() {
		return path;
	}
	
	public String getOrder() {
		// A null or empty order becomes, and stays, "0".
		if (TextUtils.isEmpty(order)) {
			order="0";
		}
		return order;
	}

	public void setName(String name) {
		this.name=name;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (SearchItem.class != obj.getClass())
			return false;
		SearchItem other = (SearchItem) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (order == null) {
			if (other.order != null)
				return false;
		} else if (!order.equals(other.order))
			return false;
		return true;
	}

	public void setPath(String path) {
		this.path=path;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same fields that equals compares, name and order, so equal items match in
		// hash sets.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((order == null) ? 0 : order.hashCode());
		return result;
	}
}
