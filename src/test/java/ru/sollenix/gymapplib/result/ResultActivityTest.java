package ru.sollenix.gymapplib.result;

import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    private static final long HOUR = 3600000L;
    private final long now = System.currentTimeMillis();

    /** Robolectric connects a bound service only when told its binder. */
    @Before
    public void bindServices() {
        for (Class<? extends Service> cls : Arrays.asList(TimerService.class, FullTimerService.class)) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), cls),
                    Robolectric.buildService(cls).create().get().onBind(null));
        }
    }

    private static void sql(String sql, Object... args) {
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql, args);
    }

    private static void set(long exId, double v1, double v2, long date) {
        sql("INSERT INTO training_set (exercise_id, day_id, value1, value2, date) VALUES (?, 1, ?, ?, ?)", exId, v1, v2, date);
    }

    private static void stamp(long start, Long end) {
        sql("INSERT INTO training_stamp (day_id, start_time, end_time) VALUES (1, ?, ?)", start, end);
    }

    private static ResultActivity start(long exId, long dayId, boolean isMock, String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).setAction(action)
                .putExtra("ex_id", exId).putExtra("tr_id", dayId).putExtra("is_mock", isMock);
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    private static ResultFragment fragment(ResultActivity activity, int position) {
        return (ResultFragment) ((ResultFragmentAdapter) ((ViewPager) activity.findViewById(R.id.viewPager))
                .getAdapter()).getItem(position);
    }

    private static Dialog openWheel(ResultActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void ok(Dialog wheel) {
        ((AlertDialog) wheel).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int wheel(Dialog dialog, int id) {
        return ((NumberPicker) dialog.findViewById(id)).getValue();
    }

    @Test
    public void aSavedSetShowsAsRepsByWeightAndStartsTheWorkout() {
        ResultActivity activity = start(5, 1, false, null);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabBar);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Pull-up", tabs.getTabAt(1).getText().toString());

        Dialog wheel = openWheel(activity);
        ((NumberPicker) wheel.findViewById(R.id.wheel_1)).setValue(10);
        ((NumberPicker) wheel.findViewById(R.id.wheel_2)).setValue(121);
        ok(wheel);

        assertEquals(Arrays.asList("10 x 60.5"), fragment(activity, 0).getAdapter().getData());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void theWheelTakesTheLastWorkoutsNextRowElseTheLastSavedSet() {
        stamp(now - 3 * HOUR, now - 2 * HOUR);
        set(5, 8, 50, now - 3 * HOUR);
        set(5, 6, 55, now - 3 * HOUR + 1000);
        stamp(now - HOUR, null);
        set(5, 8, 50, now - HOUR);
        ResultActivity activity = start(5, 1, false, null);
        assertEquals(Arrays.asList("8 x 50", "EMPTY"), fragment(activity, 0).getAdapter().getData());

        Dialog wheel = openWheel(activity);
        assertEquals(6, wheel(wheel, R.id.wheel_1));
        assertEquals(110, wheel(wheel, R.id.wheel_2));
        ((NumberPicker) wheel.findViewById(R.id.wheel_1)).setValue(7);
        ok(wheel);

        wheel = openWheel(activity);
        assertEquals(7, wheel(wheel, R.id.wheel_1));
        assertEquals(110, wheel(wheel, R.id.wheel_2));
    }

    @Test
    public void temporalSetsShowAsMinutesAndSeconds() {
        stamp(now - 3 * HOUR, now - 2 * HOUR);
        set(9, 1, 90, now - 3 * HOUR);
        set(9, 1, 60, now - 3 * HOUR + 1000);
        stamp(now - HOUR, null);
        set(9, 1, 75, now - HOUR);
        ResultActivity activity = start(9, 2, false, null);
        ResultAdapter adapter = fragment(activity, 2).getAdapter();
        assertEquals(Arrays.asList("1 x 01:15", "EMPTY"), adapter.getData());
        assertEquals("1 x 01:30", ((android.widget.TextView) adapter.getView(0, null, null)
                .findViewById(R.id.set_latest)).getText().toString());
        assertEquals(60, wheel(openWheel(activity), R.id.wheel_2));
    }

    @Test
    public void theStopActionAsksThenFinishWorkoutClosesTheWorkout() {
        stamp(now - HOUR, null);
        set(5, 8, 50, now - HOUR);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("comment_5", "felt heavy").commit();
        ResultActivity activity = start(5, 1, false, "STOP");
        ResultFragment before = fragment(activity, 0);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(DBHelper.getInstance().getReadableDatabase(),
                "training_stamp", "end_time IS NULL"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("comment_5"));
        shadowOf(Looper.getMainLooper()).idle();
        ResultFragment after = fragment(activity, 0);
        assertNotSame(before, after);
        assertEquals(Arrays.asList("EMPTY"), after.getAdapter().getData());
        assertEquals("Workout finished", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCatalogDaysPopupOpensHistoryDescriptionAndOptions() {
        ResultActivity activity = start(5, 101, true, null);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabBar);
        assertEquals("Barbell curl", tabs.getTabAt(1).getText().toString());

        Intent history = clickPopup(activity, 0);
        assertEquals(ExerciseHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(5L, history.getLongExtra("ex_id", 0));
        Intent description = clickPopup(activity, 1);
        assertArrayEquals(new long[]{5, 7, 6}, description.getLongArrayExtra("exercise_array"));
        assertEquals(SettingsActivity.class.getName(), clickPopup(activity, 2).getComponent().getClassName());
    }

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
    public void withoutTheStopActionNoDialogAsks() {
        ResultActivity activity = start(5, 1, false, null);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aDeletedProgramOrAnExerciseNoLongerInTheDayEndsTheScreen() {
        Intent deleted = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("ex_id", 5L).putExtra("tr_id", 1L).putExtra("isCurrentProgramDeleted", true);
        assertTrue(Robolectric.buildActivity(ResultActivity.class, deleted).setup().get().isFinishing());
        Intent gone = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("ex_id", 9L).putExtra("tr_id", 1L).putExtra("notificationLaunch", true);
        assertTrue(Robolectric.buildActivity(ResultActivity.class, gone).setup().get().isFinishing());
    }
}
