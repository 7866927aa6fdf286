/*
 * Picks one of four grid layouts from the image layout setting and inflates it. It then hands the
 * layout's grid view to the base class and lets the subclass fill it through populateGrid.
 */
package com.telrilio.mymedia.image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;
import com.telrilio.mymedia.base.CursorListFragment;

public abstract class AbstractGridFragment extends CursorListFragment {
    protected abstract void populateGrid();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = R.layout.fragment_grid_1;

        // selectedPosition keeps the raw setting value, whichever layout ends up chosen.
        selectedPosition = AppSettings.layoutImage;

        // Values 1, 2 and 3 pick grid layouts 2, 3 and 4; 0 or any other value keeps
        // fragment_grid_1.
        switch (AppSettings.layoutImage) {
            case 1:
                layout = R.layout.fragment_grid_2;
                break;
            case 2:
                layout = R.layout.fragment_grid_3;
                break;

            case 3:
                layout = R.layout.fragment_grid_4;
                break;
        }
        View rootView = inflater.inflate(layout, container, false);

        this.listView = (AbsListView) rootView.findViewById(R.id.grid);
        // listView is assigned first, so populateGrid runs against the grid of the layout just
        // inflated.
        populateGrid();

        return rootView;

    }
}
