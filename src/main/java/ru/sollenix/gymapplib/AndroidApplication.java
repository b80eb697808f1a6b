/*
 * A process-wide singleton that onCreate records for the static accessors, which fail before it
 * has run. At startup it creates the shared database helper and initialises the image loader. It
 * builds the analytics tracker lazily on first use and debounces account sync on a Handler. The
 * edition flags are fixed constants.
 */
package ru.sollenix.gymapplib;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.sync.SyncClient;

public class AndroidApplication extends Application {
    /**
     * Quiet period in milliseconds that delayedSync waits after the latest change before syncing.
     */
    private static final long SYNC_DELAY = 5000;

    /**
     * Null until onCreate, so getAppContext throws a NullPointerException if it is called before
     * the application is created.
     */
    private static AndroidApplication instance;
    private Tracker mTracker;
    /**
     * Built with no looper argument, so it binds to the looper of the thread that constructs the
     * application, and SyncClient.sync runs there.
     */
    private final Handler syncHandler = new Handler();
    private final Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            SyncClient.sync(AndroidApplication.this);
        }
    };

    public static AndroidApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Creating the helper here lets later DBHelper.getInstance() calls reuse it; the database
        // file itself opens only on the first read or write.
        DBHelper.getInstance(this);
        // Must run before any screen asks the image loader to display an image.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * The pro edition is a separate store app; this one never is.
     */
    public boolean isProVersion() {
        return false;
    }

    /**
     * This build is the guide edition.
     */
    public boolean isGymGuide() {
        return true;
    }

    /**
     * Synchronized so two threads asking at once cannot each build a tracker; every later call
     * returns the same one.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracker_id));
        }
        return mTracker;
    }

    public void sendStatistic(String category, String action, String label, long value) {
        getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label).setValue(value).build());
    }

    /**
     * Syncs the account a few seconds after the last change, once for a burst of changes.
     */
    public void delayedSync() {
        // Dropping the pending run first is what merges a burst: changes at 0 s, 2 s and 4 s give
        // a single sync at 9 s.
        syncHandler.removeCallbacks(syncRunnable);
        syncHandler.postDelayed(syncRunnable, SYNC_DELAY);
    }
}
