package ru.sollenix.gymapplib.market;

import android.app.Activity;

/**
 * The store page of the workout diary's pro edition, named after this app's package.
 */
public class AppProMarketPage extends GuideProMarketPage {

    @Override
    protected String getPackage(Activity activity) {
        return activity.getPackageName() + ".pro";
    }
}
