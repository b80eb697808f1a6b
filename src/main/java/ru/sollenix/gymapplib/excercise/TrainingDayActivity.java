/*
 * Reads the day id from the "tr_id" extra, falling back to Const.PR_DAY_ID, and builds one row per
 * exercise of that day through ExerciseListItemAdapter, adding each row by hand to a LinearLayout.
 * Tapping a row opens ResultActivity for that exercise and day with "is_mock" false. When the
 * adapter's callback reports an "exercise", ExerciseViewActivity opens on it with the ids of the
 * day's training as a long array. The start direction is static and shared, so the last value
 * passed to switchStartDirection applies to every later launch.
 */
package ru.sollenix.gymapplib.excercise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import org.apache.commons.lang3.ArrayUtils;

import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.ExerciseListItemAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.result.ResultActivity;
import ru.sollenix.gymapplib.utils.Const;

/**
 * A program day's exercises ("tr_id"); an exercise opens its workout screen.
 */
public class TrainingDayActivity extends AbstractAnimateTransitionActivity {

    /**
     * Static, so it outlives any single activity; it defaults to the left.
     */
    private static AnimateDirection startDirection = AnimateDirection.LEFT_DIRECTION;

    private long dayId;

    public static void switchStartDirection(AnimateDirection direction) {
        startDirection = direction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStartDirection(startDirection);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);
        initUpToolbar();

        dayId = getIntent().getLongExtra("tr_id", Const.PR_DAY_ID);
        ExerciseListItemAdapter adapter = new ExerciseListItemAdapter(this,
                DBHelper.getInstance(this).READ.getExerciseListInProgramDay(dayId), new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> param) {
                Exercise exercise = (Exercise) param.get("exercise");
                // Read at the moment of the click; ArrayUtils.toPrimitive turns the Long[] into
                // the long[] that putExtra takes.
                List<Long> ids = DBHelper.getInstance(TrainingDayActivity.this).READ.getExerciseIdsInTraining(dayId);
                startActivity(new Intent(TrainingDayActivity.this, ExerciseViewActivity.class)
                        .putExtra("ex_id", exercise.getId())
                        .putExtra("exercise_array", ArrayUtils.toPrimitive(ids.toArray(new Long[ids.size()]))));
            }
        });
        LinearLayout rows = (LinearLayout) findViewById(R.id.rows);
        // Rows are built once with no convertView and added to a plain LinearLayout, so the
        // adapter serves only as a row factory and the rows are not rebuilt when the data changes.
        for (int i = 0; i < adapter.getCount(); i++) {
            final Exercise exercise = (Exercise) adapter.getItem(i);
            View row = adapter.getView(i, null, rows);
            // A tap on the row leads to results, while the adapter's callback leads to the
            // exercise viewer.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(TrainingDayActivity.this, ResultActivity.class)
                            .putExtra("ex_id", exercise.getId())
                            .putExtra("tr_id", dayId)
                            .putExtra("is_mock", false));
                }
            });
            rows.addView(row);
        }
    }
}
