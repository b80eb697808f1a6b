/*
 * Adds a cancel callback to the keyed positive callback for two-button dialogs.
 */
package ru.sollenix.gymapplib.dialog;

public interface MapPositiveNegativeClickListener extends MapPositiveClickListener {
    void negativeClick();
}
