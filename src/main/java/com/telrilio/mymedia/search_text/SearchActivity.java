package com.telrilio.mymedia.search_text;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.reader.ViewerTextActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.FieldCacheTermsFilter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;

/**
 * Runs the text search of EXTRA_PARAM over the line index that ScanningTextFilesService writes,
 * and lists the hits per book. A hit opens the reader at its line.
 */
public class SearchActivity extends Activity implements ExpandableListView.OnChildClickListener {

	protected ExpandableListView listView;
	protected SearchResultsAdapter adapter;
	protected ArrayList<SearchResults> results = new ArrayList<SearchResults>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		SearchParameters param = (SearchParameters) getIntent().getSerializableExtra("EXTRA_PARAM");
		ArrayList<String> books = getIntent().getStringArrayListExtra("EXTRA_BOOKS_LIST");
		setTitle(param.query);
		try {
			search(param, books);
		} catch (Exception e) {
			// A query the parser rejects, or no index yet, ends like an empty result.
			e.printStackTrace();
		}
		if (results.isEmpty()) {
			Toast.makeText(this, R.string.nothing_found, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		listView = (ExpandableListView) findViewById(R.id.list);
		adapter = new SearchResultsAdapter(this, results);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
		for (int i = 0; i < results.size(); i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * Type is the spinner position: 0 all words, 1 exact phrase, 2 query syntax, 3 wildcards. Only
	 * the filter book, or else the listed books, are searched.
	 */
	protected void search(SearchParameters param, ArrayList<String> books) throws Exception {
		StandardAnalyzer analyzer = new StandardAnalyzer(Version.LUCENE_30);
		QueryParser parser = new QueryParser(Version.LUCENE_30, "contents", analyzer);
		String text = param.query;
		if (param.type == 0) {
			parser.setDefaultOperator(QueryParser.AND_OPERATOR);
			text = QueryParser.escape(text);
		} else if (param.type == 1) {
			text = "\"" + QueryParser.escape(text) + "\"";
		} else if (param.type == 3) {
			parser.setDefaultOperator(QueryParser.AND_OPERATOR);
			parser.setAllowLeadingWildcard(true);
		}
		Query query = parser.parse(text);
		String[] names = param.filterBook != null ? new String[] { param.filterBook } : books.toArray(new String[0]);

		IndexSearcher searcher = new IndexSearcher(new SimpleFSDirectory(getDir("index", MODE_PRIVATE)), true);
		try {
			TopDocs hits = searcher.search(query, new FieldCacheTermsFilter("name", names), param.maxResult);
			// The default formatter wraps matches in <B></B>, the tags the reader strips.
			Highlighter highlighter = new Highlighter(new SimpleHTMLFormatter(), new QueryScorer(query, "contents"));
			LinkedHashMap<String, SearchResults> byBook = new LinkedHashMap<String, SearchResults>();
			for (ScoreDoc hit : hits.scoreDocs) {
				Document doc = searcher.doc(hit.doc);
				String path = doc.get("path");
				String line = doc.get("contents");
				String fragment = highlighter.getBestFragment(analyzer, "contents", line);
				SearchResults book = byBook.get(path);
				if (book == null) {
					book = new SearchResults();
					book.setTitle(doc.get("name"));
					book.setPath(path);
					byBook.put(path, book);
				}
				SearchItem item = new SearchItem();
				item.setName(fragment != null ? fragment : line);
				item.setPath(path);
				item.setOrder(doc.get("page"));
				book.addItem(item);
			}
			for (SearchResults book : byBook.values()) {
				book.sortItems();
				results.add(book);
			}
		} finally {
			searcher.close();
		}
	}

	/**
	 * Opens the reader on the hit's file at its line; content is the highlighted line it looks for.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		SearchResults book = adapter.getGroup(groupPosition);
		SearchItem item = adapter.getChild(groupPosition, childPosition);
		startActivity(new Intent(this, ViewerTextActivity.class).
				putExtra("fileName", item.getPath()).
				putExtra("title", book.getTitle()).
				putExtra("page", item.getOrder()).
				putExtra("content", item.getName()));
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		return true;
	}
}
