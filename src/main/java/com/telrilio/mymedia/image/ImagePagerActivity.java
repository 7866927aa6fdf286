/*
 * Shows a swipeable full-screen gallery of the tracks passed in the launching intent, opening at a
 * given position. The activity copies the list, the start index and the loader into static fields,
 * then adds a fragment whose adapter reads those same statics. The fragment stores its ViewPager
 * in a static field too, so the activity's menu button can find the current page. GIF paths are
 * shown in a WebView page, and other paths are loaded into an ImageView by the shared loader.
 * onDestroy resets the statics.
 */
package com.telrilio.mymedia.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import app.media.core.util.ImageLoader;
import app.media.core.model.MediaType;
import app.media.core.model.Track;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.app.ThemeManager;
import com.telrilio.mymedia.base.BaseMediaFragment;
import com.telrilio.mymedia.submenu.MenuFileActivity;
import com.telrilio.mymedia.submenu.MenuImageActivity;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerActivity extends Activity {

    /**
     * Static so the nested fragment and its adapter can read them. They are filled in onCreate
     * before the fragment's view is created, and reset in onDestroy.
     */
    private static ArrayList<Track> photos;
    private static int startPosition;
    private static ImageLoader imageLoader;
    /**
     * Set by the fragment in onCreateView and null until then, which is why the menu click checks
     * it first.
     */
    private static ViewPager pager;
    private ImageButton menuButton;
    /**
     * Comes from EXTRA_IS_FILES and decides which menu activity the menu button opens.
     */
    private boolean isFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_image_pager);
        menuButton = ((ImageButton) findViewById(R.id.menuButton));
        menuButton.setImageResource(ThemeManager.menuIcon);

        // The adapter builds page n from photos.get(n), so pager positions are indexes into this
        // list.
        photos = this.getIntent().getParcelableArrayListExtra("EXTRA_PHOTOS");
        // Defaults to 0, the first photo, when the extra is absent.
        startPosition = this.getIntent().getIntExtra("EXTRA_POSITION", 0);
        isFiles = this.getIntent().getBooleanExtra("EXTRA_IS_FILES", false);

        imageLoader = MyApp.getInstance().getImageLoader();
        // Initialised here, before the fragment's pages are instantiated, because every non-GIF
        // page loads through this static reference.
        imageLoader.init();

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.conteinerImages, new ImagePagerFragment()).commit();



        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pager != null) {
                    // The current page index picks the track directly, since pages map one to one
                    // onto list indexes.
                    final int pagerPosition = pager.getCurrentItem();
                    Track track = photos.get(pagerPosition);
                    if (track != null) {
                        // In file mode the menu also gets MediaType.FILES; the image menu gets
                        // only the track.
                        if (isFiles) {
                            startActivity(new Intent(ImagePagerActivity.this, MenuFileActivity.class)
                                    .putExtra("EXTRA_TRACK", track.toTrack())
                                    .putExtra("EXTRA_TYPE", MediaType.FILES));
                        } else {
                            startActivity(new Intent(ImagePagerActivity.this, MenuImageActivity.class)
                                    .putExtra("EXTRA_TRACK", track.toTrack()));
                        }
                    } else {
                        Toast.makeText(ImagePagerActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the statically held list and loader; the next launch fills them again in
        // onCreate.
        photos = null;
        startPosition = 0;
        imageLoader = null;
    }

    /**
     * Static nested class, so it reaches the activity's data only through the outer static fields.
     */
    public static class ImagePagerFragment extends BaseMediaFragment {

        private ImagePagerAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fr_image_pager, container, false);

            pager = (ViewPager) view.findViewById(R.id.pager);
            // Keeps one page on each side alive, so at most three pages exist at once and pages
            // further away go through destroyItem.
            pager.setOffscreenPageLimit(1);


            // Imposta l'adapter
            adapter = new ImagePagerAdapter(getActivity());
            pager.setAdapter(adapter);
            // With startPosition 4 and ten photos, the pager opens on the fifth image.
            pager.setCurrentItem(startPosition);

            return view;
        }



        /**
         * The object returned from instantiateItem is the page view itself, so isViewFromObject
         * matches them by equality.
         */
        private class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener {

            private Activity activity;
            private LayoutInflater inflater;

            ImagePagerAdapter(Activity activity) {
                this.activity = activity;
                this.inflater = LayoutInflater.from(activity);
            }

            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View layout = null;
                String path = photos.get(position).getPath();
                if (!TextUtils.isEmpty(path)) {
                    try {
                        // Only all-lower or all-upper extensions match: "a.gif" and "a.GIF" take
                        // this branch, while "a.Gif" goes to the bitmap path.
                        boolean isGif = path.endsWith(".gif") || path.endsWith(".GIF");
                        if ( isGif ) {
                            Log.i("instantiateItem" , "is gif " );
                            layout = inflater.inflate(R.layout.row_item_pager_image_gif, container, false);
                            File file = new File(path);
                            if (!file.exists()) {
                                Toast.makeText(getActivity(), R.string.file_not_found, Toast.LENGTH_SHORT).show();
                                // A missing GIF file shows a toast and returns the layout without
                                // a loaded image.
                                return layout;
                            }
                            WebView webView  =  ( WebView ) layout.findViewById( R.id.image );
                            WebSettings wSettings = webView.getSettings();
                            // Wide viewport together with overview mode scales the page to the
                            // WebView width, so the img at width 100% fills it.
                            wSettings.setUseWideViewPort(true);
                            wSettings.setLoadWithOverviewMode(true);
                            ImageButton menuExtract = ( ImageButton ) layout.findViewById( R.id.menuExtract );

                            if (menuExtract != null) {
                                // The path is kept on the button's tag so the shared onClick knows
                                // which GIF to open.
                                menuExtract.setTag(path);
                                menuExtract.setOnClickListener(this);
                            }

                            // The path is HTML-escaped so quotes or ampersands in a file name
                            // can't break the src attribute. The body centres the image on a dark
                            // background.
                            String data = "<html><head><style type='text/css'>body{margin:auto auto;text-align:center;background:#212121;} </style></head><body><img src=\"file://"+TextUtils.htmlEncode(path)+"\" width=\"100%\" ></body></html>";
                            webView.loadDataWithBaseURL("", data, "text/html", "utf-8", "");
                        } else {

                            layout = (ImageView) inflater.inflate(R.layout.row_item_pager_image, container, false);
                            imageLoader.loadImage(path, (ImageView) layout);
                        }

                        // Pages are matched by identity, not by child order, so inserting at index
                        // 0 is enough.
                        container.addView(layout, 0);
                    } catch (Exception e) {
                        // Any failure while inflating or loading only shows a toast; layout may
                        // then be null or not attached.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An empty or null path gets a blank image layout that is returned without
                    // being added to the container.
                    Toast.makeText(activity, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
                    layout = (ImageView) inflater.inflate(R.layout.row_item_pager_image, container, false);
                }
                return layout;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                View view = (View) object;
                if (view != null) {
                    container.removeView((View) object);
                }

            }

            @Override
            public Parcelable saveState() {
                // No adapter state is saved; pages are rebuilt from photos when they are needed
                // again.
                return null;
            }

            @Override
            public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
            }

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.menuExtract ) {
                    // The tag holds the GIF path set in instantiateItem, sent on as EXTRA_INDEX.
                    String tag = (String) view.getTag();
                    startActivity( new Intent( getActivity() , TakePicturesFromGifActivity.class ).putExtra( "EXTRA_INDEX"  , tag ));
                }
            }
        }
    }
}
