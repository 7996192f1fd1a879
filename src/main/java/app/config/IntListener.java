/*
 * Callback that receives a single int value.
 */
package app.config;

public interface IntListener {
    void onValue(int val);
}
