/*
 * A singleton SQLiteOpenHelper bound to the application context. On the first open it runs every
 * SCHEMA statement in order and then seeds the stock rows. READ and WRITE are built once per
 * helper and open the database through it, so they share its connection. getInstance replaces the
 * helper when the application context changes and closes the old one first.
 */
package ru.sollenix.gymapplib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.sollenix.gymapplib.AndroidApplication;

/**
 * The app's database: the schema and the stock data it starts with. Reads go through READ,
 * writes through WRITE.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "gymapp.db";
    private static final int DB_VERSION = 1;

    private static DBHelper instance;

    /**
     * Both are created in the constructor; DBWriter.insertExercise calls back into READ to return
     * the row it just inserted.
     */
    public final DBReader READ;
    public final DBWriter WRITE;
    private final Context context;

    /**
     * No table declares foreign keys or cascades, so DBWriter deletes an exercise's dependent rows
     * itself. Each INTEGER PRIMARY KEY aliases SQLite's rowid, which is the id that insert
     * returns.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE catalog (_id INTEGER PRIMARY KEY, master_id INTEGER, name TEXT)",
            "CREATE TABLE muscle (_id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE measure (_id INTEGER PRIMARY KEY, name TEXT, type INTEGER)",
            "CREATE TABLE exercise_type (_id INTEGER PRIMARY KEY, name TEXT, icon TEXT, measure_id INTEGER)",
            "CREATE TABLE exercise (_id INTEGER PRIMARY KEY, master_id INTEGER, catalog_id INTEGER, type_id INTEGER,"
                    + " name TEXT, user_name TEXT, description TEXT, equipment TEXT, mechanics TEXT, is_striked INTEGER,"
                    + " technique_1 TEXT, technique_2 TEXT, technique_3 TEXT, technique_4 TEXT, primary_muscle_id INTEGER)",
            "CREATE TABLE exercise_muscle (exercise_id INTEGER, muscle_id INTEGER)",
            "CREATE TABLE exercise_photo (_id INTEGER PRIMARY KEY, exercise_id INTEGER, data BLOB)",
            "CREATE TABLE program (_id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE program_day (_id INTEGER PRIMARY KEY, program_id INTEGER, name TEXT, pos INTEGER)",
            "CREATE TABLE program_day_exercise (_id INTEGER PRIMARY KEY, day_id INTEGER, exercise_id INTEGER, pos INTEGER)",
            "CREATE TABLE training_set (_id INTEGER PRIMARY KEY, exercise_id INTEGER, day_id INTEGER, value1 REAL,"
                    + " value2 REAL, date INTEGER)",
            "CREATE TABLE training_stamp (_id INTEGER PRIMARY KEY, day_id INTEGER, start_time INTEGER, end_time INTEGER)",
            "CREATE TABLE sport_food (_id INTEGER PRIMARY KEY, master_id INTEGER, name TEXT)",
            "CREATE TABLE sport_food_value (_id INTEGER PRIMARY KEY, sport_food_id INTEGER, value_list TEXT,"
                    + " date INTEGER, update_time INTEGER)"
    };

    /**
     * Private, so getInstance is the only way to obtain a helper.
     */
    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Stored only so getInstance can tell whether the cached helper belongs to the current
        // application.
        this.context = context;
        READ = new DBReader(this);
        WRITE = new DBWriter(this);
    }

    /**
     * A new application (Robolectric makes one per test) gets a new helper.
     */
    public static synchronized DBHelper getInstance(Context context) {
        // Normalising to the application context keeps one helper per application; an activity
        // context would differ on every call and force a new helper each time.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            // Closes the outgoing helper before replacing it, so its connection does not stay open
            // after it is dropped.
            if (instance != null) instance.close();
            instance = new DBHelper(appContext);
        }
        return instance;
    }

    /**
     * Relies on AndroidApplication.onCreate having run, because getAppContext reads the instance
     * it stores.
     */
    public static DBHelper getInstance() {
        return getInstance(AndroidApplication.getAppContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement here or in
        // Seed.fill rolls back the whole creation.
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        Seed.fill(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
