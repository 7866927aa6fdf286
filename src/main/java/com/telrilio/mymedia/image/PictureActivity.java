/*
 * Shows one track's picture in a zoomable view, choosing the source from the media type in the
 * intent. Music first tries artwork at 600 by 600, then a lookup by path and id. Video uses a
 * thumbnail of the file, and photos go straight to the shared loader. If music or video finds no
 * bitmap, a toast appears and the activity closes.
 */
package com.telrilio.mymedia.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import app.media.core.util.ImageLoader;
import app.media.core.model.MediaType;
import app.media.core.model.Track;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.MyApp;
import com.polites.android.GestureImageView;

public class PictureActivity extends Activity  {

    private GestureImageView imageView;
    private Track track;
    private MediaType mediaType;
    private ImageLoader imageLoader ;

    private void showImage(){
        Bitmap bitmap ;
        switch ( mediaType )
        {
            case MUSIC:
                // First source for music: artwork found by the track's id, requested at 600 by
                // 600.
                bitmap = ImageLoader.getArtwork( this, Long.valueOf( track.getId() ), 600 ,600);
                if(  bitmap != null ) {
                    imageView.setImageBitmap( bitmap );
                    return;
                }

                // Fallback lookup that uses the file path plus the id as a string.
                bitmap = MyApp.getInstance().getImageLoader().findArtwork( track.getPath() , String.valueOf( track.getId() ) );
                if( bitmap != null ) {
                    imageView.setImageBitmap(bitmap);
                    return;
                }

                // Reached only when both lookups return null, so control falls through to the
                // toast and finish below.
                break ;

            case VIDEO:
                bitmap = ImageLoader.getVideoThumbnail(this, track.getPath());
                if ( bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    return;
                }
                break;

            case PHOTO:
                // Loading is handed to the loader and the method returns at once, so the error
                // path below never runs for photos.
                imageLoader.loadImage(track.getPath(), imageView);
                return;

            default:
                // Any other type leaves the view empty and the activity open.
                return;

        }

        Toast.makeText(this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_picture);

        super.onCreate(savedInstanceState);

        track = getIntent().getParcelableExtra( "EXTRA_TRACK" );
        mediaType = (MediaType) getIntent().getSerializableExtra("EXTRA_TYPE");


        // Without a track there is nothing to show; the return keeps showImage from running.
        if (track == null) {
            Toast.makeText(this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        imageView = (GestureImageView) findViewById(R.id.image);
        imageLoader = MyApp.getInstance().getImageLoader();
        
        // Runs last because it uses both imageView and imageLoader, which are assigned just above.
        showImage();




    }
}
