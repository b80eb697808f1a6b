/*
 * Loads the exercise by id into a name field. Save writes the trimmed name to the database, asks
 * the application for a delayed sync and finishes with RESULT_OK. Leaving any other way finishes
 * without a result, which an Activity reports as RESULT_CANCELED.
 */
package ru.sollenix.gymapplib.excercise.wizard.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;

/**
 * Edits the user's exercise named by the long extra "launched for edit exercise": its name is
 * saved and the result is RESULT_OK.
 */
public class AddExerciseWizardActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_exercise_wizard);
		// The id is 0 when the extra is missing, and getExerciseById is then asked for id 0.
		final long exId = getIntent().getLongExtra("launched for edit exercise", 0);
		final EditText name = (EditText) findViewById(R.id.wizard_name);
		name.setText(DBHelper.getInstance(this).READ.getExerciseById(exId).getLocalisedName());
		findViewById(R.id.wizard_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DBHelper.getInstance(AddExerciseWizardActivity.this).WRITE.renameExercise(exId, name.getText().toString().trim());
				AndroidApplication.getInstance().delayedSync();
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
