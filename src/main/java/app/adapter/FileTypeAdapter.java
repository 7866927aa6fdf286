/*
 * Spinner adapter for a list of file-type titles that draws an icon beside each title. The icon is
 * chosen from the row's position, not from the title text, so the caller's order of titles must
 * match the position-to-drawable mapping in getRowView. The closed row and the dropdown rows share
 * getRowView and differ only in the inflated layout.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.mymedia.R;

import java.util.List;

public class FileTypeAdapter extends ArrayAdapter<String> {
    private static int ROW_LAYOUT = R.layout.row_spinner_image;
    private static int DROPDOWN_LAYOUT = R.layout.row_spinner_image_dropdown;

    private Context context;

    private LayoutInflater inflater;

    public FileTypeAdapter(Context context, List<String> titles) {
        super(context, ROW_LAYOUT, titles);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates a new row on each call, sets the label from the title at position, then picks the
     * icon by position.
     */
    public View getRowView(int layoutType, int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(layoutType, parent, false);

        TextView label = (TextView) row.findViewById(R.id.text);
        ImageView image = (ImageView) row.findViewById(R.id.image);

        label.setText(getItem(position));
        // The image is made VISIBLE before the switch, so that only position 0 ends up with a
        // hidden image.
        image.setVisibility(View.VISIBLE);
        // Change icon based on position
        int resId = -1;
        // resId stays -1 when no icon is chosen, at position 0 and at any position past 8. In
        // those cases setImageResource is skipped, so a row past 8 keeps whatever drawable the
        // inflated layout gives it.
        switch (position) {
            case 0:
                // The first entry shows its title alone: the image is GONE and no drawable is set.
                image.setVisibility(View.GONE);
                break;
            case 1:
                resId = R.drawable.pdf19;
                break;
            case 2:
                resId = R.drawable.txt2;
                break;
            case 3:
                resId = R.drawable.html9;
                break;
            case 4:
                resId = R.drawable.doc2;
                break;
            case 5:
                resId = R.drawable.ic_my_app;
                break;
            case 6:
                resId = R.drawable.zip6;
                break;
            case 7:
                resId = R.drawable.ic_files;
                break;
            case 8:
                resId = R.drawable.ic_file_empty;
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
