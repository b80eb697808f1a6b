package ru.sollenix.guide;

import android.view.View;

/**
 * Implemented by the activity hosting ExercisePageFragment: gives the Toolbar's SearchView.
 */
public interface AppInterface {
    View getMySearchView();
}
