/*
 * A single shared receiver registered at run time for the system's once a minute time tick; on
 * each tick it asks NotificationHelper to redraw the workout notification. registeredContext
 * records whether it is registered, so repeated start or stop calls neither register twice nor
 * unregister twice.
 */
package ru.sollenix.gymapplib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ru.sollenix.gymapplib.AndroidApplication;

/**
 * While the workout runs, refreshes its notification on every minute tick.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private static NotificationBroadcastReceiver singleton;
    /**
     * The context it is registered with, null while stopped.
     */
    private Context registeredContext;

    public static NotificationBroadcastReceiver getInstance() {
        if (singleton == null) {
            singleton = new NotificationBroadcastReceiver();
        }
        return singleton;
    }

    public void startNotificationReceiver() {
        if (registeredContext == null) {
            registeredContext = AndroidApplication.getAppContext();
            // The time tick is only delivered to receivers registered in code; using the
            // application context keeps the registration beyond any activity.
            registeredContext.registerReceiver(this, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    public void stopNotificationReceiver() {
        if (registeredContext != null) {
            registeredContext.unregisterReceiver(this);
            registeredContext = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // updateNotification does nothing while no workout notification is shown.
        NotificationHelper.getInstance(context).updateNotification();
    }
}
