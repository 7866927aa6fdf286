/*
 * Hosts the main screen's shared toolbar, menu and filter for the media pages, and runs batch
 * actions on whatever items are selected in the page shown in the conteiner area. Clicks on the
 * toolbar buttons and on the inflated menus all go to the one onClick switch. For a batch action,
 * getSelectedItems closes the submenu, takes the selection from the list page's adapter and clears
 * it there. The action then runs on that selection: a dialog, a directory chooser, the share sheet
 * or another activity. The host activity must be a PlayerBarActivity, because player-bar handling
 * casts getActivity() to that type.
 */
package com.telrilio.mymedia.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import app.media.adapter.FoldersAdapter;
import app.media.adapter.SelectableCursorAdapter;
import app.audio.fragment.MusicFragment;
import app.media.browse.FoldersFragment;
import app.media.browse.MediaListFragment;
import app.favorite.FavoriteFragment;
import app.ui.files.FilesFragment;
import app.media.core.model.MediaSelection;
import app.media.core.model.MediaType;
import app.search.SearchFragment;
import app.media.core.util.DirectoryChooser;
import app.media.core.util.MediaUtils;
import app.video.browse.VideoFilterFragment;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.db.MediaDbHelper;
import com.telrilio.mymedia.image.ImageSpinnerFragment;
import com.telrilio.mymedia.layout.MoveToOtherPlaylistBatchActivity;
import com.telrilio.mymedia.views.MyEditText;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

/**
 * Base class for the top-level pages; subclasses supply sortItems and may set layoutId before
 * onCreateView inflates it.
 */
public abstract class MainPageFragment extends BaseMediaFragment implements View.OnClickListener {
    /**
     * Layout inflated by onCreateView; the constructor defaults it to fragment_main.
     */
    protected int layoutId;
    protected ImageButton switchPlayerButton;
    protected ImageButton menuButton;
    protected FrameLayout submenuContainer;
    protected ImageButton filterButton;
    protected ImageButton sortButton;
    protected RelativeLayout filterSection;
    protected Button filterCloseButton;
    protected MyEditText filterEdit;
    protected Spinner sortSpinner;
    protected ArrayAdapter<String> filterAdapter;


    public MainPageFragment(){
        this.layoutId= R.layout.fragment_main;
    }


    /**
     * Flips the host's player bar between shown and hidden, and swaps the button icon to match:
     * ic_open_bar while the bar is hidden, ic_close_bar while it is shown. Does nothing if the
     * activity has no player bar.
     */
    protected void togglePlayerBar(){
        LinearLayout playerBar= getPlayerBarActivity().getPlayerBar();
        if (playerBar !=null){
            if(playerBar.getVisibility()==View.VISIBLE){
                MediaUtils.hideView(playerBar);
                switchPlayerButton.setImageResource(R.drawable.ic_open_bar);
            }else{
                MediaUtils.showView(playerBar);
                switchPlayerButton.setImageResource(R.drawable.ic_close_bar);
            }
        }
    }
    /**
     * Returns true only when it actually hid a visible bar, which handleBackPressed uses to tell
     * whether the back press was consumed.
     */
    protected boolean closePlayerBar(){
        LinearLayout playerBar= getPlayerBarActivity().getPlayerBar();
        if (playerBar !=null && playerBar.getVisibility()==View.VISIBLE){
            MediaUtils.hideView(playerBar);
            switchPlayerButton.setImageResource(R.drawable.ic_open_bar);
            return true;
        }
        return false;
    }
    /**
     * Replaces the R.id.main slot through this fragment's own manager; a null fragment is ignored
     * and nothing is committed.
     */
    protected void changeMainPage(Fragment fragment){
        if (fragment!=null) {
            Log.i("changeMainPage", fragment.getClass().getSimpleName());
            getFragmentManager().beginTransaction()
                    .replace(R.id.main, fragment)
                    .commit();
        }
    }
    /**
     * Unlike changeMainPage, this goes through the activity's manager and targets the
     * R.id.conteiner slot that getSelectedItems and the filter watcher read from.
     */
    protected void changeContentPage(Fragment fragment){
        Log.i("changePage", "changePage");
        if (fragment!=null){
            getActivity().getFragmentManager().beginTransaction()
                    .replace(R.id.conteiner, fragment)
                    .commit();
        }
    }

