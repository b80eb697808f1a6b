// Stand-in for the ad network's banner (not available): it shows nothing and logs its lifecycle.
package ru.sollenix.gymapplib.ads;

import android.app.Activity;
import android.widget.LinearLayout;

import ru.sollenix.gymapplib.utils.Log;

public class AdsController {
    private static final String TAG = "AdsController";

    public AdsController(Activity activity, LinearLayout layout) {
        Log.d(TAG, "banner for " + activity.getClass().getSimpleName());
    }

    public void onPause() {
        Log.d(TAG, "pause");
    }

    public void onResume() {
        Log.d(TAG, "resume");
    }
}
