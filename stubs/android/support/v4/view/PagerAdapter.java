/*
 * Stand-in for the Android support library's PagerAdapter: the pages a ViewPager shows. a(ViewGroup, int,
 * Object) is the obfuscated destroyItem, which removes a page that left the pager's window.
 */
package android.support.v4.view;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    /** Number of pages. */
    public abstract int getCount();

    /** Whether the view is the page of the key instantiateItem returned. */
    public abstract boolean isViewFromObject(View view, Object object);

    /** Creates the page at the position, adds it to the container, and returns its key. */
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /** Removes the page at the position (obfuscated destroyItem). */
    public void a(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /** State of the adapter, or null. */
    public Parcelable saveState() {
        return null;
    }

    /** Restores the state saveState gave. */
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
