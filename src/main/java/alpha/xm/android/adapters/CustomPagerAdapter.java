/*
 * Adds the view for a position to the pager's container when that page is needed and removes it
 * when the pager drops it, returning the view itself as the page's key.
 */
package alpha.xm.android.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

/**
 * Pages a fixed list of views that are built beforehand: each page is the view at its position.
 */
public class CustomPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final Vector<View> pages;

    public CustomPagerAdapter(Context context, Vector<View> pages) {
        this.mContext = context;
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Only detaches the view; it stays in pages and is added again if that page comes back.
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key from instantiateItem is the view itself, so a page matches only its own view.
        return view.equals(object);
    }
}
