/*
 * Robolectric tests for ResultActivity, a screen that pages through a day's exercises with one
 * ResultFragment per tab. A floating button on that screen opens a two-wheel dialog for a new set.
 * A STOP action asks before closing the open workout. A day popup opens history, description or
 * settings. Before each test, both timer services are registered so the activity's bindService
 * calls connect to in-process binders. Tests seed training_set and training_stamp rows with raw
 * SQL, using times relative to now. A stamp whose end_time is null is the open workout. The
 * adapter data of a fragment is checked as strings such as "8 x 50", followed by an "EMPTY" entry.
 */
package ru.sollenix.gymapplib.result;

import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.history.ExerciseHistoryActivity;
import ru.sollenix.gymapplib.service.FullTimerService;
import ru.sollenix.gymapplib.service.TimerService;
import ru.sollenix.gymapplib.settings.SettingsActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    /**
     * One hour in milliseconds, used to place workouts hours apart.
     */
    private static final long HOUR = 3600000L;
    /**
     * JUnit makes a new instance per test, so every test gets its own reference time.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void bindServices() {
        // Each intent is paired with a ComponentName and the binder of a freshly created service.
        // Without this pairing, the activity's binding to TimerService and FullTimerService would
        // never connect.
        for (Class<? extends Service> cls : Arrays.asList(TimerService.class, FullTimerService.class)) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(RuntimeEnvironment.getApplication(), cls), new ComponentName(RuntimeEnvironment.getApplication(), cls),
                    Robolectric.buildService(cls).create().get().onBind(null));
        }
    }

    /**
     * Runs one SQL statement with its ? placeholders filled from args in order.
     */
    private static void sql(String sql, Object... args) {
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql, args);
    }

    /**
     * Adds a set for day 1. value1 is shown before the " x " and value2 after it, so set(5, 8, 50,
     * t) shows as "8 x 50".
     */
    private static void set(long exId, double v1, double v2, long date) {
        sql("INSERT INTO training_set (exercise_id, day_id, value1, value2, date) VALUES (?, 1, ?, ?, ?)", exId, v1, v2, date);
    }

    /**
     * Adds a workout for day 1. Passing null as end leaves it open, which is what "end_time IS
     * NULL" counts later.
     */
    private static void stamp(long start, Long end) {
        sql("INSERT INTO training_stamp (day_id, start_time, end_time) VALUES (1, ?, ?)", start, end);
    }

    /**
     * Builds the launch intent. A null action gives a plain open, and "STOP" makes the screen ask
     * to finish the workout.
     */
    private static Intent intent(long exId, long dayId, boolean isMock, String action) {
        return new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).setAction(action)
                .putExtra("ex_id", exId).putExtra("tr_id", dayId).putExtra("is_mock", isMock);
    }

    private static ResultActivity start(Intent intent) {
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    /**
     * Asks the pager's adapter for the fragment at a position. After a refresh this returns a new
     * instance, which the STOP test relies on.
     */
    private static ResultFragment fragment(ResultActivity activity, int position) {
        return (ResultFragment) ((ResultFragmentAdapter) ((ViewPager) activity.findViewById(R.id.viewPager))
                .getAdapter()).getItem(position);
    }

    private static String tab(ResultActivity activity, int position) {
        return ((TabLayout) activity.findViewById(R.id.tabBar)).getTabAt(position).getText().toString();
    }

    /**
     * The dialog is shown through work posted to the main looper, so the looper is idled before
     * the latest dialog is read.
     */
    private static Dialog openWheel(ResultActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the positive click lets the posted save and list refresh run before the test
     * reads the fragment data.
     */
    private static void ok(Dialog wheel) {
        ((AlertDialog) wheel).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int wheel(Dialog dialog, int id) {
        return ((NumberPicker) dialog.findViewById(id)).getValue();
    }

    /**
     * wheel_2's raw value is an index into its displayed labels, not the weight itself. For
     * weights the index is twice the value, so 121 shows "60.5" and 110 shows "55". For timed
     * exercises it counts seconds, so 60 shows "01:00".
     */
    private static String centre(Dialog dialog) {
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.wheel_2);
        return picker.getDisplayedValues()[picker.getValue()];
    }

    @Test
    public void aSavedSetShowsAsRepsByWeightAndStartsTheWorkout() {
        ResultActivity activity = start(intent(5, 1, false, null));
        // Tab 1 is the day's second exercise, while fragment 0 belongs to exercise 5, the one
        // launched.
        assertEquals("Pull-up", tab(activity, 1));
        // A plain launch with no action must not pop any dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // the header's info fades with its image
        assertEquals(((ImageView) activity.findViewById(R.id.result_header)).getImageAlpha() / 255f,
                activity.findViewById(R.id.layout_toolbar_info).getAlpha(), 0.01f);

        // Picks 10 reps and index 121, which the wheel labels 60.5.
        Dialog wheel = openWheel(activity);
        ((NumberPicker) wheel.findViewById(R.id.wheel_1)).setValue(10);
        ((NumberPicker) wheel.findViewById(R.id.wheel_2)).setValue(121);
        assertEquals("60.5", centre(wheel));
        ok(wheel);

        // The saved set appears as the only row of exercise 5's list, with no "EMPTY" placeholder
        // after it.
        assertEquals(Arrays.asList("10 x 60.5"), fragment(activity, 0).getAdapter().getData());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Saving the first set starts the workout, which posts one notification.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void theWheelTakesTheLastWorkoutsNextRowElseTheLastSavedSet() {
        // A finished workout three to two hours ago holds 8 x 50 then 6 x 55. The open workout
        // from an hour ago holds 8 x 50 so far.
        stamp(now - 3 * HOUR, now - 2 * HOUR);
        set(5, 8, 50, now - 3 * HOUR);
        set(5, 6, 55, now - 3 * HOUR + 1000);
        stamp(now - HOUR, null);
        set(5, 8, 50, now - HOUR);
        ResultActivity activity = start(intent(5, 1, false, null));
        // Only the open workout's sets are listed, followed by an "EMPTY" entry.
        assertEquals(Arrays.asList("8 x 50", "EMPTY"), fragment(activity, 0).getAdapter().getData());

        // The open workout has one set, so the wheel takes row two of the previous workout: 6
        // reps, index 110 for 55.
        Dialog wheel = openWheel(activity);
        assertEquals(6, wheel(wheel, R.id.wheel_1));
        assertEquals(110, wheel(wheel, R.id.wheel_2));
        ((NumberPicker) wheel.findViewById(R.id.wheel_1)).setValue(7);
        ok(wheel);

        // The open workout now has two sets, and the previous one has no third row. The wheel
        // therefore falls back to the last saved set: 7 reps, still 55.
        wheel = openWheel(activity);
        assertEquals(7, wheel(wheel, R.id.wheel_1));
        assertEquals(110, wheel(wheel, R.id.wheel_2));
    }

    @Test
    public void temporalSetsShowAsMinutesAndSeconds() {
        // Exercise 9 of day 2 is timed, so value2 is seconds: 75 shows as 01:15, and the prefill
        // comes from the previous workout's second row of 60 seconds.
        stamp(now - 3 * HOUR, now - 2 * HOUR);
        set(9, 1, 90, now - 3 * HOUR);
        set(9, 1, 60, now - 3 * HOUR + 1000);
        stamp(now - HOUR, null);
        set(9, 1, 75, now - HOUR);
        // Fragment 2 is exercise 9's tab in day 2.
        ResultActivity activity = start(intent(9, 2, false, null));
        assertEquals(Arrays.asList("1 x 01:15", "EMPTY"), fragment(activity, 2).getAdapter().getData());
        Dialog wheel = openWheel(activity);
        assertEquals(60, wheel(wheel, R.id.wheel_2));
        assertEquals("01:00", centre(wheel));
    }

    @Test
    public void theStopActionAsksThenFinishWorkoutClosesTheWorkout() {
        stamp(now - HOUR, null);
        set(5, 8, 50, now - HOUR);
        // A comment stored under comment_5 for exercise 5 must be removed when the workout
        // finishes.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("comment_5", "felt heavy").commit();
        ResultActivity activity = start(intent(5, 1, false, "STOP"));
        ResultFragment before = fragment(activity, 0);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming closes the open stamp and drops the comment right away. The pager rebuild and
        // the toast only appear after the looper is idled.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(0, DatabaseUtils.queryNumEntries(DBHelper.getInstance().getReadableDatabase(),
                "training_stamp", "end_time IS NULL"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("comment_5"));
        shadowOf(Looper.getMainLooper()).idle();
        ResultFragment after = fragment(activity, 0);
        // The refreshed pager holds a new fragment for position 0, and with no open workout it
        // lists only "EMPTY".
        assertNotSame(before, after);
        assertEquals(Arrays.asList("EMPTY"), after.getAdapter().getData());
        assertEquals("Workout finished", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCatalogDaysPopupOpensHistoryDescriptionAndOptions() {
        // Day 101 is opened with is_mock true, and its second tab is expected to be "Barbell
        // curl".
        ResultActivity activity = start(intent(5, 101, true, null));
        assertEquals("Barbell curl", tab(activity, 1));

        // Popup item 0 opens the exercise history for the current exercise, item 1 passes the
        // day's exercise ids in order (5, 7, 6), and item 2 opens settings.
        Intent history = clickPopup(activity, 0);
        assertEquals(ExerciseHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(5L, history.getLongExtra("ex_id", 0));
        assertArrayEquals(new long[]{5, 7, 6}, clickPopup(activity, 1).getLongArrayExtra("exercise_array"));
        assertEquals(SettingsActivity.class.getName(), clickPopup(activity, 2).getComponent().getClassName());
    }

    /**
     * Opens the day menu and idles so the popup window is attached, then treats the last view
     * added to the window manager as the popup. It descends through first children until it
     * reaches the ListView, clicks the given position, and returns the intent that was started.
     */
    private static Intent clickPopup(ResultActivity activity, int position) {
        shadowOf(activity).clickMenuItem(R.id.action_day_menu);
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        View list = views.get(views.size() - 1);
        while (!(list instanceof ListView)) list = ((ViewGroup) list).getChildAt(0);
        ((ListView) list).performItemClick(null, position, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aDeletedProgramOrAnExerciseNoLongerInTheDayEndsTheScreen() {
        assertTrue(start(intent(5, 1, false, null).putExtra("isCurrentProgramDeleted", true)).isFinishing());
        assertTrue(start(intent(9, 1, false, null).putExtra("notificationLaunch", true)).isFinishing());
        // no extras at all
        assertTrue(Robolectric.buildActivity(ResultActivity.class).setup().get().isFinishing());
    }
}
