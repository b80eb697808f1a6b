/*
 * Keeps the current exercise id, program day id, catalog flag and workout start, and posts one
 * ongoing notification under a fixed id. showNotification stores the ids, starts the clock the
 * first time and draws; updateNotification redraws with the elapsed minutes and is also called by
 * the minute receiver; stopShowNotification resets the clock and cancels. Both intents are built
 * from the latest stored ids.
 */
package ru.sollenix.gymapplib.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.result.ResultActivity;

/**
 * The ongoing workout notification. Its tap reopens ResultActivity on the exercise, its stop
 * action opens it with the "STOP" action, which shows the stop dialog.
 */
public class NotificationHelper {

    /**
     * A fixed id, so each notify replaces the previous notification.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "workout";

    private static NotificationHelper singleton;

    private final Context context;
    private long exId;
    private long dayId;
    private boolean isCatalogProgram;
    /**
     * When the notification was first shown for this workout, 0 while none is shown.
     */
    private long workoutStart = 0;

    /**
     * One helper per application, as DBHelper.
     */
    public static NotificationHelper getInstance(Context context) {
        // A different application context gives a fresh helper, which drops the stored ids and
        // start time.
        if (singleton == null || singleton.context != context.getApplicationContext()) {
            singleton = new NotificationHelper(context.getApplicationContext());
        }
        return singleton;
    }

    private NotificationHelper(Context context) {
        this.context = context;
    }

    public void showNotification(long exId, long dayId, boolean isCatalogProgram) {
        this.exId = exId;
        this.dayId = dayId;
        this.isCatalogProgram = isCatalogProgram;
        // A later call in the same workout updates the ids but keeps the start, so minutes count
        // from the first show.
        if (workoutStart == 0) {
            // elapsedRealtime keeps counting through deep sleep and ignores wall clock changes.
            workoutStart = SystemClock.elapsedRealtime();
        }
        updateNotification();
    }

    /**
     * Shows the notification again with the minutes the workout has run; nothing when none is shown.
     */
    public void updateNotification() {
        if (workoutStart == 0) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with this id does not make a second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.workout_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // Integer division floors: 119 seconds gives 1 minute.
        int minutes = (int) ((SystemClock.elapsedRealtime() - workoutStart) / 60000);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_workout)
                .setContentTitle(context.getString(R.string.workout_in_progress))
                .setContentText(context.getString(R.string.workout_minutes, minutes))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, resultIntent(null), PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(R.drawable.ic_notification_stop, context.getString(R.string.stop_workout),
                        PendingIntent.getActivity(context, 1, resultIntent("STOP"), PendingIntent.FLAG_UPDATE_CURRENT));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void stopShowNotification() {
        // A zero start makes later ticks do nothing and lets the next show start a new clock.
        workoutStart = 0;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    private Intent resultIntent(String action) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.setAction(action);
        // If ResultActivity is already in the task, activities above it are cleared and it gets
        // the intent through onNewIntent instead of a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("ex_id", exId);
        intent.putExtra("tr_id", dayId);
        intent.putExtra("is_mock", isCatalogProgram);
        // Tells ResultActivity that the notification launched it.
        intent.putExtra("notificationLaunch", true);
        return intent;
    }
}
