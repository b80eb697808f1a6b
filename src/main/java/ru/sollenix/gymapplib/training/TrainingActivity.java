/*
 * Lists the days of the program named by the intent: each row is built by ProgramDayItemAdapter
 * and added to a LinearLayout rather than a list view. Tapping a row, or the adapter's positive
 * click, opens TrainingDayActivity for that day. A static field picks the entry animation for the
 * next creation.
 */
package ru.sollenix.gymapplib.training;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.ProgramDayItemAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.excercise.TrainingDayActivity;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;

/**
 * A program's days ("pr_id").
 */
public class TrainingActivity extends AbstractAnimateTransitionActivity {

    /**
     * Static, so a direction set before launching applies to every later onCreate until switched
     * again.
     */
    private static AnimateDirection startDirection = AnimateDirection.LEFT_DIRECTION;

    public static void switchStartDirection(AnimateDirection direction) {
        startDirection = direction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, ahead of anything the base class does there.
        setStartDirection(startDirection);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);
        initUpToolbar();

        // With no extra the id is -1.
        long programId = getIntent().getLongExtra("pr_id", -1);
        ProgramDayItemAdapter adapter = new ProgramDayItemAdapter(this,
                DBHelper.getInstance(this).READ.getProgramDays(programId), new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> param) {
                // The adapter hands the day over under the key "program_day".
                openDay((ProgramDay) param.get("program_day"));
            }
        });
        LinearLayout rows = (LinearLayout) findViewById(R.id.rows);
        // Every row is made at once with no view reuse, since convertView is null.
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy for this row's click listener to capture.
            final ProgramDay day = (ProgramDay) adapter.getItem(i);
            View row = adapter.getView(i, null, rows);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDay(day);
                }
            });
            rows.addView(row);
        }
    }

    private void openDay(ProgramDay day) {
        // The day id goes out as "tr_id".
        startActivity(new Intent(this, TrainingDayActivity.class).putExtra("tr_id", day.getId()));
    }
}
