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
 * Spinner adapter for music category titles with a position-based icon beside each one. The first
 * entry is shown as plain text with no image. The titles passed in must follow the order the
 * switch in getRowView expects. Closed and dropdown rows share getRowView and differ only in their
 * layout.
 */
public class MusicCategoryAdapter extends ArrayAdapter<String> {
    private static int ROW_LAYOUT = R.layout.row_spinner_image;
    private static int DROPDOWN_LAYOUT = R.layout.row_spinner_image_dropdown;

    private Context context;

    private LayoutInflater inflater;

    public MusicCategoryAdapter(Context context, String[] titles) {
        super(context, ROW_LAYOUT, titles);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates a new row per call, sets the label from the title at position, then chooses the
     * icon.
     */
    public View getRowView(int layoutType, int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(layoutType, parent, false);

        TextView label = (TextView) row.findViewById(R.id.text);
        ImageView image = (ImageView) row.findViewById(R.id.image);

        label.setText(getItem(position));
        // Visibility is reset to VISIBLE first, so that only position 0 hides its image.
        image.setVisibility(View.VISIBLE);
        // Change icon based on position
        int resId = -1;
        // Position 0 hides the image and keeps resId at -1. Positions 1 to 7 each pick one
        // drawable. Any later position also keeps -1, and its image is left as the layout sets it.
        switch (position) {
            case 0:
                image.setVisibility(View.GONE);
                break;
            case 1:
                resId = R.drawable.ic_artist;
                break;
            case 2:
                resId = R.drawable.ic_album;
                break;
            case 3:
                resId = R.drawable.ic_genre;
                break;
            case 4:
                resId = R.drawable.ic_rington;
                break;
            case 5:
                resId = R.drawable.ic_alarm;
                break;
            case 6:
                resId = R.drawable.ic_voice;
                break;
            case 7:
                resId = R.drawable.ic_bookmark;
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
