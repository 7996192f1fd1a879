package com.taltalia.bell.utils;

/**
 * Told how many items are selected, and which.
 */
public interface OnSelectionListener {

    /**
     * selected is typed Object, so each receiver must know what its sender passes.
     */
    void onSelectionCountChanged(int count, Object selected);
}
