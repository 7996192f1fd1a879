package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.n_2;

import app.ui.file.AllActivityFragment;

/**
 * Main pager holding one fragment; its position must be 0.
 */
public class MainPagerAdapter extends n_2 {
    private Fragment[] fragments;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new Fragment[]{new AllActivityFragment()};
    }

    @Override
    public Fragment a(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
