/*
 * Pages through a fixed list whose elements must be Views; the page object is the View itself,
 * added to the pager when it is shown and removed when it is destroyed. The context argument is
 * not stored.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ListPagerAdapter<T> extends PagerAdapter {

    private List<T> items;

    public ListPagerAdapter(Context context, List<T> items) {
        this.items = items;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView((View) items.get(position), 0);
        return items.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the same View it added.
        return view == object;
    }

}
