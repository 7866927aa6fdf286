/*
 * Carries one search's type, result limit, query and book filter to SearchActivity as a
 * Serializable intent extra.
 */
package com.telrilio.mymedia.search_text;

import java.io.Serializable;

public class SearchParameters implements Serializable{
	
	public int type;
	public int maxResult;
	public String query;
	public String filterBook;
	
	@Override
	public String toString() {
		return "SearchParameters [type=" + type + ", maxResult=" + maxResult
				+ ", query=" + query + ", filterBook=" + filterBook + "]";
	}

}