    /**
     * The cast throws ClassCastException if this fragment is hosted by any activity that is not a
     * PlayerBarActivity.
     */
    private PlayerBarActivity getPlayerBarActivity(){return (PlayerBarActivity)getActivity();}


    /**
     * Empties the container first so repeated presses do not stack menus. Every item's click then
     * goes to this fragment's onClick.
     */
    private void showMenu(){
        submenuContainer.removeAllViews();
        View menuContent=getActivity().getLayoutInflater().inflate(R.layout.menu,null);

        View menuFolders=menuContent.findViewById(R.id.menuFolders);
        View menuSettings=menuContent.findViewById(R.id.menuSetting);
        View menuMusic=menuContent.findViewById(R.id.menuMusic);
        View menuVideo=menuContent.findViewById(R.id.menuVideo);
        View menuImage=menuContent.findViewById(R.id.menuImager);

        View menuFiles=menuContent.findViewById(R.id.menuFiles);
        View menuFavorites=menuContent.findViewById(R.id.menuFavorite);
        View searchMenu=menuContent.findViewById(R.id.menuSearch);

        menuFolders.setOnClickListener(this);
        menuSettings.setOnClickListener(this);

        menuMusic.setOnClickListener(this);
        menuVideo.setOnClickListener(this);
        menuImage.setOnClickListener(this);

        menuFiles.setOnClickListener(this);
        menuFavorites.setOnClickListener(this);
        searchMenu.setOnClickListener(this);
        submenuContainer.addView(menuContent);
        MediaUtils.showView(submenuContainer);
    }
    private void closeFilter(){
        MediaUtils.hideView(filterSection);
        MediaUtils.hideKeyboard(getActivity(),filterEdit);
    }
    /**
     * Closing the player bar here means that opening any page or running a batch action also hides
     * the bar.
     */
    private void clearSubmenu(){
        submenuContainer.removeAllViews();
        MediaUtils.hideView(submenuContainer);
        closePlayerBar();
    }
    /**
     * Closes the menu before the swap so the new page does not open under a lingering submenu.
     */
    private void openSubPage(BaseMediaFragment fragment){
        clearSubmenu();
        changeMainPage(fragment);
    }
    /**
     * Hands the selection to MediaDbHelper.removeMedia on the calling thread; with no selection
     * nothing happens.
     */
    private void likeItems(){
        MediaSelection ids=getSelectedItems();
        if (ids!=null){
            MediaDbHelper.removeMedia(getActivity(),ids);
        }
    }

