/*
 * Two-value mode flag with constants Edit and Normal and no other state.
 */
package com.taltalia.bell.entity;

public enum  EditMode {
    Edit,
    Normal
}
