/*
 * Full-screen gallery for a list of MediaItems passed in the intent under "image_urls", opened at
 * "image_index", with one ImageDetailFragment per page. currentIndex is the shared position: the
 * page listener updates it, share, delete and save read it, and onSaveInstanceState stores it for
 * recreation. A single tap switches between white mode, with title and edit bars, and black mode
 * without them. Entering landscape switches to black after two seconds. Deleting asks for
 * confirmation and storage permission, then returns result code 200 to the caller.
 */
package com.taltalia.bell.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.file.ImageDetailFragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.entity.MediaItem;
import com.taltalia.bell.utils.BitmapFileUtil;
import com.taltalia.bell.utils.CacheKeyUtil;
import com.taltalia.bell.utils.HackyViewPager;
import com.taltalia.bell.utils.ShareUtil;
import com.taltalia.bell.utils.ToastUtil;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.QvMediaStoreUtil;
import com.taltalia.qvlib.util.QvPermissionUtils;
import com.taltalia.qvlib.util.ScreenUtil;
import com.tantos.easyvdp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced in restoreState by the list from the extras; every action indexes it with
     * currentIndex.
     */
    private List<MediaItem> imageItems = new ArrayList<>();
    private int currentIndex;
    /**
     * Read once in restoreState and reused for every edit-bar resize, including after rotation.
     */
    private int screenHeight;
    /**
     * white means chrome shown; toggleFullScreen and the landscape timer flip it.
     */
    private BackgroundMode backgroundMode;
    private GestureDetector gestureDetector;
    /**
     * Re-read from llEditInfo before each resize, so only its height is changed.
     */
    private ViewGroup.LayoutParams editInfoLayoutParams;

    @BindView(R.id.iv_file_share)
    ImageView ivFileShare;
    @BindView(R.id.iv_file_delete)
    ImageView ivFileDelete;
    @BindView(R.id.iv_save)
    ImageView ivSave;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_indicator)
    TextView tvIndicator;
    @BindView(R.id.vp_pager)
    HackyViewPager vpPager;
    @BindView(R.id.rl)
    RelativeLayout rl;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.ll_edit_info)
    LinearLayout llEditInfo;

    @Override
    public void restoreState(Bundle bundle) {
        screenHeight = ScreenUtil.getScreenHeight(this);
        ScreenUtil.getScreenWidth(this);
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // extras.get returns Object, so the caller must put a List of MediaItem here; a
                // null list gives the adapter a count of 0.
                imageItems = (List<MediaItem>) extras.get("image_urls");

                currentIndex = getIntent().getIntExtra("image_index", 0);
                ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageItems);
                vpPager.setAdapter(mAdapter);

                // Starts as 1 of N. The listener is registered before setCurrentItem below, so a
                // start index of 2 in 5 items rewrites this to 3 of 5.
                String text = getString(R.string.viewpager_indicator, 1, vpPager.getAdapter().getCount());
                tvIndicator.setText(text);

                gestureDetector = new GestureDetector(this, new TapGestureListener());
                // The pager gets the detector so a confirmed single tap reaches TapGestureListener
                // and toggles full screen.
                vpPager.setGestureDetector(gestureDetector);

                vpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        String text = getString(R.string.viewpager_indicator, position + 1, vpPager.getAdapter().getCount());
                        tvIndicator.setText(text);
                        // Keeps the shared index in step with the visible page for share, delete
                        // and save.
                        currentIndex = position;
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                // On recreation the page saved under STATE_POSITION in onSaveInstanceState
                // overrides the intent's start index.
                if (bundle != null) {
                    currentIndex = bundle.getInt("STATE_POSITION");
                }
                vpPager.setCurrentItem(currentIndex);
                backgroundMode = BackgroundMode.white;
                // These calls replace the debouncing listeners the binding set on these three
                // views with this activity itself; both paths end in onClick.
                ivFileShare.setOnClickListener(this);
                ivFileDelete.setOnClickListener(this);
                ivBack.setOnClickListener(this);
                editInfoLayoutParams = llEditInfo.getLayoutParams();
                // Edit bar height is 23/264 of the screen height, e.g. 1920 * 23 / 264 = 167 px
                // after integer division.
                editInfoLayoutParams.height = screenHeight * 23 / 264;
                llEditInfo.setLayoutParams(editInfoLayoutParams);
                // The save button is shown only when CacheKeyUtil.isSaveSupported returns true.
                ivSave.setVisibility(CacheKeyUtil.isSaveSupported() ? View.VISIBLE : View.GONE);
                return;
            }
        }
        // Without an intent or its extras there is nothing to show, so the screen closes.
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.image_detail_pager;
    }

    @Override
    public void initViews() {
    }

    /**
     * onSingleTapConfirmed fires only once the tap cannot be part of a double tap, so double taps
     * do not toggle.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleFullScreen();
            return true;
        }
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby fragments alive and rebuilds others from items
     * on demand.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public List<MediaItem> items;

        public ImagePagerAdapter(FragmentManager fm, List<MediaItem> imageItems) {
            super(fm);
            this.items = imageItems;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(this.items.get(position));
        }
    }

    public enum BackgroundMode {
        white,
        black
    }

    /**
     * Each call flips the mode and the background, bar visibility and status bar colour together;
     * immersionBar may be null, so the colour change is guarded.
     */
    public void toggleFullScreen() {
        if (backgroundMode == BackgroundMode.white) {
            backgroundMode = BackgroundMode.black;
            rl.setBackgroundColor(Color.BLACK);
            llEditInfo.setVisibility(View.GONE);
            rlTitle.setVisibility(View.GONE);
            if (immersionBar != null) {
                immersionBar.statusBarColor(R.color.black_bg).init();
            }
        } else if (backgroundMode == BackgroundMode.black) {
            backgroundMode = BackgroundMode.white;
            rl.setBackgroundColor(Color.WHITE);
            llEditInfo.setVisibility(View.VISIBLE);
            rlTitle.setVisibility(View.VISIBLE);
            if (immersionBar != null) {
                immersionBar.statusBarColor(R.color.app_title_bg).init();
            }
        }
    }

    /**
     * Type 1 is stored as a video and any other type as a picture; the result is
     * QvMediaStoreUtil's success flag.
     */
    public boolean saveMedia(MediaItem mediaItem) {
        boolean saveMediaState;
        File file = new File(mediaItem.getPath());
        if (mediaItem.getType() == 1) {
            saveMediaState = QvMediaStoreUtil.SaveVideoFile(QvBaseApp.getInstance(), file);
        } else {
            saveMediaState = QvMediaStoreUtil.SavePictureFile(QvBaseApp.getInstance(), file);
        }
        return saveMediaState;
    }

    @OnClick({R.id.iv_back, R.id.iv_file_share, R.id.iv_file_delete, R.id.iv_save})
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_file_share:
                intent = new Intent(Intent.ACTION_SEND);
                // Share always uses the item under currentIndex. ShareUtil adds its path to the
                // intent, which is started only if some app can resolve it.
                String mimeType = BitmapFileUtil.getMimeType(new File(imageItems.get(currentIndex).getPath()).getAbsolutePath());
                intent.setType(mimeType);
                ShareUtil.share(this, intent, imageItems.get(currentIndex).getPath());
                if (BitmapFileUtil.canResolveIntent(getApplicationContext(), intent)) {
                    startActivity(intent);
                }
                break;
            case R.id.iv_file_delete:
                // The negative button has an empty handler, so cancelling just closes the dialog
                // and keeps the file.
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.DM_Confirm_to_delete))
                        .setPositiveButton(getString(R.string.FM_DeleteFile), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ImagePagerActivity current = ImagePagerActivity.this;
                                QvPermissionUtils.externalStorage(current, new QvPermissionUtils.SimpleRequestPermission(current) {
                                    @Override
                                    public void onRequestPermissionSuccess() {
                                        // Runs only after storage permission is granted; the file
                                        // is deleted and result code 200 tells the caller to
                                        // refresh. A failed delete is shown and the file stays.
                                        File file = new File(imageItems.get(currentIndex).getPath());
                                        if (!file.delete()) {
                                            showSaveResult(false);
                                            return;
                                        }
                                        Intent resultIntent = new Intent();
                                        resultIntent.putExtra("key", "value");
                                        ImagePagerActivity.this.setResult(200, resultIntent);
                                        ImagePagerActivity.this.finish();
                                    }
                                });
                            }
                        })
                        .setNegativeButton(getString(R.string.CL_Cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
                break;
            case R.id.iv_save:
                // Saving waits for storage permission; the toast then reports saveMedia's result.
                QvPermissionUtils.externalStorage(activity, new QvPermissionUtils.SimpleRequestPermission(activity) {
                    @Override
                    public void onRequestPermissionSuccess() {
                        showSaveResult(
                                saveMedia(imageItems.get(currentIndex))
                        );
                    }
                });
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation is handled here without recreation, so the edit bar is resized and the
        // landscape timer started here.
        onOrientationChanged(newConfig.orientation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int orientation = getResources().getConfiguration().orientation;
        // Also applied on resume, so a screen that resumes in landscape gets the same layout as
        // after a rotation.
        onOrientationChanged(orientation);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the key restoreState reads, so recreation returns to the same page.
        outState.putInt("STATE_POSITION", vpPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    public void onOrientationChanged(int orientation) {
        Handler myHandler = null;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                editInfoLayoutParams = llEditInfo.getLayoutParams();
                editInfoLayoutParams.height = screenHeight * 23 / 264;
                llEditInfo.setLayoutParams(editInfoLayoutParams);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                editInfoLayoutParams = llEditInfo.getLayoutParams();
                // Landscape uses a seventh of the cached height, e.g. 1920 / 7 = 274 px.
                editInfoLayoutParams.height = screenHeight / 7;
                llEditInfo.setLayoutParams(editInfoLayoutParams);
                myHandler = new Handler();
                // After 2000 ms the screen goes black only if it is still white, so a user who
                // already toggled is not flipped back.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (backgroundMode == BackgroundMode.white) {
                            toggleFullScreen();
                        }

                    }
                }, 2000);

                break;
        }
    }

    /**
     * Also used by delete failure; the toast is anchored to ivSave and shows either the saved or
     * the failed message.
     */
    public void showSaveResult(boolean saved) {
        if (saved) {
            ToastUtil.show(ivSave, getString(R.string.DM_Device_Save));
        } else {
            ToastUtil.show(ivSave, getString(R.string.DM_Operation_Fail));
        }
    }

    @Override
    public void initData() {

    }
}
