/*
 * Binds images from a MediaStore image cursor into rows with a title and a picture loaded from the
 * file path, using the selection support of SelectableCursorAdapter. It replaces the superclass's
 * menu-button handling so that the button opens the image menu. It also adds an extract button for
 * GIF files, which opens the GIF frame screen with the file's path.
 */
package app.media.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.app.ThemeManager;
import com.telrilio.mymedia.image.TakePicturesFromGifActivity;
import com.telrilio.mymedia.submenu.MenuImageActivity;

import app.media.core.model.MediaType;
import app.media.core.util.ImageLoader;

public class PhotosAdapter extends SelectableCursorAdapter implements View.OnClickListener {

    private int layoutId;
    private Activity activity;
    protected LayoutInflater inflater;
    private ImageLoader mediaLoader;

    public PhotosAdapter(Activity activity, int layout, Cursor c, String[] from, int[] to, boolean showFavorite, String playlistName) {
        // Unlike the music adapter, this one uses the caller's layout both in the superclass and
        // in newView.
        super(activity, layout, MediaType.PHOTO, from, to, 0, showFavorite, playlistName);
        this.layoutId = layout;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        mediaLoader = MyApp.getInstance().getImageLoader();
    }

    @Override
    public void bindView(View v, final Context context, Cursor c) {
        super.bindView(v, context, c);

        ImageButton menuBtn = (ImageButton) v.findViewById(R.id.menuButton);
        menuBtn.setImageResource(ThemeManager.menuIcon);
        TextView title = (TextView) v.findViewById(R.id.title);
        ImageView image = (ImageView) v.findViewById(R.id.image);
        ImageView menuExtract = (ImageView) v.findViewById(R.id.menuExtract);

        final String id = c.getString(c.getColumnIndex(MediaStore.Images.Media._ID));
        final String path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
        String name = c.getString(c.getColumnIndex(MediaStore.Images.Media.TITLE));
        title.setText(name);

        menuBtn.setTag(id);

        menuBtn.setOnClickListener(this);
        mediaLoader.loadImage(path, image);

        Pair pair = Pair.create(id, path);
        // toggleSelection in the superclass reads this id-and-path pair, so the tag must be set
        // before selection can work on the row.
        v.setTag(pair);
        applyRowStyle(id, v);

        // The check ignores case, so "IMG.GIF" also shows the button.
        if (path.toLowerCase().endsWith(".gif")) {
            menuExtract.setVisibility(View.VISIBLE);
            menuExtract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, TakePicturesFromGifActivity.class).putExtra("EXTRA_INDEX", path));
                }
            });
        } else {
            // Hiding the button is needed because a reused row may have shown it for a GIF.
            menuExtract.setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutId, null);
    }

    @Override
    public void onClick(View v) {
        // Only the menu button is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.menuButton:
                String id = (String) v.getTag();

                // Passes the image id along with the same favourite flag and playlist name extras
                // that the superclass sends to the music menu.
                activity.startActivity(new Intent(activity, MenuImageActivity.class)
                        .putExtra("EXTRA_TRACK", id)
                        .putExtra("EXTRA_IS_FAVORITE", showFavorite)
                        .putExtra("EXTRA_PLAYLIST_NAME", playlistName));
                break;
            default:
        }
    }
}
