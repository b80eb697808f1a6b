/*
 * Writes go through db(), which opens the writable database from the shared helper, and args turns
 * values into strings for WHERE clauses; DBReader uses args too. Changes that touch several tables
 * run in one transaction. Training stamps are opened by insertTrainingExSet and closed by
 * closeOpenTrainingStamps, and DBReader's current-workout and last-workout queries depend on that
 * pairing.
 */
package ru.sollenix.gymapplib.db;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;

/**
 * Every write of the app's data.
 */
public class DBWriter {
    /**
     * Id of the seeded Weight type, whose measure is kg until updateTypeMeasure changes it.
     */
    private static final long DEFAULT_TYPE_ID = 1;

    private final DBHelper helper;

    DBWriter(DBHelper helper) {
        this.helper = helper;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /**
     * Converts each value with String.valueOf, so a null value becomes the text null.
     */
    static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * The user's own exercise (not striked, of the weight type) in the given catalog.
     */
    public Exercise insertExercise(String name, long catalogId) {
        // Only these four columns are set; master_id, user_name and the technique columns stay
        // NULL.
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("catalog_id", catalogId);
        cv.put("type_id", DEFAULT_TYPE_ID);
        cv.put("is_striked", 0);
        // insert returns -1 when the row cannot be added, and reading id -1 then returns null.
        long id = db().insert("exercise", null, cv);
        // Reading the row back gives a fully built Exercise, with its type and measure joined in.
        return helper.READ.getExerciseById(id);
    }

    /**
     * The measure of the sets' second value for every exercise of the type.
     */
    public void updateTypeMeasure(long typeId, Measure measure) {
        // The type row is shared, so every exercise of that type switches measure at once; saved
        // set values are not converted.
        ContentValues cv = new ContentValues();
        cv.put("measure_id", measure.getId());
        db().update("exercise_type", cv, "_id = ?", args(typeId));
    }

    /**
     * Sets the user's name of the exercise, which getLocalisedName shows.
     */
    public void renameExercise(long id, String name) {
        ContentValues cv = new ContentValues();
        cv.put("user_name", name);
        db().update("exercise", cv, "_id = ?", args(id));
    }

    /**
     * Deletes the exercise with its sets, photos, muscles and program day places; false when there
     * was no such exercise.
     */
    public boolean deleteExerciseWithStat(long id) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // With no cascades in the schema, each dependent table is cleared explicitly. The
            // transaction rolls all of it back if any delete throws.
            db.delete("training_set", "exercise_id = ?", args(id));
            db.delete("exercise_photo", "exercise_id = ?", args(id));
            db.delete("exercise_muscle", "exercise_id = ?", args(id));
            db.delete("program_day_exercise", "exercise_id = ?", args(id));
            int count = db.delete("exercise", "_id = ?", args(id));
            db.setTransactionSuccessful();
            // Only the exercise row's count decides the result; dependent rows alone do not make
            // it true.
            return count > 0;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Saves the set (sets its id); the first set of a workout also opens its training stamp.
     */
    public long insertTrainingExSet(TrainingExSet set) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // A stamp opens only when none is open. The first set at time 1000 starts a stamp at
            // 1000, and later sets add none until closeOpenTrainingStamps ends it.
            if (DatabaseUtils.queryNumEntries(db, "training_stamp", "end_time IS NULL") == 0) {
                ContentValues stamp = new ContentValues();
                stamp.put("day_id", set.getDayId());
                stamp.put("start_time", set.getDate().getTime());
                db.insert("training_stamp", null, stamp);
            }
            ContentValues cv = new ContentValues();
            cv.put("exercise_id", set.getExerciseId());
            cv.put("day_id", set.getDayId());
            cv.put("value1", set.getValue1());
            cv.put("value2", set.getValue2());
            cv.put("date", set.getDate().getTime());
            // The new row id is also written back into the set, so the caller's object now carries
            // it.
            set.setId(db.insert("training_set", null, cv));
            db.setTransactionSuccessful();
            return set.getId();
        } finally {
            db.endTransaction();
        }
    }

    private static ContentValues sportFoodValue(SportFoodValue value) {
        StringBuilder list = new StringBuilder();
        // Each value is followed by ';'. The values [20.0, 35.5] become "20.0;35.5;", which
        // DBReader splits back, skipping the empty pieces.
        for (Double d : value.getValues()) {
            list.append(d).append(';');
        }
        ContentValues cv = new ContentValues();
        cv.put("sport_food_id", value.getSportFoodId());
        cv.put("value_list", list.toString());
        cv.put("date", value.getDate().getTime());
        // A null update time is stored as NULL, and DBReader reads it back as null.
        cv.put("update_time", value.getUpdateTime());
        return cv;
    }

    public long insertSportFoodValue(SportFoodValue value) {
        long id = db().insert("sport_food_value", null, sportFoodValue(value));
        value.setId(id);
        return id;
    }

    public void updateSportFoodValue(SportFoodValue value) {
        // The value must already carry its id, from insertSportFoodValue or a read; the whole row
        // is rewritten from the object.
        db().update("sport_food_value", sportFoodValue(value), "_id = ?", args(value.getId()));
    }

    public void removeSportFoodValue(long id) {
        db().delete("sport_food_value", "_id = ?", args(id));
    }

    /**
     * Ends every workout time stamp still open at the given time (ms).
     */
    public void closeOpenTrainingStamps(long endTime) {
        ContentValues cv = new ContentValues();
        cv.put("end_time", endTime);
        // No placeholders, so no arguments; every open stamp gets the same end time.
        db().update("training_stamp", cv, "end_time IS NULL", null);
    }
}