    // Takes the selection from the list page shown in the container and clears it there.
    private MediaSelection getSelectedItems(){
        // Runs even when there turns out to be no selection, so choosing any batch action always
        // closes the menu.
        clearSubmenu();
        MediaSelection selectedItems=null;
        Fragment currentpage=getFragmentManager().findFragmentById(R.id.conteiner);
        // The playlist is built before the selection is cleared; reversing these two calls would
        // yield an empty selection.
        if(currentpage instanceof CursorListFragment){
           SelectableCursorAdapter adapt=((CursorListFragment)currentpage).getAdapter();
            if (adapt==null) {
                return selectedItems;
            }
            selectedItems = adapt.buildPlaylist();
            adapt.clearSelection();
        }
        else if(currentpage instanceof MediaListFragment){
            FoldersAdapter filesAdapt=((MediaListFragment)currentpage).getAdapter();
            if (filesAdapt==null) {
                return selectedItems;
            }
            selectedItems = filesAdapt.buildFolderPlaylist();
            filesAdapt.clearSelection();
        }
        else {
            // Any other page type has no selectable adapter, so null is returned and every caller
            // then skips its action.
            return selectedItems;
        }
        Log.i("menuDelete()",selectedItems.toString());
        return selectedItems;
    }
    /**
     * Asks for confirmation before deleting. For 3 selected items the message is the
     * remove_from_phone text, then "3", then the items text and " ?".
     */
    private void deleteItems(){
        MediaSelection ids=getSelectedItems();
        if (ids!=null){
            final Activity activity= getActivity();
            final MediaSelection selection=ids;
            AlertDialog.Builder builder= new AlertDialog.Builder(activity);
            final String title=activity.getString(R.string.remove_from_phone);
            builder.setTitle(title);
            builder.setMessage(title+" "+selection.getItems().size()+" "+activity.getString(R.string.items)+" ?");
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The background removal gets the application context, which is not tied to
                    // this activity's lifetime.
                    MediaDbHelper.removeMediaInBackground(getActivity().getApplicationContext(),selection);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();

            dialog.show();

        }
    }
    /**
     * The selection map holds ids as keys and file paths as values; both are copied into Pairs
     * before the chooser opens, so the callback works on a snapshot.
     */
    private void moveToFolder(){
        MediaSelection ids=getSelectedItems();
        if (ids!=null){
            final ArrayList<Pair> pairs= new ArrayList<>();
            for (Map.Entry<String,String> entry:ids.getItems().entrySet()){
                pairs.add(Pair.create(entry.getKey(),entry.getValue()));
            }
            DirectoryChooser dialog= new DirectoryChooser(getActivity(), new DirectoryChooser.OnDirectoryChosenListener() {
                @Override
                public void onDirectoryChosen(String directory) {
                    Log.i("onChosenDir()",""+directory);
                    MediaUtils.moveFiles(getActivity(),directory,pairs);
                }

            });
            dialog.show();

        }
    }
    /**
     * Only the paths (map values) are needed for copying; the ids are dropped.
     */
    private void copyToFolder(){
        MediaSelection selection=getSelectedItems();
        if (selection!=null){
            final ArrayList<String> items= new ArrayList<>(selection.getItems().values());
            DirectoryChooser dialog= new DirectoryChooser(getActivity(), new DirectoryChooser.OnDirectoryChosenListener() {
                @Override
                public void onDirectoryChosen(String directory) {
                    Log.i("onChosenDir()",""+directory);
                    MediaUtils.copyFiles(getActivity(),directory,items);
                }
            });
            dialog.show();

        }

    }
    /**
     * Joins the ids (map keys) with commas, so keys 5, 9 and 12 give "5,9,12" and a size extra of
     * "3". The request code passed to startActivityForResult is 40.
     */
    private void moveToPlaylist(){
        MediaSelection selection=getSelectedItems();
        if(selection!=null){
            Activity activity=getActivity();
            ArrayList<String> items = new ArrayList<>(selection.getItems().keySet());
            StringBuilder sb= new StringBuilder();
            for (int i=0;i<items.size();i++){
                sb.append(items.get(i));
                if (i+1<items.size())
                    sb.append(",");
            }
            MediaType type=selection.getMediaType();
            Intent intent=new Intent(activity, MoveToOtherPlaylistBatchActivity.class);
            intent.putExtra("ids",sb.toString());
            // Sent as the enum constant's name() so the receiving activity can rebuild the
            // MediaType from the string.
            intent.putExtra("type", type.name());
            intent.putExtra("size",""+items.size());
            startActivityForResult(intent,40);

        }

    }

