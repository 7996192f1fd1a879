package app.player;

import android.os.Bundle;

/**
 * Hooks a screen implements for its layout, view setup, state restore and data load.
 */
public interface LifecycleCallbacks {
    int getLayoutId();

    void initViews();

    void restoreState(Bundle savedInstanceState);

    void initData();

}
