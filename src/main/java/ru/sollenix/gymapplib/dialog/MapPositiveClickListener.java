package ru.sollenix.gymapplib.dialog;

import java.util.Map;

/**
 * Called with what a dialog or row reports, by key.
 */
public interface MapPositiveClickListener {
    void positiveClick(Map<String, Object> map);
}
