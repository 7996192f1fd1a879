package com.taltalia.bell.app;

/**
 * Base of the screens that work on one doorbell (settings, door password, edit, live view); it
 * follows BaseActivity's template unchanged.
 */
public abstract class BaseDeviceActivity extends BaseActivity {
}
