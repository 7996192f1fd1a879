/*
 * Gives the main pager one page, an AllActivityFragment created once in the constructor and
 * returned for position 0.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.file.AllActivityFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new Fragment[]{new AllActivityFragment()};
    }

    @Override
    public Fragment getItem(int position) {
        // getCount is 1, so the pager asks only for position 0.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
