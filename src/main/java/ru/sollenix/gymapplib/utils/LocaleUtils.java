package ru.sollenix.gymapplib.utils;

import android.content.Context;

public class LocaleUtils {
    /**
     * The language code of the app's current locale, e.g. "en".
     */
    public static String getCurrentLang(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
