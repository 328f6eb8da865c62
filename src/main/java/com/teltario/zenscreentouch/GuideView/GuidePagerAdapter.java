/*
 * Feeds a fixed list of prebuilt views to a ViewPager, one view per page. A view is added to the
 * container when the pager asks for its position and removed when the pager drops it.
 */
package com.teltario.zenscreentouch.GuideView;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

    private List<View> pages;

    public GuidePagerAdapter(List<View> pages){
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        if (this.pages != null) return this.pages.size();
        else return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position), 0);
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }
}