    /**
     * Runs in two steps: choose the target directory first, then ask for the archive name in a
     * second dialog opened from the chooser callback.
     */
    private void createArchive() {
        MediaSelection selection=getSelectedItems();
        if(selection!=null){
            final Activity activity=getActivity();
            final ArrayList<String> items = new ArrayList<>(selection.getItems().values());

            DirectoryChooser dialog= new DirectoryChooser(getActivity(), new DirectoryChooser.OnDirectoryChosenListener() {
                @Override
                public void onDirectoryChosen(final String directory) {
                    Log.i("onChosenDir()",""+directory);

                    View layout=LayoutInflater.from(activity).inflate(R.layout.dialog_name,null);
                    final MyEditText nameEdit= (MyEditText)layout.findViewById(R.id.name);
                    // Pre-fills the name with the current time in the pattern yyyy-MM-dd-HH-mm-ss,
                    // so the user can accept it unchanged.
                    SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                    String date= sdf.format(new Date());
                    nameEdit.setText(date);
                    AlertDialog.Builder builder= new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.title_name);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String text= nameEdit.getText().toString();
                            // If the user empties the field, a fresh timestamp from the moment of
                            // confirming is used instead of the pre-filled one.
                            if(TextUtils.isEmpty(text)){
                                SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                                text= sdf.format(new Date());
                            }
                            MediaUtils.createArchive(getActivity(),directory,items,text);

                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    // The custom name layout is attached after create() and before show().
                    dialog.setView(layout);
                    dialog.show();
                }
            });
            dialog.show();

        }

    }

    /**
     * Builds an ACTION_SEND_MULTIPLE intent carrying one content URI per selected path, with a
     * MIME type taken from the media type.
     */
    private void shareItems(){
        MediaSelection selection=getSelectedItems();
        if (selection!=null) {
            ArrayList<Uri> uris = new ArrayList<>();
            Collection<String> paths = selection.getItems().values();
            MediaType type = selection.getMediaType();
            String typeFile;
            Intent shareIntent = new Intent();
            final Activity activity = getActivity();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share files.");
            switch (type) {
                case FILES:
                case ALL_TYPES: {
                    // Guesses a MIME type from each file name's extension and keeps the distinct
                    // non-empty ones. For example, a.jpg and b.jpg give one type, image/jpeg,
                    // while a.jpg and b.mp3 give two types and lead to the zip offer below.
                    HashSet<String> typeFiles = new HashSet<>();
                    String typeFi = null;
                    for (String p : paths) {
                        typeFi = URLConnection.guessContentTypeFromName(p);
                        if (!TextUtils.isEmpty(typeFi))
                            typeFiles.add(typeFi);
                    }
                    // Mixed content types are offered as a single zip archive instead.
                    if (typeFiles.size() > 1) {
                        AlertDialog.Builder dialog=new AlertDialog.Builder(activity);
                        dialog.setTitle(R.string.share_zip_archive);
                        dialog.setMessage(R.string.share_zip_archive_msg);
                        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                                String name = "share_" + sdf.format(new Date());
                                ArrayList<String> files = new ArrayList<String>(selection.getItems().values());
                                MediaUtils.shareAsArchive(activity, files, name);
                            }
                        });
                        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.create().show();
                        // Returns without sending the intent; if the user confirms, shareAsArchive
                        // takes over with a name of "share_" plus the timestamp.
                        return;
                    }
                    // typeFi holds the guess for the last path in the loop. If that last name has
                    // no recognized extension, no type is set on the intent, even when earlier
                    // paths had one.
                    Log.i("typeFile", (typeFile = typeFi) + "");
                    if (!TextUtils.isEmpty(typeFile)) {
                        shareIntent.setType(typeFile);
                    }
                    break;
                }
                case PHOTO:
                    shareIntent.setType("image/*");
                    break;
                case MUSIC:
                    shareIntent.setType("audio/*");
                    break;
                case VIDEO:
                    shareIntent.setType("video/*");
                    break;
            }
            for (String path : paths) {
                File file = new File(path);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                            getActivity().getPackageName() + ".fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                uris.add(uri);
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // The share is started only if some activity can handle the intent; otherwise a
            // cannot_share toast is shown.
            if (MediaUtils.isIntentAvailable(activity, shareIntent)) {
                startActivity(shareIntent);
            } else {
                Toast.makeText(activity, R.string.cannot_share, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Called when the sort button is pressed; each subclass decides how its page sorts.
     */
    protected abstract void sortItems();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records which top-level page is open as an index under "SELECTED_PAGE": music 0, video
        // 1, image 2, files 3, folders 4, favorites 5, search 6.
        setRetainInstance(false);
        int selectedPage=0;
        Class currentClass=getClass();
        // These are exact class comparisons, so a subclass of a listed page, or any unlisted
        // class, saves 0, the same value as the music page.
        if(currentClass==MusicFragment.class){
            selectedPage=0;
        }
        else if(currentClass==VideoFilterFragment.class){
            selectedPage=1;
        }
        else if(currentClass== ImageSpinnerFragment.class){
           selectedPage=2;
        }
        else if(currentClass==FilesFragment.class){
            selectedPage=3;
        }
        else if(currentClass==FoldersFragment.class){
            selectedPage=4;
        }
        else if(currentClass==FavoriteFragment.class){
            selectedPage=5;
        }
        else if(currentClass==SearchFragment.class){
            selectedPage=6;
        }
        MediaUtils.saveInt(getActivity(),"SELECTED_PAGE",selectedPage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The switch, menu and submenu views are used without null checks and must exist in every
        // layout used. The filter and sort views are optional and wired only when present.
        View rootView=inflater.inflate(layoutId,container,false);
        switchPlayerButton=(ImageButton)rootView.findViewById(R.id.switchPlayerBar);
        menuButton=(ImageButton)rootView.findViewById(R.id.menuButton);
        filterButton=(ImageButton)rootView.findViewById(R.id.filterButton);
        sortButton=(ImageButton) rootView.findViewById(R.id.sortButton);
        submenuContainer=(FrameLayout) rootView.findViewById(R.id.conteinerSubmenu);
        // Both the submenu and the filter section start hidden and are shown only by showMenu,
        // showMultiSelectMenu or showFilter.
        MediaUtils.hideView(submenuContainer);
        filterEdit=(MyEditText)rootView.findViewById(R.id.filterEdit);
        filterCloseButton=(Button)rootView.findViewById(R.id.filterClose);
        filterSection=(RelativeLayout)rootView.findViewById(R.id.filterSec);
        MediaUtils.hideView(filterSection);
            switchPlayerButton.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            submenuContainer.setOnClickListener(this);
        if(filterEdit!=null)
            setupFilterWatcher();
        if(filterCloseButton!=null)
            filterCloseButton.setOnClickListener(this);
        if(filterButton!=null)
            filterButton.setOnClickListener(this);
        if (sortButton!=null)
            sortButton.setOnClickListener(this);

        Log.i("onCreateView","");
        return rootView;
    }
    /**
     * Hides the player bar before showing the filter section, so the two are not shown at the same
     * time.
     */
    private void showFilter() {
        closePlayerBar();
        MediaUtils.showView(filterSection);
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click for the toolbar, the main menu and the multi-select menu by view
        // id.
        switch (v.getId()){
            case R.id.menuMusic:
                openSubPage(new MusicFragment());
                break;
            case R.id.menuVideo:
                openSubPage(new VideoFilterFragment());
                break;
            case R.id.menuImager:
                openSubPage(new ImageSpinnerFragment());
                break;
            case R.id.menuFiles:
                openSubPage(new FilesFragment());
                break;
            case R.id.menuFolders:
                openSubPage(new FoldersFragment());
                break;
            case R.id.menuFavorite:
                openSubPage(new FavoriteFragment());
                break;
            case R.id.menuDelete:{
                deleteItems();
                break;
            }
            case R.id.menuLike:{
                likeItems();
                break;
            }
            case R.id.menuMoveToFolder:{
                // The toast appears before moveToFolder checks the selection, so it shows even
                // when nothing is selected; the copy and archive cases behave the same way.
                Toast.makeText(getActivity(), R.string.move_to_folder, Toast.LENGTH_SHORT).show();
                moveToFolder();
                break;
            }
            case R.id.menuMoveToPlaylist:{
                moveToPlaylist();
                break;
            }
            case R.id.menuShare:{
                shareItems();
                break;
            }
            case R.id.menuCopyToFolder:{
                Toast.makeText(getActivity(), R.string.copy_to_folder, Toast.LENGTH_SHORT).show();
                copyToFolder();
                break;
            }
            case R.id.menuCreateArchive:{
                Toast.makeText(getActivity(), R.string.create_zip_files, Toast.LENGTH_SHORT).show();
                createArchive();
                break;
            }
            case R.id.sortButton:{
                sortItems();
                break;
            }
            case R.id.switchPlayerBar:{
                togglePlayerBar();
                break;
            }
            case R.id.menuButton:{
                showMenu();
                break;
            }
            case R.id.menuSearch:{
                openSubPage(new SearchFragment());
                break;
            }
            case R.id.filterClose: {
                closeFilter();
                break;
            }
            case R.id.filterButton: {
                showFilter();
                break;
            }
            case R.id.menuSetting:{
                clearSubmenu();
                // The submenu is cleared first, so it is already closed when the user returns from
                // the settings screen.
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            }
        }
    }

    // Returns true when an open submenu or player bar was closed.
    @Override
    public boolean handleBackPressed(){
        // If the submenu is open, it is closed and the current page's selection is dropped without
        // running any action.
        boolean result=false;
        int visible=submenuContainer.getVisibility();
        if(visible==View.VISIBLE){
            result=true;
            clearSubmenu();
            Fragment currentpage=getFragmentManager().findFragmentById(R.id.conteiner);
            if(currentpage instanceof CursorListFragment){
                SelectableCursorAdapter adapt=((CursorListFragment)currentpage).getAdapter();
                if (adapt!=null) {
                    adapt.clearSelection();
                }
            }
            else if(currentpage instanceof MediaListFragment){
                FoldersAdapter adapt=((MediaListFragment)currentpage).getAdapter();
                if (adapt!=null) {
                    adapt.clearSelection();
                }
            }
        }
        // closePlayerBar() is evaluated first so it always runs; with result first,
        // short-circuiting would skip it. When the submenu was open, clearSubmenu has already
        // hidden the bar, so this call returns false and result supplies the true.
        return closePlayerBar()||result;
    }

    /**
     * Shows the batch-action menu in the submenu area, replacing whatever menu was there.
     * MediaUtils.enterMultiSelectMode is called first with the activity and 100.
     */
    public void showMultiSelectMenu(){
        MediaUtils.enterMultiSelectMode(getActivity(),100);

        submenuContainer.removeAllViews();
        View menuContent=getActivity().getLayoutInflater().inflate(R.layout.menu_multiselect,null);
        View deleteMenu=menuContent.findViewById(R.id.menuDelete);
        View likeMenu=menuContent.findViewById(R.id.menuLike);
        View shareMenu=menuContent.findViewById(R.id.menuShare);
        View moveToFolderMenu=menuContent.findViewById(R.id.menuMoveToFolder);
        View copyToFolderMenu=menuContent.findViewById(R.id.menuCopyToFolder);
        View createArchive=menuContent.findViewById(R.id.menuCreateArchive);
        createArchive.setOnClickListener(this);
        copyToFolderMenu.setOnClickListener(this);
        moveToFolderMenu.setOnClickListener(this);
        deleteMenu.setOnClickListener(this);
        shareMenu.setOnClickListener(this);
        likeMenu.setOnClickListener(this);
        View moveToPlaylistMenu=menuContent.findViewById(R.id.menuMoveToPlaylist);
        // Only the exact FavoriteFragment class gets the unlike icon and a wired, visible
        // move-to-playlist item. On every other page that item keeps its layout visibility and has
        // no click listener.
        if (getClass()== FavoriteFragment.class){
            ImageButton btn=(ImageButton)likeMenu;
            btn.setImageResource(R.drawable.ic_unlike);
            moveToPlaylistMenu.setVisibility(View.VISIBLE);
            moveToPlaylistMenu.setOnClickListener(this);
        }
        submenuContainer.addView(menuContent);
        MediaUtils.showView(submenuContainer);
    }

    /**
     * Only called when the layout has a filterEdit. Each edit sends the whole current text to the
     * conteiner page's applyFilter. Pages that are neither CursorListFragment nor
     * MediaListFragment are left unfiltered.
     */
    protected void setupFilterWatcher(){
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Fragment currentpage=getActivity().getFragmentManager().findFragmentById(R.id.conteiner);
                if(currentpage instanceof CursorListFragment){
                    ((CursorListFragment)currentpage).applyFilter(s.toString());
                }
                else if(currentpage instanceof MediaListFragment){
                    ((MediaListFragment)currentpage).applyFilter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

}
