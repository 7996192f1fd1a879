/*
 * Base callback whose onChanged does nothing, so callers override it to receive a boolean value.
 */
package com.taltalia.bell.entity;

public class BooleanListener {
    public void onChanged(boolean flag) {
    }
}
