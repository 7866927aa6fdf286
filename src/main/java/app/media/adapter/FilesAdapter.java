/*
 * Lists files from a cursor whose title and MIME-type column names are chosen by the caller, and
 * picks a row icon from the top-level part of the MIME type. Ordinary rows and drop-down rows both
 * go through the same bindRow step. Ordinary rows get it after SimpleCursorAdapter has copied the
 * mapped columns, while drop-down rows are bound here without that superclass step.
 */
package app.media.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.telrilio.mymedia.R;

public class FilesAdapter extends SimpleCursorAdapter {

    private int layoutId;
    protected LayoutInflater inflater;
    private String titleColumn;
    private String mimeColumn;

    public FilesAdapter(Context context, int favoriteLayoutId, int layout, Cursor c, String[] from, int[] to, String titleColumn, String mimeColumn) {
        super(context, layout, c, from, to, 0);
        this.layoutId = layout;
        inflater = LayoutInflater.from(context);
        this.titleColumn = titleColumn;
        this.mimeColumn = mimeColumn;
    }

    /**
     * Sets the title and icon on a row. A null or empty MIME type keeps the empty-file icon, and
     * any type outside video, audio or image, such as "application/pdf", gets the generic file
     * icon.
     */
    private View bindRow(View v, Cursor c) {
        TextView title = (TextView) v.findViewById(R.id.title);
        ImageView image = (ImageView) v.findViewById(R.id.image);

        String name = c.getString(c.getColumnIndex(titleColumn));
        String mime = c.getString(c.getColumnIndex(mimeColumn));
        title.setText(name);

        int icon = R.drawable.ic_file_empty;
        if (!TextUtils.isEmpty(mime)) {
            if(mime.startsWith("video/")) {
                icon = R.drawable.ic_video;
            } else if (mime.startsWith("audio/")) {
                icon = R.drawable.ic_song;
            } else if (mime.startsWith("image/")) {
                icon = R.drawable.ic_photos;
            } else {
                icon = R.drawable.ic_files;
            }
        }
        image.setImageResource(icon);

        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        super.bindView(v, context, c);
        bindRow(v, c);
    }

    // Drop-down rows are inflated and bound separately from the normal row views
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(layoutId, parent, false);
        }

        // getItem on a cursor adapter moves the shared cursor to the given position and returns
        // it, so bindRow reads that row's columns.
        Cursor c = (Cursor)getItem(position);
        bindRow(v, c);
        return v;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutId, null);
    }
}
