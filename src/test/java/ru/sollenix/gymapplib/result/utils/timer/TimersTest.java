/*
 * Robolectric tests for the two timers on ResultActivity: the rest timer in R.id.timer and the
 * whole-workout timer in R.id.full_time. They run on TimerService and FullTimerService, which are
 * bound to one in-process instance each per test. Time moves only when the test idles the paused
 * main looper for a given number of seconds. Timer state lives in TimerController and the
 * services, not in the activity, so a second activity can pick up running timers. Process-wide
 * state, namely the notification receiver and the default time zone, is reset after each test.
 */
package ru.sollenix.gymapplib.result.utils.timer;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.result.ResultActivity;
import ru.sollenix.gymapplib.service.FullTimerService;
import ru.sollenix.gymapplib.service.TimerService;
import ru.sollenix.gymapplib.utils.NotificationBroadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {
    private Application app;

    @Before
    public void bindServices() {
        app = RuntimeEnvironment.getApplication();
        // Unbinding does not fire onServiceDisconnected, so destroying an activity does not look
        // like a service crash to the code that bound it.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // One service object per class is created for the whole test, so every later bind,
        // including one from a second activity, reaches the same running timer.
        register(TimerService.class, Robolectric.buildService(TimerService.class).create().get());
        register(FullTimerService.class, Robolectric.buildService(FullTimerService.class).create().get());
    }

    @After
    public void stopReceiver() {
        NotificationBroadcastReceiver.getInstance().stopNotificationReceiver();
        // Passing null makes the default zone be read again from the system, undoing the zone set
        // by the countdown test.
        TimeZone.setDefault(null);
    }

    private void register(Class<? extends Service> cls, Service service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
                new ComponentName(app, cls), service.onBind(null));
    }

    /**
     * Booleans are stored as booleans, and any other value is cast to String. commit writes
     * synchronously, so the activity sees the value when it is launched.
     */
    private void prefs(String key, Object value) {
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
        }
    }

    /**
     * Opens exercise 3 of day 1 and runs any ready main-looper work without moving the clock.
     */
    private ActivityController<ResultActivity> launch() {
        Intent intent = new Intent(app, ResultActivity.class).putExtra("ex_id", 3L).putExtra("tr_id", 1L)
                .putExtra("is_mock", false);
        ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, intent).setup();
        tick(0);
        return controller;
    }

    /**
     * Advances the looper clock by the given seconds and runs every task that falls due; with 0 it
     * only runs tasks already due.
     */
    private static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    private static void click(ResultActivity activity, int id) {
        activity.findViewById(id).performClick();
        tick(0);
    }

    private static String text(ResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theStopwatchCountsUpPausesAndRestartsWhileTheWorkoutTimerRuns() {
        prefs("use_stopwatch", true);
        ResultActivity activity = launch().get();
        click(activity, R.id.pause);
        tick(3);
        assertEquals("00:03", text(activity, R.id.timer));
        assertEquals("00:00:03", text(activity, R.id.full_time));

        // A second click pauses only the rest timer: two seconds later it still shows 00:03, while
        // the workout timer reads 00:00:05.
        click(activity, R.id.pause);
        tick(2);
        assertEquals("00:03", text(activity, R.id.timer));
        assertEquals("00:00:05", text(activity, R.id.full_time));

        // Restart zeroes the stopwatch without starting it, and the next pause click resumes
        // counting from 00:00.
        click(activity, R.id.restart);
        assertEquals("00:00", text(activity, R.id.timer));
        click(activity, R.id.pause);
        tick(1);
        assertEquals("00:01", text(activity, R.id.timer));
    }

    @Test
    public void theCountdownRunsFromThePickedPresetAndStopsAtZero() {
        // A zone with a half-hour offset makes any duration formatted as a local clock time come
        // out shifted, which these checks would catch.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a half-hour offset
        ResultActivity activity = launch().get();
        // Without use_stopwatch the rest timer is a countdown whose preset shows 05:00.
        assertEquals("05:00", text(activity, R.id.timer));
        click(activity, R.id.timer);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's hour and minute are read as minutes and seconds, so 0 and 3 give a
        // three-second countdown.
        picker.updateTime(0, 3);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals("00:03", text(activity, R.id.timer));

        click(activity, R.id.pause);
        tick(1);
        assertEquals("00:02", text(activity, R.id.timer));
        // Five more seconds are more than the two left, and the countdown stops at 00:00 instead
        // of going negative. The workout timer keeps running to six seconds.
        tick(5);
        assertEquals("00:00", text(activity, R.id.timer));
        assertEquals("00:00:06", text(activity, R.id.full_time));

        // The menu restart puts the preset back on both the main and the menu timer.
        click(activity, R.id.menu_restart);
        assertEquals("00:03", text(activity, R.id.timer));
        assertEquals("00:03", text(activity, R.id.menu_timer));
    }

    @Test
    public void aNewSetRestartsTheExerciseTimerOnlyAndTheExpiryFinishesTheWorkout() {
        prefs("use_stopwatch", true);
        // An expiry of "6000" ends the workout six seconds after the workout timer starts, as the
        // checks at five and six seconds show.
        prefs("workout_expiring", "6000");
        ResultActivity activity = launch().get();
        click(activity, R.id.pause);
        tick(3);
        // startTimer restarts only the rest timer, so two seconds later it reads 00:02 while the
        // workout timer reads 00:00:05.
        activity.startTimer();
        tick(2);
        assertEquals("00:02", text(activity, R.id.timer));
        assertEquals("00:00:05", text(activity, R.id.full_time));

        // At six seconds the workout expires: both timers reset, the controller stops and a toast
        // is shown. Two more seconds leave the workout timer at zero.
        tick(1);
        assertEquals("00:00:00", text(activity, R.id.full_time));
        assertEquals("00:00", text(activity, R.id.timer));
        assertFalse(TimerController.getInstance().isTimerStarted());
        assertEquals(activity.getString(R.string.workout_finished), ShadowToast.getTextOfLatestToast());
        tick(2);
        assertEquals("00:00:00", text(activity, R.id.full_time));
    }

    @Test
    public void bothTimersReattachOnReturnAndFinishUnbindsAndStopsThem() {
        prefs("use_stopwatch", true);
        ActivityController<ResultActivity> first = launch();
        click(first.get(), R.id.pause);
        tick(3);
        first.pause().stop().destroy();
        tick(2);

        ResultActivity activity = launch().get();
        tick(1);
        // setup() itself moves the clock on a few seconds.
        int seconds = Integer.parseInt(text(activity, R.id.timer).substring(3));
        assertTrue(seconds >= 6);
        assertEquals(String.format("00:00:%02d", seconds), text(activity, R.id.full_time));

        // Finishing stops TimerService and then FullTimerService, in that recorded order, and
        // zeroes the workout timer.
        activity.finishWorkout();
        assertEquals(TimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(FullTimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        tick(2);
        assertEquals("00:00:00", text(activity, R.id.full_time));
        assertFalse(TimerController.getInstance().isTimerStarted());

        click(activity, R.id.pause); // the next workout counts from zero
        tick(1);
        assertEquals("00:00:01", text(activity, R.id.full_time));
    }

    @Test
    public void theNextScreensMenuTimerStillWorksAfterThePreviousScreenCloses() {
        ActivityController<ResultActivity> previous = launch();
        ResultActivity activity = launch().get();
        previous.pause().stop().destroy();
        click(activity, R.id.menu_restart);
        click(activity, R.id.menu_pause);
        assertTrue(TimerController.getInstance().isTimerStarted());
    }

    @Test
    public void theNotificationReopensTheExerciseStaysCurrentAndItsStopFinishes() {
        ActivityController<ResultActivity> controller = launch();
        controller.get().startTimer();
        tick(60);
        // Advancing the looper does not broadcast the system minute tick, so the test sends
        // ACTION_TIME_TICK itself. The notification then shows "1 min" after 60 seconds.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        tick(0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("1 min", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("notificationLaunch", false));
        assertEquals(3L, tap.getLongExtra("ex_id", 0));
        // The first notification action carries the STOP action, and the tap intent reopens
        // exercise 3 with notificationLaunch set.
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("STOP", stop.getAction());

        // The stop intent is delivered to the existing screen through onNewIntent. Confirming the
        // dialog it raises removes every notification.
        controller.pause().newIntent(stop).resume();
        tick(0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, shadowOf(manager).size());
    }
}
