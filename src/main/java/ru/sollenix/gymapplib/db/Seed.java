/*
 * Fills a new database with fixed rows. Each array holds one table's rows, and each row's values
 * match the placeholders of that table's INSERT by position. The ids are explicit so later arrays
 * can refer to earlier rows: exercises to catalogs, types and muscles, days to the program, day
 * entries to days and exercises. DBHelper.onCreate runs it after creating the tables.
 */
package ru.sollenix.gymapplib.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The stock data a new database starts with. Bundled images are named "i" + technique_1.
 */
class Seed {
    /**
     * Each row is {_id, master_id, name}; the ids are what exercise rows use as catalog_id.
     */
    private static final Object[][] CATALOGS = {
            {1, 347, "Neck"}, {2, 329, "Shoulders"}, {3, 330, "Back"}, {4, 321, "Chest"}, {5, 328, "Triceps"},
            {6, 327, "Biceps"}, {7, 332, "Forearms"}, {8, 331, "Abs"}, {9, 326, "Legs"}, {10, 382, "Calves"}
    };
    /**
     * Each row is {_id, name}; exercises refer to these ids as primary_muscle_id, and
     * SECONDARY_MUSCLES refers to them too.
     */
    private static final Object[][] MUSCLES = {
            {1, "Neck"}, {2, "Deltoids"}, {3, "Latissimus dorsi"}, {4, "Pectorals"}, {5, "Triceps"}, {6, "Biceps"},
            {7, "Forearm"}, {8, "Abs"}, {9, "Quadriceps"}, {10, "Calves"}, {11, "Trapezius"}, {12, "Glutes"}
    };
    // type 0 numeric, 1 temporal (seconds)
    private static final Object[][] MEASURES = {{1, "kg", 0}, {2, "lb", 0}, {3, "sec", 1}};
    /**
     * Each row is {_id, name, icon, measure_id}: Weight uses measure 1 (kg) and Time uses measure
     * 3 (sec). DBWriter's default type is id 1.
     */
    private static final Object[][] TYPES = {{1, "Weight", "icon_type_weight", 1}, {2, "Time", "icon_type_time", 3}};
    // _id, master_id, catalog_id, type_id, name, equipment, mechanics, technique_1..4, primary muscle,
    // description
    private static final Object[][] EXERCISES = {
            {1, 1001, 1, 1, "Neck flexion with plate", "Plate", "Isolation", "501", "502", null, null, 1,
                    "<p>Lie on a bench, hold a plate on the forehead and raise the head slowly.</p>"},
            {2, 1002, 2, 1, "Barbell shoulder press", "Barbell", "Compound", "511", "512", "513", null, 2,
                    "<p>Press the bar from the chest to straight arms overhead, then lower it under control.</p>"},
            {3, 1003, 3, 1, "Pull-up", "Bar", "Compound", "521", "522", null, null, 3,
                    "<p>Hang with a wide grip and pull the chin over the bar.</p>"},
            {4, 1004, 3, 1, "Bent-over barbell row", "Barbell", "Compound", "531", "532", null, null, 3,
                    "<p>Lean forward with a flat back and pull the bar to the belly.</p>"},
            {5, 1005, 4, 1, "Bench press", "Barbell", "Compound", "541", "542", "543", "544", 4,
                    "<p>Lower the bar to the chest and press it up to straight arms.</p>"},
            {6, 1006, 5, 1, "Triceps pushdown", "Cable", "Isolation", "551", "552", null, null, 5,
                    "<p>Keep the elbows at the sides and push the handle down.</p>"},
            {7, 1007, 6, 1, "Barbell curl", "Barbell", "Isolation", "561", "562", null, null, 6,
                    "<p>Curl the bar up without swinging the body.</p>"},
            {8, 1008, 7, 1, "Wrist curl", "Barbell", "Isolation", "571", null, null, null, 7,
                    "<p>Rest the forearms on a bench and curl the bar with the wrists.</p>"},
            {9, 1009, 8, 2, "Plank", "None", "Isolation", "581", "582", null, null, 8,
                    "<p>Hold the body straight on the forearms and toes.</p>"},
            {10, 1010, 9, 1, "Squat", "Barbell", "Compound", "591", "592", "593", null, 9,
                    "<p>Squat until the thighs are parallel to the floor, then stand up.</p>"},
            {11, 1011, 10, 1, "Standing calf raise", "Machine", "Isolation", "601", "602", null, null, 10,
                    "<p>Rise onto the toes and lower the heels slowly.</p>"}
    };
    /**
     * Each row is {exercise_id, muscle_id}. For example, {2, 5} and {2, 11} give the shoulder
     * press Triceps and Trapezius as secondary muscles.
     */
    private static final Object[][] SECONDARY_MUSCLES = {
            {1, 11}, {2, 5}, {2, 11}, {3, 6}, {4, 6}, {4, 7}, {5, 5}, {5, 2}, {7, 7}, {9, 12}, {10, 12}, {10, 8}
    };
    /**
     * Each row is {_id, name}.
     */
    private static final Object[][] PROGRAMS = {{1, "Full body"}};
    /**
     * Each row is {_id, program_id, name, pos}; DBReader orders days by pos.
     */
    private static final Object[][] DAYS = {{1, 1, "Day A", 0}, {2, 1, "Day B", 1}};
    // day_id, exercise_id, pos
    private static final Object[][] DAY_EXERCISES = {{1, 5, 0}, {1, 3, 1}, {1, 10, 2}, {2, 2, 0}, {2, 4, 1}, {2, 9, 2}};
    /**
     * Each row is {_id, master_id, name}; getSportFoodByMasterId(1) finds Protein.
     */
    private static final Object[][] SPORT_FOODS = {{1, 1, "Protein"}};

