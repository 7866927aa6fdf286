/*
 * Downloads a JSON list of apps from a URL and shows it in an expandable list, with one row per
 * app and a single detail child under it. In onCreate the activity picks the URL and starts a
 * background loader. The loader fetches the text, parses the "app" array into AppGroup objects
 * that each carry one AppDetail, and hands the list to onLoadFinished. That callback hides the
 * progress bar and installs AppListAdapter, or shows an error toast and closes the activity when
 * nothing was loaded. The adapter binds the name, size and image on each group row, and the
 * description and link buttons on each child row.
 */
package com.telrilio.mymedia.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.mymedia.R;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAppActivity extends Activity {

    /**
     * Both views are looked up in onCreate and read later in onLoadFinished, which null-checks
     * them before use.
     */
    private ProgressBar progressBar;
    private ExpandableListView expandableList;
    private LoaderManager.LoaderCallbacks<ArrayList<AppGroup>> loaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<AppGroup>>() {

        // Joins every line of the response body into one string and returns it; readLine drops
        // line breaks, so a body of "a\nb" comes back as "ab". The stream is decoded with the
        // platform default charset.
        public String readUrl(String url) throws IOException {
            URL u = new URL(url);
            URLConnection connection = u.openConnection();
            BufferedReader response = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line = null;
            StringBuilder sb = new StringBuilder();
            try {
                while ((line = response.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                // Closing in finally releases the stream even when a read throws; the exception
                // still reaches the caller.
                response.close();
            }
            return sb.toString();
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<AppGroup>> loader, ArrayList<AppGroup> data) {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            // A null or empty list, which is what the loader returns when the download or parse
            // fails before any app is added, takes the error branch.
            if (expandableList != null && data != null && !data.isEmpty()) {
                AppListAdapter appListAdapter = new AppListAdapter(MyAppActivity.this, data);
                expandableList.setAdapter(appListAdapter);
            } else {
                Toast.makeText(MyAppActivity.this, "Error", Toast.LENGTH_SHORT).show();
                // The screen closes instead of staying open with an empty list.
                finish();
            }
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<AppGroup>> loader) {

        }

        @Override
        public Loader<ArrayList<AppGroup>> onCreateLoader(int id, Bundle args) {

            // A new AsyncTaskLoader is built on each onCreateLoader call; it does no work until it
            // is started, which onCreate does with forceLoad.
            return new AsyncTaskLoader<ArrayList<AppGroup>>(MyAppActivity.this) {
                @Override
                public ArrayList<AppGroup> loadInBackground() {

                    ArrayList<AppGroup> groups = new ArrayList<AppGroup>();
                    try {
                        // jsonUrl is read here at load time, so the value chosen in onCreate
                        // before the loader starts is the one used.
                        String result = readUrl(jsonUrl);
                        JSONObject json = new JSONObject(result);
                        // optJSONArray returns null when "app" is missing or is not an array; the
                        // length call below then throws, the catch takes it and an empty list is
                        // returned.
                        JSONArray appList = json.optJSONArray("app");
                        for (int i = 0; i < appList.length(); i++) {
                            AppGroup group = new AppGroup();
                            AppDetail detail = new AppDetail();
                            JSONObject appItem = appList.optJSONObject(i);
                            // optString returns "" for a missing key, so a missing "gp_link", for
                            // example, ends up as an empty string that later hides the matching
                            // button.
                            final String name = appItem.optString("name");
                            final String image = appItem.optString("image");
                            final String desc = appItem.optString("desc");
                            final String size = appItem.optString("size");
                            final String gpLink = appItem.optString("gp_link");
                            final String dropboxLink = appItem.optString("dropbox_link");
                            group.setName(name);
                            group.setSize(size);
                            group.setImageUrl(image);
                            detail.setDescription(desc);
                            detail.setGpLink(gpLink);
                            detail.setDropboxLink(dropboxLink);
                            group.setChild(detail);
                            groups.add(group);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return groups;

                }
            };
        }
    };

    /**
     * Default source of the app list; onCreate may replace it before the loader starts.
     */
    private String jsonUrl = "https://downloads.example/my_app_json.txt?dl=1";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_app);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            try {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setBackgroundDrawable(new ColorDrawable(0xFFF2F2F2));
                // Looks up the platform's own action bar title view by name. If it is not found,
                // the id is 0, findViewById returns null, and the exception from setTextColor is
                // swallowed by the empty catch.
                int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
                TextView actionBarTitle = (TextView) findViewById(titleId);
                actionBarTitle.setTextColor(Color.BLACK);
            } catch (Exception ignored) {
            }
        }
        progressBar = (ProgressBar) findViewById(R.id.progress);
        expandableList = (ExpandableListView) findViewById(R.id.list);

        // getDisplayCountry gives the country name in the default locale's language, so the check
        // below compares against a localized country name, not a country code.
        String locale = Locale.getDefault().getDisplayCountry();
        Log.i("locale", "" + locale);

        // Russian users get a localized app list
        if (!TextUtils.isEmpty(locale) && locale.equalsIgnoreCase("Россия")) {
            jsonUrl = "https://downloads.example/my_app_json%20-%20ru.txt?dl=1";
        }

        // forceLoad is needed because AsyncTaskLoader does not begin loading on initLoader by
        // itself. The saved state bundle is passed through as the loader args, which
        // onCreateLoader does not read.
        getLoaderManager().initLoader(9376593, savedInstanceState, loaderCallbacks).forceLoad();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id belongs to the up arrow enabled in onCreate; tapping it closes this
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Adapts the loaded list so that each AppGroup is a group row and its single AppDetail is the
     * only child row.
     */
    static class AppListAdapter extends BaseExpandableListAdapter {

        private Context context;
        private ArrayList<AppGroup> groups;

        public AppListAdapter(Context context, ArrayList<AppGroup> groups) {
            this.context = context;
            this.groups = groups;
        }

        public AppDetail getChild(int groupPosition, int childPosition) {
            AppGroup group = groups.get(groupPosition);
            return group.getChild(childPosition);

        }

        public long getChildId(int groupPosition, int childPosition) {
            // Ids are positions: a child's id is its index within its group, and a group's id is
            // its index in the list.
            return childPosition;
        }

        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {

            // A recycled row is reused as it is, so each field below is set again on every bind.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.my_app_child_view, null);
            }
            final AppDetail app = groups.get(groupPosition).getChild(childPosition);
            Button gpLinkBtn = (Button) convertView.findViewById(R.id.gpLink);
            final String gpLink = app.getGpLink();
            // Both visibility branches are set because a reused row may still carry the state and
            // listener of another app. An empty or missing link hides the button; otherwise a tap
            // opens the link with ACTION_VIEW.
            if (TextUtils.isEmpty(gpLink)) {
                gpLinkBtn.setVisibility(View.GONE);
            } else {
                gpLinkBtn.setVisibility(View.VISIBLE);
                gpLinkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gpLink));
                        context.startActivity(intent);
                    }
                });
            }
            Button dropboxLinkBtn = (Button) convertView.findViewById(R.id.dropboxLink);
            final String dropboxLink = app.getDropboxLink();
            if (TextUtils.isEmpty(dropboxLink)) {
                dropboxLinkBtn.setVisibility(View.GONE);
            } else {
                dropboxLinkBtn.setVisibility(View.VISIBLE);
                dropboxLinkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dropboxLink));
                        context.startActivity(intent);
                    }
                });
            }
            TextView textChild = (TextView) convertView.findViewById(R.id.desc);
            String description = app.getDescription();
            // The description is shown as HTML, so markup in the JSON text is rendered, not
            // printed literally.
            textChild.setText(Html.fromHtml(description));
            return convertView;
        }

        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getChildCount();
        }

        public AppGroup getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        public int getGroupCount() {
            return groups.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.my_app_group_view, null);
            }
            AppGroup group = groups.get(groupPosition);
            TextView textGroup = (TextView) convertView.findViewById(R.id.textGroup);
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            TextView textCount = (TextView) convertView.findViewById(R.id.count);
            ImageView openCloseImageView = (ImageView) convertView.findViewById(R.id.openCloseImageView);
            textGroup.setText(group.getName());
            textCount.setText(group.getSize());
            // The expanded state picks both the arrow icon and the row background, so the two stay
            // in step when the row is reused.
            if (isExpanded) {
                openCloseImageView.setImageResource(R.drawable.ic_open);
                convertView.setBackgroundResource(R.drawable.drop_shadow_row);
            } else {
                convertView.setBackgroundResource(R.drawable.selector_row);
                openCloseImageView.setImageResource(R.drawable.ic_close_gray);
            }
            // Picasso loads the image asynchronously into the ImageView and shows the placeholder
            // until the load finishes.
            Picasso.with(context).load(group.getImageUrl()).placeholder(R.drawable.ic_load).into(image);
            return convertView;
        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * One list entry holding the row's name, size and image URL, plus the single detail that forms
     * its child row.
     */
    static class AppGroup {

        /**
         * Starts non-null so getChild returns a detail even if setChild is never called.
         */
        private AppDetail detail = new AppDetail();
        public String name;
        public String imageUrl;
        public String size;

        /**
         * childPosition is ignored because each group has exactly one child, as getChildCount
         * reports.
         */
        public AppDetail getChild(int childPosition) {
            return detail;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getChildCount() {
            // Fixed at one, matching getChild returning the single detail.
            return 1;
        }

        public String getName() {
            return name;
        }

        public String getSize() {
            return size;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setChild(AppDetail detail) {
            this.detail = detail;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSize(String size) {
            this.size = size;
        }

    }

    /**
     * Child-row data: an HTML description and two optional links, each of which shows its button
     * only when it is non-empty.
     */
    static class AppDetail {
        public String description;
        public String gpLink;
        public String dropboxLink;

        public String getDescription() {
            return description;
        }

        public String getDropboxLink() {
            return dropboxLink;
        }

        public String getGpLink() {
            return gpLink;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDropboxLink(String dropboxLink) {
            this.dropboxLink = dropboxLink;
        }

        public void setGpLink(String gpLink) {
            this.gpLink = gpLink;
        }
    }
}
