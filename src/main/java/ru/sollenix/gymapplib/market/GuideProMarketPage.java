package ru.sollenix.gymapplib.market;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * The store page of the guide's pro edition; the web page when no store app is installed.
 */
public class GuideProMarketPage {

    protected String getPackage(Activity activity) {
        return "ru.sollenix.gymguidepro";
    }

    public void open(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackage(activity))));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackage(activity))));
        }
    }
}
