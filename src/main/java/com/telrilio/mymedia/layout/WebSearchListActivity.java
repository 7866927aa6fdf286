/*
 * Lists saved web search queries from MyProvider.webSearchUri and returns the one the user taps to
 * the caller. onCreate reads every row synchronously, copies each into a SearchQuery for
 * SearchHistoryAdapter, and closes the screen with a nothing_found toast when there are none. A
 * tap puts the chosen SearchQuery in the result Intent with RESULT_OK and finishes; the close
 * button finishes without a result.
 */
package com.telrilio.mymedia.layout;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.media.adapter.SearchHistoryAdapter;
import app.media.core.model.SearchQuery;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.ThemeManager;
import com.telrilio.mymedia.db.MyProvider;

public class WebSearchListActivity extends Activity {

    protected AbsListView listView;
    protected TextView closeButton;
    protected ArrayAdapter<SearchQuery> queryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web_search_list);

        // Declared as AbsListView, but the layout's R.id.list view is used as a ListView.
        listView = (ListView) findViewById(R.id.list);

        closeButton = (TextView) findViewById(R.id.close);
        closeButton.setTextColor(ThemeManager.accentColor);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebSearchListActivity.this.finish();
            }
        });

        queryAdapter = new SearchHistoryAdapter(this);
        // Runs on the main thread before anything is shown; null projection, selection and order
        // return every column and row.
        Cursor c = getContentResolver().query(MyProvider.webSearchUri, null, null, null, null);
        // moveToFirst is false for an empty result, which sends an empty history down the same
        // path as a null cursor.
        if (c != null && c.moveToFirst()) {
            do {
                String id = c.getString(c.getColumnIndex("_id"));
                String query = c.getString(c.getColumnIndex("query"));
                String exclude = c.getString(c.getColumnIndex("exclude"));
                String site = c.getString(c.getColumnIndex("site"));
                String fileType = c.getString(c.getColumnIndex("filetype"));
                int time = c.getInt(c.getColumnIndex("time"));
                int type = c.getInt(c.getColumnIndex("type"));
                // Flag columns count as true only when they hold 1; 0 or any other value gives
                // false.
                boolean isWeather = c.getInt(c.getColumnIndex("is_weather")) == 1;
                boolean isDefine = c.getInt(c.getColumnIndex("is_define")) == 1;
                boolean isPhrase = c.getInt(c.getColumnIndex("is_phrase")) == 1;
                // Each row becomes its own SearchQuery, so the adapter keeps no reference to the
                // cursor.
                SearchQuery q = new SearchQuery();
                q.key = id;
                q.query = query;
                q.excludeWords = exclude;
                q.site = site;
                q.fileType = fileType;
                q.timeRange = time;
                q.searchType = type;
                q.define = isDefine;
                q.weather = isWeather;
                q.exactPhrase = isPhrase;

                queryAdapter.add(q);

            } while (c.moveToNext());
            // Closed once every row has been copied, because nothing later reads the cursor.
            c.close();
        } else {
            if (c != null) {
                c.close();
            }
            // With no history there is nothing to pick, so the user is told and the screen closes
            // before the adapter is attached.
            MediaUtils.showToast(this, R.string.nothing_found);
            this.finish();
            return;
        }

        listView.setAdapter(queryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SearchQuery selectedQuery = (SearchQuery) adapterView.getItemAtPosition(i);
                Intent result = new Intent();
                // The whole SearchQuery object is the extra value, which compiles only because
                // SearchQuery is Serializable or Parcelable.
                result.putExtra("EXTRA_INDEX", selectedQuery);
                setResult(Activity.RESULT_OK, result);
                WebSearchListActivity.this.finish();
            }
        });

        // Redraws the list after all rows were added in the loop above.
        queryAdapter.notifyDataSetChanged();
    }

}
