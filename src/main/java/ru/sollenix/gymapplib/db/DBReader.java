/*
 * Every query goes through query, which opens the readable database from the shared helper and
 * turns each argument into a string with DBWriter.args. Exercise reads share EXERCISE_SELECT,
 * whose fixed column positions readExercises maps onto an Exercise. readExercises then fetches
 * secondary muscles with one extra query per exercise. Training-set reads share
 * readTrainingExSets, and callers pass only the WHERE and ORDER BY fragment. Every cursor is
 * closed once it has been read.
 */
package ru.sollenix.gymapplib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ExerciseType;
import ru.sollenix.gymapplib.db.entity.ExerciseTypeIcon;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.Muscle;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;

/**
 * Every read of the app's data. Each call builds new objects.
 */
public class DBReader {
    /**
     * readExercises reads these columns by position (0 to 18), so adding or reordering a column
     * here shifts every index there. The LEFT JOINs keep exercises whose muscle, type or measure
     * row is missing.
     */
    private static final String EXERCISE_SELECT = "SELECT e._id, e.master_id, e.name, e.user_name, e.description,"
            + " e.equipment, e.mechanics, e.is_striked, e.technique_1, e.technique_2, e.technique_3, e.technique_4,"
            + " m._id, m.name, t._id, t.icon, ms._id, ms.name, ms.type FROM exercise e"
            + " LEFT JOIN muscle m ON m._id = e.primary_muscle_id"
            + " LEFT JOIN exercise_type t ON t._id = e.type_id"
            + " LEFT JOIN measure ms ON ms._id = t.measure_id";

    private final DBHelper helper;

    DBReader(DBHelper helper) {
        this.helper = helper;
    }

    /**
     * Every argument is bound as text; SQLite converts it to a number when compared with an
     * INTEGER column. A null argument becomes the text null, so a null masterId matches no row.
     */
    private Cursor query(String sql, Object... args) {
        SQLiteDatabase db = helper.getReadableDatabase();
        return db.rawQuery(sql, DBWriter.args(args));
    }

    /**
     * Nullable id columns come back as null rather than the 0 that getLong would give.
     */
    private static Long getLong(Cursor c, int i) {
        return c.isNull(i) ? null : c.getLong(i);
    }

    /**
     * Only this read fills a user's exercise's photos.
     */
    public Exercise getExerciseById(long id) {
        // An id with no row gives an empty list and a null result; the id is the primary key, so
        // at most one row can match.
        List<Exercise> list = readExercises(EXERCISE_SELECT + " WHERE e._id = ?", id);
        if (list.isEmpty()) return null;
        Exercise e = list.get(0);
        // Stock exercises are striked and skip this query; only the user's own keep photo bytes in
        // exercise_photo.
        if (!e.getIs_striked()) {
            Cursor p = query("SELECT data FROM exercise_photo WHERE exercise_id = ? ORDER BY _id", e.getId());
            while (p.moveToNext()) {
                // Appended to the list that readExercises created, in the order the photos were
                // stored.
                e.getAllTechniqueBytes().add(p.getBlob(0));
            }
            p.close();
        }
        return e;
    }

