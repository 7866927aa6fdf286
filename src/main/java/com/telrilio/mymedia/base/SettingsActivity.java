/*
 * Runs the app's settings screen. The activity fills its content with SettingsFragment, which
 * inflates the preference XML and attaches a listener to each entry. Each listener either persists
 * the value through AppSettings, copies it into a static field on AdActivity, or opens a dialog or
 * another activity. Changes that need follow-up work set the shared static flag settingsChanged;
 * onDestroy runs MediaUtils.applySettings once if the flag is set and then clears it. The options
 * menu launches camera, video and sound-recorder intents, and onActivityResult reacts to their
 * request codes; a new sound recording gets a title dialog that writes into its MediaStore row.
 */
package com.telrilio.mymedia.base;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;
import com.telrilio.mymedia.db.MediaDbHelper;
import com.telrilio.mymedia.service.SetupService;
import com.telrilio.mymedia.views.MyEditText;

import java.io.File;

import app.media.core.util.MediaUtils;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

    /**
     * Shared by the fragment's listeners, the rescan dialog and onDestroy. Because it is static, a
     * set flag outlives the fragment and is consumed only when onDestroy reads and resets it.
     */
    private static volatile boolean settingsChanged = false;

    /**
     * Static nested class, so it holds no implicit reference to the activity; listeners reach it
     * through getActivity() or the captured context instead.
     */
    @SuppressLint("ValidFragment")
    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every key looked up below must exist in this resource: findPreference returns null
            // for an unknown key, and the following cast and listener call would then throw.
            addPreferencesFromResource(R.xml.settings);

            final CheckBoxPreference sleepModeOff = (CheckBoxPreference) findPreference("sleep_mode_off");
            sleepModeOff.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Only persists the new value; it does not set settingsChanged, so this change
                    // alone does not trigger applySettings on exit.
                    AppSettings.instance.setSleepModeOff(getActivity(), (Boolean) newValue);
                    return true;
                }
            });

            final CheckBoxPreference portraitModeOff = (CheckBoxPreference) findPreference("portrait_mode_off");
            portraitModeOff.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean boolValue = (Boolean) newValue;
                    // The comparison reads the value held before the setter below runs, so the
                    // flag is raised only when the choice really differs, e.g. false to true, and
                    // not when the same value is re-selected.
                    if (AppSettings.portraitModeOff != boolValue) {
                        settingsChanged = true;
                    }
                    AppSettings.instance.setPortraitModeOff(getActivity(), boolValue);
                    return true;
                }
            });

            final CheckBoxPreference stopPlayMusicWhenOpenVideo = (CheckBoxPreference) findPreference("stop_play_music_when_open_video");
            stopPlayMusicWhenOpenVideo.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean boolValue = (Boolean) newValue;
                    AppSettings.instance.setStopPlayMusicWhenOpenVideo(getActivity(), boolValue);
                    return true;
                }
            });

            // Display labels indexed by a layout list's stored value. Each layout ListPreference
            // must hold an integer string within the array's range, e.g. "1" shows
            // layoutEntries[1]; a non-numeric value throws NumberFormatException and an
            // out-of-range one throws ArrayIndexOutOfBoundsException.
            final String[] layoutEntries = getResources().getStringArray(R.array.entries_layout);
            final ListPreference layoutArtistAlbum = (ListPreference) findPreference("layout_artists_albums");
            // getValue must already be set, from saved preferences or an XML default, because
            // Integer.valueOf rejects a null string.
            int value = Integer.valueOf(layoutArtistAlbum.getValue());
            layoutArtistAlbum.setSummary(layoutEntries[value]);
            // Returning true lets the preference persist newValue, but the summary is not
            // refreshed on its own, so the listener sets it from the same index. The layout is
            // also stored through AppSettings and flagged so applySettings runs on exit.
            layoutArtistAlbum.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Integer value = Integer.valueOf(newValue.toString());
                    AppSettings.instance.setLayoutArtistAlbum(getActivity(), value);
                    layoutArtistAlbum.setSummary(layoutEntries[value]);
                    settingsChanged = true;
                    return true;
                }
            });

            // The five remaining layout lists repeat this pattern with their own AppSettings
            // setter; value is reused as a scratch variable for each initial summary.
            final ListPreference layoutMusic = (ListPreference) findPreference("layout_music");
            value = Integer.valueOf(layoutMusic.getValue());
            layoutMusic.setSummary(layoutEntries[value]);
            layoutMusic.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Integer value = Integer.valueOf(newValue.toString());
                    AppSettings.instance.setLayoutMusic(getActivity(), value);
                    layoutMusic.setSummary(layoutEntries[value]);
                    settingsChanged = true;
                    return true;
                }
            });

            final ListPreference layoutVideo = (ListPreference) findPreference("layout_video");
            value = Integer.valueOf(layoutVideo.getValue());
            layoutVideo.setSummary(layoutEntries[value]);
            layoutVideo.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Integer value = Integer.valueOf(newValue.toString());
                    AppSettings.instance.setLayoutVideo(getActivity(), value);
                    layoutVideo.setSummary(layoutEntries[value]);
                    settingsChanged = true;
                    return true;
                }
            });

            final ListPreference layoutImage = (ListPreference) findPreference("layout_image");
            value = Integer.valueOf(layoutImage.getValue());
            layoutImage.setSummary(layoutEntries[value]);
            layoutImage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Integer value = Integer.valueOf(newValue.toString());
                    AppSettings.instance.setLayoutImage(getActivity(), value);
                    layoutImage.setSummary(layoutEntries[value]);
                    settingsChanged = true;
                    return true;
                }
            });

            final ListPreference layoutFiles = (ListPreference) findPreference("layout_files");
            value = Integer.valueOf(layoutFiles.getValue());
            layoutFiles.setSummary(layoutEntries[value]);
            layoutFiles.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Integer value = Integer.valueOf(newValue.toString());
                    AppSettings.instance.setLayoutFiles(getActivity(), value);
                    layoutFiles.setSummary(layoutEntries[value]);
                    settingsChanged = true;
                    return true;
                }
            });

            final ListPreference layoutFolders = (ListPreference) findPreference("layout_folders");
            value = Integer.valueOf(layoutFolders.getValue());
            layoutFolders.setSummary(layoutEntries[value]);
            layoutFolders.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Integer value = Integer.valueOf(newValue.toString());
                    AppSettings.instance.setLayoutFolders(getActivity(), value);
                    layoutFolders.setSummary(layoutEntries[value]);
                    settingsChanged = true;
                    return true;
                }
            });

            Preference shareMyApp = findPreference("share_app");
            // Shares a plain-text store link built from the package name. createChooser makes the
            // system show the app picker each time, using the string resource as its title.
            shareMyApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_share_app_summary));
                    i.putExtra(Intent.EXTRA_TEXT,
                            "https://market.android.com/details?id="
                                    + getActivity().getApplicationContext().getPackageName()
                    );

                    startActivity(Intent.createChooser(i, getString(R.string.settings_share_app)));

                    // Returning false reports the click as not handled, so any default click
                    // behaviour of the preference still runs.
                    return false;
                }
            });

            findPreference("all_app").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), MyAppActivity.class));
                    return false;
                }
            });

            // This toggle and the similar ones below update only an in-memory static field on
            // AdActivity. The checkbox persists its own value because the listener returns true.
            // None of them sets settingsChanged.
            final CheckBoxPreference bookReaderSection = (CheckBoxPreference) findPreference("main_book_reader_section");
            bookReaderSection.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    AdActivity.bookReaderSection = (Boolean) newValue;
                    return true;
                }
            });

            final CheckBoxPreference openHtmlReader = (CheckBoxPreference) findPreference("open_html_reader");
            openHtmlReader.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    AdActivity.openHtmlReader = (Boolean) newValue;
                    return true;
                }
            });

            final CheckBoxPreference openDocReader = (CheckBoxPreference) findPreference("open_doc_reader");
            openDocReader.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    AdActivity.openDocReader = (Boolean) newValue;
                    return true;
                }
            });

            final CheckBoxPreference mainImageViewer = (CheckBoxPreference) findPreference("main_image_viewer");
            mainImageViewer.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    AdActivity.openImagesInViewer = (Boolean) newValue;
                    return true;
                }
            });

            final CheckBoxPreference mainVideoViewer = (CheckBoxPreference) findPreference("main_video_viewer");
            mainVideoViewer.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    AdActivity.playVideosInPlayer = (Boolean) newValue;
                    return true;
                }
            });

            final CheckBoxPreference excludeNoType = (CheckBoxPreference) findPreference("exclude_no_type");
            excludeNoType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    AdActivity.excludeNoType = (Boolean) newValue;
                    return true;
                }
            });

            final CheckBoxPreference switchToNextVideo = (CheckBoxPreference) findPreference("switch_to_next_video");
            switchToNextVideo.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    AdActivity.switchToNextVideo = (Boolean) newValue;
                    return true;
                }
            });

            final CheckBoxPreference openInAllFilesVideo = (CheckBoxPreference) findPreference("open_in_all_files_video");
            openInAllFilesVideo.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    AdActivity.openVideosFromFiles = (Boolean) newValue;
                    return true;
                }
            });

            final CheckBoxPreference openInAllFilesImage = (CheckBoxPreference) findPreference("open_in_all_files_image");
            openInAllFilesImage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    AdActivity.openImagesFromFiles = (Boolean) newValue;
                    return true;
                }
            });

            final CheckBoxPreference jpegFileFormat = (CheckBoxPreference) findPreference("save_image_as_jpeg");
            jpegFileFormat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    AdActivity.useJpegFormat = (Boolean) newValue;
                    return true;
                }
            });

            // The activity is captured once here. It is shared by the text-type listeners, the
            // rescan dialog and the privacy link.
            final Context context = getActivity();

            final Preference text = findPreference("main_text_reader_types");
            text.setOnPreferenceClickListener(new TextTypesPreferenceClickListener(context, text));
            // Shows the stored extension list, using the same default string that the click
            // listener pre-fills, so summary and dialog agree before the first save.
            text.setSummary(MediaUtils.getStringPreference(context, "text_types", "txt xml csv log"));

            final Preference scanText = findPreference("main_text_reader_types_scan");
            scanText.setOnPreferenceClickListener(new TextTypesScanPreferenceClickListener(context, scanText));
            scanText.setSummary(MediaUtils.getStringPreference(context, "text_types_scan", "txt xml csv log"));

            final Preference rescan = findPreference("rescan");
            rescan.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // Sums the sizes of the files directly inside the app's private "index"
                    // directory, without descending into subdirectories. If listFiles fails or
                    // returns null, the exception is swallowed and size keeps whatever was added
                    // so far, possibly 0.
                    final File path = getActivity().getDir("index", Context.MODE_PRIVATE);
                    int size = 0;
                    try {
                        // For example, files of 1000 and 2500 bytes give size 3500, which
                        // formatSize turns into readable text for the dialog.
                        for(File f: path.listFiles()) {
                            size += f.length();
                        }
                    } catch (Exception e) {}

                    String formatSize = MediaUtils.formatSize(size);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.settings_rescan);
                    // Message text is the rescan prompt, the total-size label, a space, and the
                    // formatted size.
                    builder.setMessage(getString(R.string.dialog_rescan) + getString(R.string.total_size) + " " + formatSize);

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Disabling the entry stops a second clear from being started from
                            // this screen. clearIndex runs on a new thread so the database work
                            // stays off the UI thread.
                            rescan.setEnabled(false);
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    MediaDbHelper.clearIndex(context, 0);
                                }
                            }).start();

                            // Set on the UI thread as soon as the thread is started, without
                            // waiting for clearIndex to finish.
                            settingsChanged = true;
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog. dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();

                    return false;
                }
            });

            final CheckBoxPreference searchTextSection = (CheckBoxPreference) findPreference("search_text_section");
            searchTextSection.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    AdActivity.searchTextSection = (Boolean) newValue;
                    return true;
                }
            });

            final CheckBoxPreference mainBrowserWeb = (CheckBoxPreference) findPreference("main_browser_web");
            mainBrowserWeb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    AdActivity.openWebInApp = (Boolean) newValue;
                    return true;
                }
            });

            Preference rateApp = findPreference("rate_app");
            rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Same store link as the share entry, opened directly with ACTION_VIEW instead
                    // of being sent as text.
                    String str = "https://market.android.com/details?id="
                            + getActivity().getApplicationContext().getPackageName();

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                    startActivity(i);

                    return false;
                }
            });

            CheckBoxPreference playbarVisible = (CheckBoxPreference) findPreference("settings_playbar_visible");
            playbarVisible.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Unlike the other AdActivity toggles, this one also raises settingsChanged so
                    // applySettings runs when the screen closes.
                    AdActivity.playerBarVisible = (Boolean) newValue;
                    settingsChanged = true;
                    return true;
                }
            });

            findPreference("privacy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    MediaUtils.showPrivacyPolicy(context);
                    return false;
                }
            });
        }

    }

    /**
     * Loads the current title of the MediaStore row at uri and shows an edit dialog pre-filled
     * with it. OK writes the title and artist, plus the album when recordMode is true. In
     * recordMode, Cancel still writes the album, so a recording is tagged whichever of the two
     * buttons is pressed.
     */
    private void editTitle(Uri uri, final boolean recordMode) {
        ContentResolver cr = getContentResolver();
        Cursor c = cr.query(uri, null, null, null, null);
        // A null cursor ends the method quietly, and no dialog is shown.
        if (c == null) {
            return;
        }

        String name = "";
        // An empty cursor leaves name as "", so the field starts blank.
        if (c.moveToFirst()) {
            name = c.getString(
                    c.getColumnIndex(MediaStore.MediaColumns.TITLE)
            );
        }
        c.close();

        LayoutInflater infl = LayoutInflater.from(this);

        View dialogView = infl.inflate(R.layout.dialog_name, null);
        final MyEditText nameEdit = (MyEditText) dialogView.findViewById(R.id.name);

        nameEdit.setText(name);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_name);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = nameEdit.getText().toString();
                // An empty field is replaced by the "unknown" string, so the row never receives an
                // empty title from this button.
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.unknown);
                }

                // The constructor argument is only an initial size hint; the record branch puts
                // three values and the map grows to hold them.
                ContentValues cv = new ContentValues(2);
                if (recordMode) {
                    cv.put(MediaStore.MediaColumns.TITLE, title);
                    cv.put(MediaStore.Audio.AudioColumns.ARTIST, "My");
                    cv.put(MediaStore.Audio.AudioColumns.ALBUM, "Recorder");
                } else {
                    cv.put(MediaStore.Audio.AudioColumns.ARTIST, "My");
                    cv.put(MediaStore.MediaColumns.TITLE, title);
                }

                ContentResolver cr = getContentResolver();
                cr.update(uri, cv, null, null);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = nameEdit.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.unknown);
                }

                // Cancel leaves title and artist untouched; only in recordMode is the album
                // written before the dialog is dismissed.
                ContentValues cv = new ContentValues(1);
                if (recordMode) {
                    cv.put(MediaStore.Audio.AudioColumns.ALBUM, "Recorder");

                    ContentResolver cr = getContentResolver();
                    cr.update(uri, cv, null, null);
                }

                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // The inflated layout is attached to the built dialog before show, so the edit field
        // appears inside it.
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Both resolveActivity and MediaUtils.isIntentAvailable must pass before launching; otherwise
     * a short error toast is shown. Request code 130 is matched in onActivityResult.
     */
    private void startVideoCapture() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null
                && MediaUtils.isIntentAvailable(this, cameraIntent)) {
            startActivityForResult(cameraIntent, 130);
        } else {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request code 120 makes onActivityResult open the title editor in record mode for the
     * returned recording.
     */
    public void startSoundRecorder() {
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);

        if (MediaUtils.isIntentAvailable(this, intent)) {
            startActivityForResult(intent, 120);
        } else {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Started without a request code, so onActivityResult never sees it and no toast follows.
     */
    public void startStillCamera() {
        Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        if (MediaUtils.isIntentAvailable(this, cameraIntent)) {
            startActivity(cameraIntent);
        } else {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request code 110 gets only a "photo created" toast in onActivityResult.
     */
    public void startImageCapture() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (MediaUtils.isIntentAvailable(this, cameraIntent)) {
            startActivityForResult(cameraIntent, 110);
        } else {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed captures return here, before data is touched.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Read for every OK result, although only the recorder case uses the uri.
        Uri uri = data.getData();

        // Cases that assign message break out to the shared toast below. The video case shows its
        // own toast, starts SetupService and returns; unknown request codes return silently.
        int message;
        switch (requestCode) {
            case 120:
                // The title dialog opens over the activity, and the "audio created" toast below
                // appears at the same time.
                editTitle(uri, true);
                message = R.string.audio_created;
                break;

            case 130:
                Toast.makeText(this, R.string.video_created, Toast.LENGTH_SHORT).show();
                startService(new Intent(this, SetupService.class));
                return;

            case 110:
                message = R.string.photo_created;
                break;

            default:
                return;
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is configured before super.onCreate; any exception from it is swallowed
        // so the screen still opens.
        ActionBar actionBar = getActionBar();

        if (null != actionBar) {
            try {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
            } catch (Exception e) {}
        }

        super.onCreate(savedInstanceState);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace, rather than add, swaps out a fragment restored after recreation instead of
        // stacking a second one over it.
        ft.replace(android.R.id.content, new SettingsFragment());
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // applySettings runs at most once per activity instance, however many flagged changes were
        // made. The reset afterwards lets the next instance start clean.
        if (settingsChanged) {
            MediaUtils.applySettings(this);
        }

        settingsChanged = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate simply finishes this activity.
            case android.R.id.home:
                finish();
                return true;

            case R.id.cameraCapture:
                startStillCamera();
                return true;

            case R.id.imageCapture:
                startImageCapture();
                return true;

            case R.id.videoCapture:
                startVideoCapture();
                return true;

            case R.id.recorder:
                startSoundRecorder();
                return true;

            case R.id.myApp:
                startActivity(new Intent(this, ChooseAppActivity.class));
                return true;

            default:
                // Unmatched items go to the superclass, which reports them as not handled.
                return super.onOptionsItemSelected(item);
        }
    }
}
