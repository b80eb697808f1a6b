package ru.sollenix.gymapplib.utils;

import ru.sollenix.gymapplib.db.DBHelper;

/**
 * The workout's time stamps: a workout's first saved set opens one, its finish closes it.
 */
public class TrainingDurationManger {

    public static void closeOpenTrainingStamps() {
        DBHelper.getInstance().WRITE.closeOpenTrainingStamps(System.currentTimeMillis());
    }
}