    public Exercise getExerciseFromCatalogByMasterId(Long masterId) {
        List<Exercise> list = readExercises(EXERCISE_SELECT + " WHERE e.master_id = ?", masterId);
        // master_id is not unique in the schema; if several rows share it, the first one the
        // database returns wins.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every catalog with its exercises, leaving out the exercises of program day trId.
     */
    public List<Catalog> getExerciseCatalogsExceptExInTr(long trId) {
        // One exercise query per catalog. With the seed data and trId 1 (Bench press, Pull-up,
        // Squat), Chest comes back empty and Back holds only the barbell row.
        List<Catalog> catalogs = getCatalogs();
        for (Catalog catalog : catalogs) {
            catalog.getExercises().addAll(readExercises(EXERCISE_SELECT + " WHERE e.catalog_id = ? AND e._id NOT IN"
                    + " (SELECT exercise_id FROM program_day_exercise WHERE day_id = ?) ORDER BY e._id",
                    catalog.getId(), trId));
        }
        return catalogs;
    }

    /**
     * The catalogs without their exercises.
     */
    public List<Catalog> getCatalogs() {
        List<Catalog> catalogs = new ArrayList<>();
        Cursor c = query("SELECT _id, master_id, name FROM catalog ORDER BY _id");
        while (c.moveToNext()) {
            // Column 1 may be NULL, so it goes through getLong to stay null.
            catalogs.add(new Catalog(c.getLong(0), getLong(c, 1), c.getString(2)));
        }
        c.close();
        return catalogs;
    }

    /**
     * In the day's order.
     */
    public List<Long> getExerciseIdsInTraining(long dayId) {
        List<Long> ids = new ArrayList<>();
        // Rows with equal pos fall back to insertion order by _id.
        Cursor c = query("SELECT exercise_id FROM program_day_exercise WHERE day_id = ? ORDER BY pos, _id", dayId);
        while (c.moveToNext()) {
            ids.add(c.getLong(0));
        }
        c.close();
        return ids;
    }

    /**
     * In the day's order.
     */
    public List<Exercise> getExerciseListInProgramDay(long dayId) {
        // Being a join, an exercise placed twice on the day comes back twice, once for each place.
        return readExercises(EXERCISE_SELECT + " JOIN program_day_exercise d ON d.exercise_id = e._id"
                + " WHERE d.day_id = ? ORDER BY d.pos, d._id", dayId);
    }

    public List<Measure> getMeasures() {
        List<Measure> measures = new ArrayList<>();
        Cursor c = query("SELECT _id, name, type FROM measure ORDER BY _id");
        while (c.moveToNext()) {
            // The stored type is used as a MeasureType ordinal; a value outside the enum throws
            // ArrayIndexOutOfBoundsException.
            measures.add(new Measure(c.getLong(0), c.getString(1), MeasureType.values()[c.getInt(2)]));
        }
        c.close();
        return measures;
    }

    public List<Program> getPrograms() {
        List<Program> programs = new ArrayList<>();
        Cursor c = query("SELECT _id, name FROM program ORDER BY _id");
        while (c.moveToNext()) {
            programs.add(new Program(c.getLong(0), c.getString(1)));
        }
        c.close();
        return programs;
    }

    public List<ProgramDay> getProgramDays(long programId) {
        List<ProgramDay> days = new ArrayList<>();
        Cursor c = query("SELECT _id, name FROM program_day WHERE program_id = ? ORDER BY pos, _id", programId);
        while (c.moveToNext()) {
            days.add(new ProgramDay(c.getLong(0), c.getString(1)));
        }
        c.close();
        return days;
    }

    public SportFood getSportFoodByMasterId(long masterId) {
        SportFood sportFood = null;
        // Returns null when no row has this master id; if several rows do, the first one returned
        // is used.
        Cursor c = query("SELECT _id, name FROM sport_food WHERE master_id = ?", masterId);
        if (c.moveToFirst()) {
            sportFood = new SportFood(c.getLong(0), c.getString(1));
        }
        c.close();
        return sportFood;
    }

    /**
     * Newest first.
     */
    public List<SportFoodValue> getAllSportFoodValues() {
        List<SportFoodValue> values = new ArrayList<>();
        // Rows with the same date are ordered by _id, newest first.
        Cursor c = query("SELECT _id, sport_food_id, value_list, date, update_time FROM sport_food_value"
                + " ORDER BY date DESC, _id DESC");
        while (c.moveToNext()) {
            SportFoodValue value = new SportFoodValue();
            value.setId(c.getLong(0));
            value.setSportFoodId(c.getLong(1));
            List<Double> list = new ArrayList<>();
            // value_list is stored as "20.0;35.5;". Java's split drops the trailing empty piece,
            // and the isEmpty check catches the single empty piece of "", which yields an empty
            // list.
            for (String s : c.getString(2).split(";")) {
                if (!s.isEmpty()) list.add(Double.valueOf(s));
            }
            value.setValues(list);
            value.setDate(new Date(c.getLong(3)));
            // update_time may be NULL and stays null.
            value.setUpdateTime(getLong(c, 4));
            values.add(value);
        }
        c.close();
        return values;
    }

    /**
     * The sets saved from time from (inclusive) to time to (exclusive), in the order saved.
     */
    public List<TrainingExSet> getTrainingExSetsBetween(long from, long to) {
        // The half-open range lets adjacent ranges, such as consecutive days, share a boundary
        // without counting a set twice.
        return readTrainingExSets("date >= ? AND date < ? ORDER BY date, _id", from, to);
    }

    /**
     * All sets of the exercise, newest first.
     */
    public List<TrainingExSet> getTrainingExSets(long exId) {
        return readTrainingExSets("exercise_id = ? ORDER BY date DESC, _id DESC", exId);
    }

    /**
     * The exercise's sets of the workout under way (saved since the open training stamp began).
     */
    public List<TrainingExSet> getCurrentWorkoutSets(long exId) {
        // With no open stamp the subquery yields NULL, the date comparison is never true, and the
        // list is empty.
        return readTrainingExSets("exercise_id = ? AND date >= (SELECT start_time FROM training_stamp"
                + " WHERE end_time IS NULL) ORDER BY date, _id", exId);
    }

    /**
     * The exercise's sets of the latest closed workout (training stamp) that has any.
     */
    public List<TrainingExSet> getLastWorkoutSets(long exId) {
        // The inner MAX picks the highest-id stamp whose window holds a set of this exercise; open
        // stamps have a NULL end_time, so BETWEEN excludes them. The outer part takes that stamp's
        // sets. Example: stamps [100,200] and [300,400] with sets at 150 and 350 give only the set
        // at 350. With no such stamp, MAX is NULL and nothing matches.
        return readTrainingExSets("exercise_id = ? AND _id IN (SELECT s._id FROM training_set s"
                + " JOIN training_stamp t ON s.date BETWEEN t.start_time AND t.end_time"
                + " WHERE t._id = (SELECT MAX(t2._id) FROM training_stamp t2 JOIN training_set s2"
                + " ON s2.date BETWEEN t2.start_time AND t2.end_time WHERE s2.exercise_id = ?))"
                + " ORDER BY date, _id", exId, exId);
    }

    private List<TrainingExSet> readTrainingExSets(String where, Object... args) {
        List<TrainingExSet> sets = new ArrayList<>();
        // The fragment is appended right after WHERE, and its placeholders are bound in the order
        // the args are given.
        Cursor c = query("SELECT _id, exercise_id, day_id, value1, value2, date FROM training_set WHERE " + where, args);
        while (c.moveToNext()) {
            TrainingExSet set = new TrainingExSet();
            set.setId(c.getLong(0));
            set.setExerciseId(c.getLong(1));
            set.setDayId(c.getLong(2));
            set.setValue1(c.getDouble(3));
            set.setValue2(c.isNull(4) ? null : c.getDouble(4));
            set.setDate(new Date(c.getLong(5)));
            sets.add(set);
        }
        c.close();
        return sets;
    }

    private List<Exercise> readExercises(String sql, Object... args) {
        List<Exercise> exercises = new ArrayList<>();
        Cursor c = query(sql, args);
        while (c.moveToNext()) {
            Exercise e = new Exercise();
            e.setId(c.getLong(0));
            e.setMasterId(getLong(c, 1));
            e.setName(c.getString(2));
            e.setUser_name(c.getString(3));
            e.setDescription(c.getString(4));
            e.setEquipment(c.getString(5));
            e.setMechanics(c.getString(6));
            // Only a stored 1 counts as striked; any other value reads as not striked.
            e.setIs_striked(c.getInt(7) == 1);
            e.setTechnique_1(c.getString(8));
            e.setTechnique_2(c.getString(9));
            e.setTechnique_3(c.getString(10));
            e.setTechnique_4(c.getString(11));
            // A missing primary muscle leaves the field null instead of building an empty Muscle.
            if (!c.isNull(12)) {
                e.setPrimary_muscle(new Muscle(c.getLong(12), c.getString(13)));
            }
            // The type and measure are built even when the LEFT JOIN found no type row.
            Measure measure = new Measure(c.getLong(16), c.getString(17), MeasureType.values()[c.getInt(18)]);
            e.setType(new ExerciseType(c.getLong(14), new ExerciseTypeIcon(c.getString(15)), measure));
            exercises.add(e);
        }
        c.close();
        // Muscles are queried after the main cursor is closed, one query per exercise, and
        // appended to each exercise's own list in muscle id order.
        for (Exercise e : exercises) {
            Cursor m = query("SELECT m._id, m.name FROM exercise_muscle em JOIN muscle m ON m._id = em.muscle_id"
                    + " WHERE em.exercise_id = ? ORDER BY m._id", e.getId());
            while (m.moveToNext()) {
                e.getSecondary_muscles().add(new Muscle(m.getLong(0), m.getString(1)));
            }
            m.close();
        }
        return exercises;
    }
}
