package ru.sollenix.gymapplib.dialog.adapters;

/**
 * A dialog that its screen can hide, e.g. before its state is saved.
 */
public interface DialogHolder {
    void hide();
}
