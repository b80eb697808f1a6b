/*
 * Robolectric test that seeds four sets of exercise 5 over two days, then reads the row strings of
 * two list screens. StatisticActivity shows one row per date, newest first, with that date's best
 * set: 8 x 62.5 beats 12 x 60 and 10 x 60, so the heaviest weight wins over more reps.
 * ExerciseHistoryActivity lists every set of a date in time order, joined by ", ".
 */
package ru.sollenix.gymapplib.statistic;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.GregorianCalendar;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.history.ExerciseHistoryActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatisticActivityTest {

    private static long at(int day, int hour) {
        // Calendar months are zero-based, so 2 is March; the time is in the default zone.
        return new GregorianCalendar(2024, 2, day, hour, 0).getTimeInMillis();
    }

    private static String[] rows(Class<? extends Activity> cls) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("ex_id", 5L);
        ListView list = (ListView) Robolectric.buildActivity(cls, intent).setup().get().findViewById(R.id.list);
        String[] rows = new String[list.getAdapter().getCount()];
        // Each adapter item's toString is the row text, a formatted date, a line break, then the
        // sets.
        for (int i = 0; i < rows.length; i++) rows[i] = list.getAdapter().getItem(i).toString();
        return rows;
    }

    @Test
    public void perDateTheBestSetAndTheHistoryNewestFirst() {
        Object[][] sets = {{10, 60, at(10, 9)}, {12, 60, at(10, 10)}, {8, 62.5, at(10, 11)}, {5, 40, at(12, 9)}};
        for (Object[] set : sets) {
            DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                    "INSERT INTO training_set (exercise_id, day_id, value1, value2, date) VALUES (5, 1, ?, ?, ?)", set);
        }
        // Expected dates use the same default-locale medium format as the screens, so the strings
        // match whatever locale runs the test.
        DateFormat format = DateFormat.getDateInstance();
        String day10 = format.format(at(10, 0));
        assertArrayEquals(new String[]{format.format(at(12, 0)) + "\n5 x 40", day10 + "\n8 x 62.5"},
                rows(StatisticActivity.class));
        assertEquals(day10 + "\n10 x 60, 12 x 60, 8 x 62.5", rows(ExerciseHistoryActivity.class)[1]);
    }
}
