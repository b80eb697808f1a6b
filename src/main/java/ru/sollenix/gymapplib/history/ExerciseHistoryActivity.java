/*
 * Lists one exercise's history as a row per training day, each row the date and then that day's
 * sets joined by commas. The exercise comes from the "ex_id" extra and its sets come from the
 * database newest first. Each set is formatted with the exercise's measure and then folded into
 * the row of the day being built.
 */
package ru.sollenix.gymapplib.history;

import android.os.Bundle;
import android.util.Pair;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.result.utils.ResultStringFormatter;

/**
 * The sets of exercise "ex_id" by training date, newest date first ("history_type" 1).
 */
public class ExerciseHistoryActivity extends AbstractAnimateTransitionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sets_list);
        initUpToolbar();

        DBHelper db = DBHelper.getInstance(this);
        Exercise exercise = db.READ.getExerciseById(getIntent().getLongExtra("ex_id", -1));
        getSupportActionBar().setTitle(exercise.getLocalisedName());

        DateFormat dateFormat = DateFormat.getDateInstance();
        List<String> rows = new ArrayList<>();
        // date holds the formatted day of the row being built and stays null until the first set,
        // so an exercise with no sets yields no rows at all.
        String date = null;
        String sets = "";
        // Newest first: a day's sets are put back in the order they were done.
        for (TrainingExSet set : db.READ.getTrainingExSets(exercise.getId())) {
            String setDate = dateFormat.format(set.getDate());
            String text = ResultStringFormatter.filterTrainingExSet(new Pair<>(set, exercise.getType().getMeasure()),
                    exercise.getType().getMeasure().getType());
            // Sets are grouped by the formatted date string, and only consecutive sets are joined.
            // Because the list comes newest first, text is prepended: sets B then A of one day
            // give "A, B".
            if (setDate.equals(date)) {
                sets = text + ", " + sets;
            } else {
                if (date != null) rows.add(date + "\n" + sets);
                date = setDate;
                sets = text;
            }
        }
        // The loop adds a row only when a new day begins, so the last day's row has to be added
        // here.
        if (date != null) rows.add(date + "\n" + sets);
        ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
