package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.mymedia.R;

/**
 * Spinner adapter for search-type titles with an icon beside each title, chosen by position. The
 * titles array must keep the order of the switch in getRowView, or labels and icons will not
 * match. Closed and dropdown rows both come from getRowView and differ only in the inflated
 * layout.
 */
public class SearchTypeAdapter extends ArrayAdapter<String> {
    private static int ROW_LAYOUT = R.layout.row_spinner_image;
    private static int DROPDOWN_LAYOUT = R.layout.row_spinner_image_dropdown;

    private Context context;

    private LayoutInflater inflater;

    public SearchTypeAdapter(Context context, String[] titles) {
        super(context, ROW_LAYOUT, titles);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates a new row on each call, sets the label from the title at position, then picks the
     * icon. Image visibility is never changed here, so every row keeps the visibility its layout
     * declares.
     */
    public View getRowView(int layoutType, int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(layoutType, parent, false);

        TextView label = (TextView) row.findViewById(R.id.text);
        ImageView image = (ImageView) row.findViewById(R.id.image);

        label.setText(getItem(position));
        // Change icon based on position
        int resId = -1;
        // Positions 0 to 7 each map to a drawable. Past 7, resId stays -1, setImageResource is
        // skipped, and the layout's image remains.
        switch (position) {
            case 0:
                resId = R.drawable.ic_song;
                break;
            case 1:
                resId = R.drawable.ic_video;
                break;
            case 2:
                resId = R.drawable.ic_photos;
                break;
            case 3:
                resId = R.drawable.ic_files;
                break;
            case 4:
                resId = R.drawable.ic_file_empty;
                break;
            case 5:
                resId = R.drawable.ic_search_ext;
                break;
            case 6:
                resId = R.drawable.ic_search_text;
                break;
            case 7:
                resId = R.drawable.ic_web;
                break;
            default:
                break;
        }
        if (resId != -1)
            image.setImageResource(resId);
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
