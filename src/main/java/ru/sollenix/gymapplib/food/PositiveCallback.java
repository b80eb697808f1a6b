/*
 * A single no-argument callback for a confirm action, with no cancel counterpart.
 */
package ru.sollenix.gymapplib.food;

public interface PositiveCallback {
    void onPositiveClick();
}
