package app.player;

import android.os.Bundle;

/**
 * Hooks a screen implements for its layout, start, state restore and release.
 */
public interface LifecycleCallbacks {
    int getLayoutId();

    void onStart2();

    void restoreState(Bundle savedInstanceState);

    void release();

}
