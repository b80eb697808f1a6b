/*
 * Seeds training_set rows for day 1 at chosen hours, then opens TrainingDayHistoryActivity on a
 * date. Checks the day pager's size and position, the tab title, the per-exercise sets list, and
 * how the floating menu hides on scroll and shows again on a page change. A second test calls
 * HistoryPagerAdapter.getToday directly on a list of dates.
 */
package ru.sollenix.gymapplib.history;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.widget.AbsListView;
import android.widget.ListView;

import com.github.clans.fab.FloatingActionMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainingDayHistoryActivityTest {

    /**
     * All dates are in 2024 on the hour; month takes a zero-based Calendar constant.
     */
    private static Date at(int month, int day, int hour) {
        return new GregorianCalendar(2024, month, day, hour, 0).getTime();
    }

    private static void saveSet(long exId, double value1, double value2, Date date) {
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO training_set (exercise_id, day_id, value1, value2, date) VALUES (?, 1, ?, ?, ?)",
                new Object[]{exId, value1, value2, date.getTime()});
    }

    @Test
    public void showsTheGivenDaysSetsByExercise() {
        // The intent's date is 18:00 on March 10. The sets at 9, 10 and 11 that day belong to its
        // page, and the March 11 set does not.
        Date date = at(Calendar.MARCH, 10, 18);
        saveSet(5, 10, 60, at(Calendar.MARCH, 10, 9));
        saveSet(9, 1, 75, at(Calendar.MARCH, 10, 10));
        saveSet(5, 8, 62.5, at(Calendar.MARCH, 10, 11));
        saveSet(5, 12, 50, at(Calendar.MARCH, 11, 9));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainingDayHistoryActivity.class)
                .putExtra("date", date);
        TrainingDayHistoryActivity activity = Robolectric.buildActivity(TrainingDayHistoryActivity.class, intent).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(TrainingDayHistoryActivity.DAY_COUNT, pager.getAdapter().getCount());
        // Dec 11 2023 .. Mar 10 2024 is 91 days
        assertEquals(90, pager.getCurrentItem());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(DateFormat.getDateFormat(activity).format(date), tabs.getTabAt(90).getText().toString());

        // instantiateItem hands back the page fragment already created for the current item, so
        // its list can be read.
        ListView list = (ListView) ((HistoryPageFragment) pager.getAdapter().instantiateItem(pager, 90))
                .getView().findViewById(R.id.list);
        // Two rows: bench press (exercise 5) with both of its sets joined by ", " in time order,
        // and exercise 9.
        assertEquals(2, list.getCount());
        Map<?, ?> bench = (Map<?, ?>) list.getItemAtPosition(0);
        assertEquals(Arrays.asList("Bench press", "10 x 60, 8 x 62.5"), Arrays.asList(bench.get("name"), bench.get("sets")));
        // Exercise 9's value2 of 75 shows as 01:15, that is 60 + 15.
        assertEquals("01:15", ((String) ((Map<?, ?>) list.getItemAtPosition(1)).get("sets")).split(" x ")[1]);

        // Scrolling a page hides the menu; swiping to another day brings it back.
        FloatingActionMenu menu = (FloatingActionMenu) activity.findViewById(R.id.menu);
        // Feeds the list's scroll listener a touch-scroll state, which hides the menu button;
        // moving the pager to page 91 shows it again.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        assertTrue(menu.isMenuButtonHidden());
        pager.setCurrentItem(91, false);
        assertFalse(menu.isMenuButtonHidden());
    }

    @Test
    public void getTodayFindsTheDayWhateverItsTime() {
        // getToday works with only the date list supplied. Midnight on May 2 matches the noon May
        // 2 entry at index 1, and May 4, absent from the list, gives -1.
        HistoryPagerAdapter adapter = new HistoryPagerAdapter(null, null, RuntimeEnvironment.getApplication(),
                Arrays.asList(at(Calendar.MAY, 1, 12), at(Calendar.MAY, 2, 12), at(Calendar.MAY, 3, 12)));
        assertEquals(1, adapter.getToday(at(Calendar.MAY, 2, 0)));
        assertEquals(-1, adapter.getToday(at(Calendar.MAY, 4, 12)));
    }
}
