/*
 * Binds a list of CountedItem entries to a spinner. Each row shows the item's name, and every row
 * after the first also shows its count. The closed spinner row and the dropdown rows both go
 * through getRowView and differ only in the layout they inflate.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.media.core.model.CountedItem;

import com.telrilio.mymedia.R;

import java.util.ArrayList;

public class CountedItemAdapter extends ArrayAdapter<CountedItem> {
    private static int ROW_LAYOUT = R.layout.row_spinner_text;
    private static int DROPDOWN_LAYOUT = R.layout.row_spinner_text_dropdown;
    private Context context;
    private LayoutInflater inflater;

    public CountedItemAdapter(Context context, ArrayList<CountedItem> list) {
        super(context, ROW_LAYOUT, list);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates a new row from layoutType on each call and fills it from the item at position. The
     * layout must contain views with ids text and count, or the setText calls throw a
     * NullPointerException.
     */
    public View getRowView(int layoutType, int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(layoutType, parent, false);

        TextView label = (TextView) row.findViewById(R.id.text);
        TextView count = (TextView) row.findViewById(R.id.count);

        CountedItem item = getItem(position);
        label.setText(item.name);

        // Position 0 shows only its name, with the count GONE so it takes no space. Other
        // positions set VISIBLE explicitly; for example, an item at position 3 with count 12 shows
        // "12" beside its name.
        if (position == 0)
            count.setVisibility(View.GONE);
        else {
            count.setVisibility(View.VISIBLE);
            count.setText(String.valueOf(item.count));
        }
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(DROPDOWN_LAYOUT, position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(ROW_LAYOUT, position, convertView, parent);
    }
}
