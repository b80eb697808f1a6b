/*
 * Loads the exercise named by the intent and all its training sets, keeps one set per formatted
 * date, and shows each date with its set formatted for the exercise's measure in a plain ListView.
 */
package ru.sollenix.gymapplib.statistic;

import android.os.Bundle;
import android.util.Pair;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.result.utils.ResultStringFormatter;

/**
 * Per training date (newest first), the best set of exercise "ex_id": the highest second value,
 * then the most repetitions.
 */
public class StatisticActivity extends AbstractAnimateTransitionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sets_list);
        initUpToolbar();

        DBHelper db = DBHelper.getInstance(this);
        // With no extra the id is -1.
        Exercise exercise = db.READ.getExerciseById(getIntent().getLongExtra("ex_id", -1));
        getSupportActionBar().setTitle(exercise.getLocalisedName());

        // Sets are grouped by this date text in the default locale and time zone, so different
        // times on one day share one row.
        DateFormat dateFormat = DateFormat.getDateInstance();
        // Replacing a value keeps the key's place, so rows follow the order in which each date
        // first appears in the query result.
        Map<String, TrainingExSet> best = new LinkedHashMap<>();
        for (TrainingExSet set : db.READ.getTrainingExSets(exercise.getId())) {
            String date = dateFormat.format(set.getDate());
            TrainingExSet old = best.get(date);
            // On one date, (50, 8 reps) is replaced by a later (50, 10 reps), but not by (40, 12);
            // a full tie keeps the earlier set.
            if (old == null || value2(set) > value2(old)
                    || (value2(set) == value2(old) && set.getValue1() > old.getValue1())) {
                best.put(date, set);
            }
        }
        List<String> rows = new ArrayList<>();
        for (Map.Entry<String, TrainingExSet> entry : best.entrySet()) {
            // Each row is the date, a line break, then the formatted set.
            rows.add(entry.getKey() + "\n" + ResultStringFormatter.filterTrainingExSet(
                    new Pair<>(entry.getValue(), exercise.getType().getMeasure()),
                    exercise.getType().getMeasure().getType()));
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private static double value2(TrainingExSet set) {
        // A missing second value counts as 0, so such sets rank below any positive one and are
        // then compared by repetitions.
        return set.getValue2() == null ? 0 : set.getValue2();
    }
}
