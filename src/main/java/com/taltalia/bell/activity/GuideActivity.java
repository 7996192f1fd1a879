/*
 * Shows a three-page swipeable onboarding pager of full-screen images, with a caption and page
 * indicator below it, and leads to the main tab screen. restoreState turns the two static resource
 * id arrays into titles and drawables, wraps each drawable in an ImageView and gives the list to
 * ListPagerAdapter. The activity registers itself as the page listener so that onPageSelected
 * keeps the indicator and caption in step with the visible page. The start button opens
 * MainTabActivity and closes this screen.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.widget.BtnBeginEp;
import com.taltalia.bell.widget.ViewPagerIndicatorView;
import com.tantos.easyvdp.R;

import app.ui.ListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.vp)
    ViewPager vp;
    @BindView(R.id.vp_indicator)
    ViewPagerIndicatorView vpIndicator;
    @BindView(R.id.bt_start)
    BtnBeginEp btStart;
    @BindView(R.id.tv_describe)
    TextView tvDescribe;
    /**
     * pageViews and pageViewList hold the same ImageViews; the list form is what ListPagerAdapter
     * takes.
     */
    private List<View> pageViewList;
    private ImageView[] pageViews;
    private String[] pageTitles;
    private Drawable[] pageDrawables;
    /**
     * Parallel arrays: index i gives the image and caption of page i. The loop in restoreState
     * runs over the title count and reads images at the same index, so both arrays must have equal
     * length.
     */
    private static int[] imageResIds;
    private static int[] titleResIds;

    private ListPagerAdapter<View> pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Only bt_start is bound here; finishing after starting MainTabActivity means back from the
     * main screen does not return to the guide.
     */
    @OnClick(R.id.bt_start)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_start:
                startActivity(new Intent(this, MainTabActivity.class));
                finish();
                break;
            default:
                break;
        }

    }

    static {
        // Filled once per process in the static initializer and shared by every instance; order
        // sets page order.
        imageResIds = new int[]{
                R.drawable.guide_display1,
                R.drawable.guide_display2,
                R.drawable.guide_display3
        };
        titleResIds = new int[]{
                R.string.GUIDE_More_locks,
                R.string.GUIDE_More_cameras,
                R.string.GUIDE_Quick_playback
        };
    }

    @Override
    public void restoreState(Bundle bundle) {
        setFitsSystemWindows(false);
        setStatusBarDarkFont(true);
        pageTitles = new String[titleResIds.length];
        pageDrawables = new Drawable[imageResIds.length];
        // One pass resolves both the caption and the drawable for each page, e.g. i = 2 gives
        // GUIDE_Quick_playback and guide_display3.
        for (int i = 0; i < pageTitles.length; i++) {
            pageTitles[i] = getResources().getString(titleResIds[i]);
            pageDrawables[i] = getResources().getDrawable(imageResIds[i]);
        }
        // Indicator gets one dot per title, which matches the page count because the arrays are
        // parallel.
        vpIndicator.setNumber(titleResIds.length);
        tvDescribe.setTextColor(getResources().getColor(R.color.guide_blue_tv));
        // The pager starts on page 0 and the listener is attached only at the end, so the first
        // caption is set directly here.
        tvDescribe.setText(pageTitles[0]);

        pageViews = new ImageView[pageDrawables.length];
        pageViewList = new ArrayList<>();

        // One MATCH_PARENT LayoutParams instance is shared by all image views, so each image fills
        // its page.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        for (int j = 0; j < pageViews.length; j++) {
            pageViews[j] = new ImageView(this);
            pageViews[j].setLayoutParams(layoutParams);

            pageViews[j].setImageDrawable(pageDrawables[j]);
            pageViewList.add(pageViews[j]);
        }

        pagerAdapter = new ListPagerAdapter<>(this, pageViewList);
        vp.setAdapter(pagerAdapter);
        vp.setOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        // position is a page index in 0..2, which is always inside pageTitles.
        vpIndicator.updateIndex(position);
        tvDescribe.setText(pageTitles[position]);
    }

    @Override
    public void initData() {

    }
}
