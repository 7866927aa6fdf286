/*
 * Lists saved web searches, one row per query, with its text, search type, time range and three
 * option checkboxes, and deletes a search when its row menu button is pressed. Display labels and
 * option names are read from resources once in the constructor. Each menu button carries its
 * SearchQuery as tag, so the shared click handler knows which entry to delete from the database
 * and then from the adapter.
 */
package app.media.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.db.MediaDbHelper;

import app.media.core.model.SearchQuery;

public class SearchHistoryAdapter extends ArrayAdapter<SearchQuery> implements View.OnClickListener {

    private Context context;
    protected LayoutInflater inflater;
    private int layoutId = R.layout.row_search_in_web;
    private final String[] searchTypes;
    private final String[] timeOptions;
    private final String typeLabel;
    private final String timeLabel;
    private final String queryLabel;

    public SearchHistoryAdapter(Context context) {
        super(context, 0);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        MyApp.getInstance();
        Resources resources = this.context.getResources();
        searchTypes = resources.getStringArray(R.array.entries_search_in_web);
        timeOptions = resources.getStringArray(R.array.entries_search_in_web_time);
        // Each label ends in ": " so getView can append the value directly, e.g. the type label
        // followed by the chosen type name.
        typeLabel = resources.getString(R.string.web_search_type) + ": ";
        timeLabel = resources.getString(R.string.time_web) + ": ";
        queryLabel = resources.getString(R.string.web_search_query) + ": ";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so no state from another item carries over.
        View view = inflater.inflate(layoutId, parent, false);
        SearchQuery item = getItem(position);
        TextView query = (TextView) view.findViewById(R.id.query);
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView type = (TextView) view.findViewById(R.id.type);

        ImageButton menu = (ImageButton) view.findViewById(R.id.menuButton);
        menu.setTag(item);
        menu.setOnClickListener(this);

        CheckBox checkboxExactPhrase = (CheckBox) view.findViewById(R.id.checkboxExactPhrase);
        CheckBox checkboxDefine = (CheckBox) view.findViewById(R.id.checkboxDefine);
        CheckBox checkboxWeather = (CheckBox) view.findViewById(R.id.checkboxWeather);

        checkboxExactPhrase.setChecked(item.exactPhrase);
        checkboxDefine.setChecked(item.define);
        checkboxWeather.setChecked(item.weather);

        query.setText(queryLabel + item.query);
        // searchType and timeRange are indexes into the resource arrays and must be within their
        // lengths.
        type.setText(typeLabel + searchTypes[item.searchType]);
        time.setText(timeLabel + timeOptions[item.timeRange]);

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.menuButton) {
            SearchQuery search = (SearchQuery) view.getTag();
            String key = search.key;
            // The entry leaves the list only when it has a non-empty key and the database delete
            // reports success; otherwise the row stays.
            if (!TextUtils.isEmpty(key) && MediaDbHelper.deleteSavedSearch(context, key)) {
                remove(search);
            }
        }
    }
}
