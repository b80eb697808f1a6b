package ru.sollenix.gymapplib.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import ru.sollenix.gymapplib.R;

/**
 * The preferences the workout screens read: keep_screen_on, use_stopwatch, workout_expiring.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
