/*
 * Opens each secondary screen under Robolectric with the extras its callers pass and asserts on
 * what it shows. Tests build their inputs through shared helpers: file writes bytes under the
 * external-storage media folder, track inserts the media store row through MediaHost.add and loads
 * a Track from it, and song and video also register album art streams or retriever metadata so the
 * screens' loaders find data. open binds the intent to the screen, idles and fails if the screen
 * finished itself. The two assertShows overloads then check whole texts gathered by
 * MainPagesTest.texts, or the centre pixel of an ImageView's bitmap.
 */
package com.telrilio.mymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.core.model.BookmarkType;
import app.media.core.model.MediaType;
import app.media.core.model.SearchQuery;
import app.media.core.model.Track;

import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.base.ChooseAppActivity;
import com.telrilio.mymedia.base.FullPlayerActivity;
import com.telrilio.mymedia.base.NewWindowActivity;
import com.telrilio.mymedia.base.SettingsActivity;
import com.telrilio.mymedia.base.TakePicturesActivity;
import com.telrilio.mymedia.base.TakePicturesGifActivity;
import com.telrilio.mymedia.base.TakePicturesPngActivity;
import com.telrilio.mymedia.db.MediaDbHelper;
import com.telrilio.mymedia.image.ImagePagerActivity;
import com.telrilio.mymedia.image.PictureActivity;
import com.telrilio.mymedia.image.TakePicturesFromGifActivity;
import com.telrilio.mymedia.image.TakePicturesPictureActivity;
import com.telrilio.mymedia.layout.MakePlaylistActivity;
import com.telrilio.mymedia.layout.MoveToOtherPlaylistActivity;
import com.telrilio.mymedia.layout.MoveToOtherPlaylistBatchActivity;
import com.telrilio.mymedia.layout.MoveToPlaylistActivity;
import com.telrilio.mymedia.layout.MoveToPlaylistBatchActivity;
import com.telrilio.mymedia.layout.TracksListActivity;
import com.telrilio.mymedia.layout.WebSearchListActivity;
import com.telrilio.mymedia.player_music.Playlist;
import com.telrilio.mymedia.player_video.VideoPlayerActivity;
import com.telrilio.mymedia.reader.ViewerTextActivity;
import com.telrilio.mymedia.service.GifEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every other screen opens with the extras its callers give it and shows its own content. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /**
     * The Robolectric application, used as the context for the content resolver, the package
     * manager shadow, intents and MediaHost.
     */
    private Application app;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every path given to file is relative to this folder, so rows get folder names such as
        // Music or Pictures as their album and bucket.
        root = new File(Environment.getExternalStorageDirectory(), "media");
        // A null folder registers the media store provider and grants storage but scans nothing,
        // so the only rows are the ones each test adds.
        MediaHost.setUp(app, null);
    }

    /** Writes a file under the media folder and adds its media store row; returns its path. */
    private File file(String path, byte[] data) throws IOException {
        // Only writes the bytes; no media store row is made here, so callers that need one pass
        // the file on to track or MediaHost.add.
        File file = new File(root, path);
        // Parent folders are created first because FileOutputStream fails when the folder does not
        // exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** A track as the menus build it: its media store id, type and loaded row. */
    private Track track(File file, MediaType type) {
        Track track = new Track();
        // The id is the row id that MediaHost.add parses from the inserted Uri, kept as a string;
        // it and the type are set before load is called.
        track.setId(String.valueOf(MediaHost.add(app, file)));
        track.setType(type.name());
        track.load(app);
        return track;
    }

    private static Bitmap bitmap(int color) {
        // A single flat colour means any pixel, and so the centre pixel the image checks read,
        // equals the colour whatever scaling a screen applies.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static byte[] png(int color) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so decoding these bytes gives back exactly the colour the checks
        // compare against; the quality value has no effect on PNG.
        bitmap(color).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] gif() throws IOException {
        GifEncoder encoder = new GifEncoder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Width and height are written straight into the encoder's fields through
        // ReflectionHelpers, before start and addFrame run.
        ReflectionHelpers.setField(encoder, "width", 64);
        ReflectionHelpers.setField(encoder, "height", 48);
        encoder.setFrameRate(5);
        encoder.start(out);
        // One red frame at 5 frames per second, which takePicturesFromGifShowsFrames expects to
        // see.
        encoder.addFrame(bitmap(Color.RED));
        encoder.finish();
        return out.toByteArray();
    }

    /** A video track whose retriever knows its length and frames, as a real file's would. */
    private Track video() throws IOException {
        // The file holds only the bytes of "clip"; the shadow retriever answers by data source, so
        // the same metadata is registered under both the path form and the file Uri form,
        // whichever way a screen opens it.
        File file = file("Movies/clip.mp4", "clip".getBytes());
        for (DataSource source : Arrays.asList(DataSource.toDataSource(file.getAbsolutePath()),
                DataSource.toDataSource(app, Uri.fromFile(file)))) {
            ShadowMediaMetadataRetriever.addMetadata(source, 9 /* METADATA_KEY_DURATION */, "60000");
            ShadowMediaMetadataRetriever.addMetadata(source, 18 /* METADATA_KEY_VIDEO_WIDTH */, "64");
            ShadowMediaMetadataRetriever.addMetadata(source, 19 /* METADATA_KEY_VIDEO_HEIGHT */, "48");
            // A gray frame every 100000 us from 0 to 60000000 us inclusive gives 601 frames,
            // covering the whole 60000 ms duration declared above.
            for (long us = 0; us <= 60000000L; us += 100000L) {
                ShadowMediaMetadataRetriever.addFrame(source, us, bitmap(Color.GRAY));
            }
        }
        return track(file, MediaType.VIDEO);
    }

    /** Starts the screen with intent, lets its loaders finish and checks it stays open. */
    private Activity open(Class<? extends Activity> screen, Intent intent) {
        // setClass lets callers pass a bare Intent with only extras; setup drives the activity
        // through create, start and resume before the idle runs its loaders.
        Activity activity = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
        MediaHost.idle();
        // A screen that closes itself on missing or wrong extras fails here, with its class name
        // in the message.
        assertFalse(screen.getSimpleName() + " finished", activity.isFinishing());
        return activity;
    }

    private static void assertShows(Activity activity, String... shown) {
        // Each expected string must equal a whole shown text, not just part of one; the failure
        // message lists every text found.
        List<String> texts = MainPagesTest.texts(activity.getWindow().getDecorView());
        for (String text : shown) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
    }

    /** Checks that the view shows a bitmap of the input's colour. */
    private static void assertShows(int color, ImageView view) {
        // A drawable that is not a BitmapDrawable fails the cast; for a 64 by 48 source the
        // sampled pixel is at (32, 24).
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(color, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    private static void assertHas(Activity activity, int... ids) {
        for (int id : ids) {
            // The failure message is the id's resource entry name, so a missing view is named in
            // the report.
            assertNotNull(activity.getResources().getResourceEntryName(id), activity.findViewById(id));
        }
    }

    /** A song as the song lists build it, with its album, and the album art the platform keeps. */
    private Track song() throws IOException {
        File file = file("Music/song.mp3", "song".getBytes());
        // The title comes from MediaHost.add dropping the extension: in song.mp3 the last dot is
        // at index 4, giving "song".
        Track song = track(file, MediaType.MUSIC);
        song.setAlbum("Music");
        // The album name and id are set to what MediaHost.add stored: the parent folder's name
        // "Music" and the hash code of the parent path.
        song.setAlbumId(String.valueOf(file.getParent().hashCode()));
        song.setArtist("<unknown>");
        // One blue PNG is shared by both Uris; each supplier call wraps it in a new stream, so
        // every read starts at its first byte.
        byte[] art = png(Color.BLUE);
        // The host's media store keeps no album art: it is served as the platform would.
        for (String uri : new String[]{"audio/albumart/" + song.getAlbumId(), "audio/media/" + song.getId() + "/albumart"}) {
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse("content://media/external/" + uri),
                    () -> new ByteArrayInputStream(art));
        }
        return song;
    }

    /** Sets a playing list, as the music pages do before they start the player. */
    private Track playing() throws IOException {
        Track song = song();
        Playlist playlist = new Playlist();
        // The app's music player is given a list holding only this song; FullPlayerActivity and
        // TracksListActivity are then opened with empty intents and expected to show it.
        playlist.addTracks(new ArrayList<>(Arrays.asList(song)));
        MyApp.getInstance().getPlayerMusic().setPlaylist(playlist);
        return song;
    }

    @Test
    public void settingsShowPreferences() {
        // The check looks for one preference title only, with no extras passed.
        assertShows(open(SettingsActivity.class, new Intent()), "Keep the screen on");
    }

    @Test
    public void chooseAppListsApps() {
        // A launcher entry with a plain label, registered for the MAIN and LAUNCHER intent, is
        // expected to show up in the screen's list as "Notes".
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "org.example.notes";
        notes.activityInfo.name = "org.example.notes.Main";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.activityInfo.applicationInfo.packageName = "org.example.notes";
        notes.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), notes);
        assertShows(open(ChooseAppActivity.class, new Intent()), "Notes");
    }

    @Test
    public void newWindowShowsAlbumSongs() throws IOException {
        // The Parcelable cast picks the putExtra overload for Track; the screen is expected to
        // show the album name "Music" and the song title "song".
        assertShows(open(NewWindowActivity.class, new Intent().putExtra("EXTRA_PAGE", BookmarkType.MEDIA_ALBUM)
                .putExtra("EXTRA_TRACK", (Parcelable) song())), "Music", "song");
    }

    @Test
    public void fullPlayerShowsAlbumArt() throws IOException {
        playing();
        Activity activity = open(FullPlayerActivity.class, new Intent());
        // A second idle after open gives the cover load another round before the pixel check.
        MediaHost.idle();
        assertShows(Color.BLUE, (ImageView) activity.findViewById(R.id.imageSong));
    }

    @Test
    public void tracksListShowsPlayingList() throws IOException {
        playing();
        assertShows(open(TracksListActivity.class, new Intent()), "song");
    }

    @Test
    public void pictureShowsSongArtwork() throws IOException {
        Track song = song();
        // With the MUSIC type, the picture screen is expected to show the song's blue album art
        // registered by song().
        Activity activity = open(PictureActivity.class, new Intent().putExtra("EXTRA_TRACK", (Parcelable) song)
                .putExtra("EXTRA_TYPE", MediaType.MUSIC));
        assertShows(Color.BLUE, (ImageView) activity.findViewById(R.id.image));
    }

    @Test
    public void takePicturesListsFrames() throws IOException {
        Activity activity = open(TakePicturesActivity.class, new Intent()
                .putExtra("EXTRA_TRACK", (Parcelable) video()).putExtra("EXTRA_INDEX", 0));
        // The first row's time, 300 ms before the start, has no frame: the second shows one.
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.hlvTakePictures);
        assertShows(Color.GRAY, (ImageView) list.getChildAt(1).findViewById(R.id.imageTakePicturesRow));
    }

    @Test
    public void takePicturesGifShowsFrame() throws IOException {
        Activity activity = open(TakePicturesGifActivity.class, new Intent()
                .putExtra("EXTRA_TRACK", (Parcelable) video()).putExtra("EXTRA_INDEX", 0));
        assertShows(Color.GRAY, (ImageView) activity.findViewById(R.id.image));
    }

    @Test
    public void takePicturesPngShowsFrame() throws IOException {
        Activity activity = open(TakePicturesPngActivity.class, new Intent()
                .putExtra("EXTRA_TRACK", (Parcelable) video()).putExtra("EXTRA_INDEX", 0));
        assertShows(Color.GRAY, (ImageView) activity.findViewById(R.id.image));
    }

    @Test
    public void takePicturesPictureShowsFrame() {
        // The screen takes its bitmap from the static pendingBitmap, set before it opens; here
        // EXTRA_TRACK carries a plain string, not a Track.
        TakePicturesPictureActivity.pendingBitmap = bitmap(Color.GRAY);
        Activity activity = open(TakePicturesPictureActivity.class, new Intent().putExtra("EXTRA_TRACK", "clip"));
        assertHas(activity, R.id.save);
        assertShows(Color.GRAY, (ImageView) activity.findViewById(R.id.imageTakePictures));
    }

    @Test
    public void imagePagerShowsPhotos() throws IOException {
        Track photo = track(file("Pictures/photo.png", png(Color.BLUE)), MediaType.PHOTO);
        Activity activity = open(ImagePagerActivity.class, new Intent()
                .putParcelableArrayListExtra("EXTRA_PHOTOS", new ArrayList<>(Arrays.asList(photo)))
                .putExtra("EXTRA_POSITION", 0));
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager);
        // The pager's first child is taken to be the ImageView showing the first photo.
        assertShows(Color.BLUE, (ImageView) pager.getChildAt(0));
    }

    /** Recreated, the image pager shows one pager, not the restored one and a new one stacked. */
    @Test
    public void imagePagerRecreatedShowsOnePager() throws IOException {
        Track photo = track(file("Pictures/photo.png", png(Color.BLUE)), MediaType.PHOTO);
        // Built directly rather than through open, because recreate has to run between setup and
        // the check; no position extra is passed.
        Activity activity = Robolectric.buildActivity(ImagePagerActivity.class, new Intent(app, ImagePagerActivity.class)
                .putParcelableArrayListExtra("EXTRA_PHOTOS", new ArrayList<>(Arrays.asList(photo)))).setup().recreate().get();
        MediaHost.idle();
        // After recreate, conteinerImages must hold exactly one child.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.conteinerImages)).getChildCount());
    }

    @Test
    public void takePicturesFromGifShowsFrames() throws IOException {
        File gif = file("Pictures/anim.gif", gif());
        // The GIF gets its own media store row, with type 1 because the mime type guessed from the
        // .gif name starts with image/; EXTRA_INDEX carries the absolute path as a string.
        MediaHost.add(app, gif);
        Activity activity = open(TakePicturesFromGifActivity.class, new Intent()
                .putExtra("EXTRA_INDEX", gif.getAbsolutePath()));
        assertShows(Color.RED, (ImageView) activity.findViewById(R.id.imageview));
    }

    @Test
    public void videoPlayerListsVideos() throws IOException {
        Track clip = video();
        // The "64_48" resolution matches the width and height registered for the clip in video().
        clip.setResolution("64_48");
        Activity activity = open(VideoPlayerActivity.class, new Intent()
                .putParcelableArrayListExtra("EXTRA_VIDEOS", new ArrayList<>(Arrays.asList(clip)))
                .putExtra("EXTRA_POSITION", 0));
        // The list adapter must hold exactly the one video passed in EXTRA_VIDEOS.
        assertEquals(1, ((AdapterView<?>) activity.findViewById(R.id.hlv)).getAdapter().getCount());
    }

    @Test
    public void viewerShowsText() throws IOException {
        File text = file("Docs/notes.txt", "Hello from the notes".getBytes());
        Activity activity = open(ViewerTextActivity.class, new Intent()
                .putExtra("fileName", text.getAbsolutePath()).putExtra("title", "notes"));
        // Only containment is checked, so extra text around the file's content still passes.
        assertTrue(((TextView) activity.findViewById(R.id.content)).getText().toString()
                .contains("Hello from the notes"));
    }

    @Test
    public void makePlaylistAsksName() {
        // Only checks that the name field and the create button exist.
        assertHas(open(MakePlaylistActivity.class, new Intent()), R.id.playlist, R.id.create);
    }

    /** A playlist the user made, as the new-playlist screen's answer creates it. */
    private void playlist() {
        // Asserting the result makes a failed insert fail here, not later as a missing "Road trip"
        // row.
        assertTrue(MediaDbHelper.createPlaylist(app, "Road trip"));
    }

    @Test
    public void moveToPlaylistListsPlaylists() throws IOException {
        playlist();
        // Same file as song() but with no album art registered; the screen only has to list the
        // playlist.
        Track song = track(file("Music/song.mp3", "song".getBytes()), MediaType.MUSIC);
        assertShows(open(MoveToPlaylistActivity.class, new Intent().putExtra("EXTRA_TRACK", (Parcelable) song)),
                "Road trip");
    }

    @Test
    public void moveToPlaylistBatchListsPlaylists() throws IOException {
        playlist();
        Track song = track(file("Music/song.mp3", "song".getBytes()), MediaType.MUSIC);
        // The batch screen takes a list of id strings and the type's name rather than a Track.
        assertShows(open(MoveToPlaylistBatchActivity.class, new Intent()
                .putExtra("EXTRA_TRACK", new ArrayList<>(Arrays.asList(song.getId())))
                .putExtra("EXTRA_TYPE", MediaType.MUSIC.name())), "Road trip");
    }

    @Test
    public void moveToOtherPlaylistListsPlaylists() throws IOException {
        playlist();
        Track song = track(file("Music/song.mp3", "song".getBytes()), MediaType.MUSIC);
        assertShows(open(MoveToOtherPlaylistActivity.class, new Intent().putExtra("EXTRA_TRACK", (Parcelable) song)),
                "Road trip");
    }

    @Test
    public void moveToOtherPlaylistBatchListsPlaylists() {
        playlist();
        // Every extra is a string; the id "1" has no media row here, since only the listed
        // playlist is checked.
        assertShows(open(MoveToOtherPlaylistBatchActivity.class, new Intent().putExtra("ids", "1")
                .putExtra("type", MediaType.MUSIC.name()).putExtra("size", "1")), "Road trip");
    }

    @Test
    public void webSearchListShowsSavedQueries() {
        SearchQuery query = new SearchQuery();
        query.query = "robots";
        // The Handler is made on the test thread, and the idle that follows lets any work the save
        // runs or posts finish before the screen loads its queries.
        MediaDbHelper.saveSearchSetting(app, query, new android.os.Handler());
        MediaHost.idle();
        assertShows(open(WebSearchListActivity.class, new Intent()), "Query: robots");
    }
}
