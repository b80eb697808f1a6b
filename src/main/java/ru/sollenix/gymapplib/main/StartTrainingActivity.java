/*
 * Lists the saved programs and opens TrainingActivity for the one chosen, passing its id as
 * "pr_id". A tap on a row and the adapter's own positive callback both lead to openProgram. The
 * animation direction used when this screen starts is kept in a static field that other code can
 * change with switchStartDirection.
 */
package ru.sollenix.gymapplib.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.ProgramItemAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.training.TrainingActivity;

/**
 * The workout diary's home: the programs.
 */
public class StartTrainingActivity extends AbstractNavigableActivity {

    /**
     * The field is static, so a direction set by switchStartDirection holds for every later start
     * of this screen until it is changed again.
     */
    private static AnimateDirection startDirection = AnimateDirection.LEFT_DIRECTION;

    public static void switchStartDirection(AnimateDirection direction) {
        startDirection = direction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is called before super.onCreate, so the direction is already in place when the base
        // class's onCreate runs.
        setStartDirection(startDirection);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_training);
        setSupportActionBar((Toolbar) findViewById(R.id.plain_toolbar));

        final ProgramItemAdapter adapter = new ProgramItemAdapter(this, DBHelper.getInstance(this).READ.getPrograms(),
                new MapPositiveClickListener() {
                    @Override
                    public void positiveClick(Map<String, Object> param) {
                        // The adapter passes the program under the "program_day" key.
                        openProgram((Program) param.get("program_day"));
                    }
                });
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openProgram((Program) adapter.getItem(position));
            }
        });
    }

    private void openProgram(Program program) {
        startActivity(new Intent(this, TrainingActivity.class).putExtra("pr_id", program.getId()));
    }
}
