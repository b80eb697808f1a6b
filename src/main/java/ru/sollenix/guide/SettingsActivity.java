package ru.sollenix.guide;

/**
 * The guide's settings: the same screen as the library's.
 */
public class SettingsActivity extends ru.sollenix.gymapplib.settings.SettingsActivity {
}
