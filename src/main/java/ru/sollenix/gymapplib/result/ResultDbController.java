/*
 * Binds one exercise id and one workout day id and turns them into database reads and writes of
 * that exercise's sets.
 */
package ru.sollenix.gymapplib.result;

import android.content.Context;

import java.util.Date;
import java.util.List;

import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;

/**
 * The sets of one exercise of a workout screen.
 */
public class ResultDbController {
    private final DBHelper db;
    private final long exId;
    private final long dayId;

    public ResultDbController(Context context, long exId, long dayId) {
        this.db = DBHelper.getInstance(context);
        this.exId = exId;
        this.dayId = dayId;
    }

    /**
     * The exercise's newest saved set, or null.
     */
    public TrainingExSet getLastTrainingExSetFromDb() {
        List<TrainingExSet> sets = db.READ.getTrainingExSets(exId);
        // Takes index 0 of getTrainingExSets, so it depends on that list coming back newest first.
        return sets.isEmpty() ? null : sets.get(0);
    }

    public List<TrainingExSet> getCurrentSets() {
        return db.READ.getCurrentWorkoutSets(exId);
    }

    public List<TrainingExSet> getLastWorkoutSets() {
        return db.READ.getLastWorkoutSets(exId);
    }

    public void saveSet(Double value1, Double value2) {
        TrainingExSet set = new TrainingExSet();
        set.setExerciseId(exId);
        set.setDayId(dayId);
        set.setValue1(value1);
        set.setValue2(value2);
        // The set is stamped with the current time. value1 and value2 may be null and are stored
        // as given.
        set.setDate(new Date());
        db.WRITE.insertTrainingExSet(set);
    }
}
