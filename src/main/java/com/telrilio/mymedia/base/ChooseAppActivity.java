/*
 * Shows a grid of every installed app with a launcher entry except this one, sorted by label, and
 * opens the one the user taps. The activity sets its layout, then `showChooser` installs
 * `AppListFragment` through `changePage`. The fragment builds one `AppInfo` per launcher activity,
 * feeds the sorted list to `AppAdapter` and binds it to the grid. The text field above the grid
 * narrows the list by label on each edit. A tap launches the chosen package and closes the
 * chooser.
 */
package com.telrilio.mymedia.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.adapter.FilterableArrayAdapter;

import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.views.MyEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseAppActivity extends AdActivity {

    private void showChooser() {
        AppListFragment f = new AppListFragment();
        changePage(f);
    }

    /**
     * Page that does all the work. It queries the package manager once, when its view is created,
     * so apps installed while it is open do not appear.
     */
    public static class AppListFragment extends BaseMediaFragment {
        private GridView gridView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View root;
            root = inflater.inflate(R.layout.fragment_choose_app, null);
            gridView = (GridView) root.findViewById(R.id.grid);
            // Launcher activities of all installed apps
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final PackageManager packageManager = getActivity()
                    .getPackageManager();
            List<ResolveInfo> apps = getActivity().getPackageManager()
                    .queryIntentActivities(mainIntent, 0);

            List<AppInfo> appInfos = new ArrayList<AppInfo>();
            final String myPackageName = getActivity().getApplicationContext()
                    .getPackageName();
            for (ResolveInfo ri : apps) {
                String packageName = ri.activityInfo.packageName;
                // Skip this app itself
                if (myPackageName.equals(packageName))
                    continue;
                // Icon and label are loaded here, once per app, so `getView` only reads stored
                // values when rows scroll into view.
                AppInfo appInfo = new AppInfo();
                appInfo.setIcon(ri.loadIcon(packageManager));
                appInfo.setLabel(ri.loadLabel(packageManager).toString());
                appInfo.setPackageName(packageName);
                appInfos.add(appInfo);
            }

            final AppAdapter adapter = new AppAdapter(getActivity());
            // Labels are sorted case-insensitively, so "apple" comes before "Banana". The sort
            // runs before addAll, so the adapter receives the entries already in order.
            Collections.sort(appInfos, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo lhs, AppInfo rhs) {
                    return lhs.getLabel().compareToIgnoreCase(rhs.getLabel());
                }
            });
            adapter.addAll(appInfos);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Activity act = getActivity();
                    // The item comes from the grid's adapter at the tapped position, so it is the
                    // entry drawn in that cell.
                    AppInfo appInfo = (AppInfo) parent
                            .getItemAtPosition(position);
                    // `packageName` has no getter, so the private field of `AppInfo` is read
                    // directly. This works because it is a nested class of the same outer type.
                    MediaUtils.launchApp(act, appInfo.packageName);
                    // Finishing after the launch keeps the chooser out of the back stack, so
                    // returning from the launched app does not land on it again.
                    act.finish();
                }
            });

            MyEditText query = (MyEditText) root.findViewById(R.id.filter);
            query.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Each edit refilters with the whole current text, not just the changed
                    // characters. The text is matched against what `getFilterText` returns for
                    // each item.
                    adapter.getFilter().filter(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            return root;
        }

        /**
         * Grid adapter whose items are `AppInfo` entries; rows show icon and label, and filtering
         * goes through `getFilterText`.
         */
        class AppAdapter extends FilterableArrayAdapter<AppInfo> {
            protected LayoutInflater inflater;
            protected Context context;

            public AppAdapter(Activity context) {
                // `R.layout.row_app` is passed to the superclass, but `getView` inflates the same
                // layout itself, so both must stay in step.
                super(context, R.layout.row_app);
                this.context = context;
                inflater = LayoutInflater.from(context);

            }

            @Override
            public View getView(int position, View rowView, ViewGroup parent) {
                ViewHolder viewHolder;

                // A recycled row already carries its `ViewHolder` in its tag, so `findViewById`
                // only runs when a row is first inflated.
                if (rowView == null) {
                    rowView = inflater.inflate(R.layout.row_app, parent, false);

                    viewHolder = new ViewHolder();
                    viewHolder.titleView = (TextView) rowView
                            .findViewById(R.id.title);
                    viewHolder.iconView = (ImageView) rowView
                            .findViewById(R.id.image);
                    rowView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) rowView.getTag();
                }

                AppInfo appInfo = getItem(position);
                viewHolder.iconView.setImageDrawable(appInfo.getIcon());
                viewHolder.titleView.setText("");
                viewHolder.titleView.setText(appInfo.getLabel());
                return rowView;
            }

            /**
             * Caches the two child views of a row so rebinding a recycled row skips the view
             * lookups.
             */
            protected class ViewHolder {
                TextView titleView;
                ImageView iconView;
            }

            @Override
            protected String getFilterText(AppInfo item) {
                // Filtering matches on the visible label only, so typing part of a package name
                // finds nothing unless the label contains it.
                return item.getLabel();
            }
        }

        /**
         * Plain holder for one launcher entry, filled in by the loop in `onCreateView` and read by
         * the adapter and the click listener.
         */
        class AppInfo {
            private Drawable icon;
            private String label, packageName;

            public Drawable getIcon() {
                return icon;
            }

            public String getLabel() {
                return label;
            }

            public void setIcon(Drawable icon) {
                this.icon = icon;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public void setPackageName(String packageName) {
                this.packageName = packageName;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before `showChooser`, so the page has a layout to be placed
        // into.
        setContentView(R.layout.activity_choose_app);
        showChooser();
    }
}
