/*
 * Runs DBHelper's READ and WRITE query objects against the Robolectric application's database. The
 * tests expect that database to start filled: 11 exercises in catalogs, program day 1 holding
 * exercises 5, 3, 10 and training 2 holding 2, 4, 9. Helpers flatten catalogs into exercise ids
 * and count training_set rows per exercise. Rows that the tests need directly, such as sets and
 * photos, go in through raw SQL. The tests cover filtering catalogs by a day, day order, lookup by
 * master id, deletion along with sets and day places, user exercises with photos, and sport food
 * values.
 */
package ru.sollenix.gymapplib.db;

import android.database.DatabaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private DBHelper db;

    @Before
    public void setUp() {
        // Each test fetches the shared helper for the Robolectric application's context.
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static List<Long> ids(List<Exercise> exercises) {
        List<Long> ids = new ArrayList<>();
        for (Exercise e : exercises) ids.add(e.getId());
        return ids;
    }

    /**
     * Flattens in catalog order, then exercise order within each catalog, so list positions follow
     * both orders.
     */
    private static List<Long> ids(Iterable<Catalog> catalogs) {
        List<Long> ids = new ArrayList<>();
        for (Catalog c : catalogs) ids.addAll(ids(c.getExercises()));
        return ids;
    }

    /**
     * Counts training_set rows for one exercise; the id is bound as a string selection argument.
     */
    private long sets(long exerciseId) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "training_set", "exercise_id = ?",
                new String[]{String.valueOf(exerciseId)});
    }

    @Test
    public void catalogsLeaveOutTheDaysExercisesInFreshLists() {
        // Passing -1 keeps all 11 exercises. Passing day 1 drops 5, 3 and 10, leaving 8 across the
        // 10 catalogs: catalog 2 keeps only exercise 4, and catalog 3 ends up empty but is still
        // listed.
        assertEquals(11, ids(db.READ.getExerciseCatalogsExceptExInTr(-1)).size());
        List<Catalog> catalogs = db.READ.getExerciseCatalogsExceptExInTr(1);
        assertEquals(10, catalogs.size());
        List<Long> left = ids(catalogs);
        assertEquals(8, left.size());
        assertFalse(left.contains(5L) || left.contains(3L) || left.contains(10L));
        assertEquals(Arrays.asList(4L), ids(catalogs.get(2).getExercises()));
        assertTrue(catalogs.get(3).getExercises().isEmpty());
        // the search edits what it gets: the next call is untouched
        catalogs.get(0).getExercises().clear();
        catalogs.clear();
        // Clearing the first result must not shrink this second call, which again yields the same
        // 8 ids.
        assertEquals(8, ids(db.READ.getExerciseCatalogsExceptExInTr(1)).size());
    }

    @Test
    public void dayExercisesKeepTheDaysOrder() {
        // Both lookups follow the day's order (5, 3, 10), not id order. An unknown training id
        // gives an empty list rather than null.
        assertEquals(Arrays.asList(5L, 3L, 10L), ids(db.READ.getExerciseListInProgramDay(1)));
        assertEquals(Arrays.asList(2L, 4L, 9L), db.READ.getExerciseIdsInTraining(2));
        assertTrue(db.READ.getExerciseIdsInTraining(42).isEmpty());
    }

    @Test
    public void exerciseFromCatalogByMasterId() {
        // Master id 1005 resolves to local exercise 5, and the result equals what
        // getExerciseById(5) returns. A local id passed as a master id, or null, gives null.
        Exercise bench = db.READ.getExerciseFromCatalogByMasterId(1005L);
        assertEquals("Bench press", bench.getName());
        assertEquals(db.READ.getExerciseById(5), bench);
        assertNull(db.READ.getExerciseFromCatalogByMasterId(5L));
        assertNull(db.READ.getExerciseFromCatalogByMasterId(null));
    }

    @Test
    public void deleteTakesTheExercisesSetsAndDayPlaces() {
        // Columns are exercise_id, day_id, value1, value2, with date 0. Exercise 5 gets two sets,
        // exercise 3 gets one, and the last row stores a null value2.
        Object[][] rows = {{5, 1, 10, 50}, {5, 1, 8, 55}, {3, 1, 12, null}};
        for (Object[] row : rows) {
            db.getWritableDatabase().execSQL("INSERT INTO training_set (exercise_id, day_id, value1, value2, date)"
                    + " VALUES (?, ?, ?, ?, 0)", row);
        }
        // Deleting 5 removes the exercise, both of its sets and its place in day 1, leaving 3 and
        // 10, while exercise 3's set stays. A second delete finds nothing and returns false.
        assertTrue(db.WRITE.deleteExerciseWithStat(5));
        assertNull(db.READ.getExerciseById(5));
        assertEquals(0, sets(5));
        assertEquals(1, sets(3));
        assertEquals(Arrays.asList(3L, 10L), db.READ.getExerciseIdsInTraining(1));
        assertFalse(db.WRITE.deleteExerciseWithStat(5));
    }

    @Test
    public void ownExerciseKeepsItsNameAndPhotos() {
        // The test expects an exercise created with 7 to appear in the catalog at list index 6,
        // not striked, and to keep its one stored photo after the rename.
        Exercise own = db.WRITE.insertExercise("Farmer walk", 7);
        db.getWritableDatabase().execSQL("INSERT INTO exercise_photo (exercise_id, data) VALUES (?, ?)",
                new Object[]{own.getId(), new byte[]{1, 2, 3}});
        db.WRITE.renameExercise(own.getId(), "Farmer carry");
        Exercise read = db.READ.getExerciseById(own.getId());
        assertFalse(read.getIs_striked());
        assertEquals("Farmer carry", read.getLocalisedName());
        assertEquals(1, read.getAllTechniqueBytes().size());
        assertTrue(ids(db.READ.getExerciseCatalogsExceptExInTr(-1).get(6).getExercises()).contains(own.getId()));
    }

    /**
     * Builds an unsaved value for sport food 1, with the date given in milliseconds.
     */
    private static SportFoodValue value(long date, Double... values) {
        SportFoodValue v = new SportFoodValue();
        v.setSportFoodId(1L);
        v.setValues(Arrays.asList(values));
        v.setDate(new Date(date));
        return v;
    }

    @Test
    public void sportFoodValuesChangeByTheirId() {
        SportFoodValue older = value(1000, 10.0);
        SportFoodValue newer = value(2000, 20.0);
        // Inserting sets the ids on the objects; later asserts compare against them.
        db.WRITE.insertSportFoodValue(older);
        db.WRITE.insertSportFoodValue(newer);
        older.setValues(Arrays.asList(11.0, 12.5));
        db.WRITE.updateSportFoodValue(older);
        // The newer date (2000) stays first even after the older value is updated, so updating
        // does not reorder values. Removing by id leaves only the older value, with its two new
        // numbers.
        assertEquals(newer.getId(), db.READ.getAllSportFoodValues().get(0).getId());
        db.WRITE.removeSportFoodValue(newer.getId());
        List<SportFoodValue> all = db.READ.getAllSportFoodValues();
        assertEquals(1, all.size());
        assertEquals(older.getId(), all.get(0).getId());
        assertEquals(Arrays.asList(11.0, 12.5), all.get(0).getValues());
    }
}
