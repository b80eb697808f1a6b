package ru.sollenix.gymapplib.utils;

import android.app.Activity;
import android.widget.LinearLayout;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.ads.AdsController;

public class ShopBannerUtil {
    /**
     * The ad banner in the given layout, or null for the pro version, which shows no ads.
     */
    public static AdsController initShopBanner(Activity activity, LinearLayout layout) {
        if (AndroidApplication.getInstance().isProVersion()) {
            return null;
        }
        return new AdsController(activity, layout);
    }
}