    /**
     * The exercise INSERT ends with a literal 1 for is_striked, so its 13 placeholders match the
     * 13 values of each EXERCISES row. user_name stays NULL, so getLocalisedName shows the stock
     * name.
     */
    static void fill(SQLiteDatabase db) {
        insert(db, "INSERT INTO catalog (_id, master_id, name) VALUES (?, ?, ?)", CATALOGS);
        insert(db, "INSERT INTO muscle (_id, name) VALUES (?, ?)", MUSCLES);
        insert(db, "INSERT INTO measure (_id, name, type) VALUES (?, ?, ?)", MEASURES);
        insert(db, "INSERT INTO exercise_type (_id, name, icon, measure_id) VALUES (?, ?, ?, ?)", TYPES);
        insert(db, "INSERT INTO exercise (_id, master_id, catalog_id, type_id, name, equipment, mechanics, technique_1,"
                + " technique_2, technique_3, technique_4, primary_muscle_id, description, is_striked)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1)", EXERCISES);
        insert(db, "INSERT INTO exercise_muscle (exercise_id, muscle_id) VALUES (?, ?)", SECONDARY_MUSCLES);
        insert(db, "INSERT INTO program (_id, name) VALUES (?, ?)", PROGRAMS);
        insert(db, "INSERT INTO program_day (_id, program_id, name, pos) VALUES (?, ?, ?, ?)", DAYS);
        // These rows get _id values in array order, which break ties when two entries share a pos.
        insert(db, "INSERT INTO program_day_exercise (day_id, exercise_id, pos) VALUES (?, ?, ?)", DAY_EXERCISES);
        insert(db, "INSERT INTO sport_food (_id, master_id, name) VALUES (?, ?, ?)", SPORT_FOODS);
    }

    /**
     * Each value is bound by its Java type and null binds as NULL; a row whose length does not
     * match the placeholders fails, rolling back the whole creation.
     */
    private static void insert(SQLiteDatabase db, String sql, Object[][] rows) {
        for (Object[] row : rows) {
            db.execSQL(sql, row);
        }
    }
}
