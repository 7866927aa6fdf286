/*
 * Shows the full-screen player and loads an 800×800 cover for each track it is asked to display.
 * `loadCover` first checks an in-memory `LruCache`, then hands the work to a single background
 * thread. That thread tries local album art, and if there is none, downloads the cover from a URL
 * built from the track's cover query. Results come back through a main-thread `Handler`, which
 * clears the in-flight key and draws the bitmap only if the track is still current. `onDestroy`
 * stops the thread and drops the cache, after which cache reads and writes do nothing.
 */
package com.telrilio.mymedia.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import app.media.core.model.Track;
import app.media.core.util.ArtUrlBuilder;
import app.media.core.util.UrlBuilder;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.player_music.Playlist;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FullPlayerActivity extends PlayerBarActivity {

    /**
     * Single thread, so cover loads run one at a time in the order they were requested.
     */
    private ExecutorService executor;
    private LruCache<Long, Bitmap> coverCache;
    private ProgressBar loader;
    private Handler handler = new Handler();
    /**
     * Keys of covers being loaded, so a repeat request for the same key is dropped. Keys are only
     * added and removed on the main thread.
     */
    private Set<Long> loadingKeys = new HashSet<>();

    /**
     * Returns the path of the playlist's current track, or an empty string when there is no
     * playlist or no current track. Loaders compare against this to drop stale results.
     */
    private String currentCoverKey() {
        Playlist playlist = getPlayer().getPlaylist();
        if (playlist != null) {
            Track item = playlist.getCurrentTrack();
            if (item != null) {
                return item.getPath();
            }
        }
        return "";
    }

    private void loadCover(final Track track) {
        Log.i("FullPlayerActivity", "loadCover");
        // The old cover is cleared and the spinner shown before any lookup, so a cache miss never
        // leaves the previous track's art visible.
        imageView.setImageBitmap(null);
        loader.setVisibility(View.VISIBLE);
        final String mediaId = track.getAlbumId();
        final String artUrl = track.getCoverQuery();
        // Cache key built from the cover lookup text and the album id
        final long key = (artUrl + mediaId).hashCode();
        Bitmap bitmap = getCachedCover(key);
        if (bitmap != null) {
            Log.i("FullPlayerActivity", "from cach big cover");
            loader.setVisibility(View.GONE);
            imageView.setImageBitmap(bitmap);
            return;
        }

        // A load for this key is already running; its posted result will update the view if the
        // track is still current.
        if (loadingKeys.contains(key)) {
            Log.i("FullPlayerActivity", "mLoadingSet");
            return;
        }

        loadingKeys.add(key);

        final FullPlayerActivity act = this;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ArtUrlBuilder.loadAlbumArt(FullPlayerActivity.this, Long.valueOf(mediaId), 800, 800);
                if (bitmap != null) {

                    // A local bitmap is cached from the worker thread before the main-thread post,
                    // whatever track is current by then.
                    cacheCover(key, bitmap);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingKeys.remove(key);
                            // Comparing paths rather than keys means a late result for a previous
                            // track leaves the current view alone.
                            if (track.getPath().equals(currentCoverKey())) {
                                loader.setVisibility(View.GONE);
                                imageView.setImageBitmap(bitmap);
                            }

                            Log.i("FullPlayerActivity", "from execute local");
                        }
                    });

                } else {
                    // No local artwork: download the cover instead
                    InputStream stream = null;
                    Bitmap remoteBitmap = null;
                    try {
                        // Download failures of any kind are printed and leave `remoteBitmap` null,
                        // which the posted runnable shows as an empty image.
                        stream = new URL(UrlBuilder.buildCoverUrl(artUrl)).openConnection().getInputStream();
                        Bitmap decoded = BitmapFactory.decodeStream(stream);
                        // The decoded image is stretched to 800×800 to match the size asked for
                        // from local art, whatever its aspect ratio.
                        if (decoded != null)
                            remoteBitmap = Bitmap.createScaledBitmap(decoded, 800, 800, true);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (stream != null)
                                stream.close();
                        } catch (IOException e) {
                        }
                    }

                    final Bitmap finalBitmap = remoteBitmap;
                    if (act != null && handler != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                loadingKeys.remove(key);
                                if (track.getPath().equals(currentCoverKey())) {
                                    loader.setVisibility(View.GONE);
                                    if (finalBitmap != null) {
                                        Log.i("FullPlayerActivity", "from execute remote");
                                        imageView.setImageBitmap(finalBitmap);
                                        // A remote cover is cached only when it arrives while its
                                        // track is still current, unlike a local one.
                                        cacheCover(key, finalBitmap);
                                    } else {
                                        imageView.setImageBitmap(null);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public Bitmap getCachedCover(long id) {
        if (coverCache != null) {
            return coverCache.get(id);
        }

        return null;
    }

    public void cacheCover(long id, Bitmap bitmap) {
        // Read once: onDestroy may null the field while a loader thread is here.
        LruCache<Long, Bitmap> cache = coverCache;
        if (cache != null && bitmap != null) {
            cache.put(id, bitmap);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_full_player);
        executor = Executors.newSingleThreadExecutor();

        // `setContentView` and the executor come before `super.onCreate`, while `loader` and the
        // cache are set up after it.
        super.onCreate(savedInstanceState);

        loader = (ProgressBar) findViewById(R.id.loaderBar);

        coverCache = new LruCache<Long, Bitmap>(8 * 1024 * 1024);

        imageView.setOnClickListener(null);
        findViewById(R.id.imageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FullPlayerActivity.this.finish();
            }
        });

        showAdBanner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // `shutdownNow` interrupts the running load and discards queued ones. Posts already queued
        // on the handler still run, but cache calls then do nothing because the field is null.
        executor.shutdownNow();
        coverCache.evictAll();
        coverCache = null;
    }

    @Override
    protected void updateCover(Track track) {
        // Every cover update, including one for the same track, restarts the load; the cache and
        // in-flight set absorb repeats.
        loadCover(track);
    }

}
